package com.adventnet.ncm.util;

/** Settings of the NCM module, given as system properties of the server (e.g. ncm.creator.skipFirmwareSync). */
public class SystemProperties
{
    private static final SystemProperties INSTANCE = new SystemProperties();

    public static SystemProperties getInstance()
    {
        return INSTANCE;
    }

    public String get(String key)
    {
        return System.getProperty(key);
    }
}
