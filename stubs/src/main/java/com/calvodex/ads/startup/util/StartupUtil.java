// Stands in for the directory products' start-up helpers (com.calvodex.ads.startup.util.StartupUtil): the product's
// settings from <server.home>/conf/product.conf, and whether the server runs as a system service (started by systemd,
// which sets INVOCATION_ID for the processes of a service).
package com.calvodex.ads.startup.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

public class StartupUtil {

    public static String getProductDetails(String key, String defaultValue) {
        Properties properties = new Properties();
        File file = new File(System.getProperty("server.home", "."), "conf" + File.separator + "product.conf");
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                properties.load(in);
            } catch (Exception e) {
                return defaultValue;
            }
        }
        return properties.getProperty(key, defaultValue);
    }

    public static boolean isRunningAsService(String productHome) {
        String invocation = System.getenv("INVOCATION_ID");
        return invocation != null && !invocation.isEmpty();
    }
}
