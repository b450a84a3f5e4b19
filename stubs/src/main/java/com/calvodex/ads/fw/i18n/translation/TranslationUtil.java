// Stands in for the directory products' customer translations (com.calvodex.ads.fw.i18n.translation.TranslationUtil):
// customer texts live under <server.home>/custom/i18n/, switched on by <server.home>/conf/translation.conf
// (enabled=true).
package com.calvodex.ads.fw.i18n.translation;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

public class TranslationUtil {

    /** Whether customer translations are switched on. */
    public static boolean loadResourceConfigFile() {
        File conf = new File(System.getProperty("server.home", "."), "conf" + File.separator + "translation.conf");
        if (!conf.isFile()) {
            return false;
        }
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(conf)) {
            properties.load(in);
        } catch (Exception e) {
            return false;
        }
        return Boolean.parseBoolean(properties.getProperty("enabled", "false"));
    }

    /** The base path of the customer's texts for a bundle, e.g. <home>/custom/i18n/adssp/ApplicationResources_ext. */
    public static String getCustomerExtPath(String bundleName) {
        String home = System.getProperty("server.home", ".").replace('\\', '/');
        return home + "/custom/i18n/" + bundleName + "_ext";
    }
}
