// Stands in for the self-service product's zip helper (com.calvodex.adssp.server.util.ZipUtility).
package com.calvodex.adssp.server.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtility {

    /** Zips the folder's files into zipName inside the folder itself (the zip excluded); answers the zip's path. */
    public static String addtoZip(String dirPath, String zipName) throws IOException {
        Path dir = new File(dirPath).toPath();
        Path zip = dir.resolve(zipName);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip.toFile())); Stream<Path> files = Files.walk(dir)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                if (Files.isRegularFile(p) && !p.equals(zip)) {
                    out.putNextEntry(new ZipEntry(dir.relativize(p).toString().replace(File.separatorChar, '/')));
                    Files.copy(p, out);
                    out.closeEntry();
                }
            }
        }
        return zip.toString();
    }
}
