package com.adventnet.appmanager.util;

import java.security.KeyStore;

/**
 * The key-store type to use: BCFKS when the server runs in FIPS mode (am.fips.enabled), the
 * platform's default otherwise.
 */
public class FIPSUtil
{
    public static boolean isFIPSEnabled()
    {
        return Boolean.getBoolean("am.fips.enabled");//No I18N
    }

    public static String getKeyStoreType()
    {
        return isFIPSEnabled() ? "BCFKS" : KeyStore.getDefaultType();//No I18N
    }
}
