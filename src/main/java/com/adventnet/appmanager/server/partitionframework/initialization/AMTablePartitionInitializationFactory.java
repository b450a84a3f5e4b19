package com.adventnet.appmanager.server.partitionframework.initialization;

import com.adventnet.appmanager.db.DBQueryUtil;

/**
 * The partition set-up that fits the database the server runs on.
 */
public class AMTablePartitionInitializationFactory
{
    public static AMTablePartitionInitializer getAMTablePartitionInitializer()
    {
        return DBQueryUtil.isMssql() ? new MSSQLPartitionInitializer() : new PostgresPartitionInitializer();
    }
}
