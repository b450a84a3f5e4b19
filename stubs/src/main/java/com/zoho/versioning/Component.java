/* Stand-in for the framework class com.zoho.versioning.Component: written from its callers in this tree. */
package com.zoho.versioning;

public interface Component {
}
