/*
 * Gives one shared instance through which callers reach the persistence layer that a common
 * utility supplies.
 */
package com.adventnet.ncm.util;

import com.adventnet.persistence.Persistence;

public class NCMLookupUtil
{
    private static final NCMLookupUtil INSTANCE = new NCMLookupUtil();

    public static NCMLookupUtil getInstance()
    {
        return INSTANCE;
    }

    public Persistence getPersistence()
    {
        return com.calvodex.ads.fw.util.CommonUtil.getPersistence();
    }
}
