/* Stand-in for the framework class com.me.devicemanagement.framework.webclient.factory.WebclientAPIFactoryProvider: written from its callers in this tree. */
package com.me.devicemanagement.framework.webclient.factory;

public class WebclientAPIFactoryProvider {
}
