// Stands in for the directory products' message bundle (com.calvodex.ads.fw.i18n.ADSResourceBundle): the texts of one
// class path bundle in one language; a key without text is given back as the key itself.
package com.calvodex.ads.fw.i18n;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class ADSResourceBundle extends ResourceBundle {

    private final Locale locale;
    private final ResourceBundle texts;

    public ADSResourceBundle(String baseName, Locale locale) {
        this.locale = locale;
        ResourceBundle loaded = null;
        try {
            loaded = ResourceBundle.getBundle(baseName, locale);
        } catch (MissingResourceException e) {
            loaded = null;
        }
        this.texts = loaded;
    }

    @Override
    public Locale getLocale() {
        return locale;
    }

    @Override
    protected Object handleGetObject(String key) {
        return texts != null && texts.containsKey(key) ? texts.getString(key) : key;
    }

    @Override
    public Enumeration<String> getKeys() {
        return texts != null ? texts.getKeys() : Collections.<String>emptyEnumeration();
    }
}
