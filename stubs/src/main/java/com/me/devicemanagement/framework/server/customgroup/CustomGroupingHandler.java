/* Stand-in for the framework class com.me.devicemanagement.framework.server.customgroup.CustomGroupingHandler: written from its callers in this tree. */
package com.me.devicemanagement.framework.server.customgroup;

public class CustomGroupingHandler {
}
