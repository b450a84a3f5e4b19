/* Stand-in for the framework class com.me.devicemanagement.framework.server.customer.CustomerInfoThreadLocal: per
   thread, whether queries skip the filter by customer. */
package com.me.devicemanagement.framework.server.customer;

public class CustomerInfoThreadLocal {

    private static final ThreadLocal<String> SKIP_CUSTOMER_FILTER = new ThreadLocal<String>();

    public static void setSkipCustomerFilter(String skip) {
        SKIP_CUSTOMER_FILTER.set(skip);
    }

    public static String getSkipCustomerFilter() {
        return SKIP_CUSTOMER_FILTER.get();
    }
}
