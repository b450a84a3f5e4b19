/* Stand-in for the framework class com.me.devicemanagement.framework.server.factory.ApiFactoryProvider: written from its callers in this tree. */
package com.me.devicemanagement.framework.server.factory;

public class ApiFactoryProvider {
}
