package com.adventnet.appmanager.server.partitionframework.helpers;

import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.util.DBUtil;

/**
 * Whether tables are partitioned: only on PostgreSQL and MS SQL, and only when switched on
 * (am.db.partition.enabled in AM_GLOBALCONFIG).
 */
public class AMPartitionHelper
{
    public static boolean isPartitionEnabled()
    {
        return (DBQueryUtil.isPgsql() || DBQueryUtil.isMssql()) && DBUtil.getGlobalConfigValueasBoolean("am.db.partition.enabled");//No I18N
    }
}
