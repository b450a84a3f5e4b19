package com.adventnet.sym.adsm.common.server.i18n;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The message bundle of the standalone tools (run while the server and its database are down):
 * the class path bundle "adap/ApplicationResources" of the system locale; a key without text is
 * given back as the key itself.
 */
public class SystemResourceBundle extends ResourceBundle
{
    private final ResourceBundle texts;

    SystemResourceBundle(Locale locale)
    {
        ResourceBundle loaded = null;
        try {
            loaded = ResourceBundle.getBundle(AdventNetResourceBundle.BASE_NAME, locale);
        } catch (MissingResourceException e) {
            loaded = null;
        }
        texts = loaded;
    }

    @Override
    protected Object handleGetObject(String key)
    {
        if (texts != null && texts.containsKey(key)) {
            return texts.getString(key);
        }
        return key;
    }

    @Override
    public Enumeration<String> getKeys()
    {
        return texts != null ? texts.getKeys() : Collections.<String>emptyEnumeration();
    }
}
