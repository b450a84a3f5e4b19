package com.adventnet.me.opmanager.server.util;

/**
 * Licences of the add-on modules. No add-on licence is installed here: every module counts as expired.
 */
public class LicenseUtil
{
    private static final LicenseUtil INSTANCE = new LicenseUtil();

    public static LicenseUtil getInstance()
    {
        return INSTANCE;
    }

    public boolean isModuleExpired(String module)
    {
        return true;
    }
}
