/* Stand-in for the framework class com.me.devicemanagement.framework.server.general.DCServerConstants: written from its callers in this tree. */
package com.me.devicemanagement.framework.server.general;

public class DCServerConstants {
}
