/* Stand-in for the framework class com.zoho.security.api.wrapper.ZipInputStreamWrapper: reads a zip file and refuses
   entries whose names would lead out of the folder they are extracted to (absolute paths, ".." steps). */
package com.zoho.security.api.wrapper;

import com.zoho.security.validator.zip.ZSecZipEntry;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipInputStreamWrapper extends ZipInputStream {

    public ZipInputStreamWrapper(InputStream in) {
        super(in);
    }

    @Override
    public ZSecZipEntry getNextEntry() throws IOException {
        ZipEntry entry = super.getNextEntry();
        if (entry == null) {
            return null;
        }
        String name = entry.getName().replace('\\', '/');
        if (name.startsWith("/") || name.matches("^[A-Za-z]:.*") || ("/" + name + "/").contains("/../")) {
            throw new IOException("Zip entry leads out of the target folder: " + entry.getName());
        }
        return new ZSecZipEntry(entry);
    }
}
