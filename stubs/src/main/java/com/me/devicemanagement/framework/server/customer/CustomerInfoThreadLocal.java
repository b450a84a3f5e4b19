/* Stand-in for the framework class com.me.devicemanagement.framework.server.customer.CustomerInfoThreadLocal: written from its callers in this tree. */
package com.me.devicemanagement.framework.server.customer;

public class CustomerInfoThreadLocal {
}
