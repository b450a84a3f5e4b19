/* Stand-in for the framework class com.zoho.security.validator.zip.ZSecZipEntry: an entry of a zip file whose name
   has been checked (no absolute path, no ".." step). */
package com.zoho.security.validator.zip;

import java.util.zip.ZipEntry;

public class ZSecZipEntry extends ZipEntry {

    public ZSecZipEntry(ZipEntry entry) {
        super(entry);
    }
}
