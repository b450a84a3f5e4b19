/* Stand-in for the framework class com.adventnet.i18n.I18N: the text of a message key from the server's resource
   bundle (base name: system property i18n.bundle, default ApplicationResources), with {0}, {1}... filled in. A key
   the bundle lacks is returned as it is. */
package com.adventnet.i18n;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class I18N {

    public static String getMsg(String key, Object... args) {
        return getMsgFromPropFile(key, Locale.getDefault(), args);
    }

    public static String getMsgFromPropFile(String key, Locale locale, Object[] args) {
        String text;
        try {
            text = ResourceBundle.getBundle(System.getProperty("i18n.bundle", "ApplicationResources"), locale == null ? Locale.getDefault() : locale).getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
        return args == null || args.length == 0 ? text : MessageFormat.format(text, args);
    }
}
