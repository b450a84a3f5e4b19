package com.adventnet.appmanager.util;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Texts and formats for what the monitoring code shows: messages by key from the resource bundle
 * "ApplicationResources" on the class path (the key itself when it has none), dates and file names.
 */
public class FormatUtil
{
    private static final String BUNDLE = "ApplicationResources";//No I18N

    private static ResourceBundle getBundle()
    {
        try
        {
            return ResourceBundle.getBundle(BUNDLE, Locale.getDefault());
        }
        catch (MissingResourceException e)
        {
            return null;
        }
    }

    public static String getString(String key)
    {
        if (key == null)
        {
            return null;
        }
        ResourceBundle bundle = getBundle();
        if (bundle != null && bundle.containsKey(key))
        {
            return bundle.getString(key);
        }
        return key;
    }

    /** The message of the key with {0}, {1} ... filled from the arguments. */
    public static String getString(String key, String[] args)
    {
        String pattern = getString(key);
        if (pattern == null || args == null || args.length == 0)
        {
            return pattern;
        }
        if (!pattern.contains("{0"))
        {
            return pattern;
        }
        return MessageFormat.format(pattern.replace("'", "''"), (Object[]) args);
    }

    /** A time in milliseconds (as text) as "MMM d, yyyy h:mm a"; the text as it is when it is no number. */
    public static String formatDT(String millis)
    {
        try
        {
            long time = Long.parseLong(millis.trim());
            return new SimpleDateFormat("MMM d, yyyy h:mm a").format(new Date(time));//No I18N
        }
        catch (Exception e)
        {
            return millis;
        }
    }

    /** The present time as a file name part: "yyyy_MM_dd_HH_mm_ss_". */
    public static String getCurrentTimeForFileName()
    {
        return new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_").format(new Date());//No I18N
    }

    /** Turns the HTML entities of special characters back into the characters. */
    public static String decodeSplCharacters(String value)
    {
        if (value == null)
        {
            return null;
        }
        return value.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'").replace("&#x27;", "'").replace("&#47;", "/").replace("&#x2F;", "/").replace("&#92;", "\\").replace("&amp;", "&");//No I18N
    }
}
