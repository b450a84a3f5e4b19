/* Stand-in for the framework class com.me.devicemanagement.framework.webclient.common.ProductUrlLoader: written from its callers in this tree. */
package com.me.devicemanagement.framework.webclient.common;

public class ProductUrlLoader {
}
