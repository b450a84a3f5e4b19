// Stands in for the self-service product's resource bundle (com.calvodex.adssp.server.i18n.ADSSPResourceBundle): the
// texts of ssp_resources[_locale].properties on the class path; a key without a text is answered as itself.
package com.calvodex.adssp.server.i18n;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class ADSSPResourceBundle {

    private final Locale locale;
    private final ResourceBundle bundle;

    public ADSSPResourceBundle(Locale locale) {
        this.locale = locale == null ? Locale.getDefault() : locale;
        ResourceBundle b;
        try {
            b = ResourceBundle.getBundle("ssp_resources", this.locale);
        } catch (MissingResourceException e) {
            b = null;
        }
        this.bundle = b;
    }

    public Locale getLocale() {
        return locale;
    }

    public String getString(String key) {
        if (key == null) {
            return null;
        }
        try {
            return bundle == null ? key : bundle.getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }

    /** The text with {0}, {1} ... filled from args. */
    public String getString(String key, Object[] args) {
        return MessageFormat.format(getString(key).replace("'", "''"), args);
    }

    public String handleGetObject(String key, Object[] args) {
        return getString(key, args);
    }
}
