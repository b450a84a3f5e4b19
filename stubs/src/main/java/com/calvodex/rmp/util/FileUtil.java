// Stands in for the backup product's file helper (com.calvodex.rmp.util.FileUtil).
package com.calvodex.rmp.util;

import java.io.File;

public class FileUtil {

    /** Deletes the file; true when it is gone. */
    public static boolean deleteFile(String path) {
        File f = new File(path);
        return !f.exists() || f.delete();
    }
}
