// Stands in for the backup product's policy-settings helper (com.calvodex.rmp.ad.gpo.policies.PolicySettingUtil).
package com.calvodex.rmp.ad.gpo.policies;

import java.io.File;
import java.io.FileNotFoundException;

public class PolicySettingUtil {

    /** The files in the folder with that extension; a missing folder throws. */
    public static File[] finder(String dirName, String extension) throws FileNotFoundException {
        File dir = new File(dirName);
        if (!dir.isDirectory()) {
            throw new FileNotFoundException(dirName);
        }
        String suffix = "." + extension.toLowerCase();
        File[] files = dir.listFiles((d, name) -> name.toLowerCase().endsWith(suffix));
        return files == null ? new File[0] : files;
    }
}
