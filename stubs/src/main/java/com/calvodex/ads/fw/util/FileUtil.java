// Stands in for the directory products' file helpers (com.calvodex.ads.fw.util.FileUtil).
package com.calvodex.ads.fw.util;

import java.io.File;

public class FileUtil {

    /** Deletes the file, or the folder with all it holds; true when nothing is left at the path. */
    public static boolean deleteFile(String path) {
        return path == null || delete(new File(path));
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete() || !file.exists();
    }
}
