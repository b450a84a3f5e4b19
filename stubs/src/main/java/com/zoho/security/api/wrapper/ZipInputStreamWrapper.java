/* Stand-in for the framework class com.zoho.security.api.wrapper.ZipInputStreamWrapper: written from its callers in this tree. */
package com.zoho.security.api.wrapper;

public class ZipInputStreamWrapper {
}
