// Stands in for the IT-service framework's file helper (com.calvodex.itsf.common.io.file.FileHandler).
package com.calvodex.itsf.common.io.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

public class FileHandler {
    /** The file read as properties; empty when it is missing. */
    public static Properties fileToProperties(File file) {
        Properties p = new Properties();
        if (file != null && file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                p.load(in);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return p;
    }
}
