/* Stand-in for the framework class com.zoho.security.validator.zip.ZSecZipEntry: written from its callers in this tree. */
package com.zoho.security.validator.zip;

public class ZSecZipEntry {
}
