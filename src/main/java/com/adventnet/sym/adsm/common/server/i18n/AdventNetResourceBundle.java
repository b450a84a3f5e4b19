package com.adventnet.sym.adsm.common.server.i18n;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The product's message bundle for one locale. Texts come from the class path bundle
 * "adap/ApplicationResources" of that locale when it ships; a key without text is given back
 * as the key itself, so callers always get something to show.
 */
public class AdventNetResourceBundle extends ResourceBundle
{
    static final String BASE_NAME = "adap/ApplicationResources";
    private static final Logger LOGGER = Logger.getLogger(AdventNetResourceBundle.class.getName());

    private final Locale locale;
    private final ResourceBundle texts;

    /**
     * The bundle of the server locale.
     */
    public AdventNetResourceBundle()
    {
        this(ResourceBundleMgr.getInstance().getServerLocale());
    }

    AdventNetResourceBundle(Locale locale)
    {
        this.locale = locale;
        ResourceBundle loaded = null;
        try
        {
            loaded = ResourceBundle.getBundle(BASE_NAME, locale);
        }
        catch (MissingResourceException e)
        {
            LOGGER.log(Level.FINE, "No message bundle for locale {0}", locale);
        }
        this.texts = loaded;
    }

    /**
     * The bundle of the server locale.
     */
    public static AdventNetResourceBundle getInstance()
    {
        return ResourceBundleMgr.getInstance().getBundle();
    }

    @Override
    public Locale getLocale()
    {
        return locale;
    }

    /**
     * The text of the key, or the key itself when the bundle has no text for it.
     */
    @Override
    public String handleGetObject(String key)
    {
        if (key == null)
        {
            return null;
        }
        if (texts != null && texts.containsKey(key))
        {
            return texts.getString(key);
        }
        return key;
    }

    /**
     * The text of the key with its {0}, {1} ... placeholders filled from args in order.
     */
    public String handleGetObject(String key, Object[] args)
    {
        String text = handleGetObject(key);
        if (text == null || args == null)
        {
            return text;
        }
        for (int i = 0; i < args.length; i++)
        {
            text = text.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return text;
    }

    @Override
    public Enumeration<String> getKeys()
    {
        return texts != null ? texts.getKeys() : Collections.<String>emptyEnumeration();
    }
}
