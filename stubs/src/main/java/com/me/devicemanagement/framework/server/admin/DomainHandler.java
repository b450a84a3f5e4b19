/* Stand-in for the framework class com.me.devicemanagement.framework.server.admin.DomainHandler: written from its callers in this tree. */
package com.me.devicemanagement.framework.server.admin;

public class DomainHandler {
}
