/* Stand-in for the framework class com.zoho.framework.utils.archive.SevenZipUtils: where the 7-Zip program is (system
   property sevenzip.path, else the one under server.home/bin, else "7z" on the PATH). */
package com.zoho.framework.utils.archive;

import java.io.File;

public class SevenZipUtils {

    public static String get7zPath() {
        String path = System.getProperty("sevenzip.path");
        if (path != null) {
            return path;
        }
        File bundled = new File(System.getProperty("server.home", "."), "bin" + File.separator + (File.separatorChar == '\\' ? "7z.exe" : "7z"));
        return bundled.isFile() ? bundled.getAbsolutePath() : "7z";
    }
}
