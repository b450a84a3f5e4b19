/*
 * Moves existing rows from an unpartitioned table into its partitioned replacement and swaps the
 * names. execute() copies all rows into the partition table name plus _temp, renames the old table
 * to _old, renames the _temp table to the old name, then marks the migration COMPLETED and the
 * table INITIALIZED. Renames use ALTER TABLE on PostgreSQL and sp_rename otherwise.
 */
package com.adventnet.appmanager.server.partitionframework.initialization.handlers.common;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.server.partitionframework.constants.AMPartitionConstants;
import com.adventnet.appmanager.server.partitionframework.dto.AMPartitionMigrationData;
import com.adventnet.appmanager.server.partitionframework.dto.PartitionMetaInfo;

public class PartitionMigrationHandler extends PartitionChainHandler {

    public PartitionMigrationHandler(PartitionMetaInfo partitionMetaInfo) {
        super(partitionMetaInfo);
    }

    @Override
    protected void execute() {
        AMPartitionMigrationData migrationData = partitionMetaInfo.getMigrationData();

        // The flag is checked again here, so the handler does nothing when no migration is needed.
        if (migrationData.isMigrationRequired()) {
            final String oldTableName = migrationData.getOldTableName();
            final String partitionTableName = migrationData.getPartitionTableName()+"_temp";

            // SELECT * inserts by position, so the _temp table must have the same column order as
            // the old table.
            final String MIGRATE_DATA = "INSERT INTO "+partitionTableName+" SELECT * FROM "+oldTableName;
            final String RENAME_OLD_TO_BAK = "ALTER TABLE "+oldTableName+" RENAME TO "+oldTableName+"_old";
            final String RENAME_BAK_TO_ORG = "ALTER TABLE "+partitionTableName+" RENAME TO "+oldTableName;
            final String UPDATE_MIGRATION_STATUS = "UPDATE AM_PARTITION_MIGRATION_DATA SET MIGRATION_STATUS = 'COMPLETED' WHERE PARTITION_TABLE_NAME ='"+migrationData.getPartitionTableName()+"'";
            final String UPDATE_PARTITION_STATUS = "UPDATE AM_TABLE_PARTITION_METADATA SET PARTITION_STATUS = '"+ AMPartitionConstants.PARTITION_STATUS.INITIALIZED+"' WHERE TABLE_NAME = '"+oldTableName+"'";
            // Steps run as separate statements; the first failure skips the rest and leaves both
            // status rows unchanged, so the table is still selected as pending next time.
            try {
                AMConnectionPool.executeUpdateStmt(MIGRATE_DATA);
                if (DBQueryUtil.isPgsql()) {
                    AMConnectionPool.executeUpdateStmt(RENAME_OLD_TO_BAK);
                    AMConnectionPool.executeUpdateStmt(RENAME_BAK_TO_ORG);
                } else {
                    String RENAME_TO_BAKUP = "exec sp_rename '"+oldTableName+"' , '"+oldTableName+"_old'";
                    String RENAME_TO_ORIG = "exec sp_rename '"+partitionTableName+"' , '"+oldTableName+"'";
                    AMConnectionPool.executeUpdateStmt(RENAME_TO_BAKUP);
                    AMConnectionPool.executeUpdateStmt(RENAME_TO_ORIG);
                }

                // Status rows are updated only after both renames succeed; the partition status
                // row is keyed by the original table name.
                AMConnectionPool.executeUpdateStmt(UPDATE_MIGRATION_STATUS);
                AMConnectionPool.executeUpdateStmt(UPDATE_PARTITION_STATUS);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
