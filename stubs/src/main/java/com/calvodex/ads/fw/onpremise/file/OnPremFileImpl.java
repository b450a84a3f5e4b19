// Stands in for the directory products' per-user file store (com.calvodex.ads.fw.onpremise.file.OnPremFileImpl): a user's
// files live under <server.home>/data/users/<user id>/.
package com.calvodex.ads.fw.onpremise.file;

import java.io.File;

public class OnPremFileImpl {

    /** The path of the file (or, for "", the user's folder, ending with the separator). */
    public static String buildFilePath(Long userId, String fileName) {
        String folder = new File(System.getProperty("server.home", "."), "data" + File.separator + "users" + File.separator + userId).getAbsolutePath();
        return folder + File.separator + (fileName == null ? "" : fileName);
    }
}
