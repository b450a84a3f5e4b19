package com.adventnet.ncm.ncmee;

/**
 * The distributed edition (a central server with probes). Running it needs its licence; none is
 * installed here, so the installation is no valid distributed one.
 */
public class NCMEEUtil
{
    private static final NCMEEUtil INSTANCE = new NCMEEUtil();

    public static NCMEEUtil getInstance()
    {
        return INSTANCE;
    }

    public boolean isValidInstallation()
    {
        return false;
    }
}
