/* Stand-in for the framework class com.me.devicemanagement.framework.server.util.ChecksumProvider: SHA-256 checksums
   of files. */
package com.me.devicemanagement.framework.server.util;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.DigestInputStream;
import java.security.MessageDigest;

public class ChecksumProvider {

    private static final ChecksumProvider INSTANCE = new ChecksumProvider();

    public static ChecksumProvider getInstance() {
        return INSTANCE;
    }

    /** Whether the SHA-256 of the file is the expected hex value (case ignored when ignoreCase). */
    public boolean ValidateSHA256CheckSum(String fileName, String expected, boolean ignoreCase) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        try (InputStream in = new DigestInputStream(Files.newInputStream(Paths.get(fileName)), md)) {
            in.transferTo(java.io.OutputStream.nullOutputStream());
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : md.digest()) {
            hex.append(String.format("%02x", b));
        }
        return ignoreCase ? hex.toString().equalsIgnoreCase(expected) : hex.toString().equals(expected);
    }
}
