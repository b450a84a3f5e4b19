/* Stand-in for the framework class com.me.devicemanagement.framework.server.eventlog.EventConstant: written from its callers in this tree. */
package com.me.devicemanagement.framework.server.eventlog;

public class EventConstant {
}
