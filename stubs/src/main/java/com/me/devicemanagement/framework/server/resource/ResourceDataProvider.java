/* Stand-in for the framework class com.me.devicemanagement.framework.server.resource.ResourceDataProvider: written from its callers in this tree. */
package com.me.devicemanagement.framework.server.resource;

public class ResourceDataProvider {
}
