/* Stand-in for the framework class com.zoho.security.api.wrapper.PatternMatcherWrapper: written from its callers in this tree. */
package com.zoho.security.api.wrapper;

public class PatternMatcherWrapper {
}
