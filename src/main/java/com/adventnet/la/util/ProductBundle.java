/*
 * Supplies localized strings from the resources/MessageResources bundles, loading each locale once
 * and keeping it in ResourceBundleMgr. Text read from a rebranding properties file overrides those
 * strings. The single instance records the server locale's country and loads the rebranding file
 * when first created. Lookups fall back from the exact key, to its lowercase form, to the key
 * itself. The static helpers re-read product.conf and the OEM props file on every call.
 */
package com.adventnet.la.util;

import com.adventnet.la.i18n.ResourceBundleMgr;
import com.calvodex.itsf.common.io.file.FileHandler;

import java.io.File;
import java.io.FileInputStream;
import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.logging.Logger;

public class ProductBundle {

    private static ProductBundle bundle = null;
    /**
     * Holds the Properties loaded from Rebranding.txt, or null when the file is absent or could
     * not be read.
     */
    private Hashtable<Object, Object> rebrandingHash = null;
    private static ResourceBundleMgr rbundleMgr = null;
    public String country = "";
    private static final Logger LOGGER = Logger.getLogger(ProductBundle.class.getName());

    private ProductBundle() {
        rbundleMgr = ResourceBundleMgr.getInstance();
        if (rbundleMgr.getServerLocale() != null) {
            this.country = rbundleMgr.getServerLocale().getCountry();
        }
        populateRebrandingHash();
    }

    public static ProductBundle getInstance() {
        if (bundle == null) {
            bundle = new ProductBundle();
        }
        return bundle;
    }

    /**
     * If loading the bundle for the locale throws, the US bundle is loaded instead. That bundle is
     * still passed to addServerBundle under the requested locale.
     */
    private synchronized void loadRsBundle(Locale locale) {
        ResourceBundle resBundle = null;
        try {
            resBundle = ResourceBundle.getBundle("resources/MessageResources", locale);
        } catch (Exception e) {
            resBundle = ResourceBundle.getBundle("resources/MessageResources", Locale.US);
        }
        rbundleMgr.addServerBundle(resBundle, locale);
    }

    /**
     * Uses the manager's current locale and loads its bundle the first time that locale is asked
     * for.
     */
    public ResourceBundle getBundle() {
        Locale locale = rbundleMgr.getLocale();
        if (!(rbundleMgr.isServerKeypresent(locale))) {
            loadRsBundle(locale);
        }
        return rbundleMgr.getServerBundle(locale);
    }

    public ResourceBundle getBundle(Locale locale) {
        if (locale == null) {
            return getBundle();
        }
        if (!(rbundleMgr.isServerKeypresent(locale))) {
            loadRsBundle(locale);
        }
        return rbundleMgr.getServerBundle(locale);
    }

    public ResourceBundle getServerBundle() {
        Locale locale;
        locale = rbundleMgr.getServerLocale();

        // When no server locale is set, a placeholder locale is built so the lookup still goes
        // through the same load-on-miss path.
        if (locale == null) {
            locale = new Locale("--", "--");
        }
        return getBundle(locale);
    }

    public String getString(Locale locale, String key) {
        ResourceBundle resBundle = getBundle(locale);
        return getString(resBundle, key);
    }

    /**
     * Tries the key, then its lowercase form, and otherwise returns the key unchanged. For
     * example, if Welcome is missing, welcome is tried, and if that is also missing, Welcome
     * itself is returned.
     */
    private String getString(ResourceBundle resBundle, String key) {
        String value = null;
        try {
            try
            {
               value = resBundle.getString(key);
            } catch (MissingResourceException exp) {
                value = resBundle.getString(key.toLowerCase());
            }
        } catch (MissingResourceException exp) {
            value = key;
        }
        return value;
    }

    public String getString(String key) {
        // Returns null before reaching the bundle, because ResourceBundle.getString throws on a
        // null key.
        if (key == null) {
            return null;
        }
        ResourceBundle resBundle = getBundle();
        return getString(resBundle, key);
    }

    public void populateRebrandingHash() {
        // Cleared first, so a reload with no readable file leaves no overrides in place.
        // Properties is a Hashtable, which is why it can be stored directly.
        this.rebrandingHash = null;
        String rebrandFile = System.getProperty("server.home") + File.separator + "server" + File.separator + "conf" + File.separator + "Rebranding.txt";
        File file = new File(rebrandFile);
        if (file.exists()) {
            FileInputStream fi = null;
            Properties rebrandProp = new Properties();
            try {
                fi = new FileInputStream(new File(rebrandFile));
                rebrandProp.load(fi);
                this.rebrandingHash = rebrandProp;
            } catch (Exception e) {
                LOGGER.info("Rebranding file does not exists so it takes the data from the Message Resources");
            } finally {
                try {
                    if (fi != null) {
                        fi.close();
                    }
                } catch (Exception e) {
                    //Do nothing
                }
            }
        }
    }

    public Hashtable<Object, Object> getRebrandingHash() {
        return this.rebrandingHash;
    }

    public String getRebrandingString(String rebrandKey) {
        String result = null;
        // A key found in the rebranding file wins. Otherwise, or when the file is absent or empty,
        // the resource string is used, which is the key itself if it is not found there either.
        if (this.rebrandingHash != null && !this.rebrandingHash.isEmpty() && this.rebrandingHash.containsKey(rebrandKey)) {
            result = (String) this.rebrandingHash.get(rebrandKey);
        } else {
            result = getString(rebrandKey);
        }
        return result;
    }

    public void refreshString() {
        populateRebrandingHash();
    }

    public static Boolean isOEMRebranded() {
        // Reads product.conf on every call. A missing property gives false, and so does any value
        // other than true in any letter case.
        Boolean isMigrated = Boolean.parseBoolean(getProductSettingsProperties().getProperty("isOEMRebrandingEnabled", "false"));
        return isMigrated;
    }

    public static Properties getProductSettingsProperties() {
        Properties productSettings = FileHandler.fileToProperties(new File((System.getProperty("server.home")) + File.separator + "conf" + File.separator + "product.conf"));
        return productSettings;
    }

    public static Properties getOEMproperties() {
        Properties oemDetails = FileHandler.fileToProperties(new File((System.getProperty("server.home")) + File.separator + "conf" + File.separator + "OEMRebrand" + File.separator + "Zmonit" + File.separator + "rebrandProps.conf"));
        return oemDetails;
    }
}
