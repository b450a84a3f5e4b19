package com.adventnet.sym.adsm.common.server.i18n;

import java.util.Locale;

/**
 * Gives the standalone tools their message bundle, in the system locale.
 */
public class SystemResourceBundleHandler
{
    public SystemResourceBundle getBundle()
    {
        return new SystemResourceBundle(Locale.getDefault());
    }
}
