/* Stand-in for the framework class com.me.devicemanagement.framework.server.authentication.DCUserConstants. */
package com.me.devicemanagement.framework.server.authentication;

public class DCUserConstants {

    /** Scope of a technician who manages every computer. */
    public static final Long ALL_MGD_USER = 0L;
}
