package com.adventnet.la.i18n;

import java.util.Locale;

/**
 * This class implements ThreadLocal for storing the locale
 * based on the requests to get the correct locale when
 * doing certain tasks such as getting server bundles,etc.
 *
 */
public class LocaleThreadLocal
{
    /**
     * Starts as null on every thread. Pooled threads keep the last value set until a caller resets
     * it.
     */
    private static ThreadLocal<Locale> locale = new ThreadLocal<Locale>();

    private LocaleThreadLocal()
    {
    }

    public static Locale get()
    {
        return locale.get();
    }

    public static void set(Locale newValue)
    {
        locale.set(newValue);
    }
}
