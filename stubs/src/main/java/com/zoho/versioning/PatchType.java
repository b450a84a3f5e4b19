/* Stand-in for the framework class com.zoho.versioning.PatchType: written from its callers in this tree. */
package com.zoho.versioning;

public enum PatchType {
}
