/* Stand-in for the framework enum com.zoho.versioning.PatchType: how a version relates to the installed one. */
package com.zoho.versioning;

public enum PatchType {
    SAME, MAJOR, MINOR, MAINTENANCE, LOWER
}
