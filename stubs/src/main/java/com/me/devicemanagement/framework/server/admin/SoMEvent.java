/* Stand-in for the framework class com.me.devicemanagement.framework.server.admin.SoMEvent: a change of the scope of
   management (a computer or domain added, moved, removed) told to the listeners. */
package com.me.devicemanagement.framework.server.admin;

import java.util.Properties;

public class SoMEvent {

    public Long resourceID;
    public Long customerID;
    public Properties resourceProperties;
}
