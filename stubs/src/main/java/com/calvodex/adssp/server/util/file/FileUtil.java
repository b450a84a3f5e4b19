// Stands in for the self-service product's file helper (com.calvodex.adssp.server.util.file.FileUtil): writes are
// allowed only below the folders WHITE_LISTED_FILE_PATHS names, under the web application's home.
package com.calvodex.adssp.server.util.file;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class FileUtil {

    public static final String WEBAPP_HOME = System.getProperty("server.home", "server") + File.separator + "webapps" + File.separator + "adap";

    public enum WHITE_LISTED_FILE_PATHS {
        MOBILE_MFA("images" + File.separator + "mfa"),
        LOGON_LAYOUT("html");

        private final String relativePath;

        WHITE_LISTED_FILE_PATHS(String relativePath) {
            this.relativePath = relativePath;
        }

        public String getPath() {
            return new File(WEBAPP_HOME, relativePath).getAbsolutePath();
        }
    }

    /** Whether the canonical path lies inside the white-listed folder. */
    public static boolean isWritePermitted(String canonicalPath, WHITE_LISTED_FILE_PATHS allowed) throws IOException {
        String root = new File(allowed.getPath()).getCanonicalPath();
        return canonicalPath.equals(root) || canonicalPath.startsWith(root + File.separator);
    }

    public static boolean deleteDirectory(String path) {
        try {
            FileUtils.deleteDirectory(new File(path));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Copies the uploaded file to the target path inside the white-listed folder (made when missing); answers the target's path. */
    public static String storeFile(File source, String folder, String target, WHITE_LISTED_FILE_PATHS allowed) throws IOException {
        File t = new File(target);
        if (!isWritePermitted(t.getCanonicalPath(), allowed)) {
            throw new IOException("Writing to " + target + " is not permitted");
        }
        new File(folder).mkdirs();
        FileUtils.copyFile(source, t);
        return t.getPath();
    }
}
