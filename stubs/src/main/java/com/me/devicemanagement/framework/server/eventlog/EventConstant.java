/* Stand-in for the framework class com.me.devicemanagement.framework.server.eventlog.EventConstant. */
package com.me.devicemanagement.framework.server.eventlog;

public class EventConstant {

    /** The user name that events done by the server itself are logged under. */
    public static final String DC_SYSTEM_USER = "DC-SYSTEM-USER";
}
