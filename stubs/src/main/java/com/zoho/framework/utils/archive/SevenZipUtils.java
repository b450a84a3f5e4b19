/* Stand-in for the framework class com.zoho.framework.utils.archive.SevenZipUtils: written from its callers in this tree. */
package com.zoho.framework.utils.archive;

public class SevenZipUtils {
}
