// Stands in for the directory products' automatic update records (com.calvodex.ads.fw.roboupdate.RoboUpdateUtil): an
// upgrade that failed leaves <server.home>/conf/roboupdate_failed.json (a JSON object per product name, with BUILD_NO ...).
package com.calvodex.ads.fw.roboupdate;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;

public class RoboUpdateUtil {

    public static boolean isPreviousUpgradeFailed(String productName) {
        return getFailedUpdateDetails(productName).length() > 0;
    }

    public static JSONObject getFailedUpdateDetails(String productName) {
        File file = new File(System.getProperty("server.home", "."), "conf" + File.separator + "roboupdate_failed.json");
        try {
            if (file.isFile()) {
                JSONObject all = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                JSONObject details = all.optJSONObject(String.valueOf(productName));
                if (details != null) {
                    return details;
                }
            }
        } catch (Exception e) {
            java.util.logging.Logger.getLogger(RoboUpdateUtil.class.getName()).warning("Failed update record not read: " + e);
        }
        return new JSONObject();
    }
}
