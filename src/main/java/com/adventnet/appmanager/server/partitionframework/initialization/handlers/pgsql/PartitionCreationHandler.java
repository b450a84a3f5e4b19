/*
 * Creates the PostgreSQL range partitions of a table, walking backward one interval at a time from
 * three weeks ahead, then records the covered range in AM_TABLE_PARTITION_METADATA. During
 * migration the partitions are attached to the _temp parent that TableCreationHandler creates, so
 * that table must exist first. A failed partition is logged and skipped, and the metadata is
 * updated whatever the individual outcomes.
 */
package com.adventnet.appmanager.server.partitionframework.initialization.handlers.pgsql;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.partitionframework.constants.AMPartitionConstants;
import com.adventnet.appmanager.server.partitionframework.dto.PartitionMetaInfo;
import com.adventnet.appmanager.server.partitionframework.dto.PartitionMetadata;
import com.adventnet.appmanager.server.partitionframework.initialization.TablePartitionInitilizationHelper;
import com.adventnet.appmanager.server.partitionframework.initialization.handlers.common.PartitionChainHandler;

public class PartitionCreationHandler extends PartitionChainHandler {

    public PartitionCreationHandler(PartitionMetaInfo partitionMetaInfo) {
        super(partitionMetaInfo);
    }

    @Override
    protected void execute() {
        AMLog.debug("PartitionCreationHandler.execute() called for table: " + partitionMetaInfo.getPartitionMetadata().getTableName());

        // Migration is read here from the schema, not from the migration data used by the SQL
        // Server handlers.
        boolean isMigrationNeeded = partitionMetaInfo.getSchema().isMigrationNeeded();
        PartitionMetadata partitionMetadata = partitionMetaInfo.getPartitionMetadata();

        try {
            String tempTableName = partitionMetadata.getTableName();
            // A null table name skips all work without logging.
            if (tempTableName != null) {

                if (isMigrationNeeded) {
                    tempTableName = tempTableName + "_temp";
                }

                AMLog.debug("Creating partitions for table: " + tempTableName);
                long interval = partitionMetadata.getPartitionInterval();
                long currentTime = System.currentTimeMillis();
                // End time will be 3 weeks from current time
                long partitionEndTime = currentTime + (21L * 24 * 60 * 60 * 1000);
                // The first partition covers the last interval before the end time.
                long partitionStartTime = partitionEndTime - interval;
                long partitionsEndBoundry = partitionEndTime;
                long partitionsStartBoundry = partitionStartTime;

                long numberOfPartitions = TablePartitionInitilizationHelper.getNumberOfPartitionsForTable(partitionMetadata.getTableName(), partitionMetadata.getPartitionKey(), partitionEndTime, partitionMetadata.getPartitionInterval());

                // Creating extra 6 partitions
                numberOfPartitions = numberOfPartitions + 6;

                AMLog.debug("Number of partitions for table: " + partitionMetadata.getTableName() + " is " + numberOfPartitions);
                for (int i = 0; i < numberOfPartitions; i++) {
                    // Child names use the original table name plus both bounds, such as
                    // T_900_1000, even when the parent is T_temp.
                    String partitionName = partitionMetadata.getTableName() + "_" + partitionStartTime + "_" + partitionEndTime;
                    // PostgreSQL treats FROM as inclusive and TO as exclusive, so adjacent
                    // partitions share a bound without overlapping.
                    String createPartitionQuery = "CREATE TABLE " + partitionName + " PARTITION OF " + tempTableName + " FOR VALUES FROM (" + partitionStartTime + ") TO (" + partitionEndTime + ")";
                    try {
                        AMConnectionPool.executeUpdateStmt(createPartitionQuery);
                    }catch (Exception e){
                        // A failed partition, for example one that already exists, is only logged,
                        // and the loop goes on.
                        AMLog.debug("Error while creating partition "+partitionName+" : "+e.getMessage());
                    }
                    // This tracks the lowest bound created so far. After the loop it is E-N*I,
                    // which is 800 in the example, or E-I if N is zero or less and the loop never
                    // runs.
                    partitionsStartBoundry = partitionStartTime;
                    partitionEndTime = partitionStartTime;
                    partitionStartTime = partitionEndTime - interval;
                }
                StringBuilder updateMetaDataQuery = new StringBuilder("UPDATE AM_TABLE_PARTITION_METADATA SET START_RANGE = ")
                        .append(partitionsStartBoundry)
                        .append(", END_RANGE = ")
                        .append(partitionsEndBoundry)
                        .append(" ");
                // PARTITION_STATUS is marked INITIALIZED only when no migration is pending.
                if(!isMigrationNeeded){
                    updateMetaDataQuery.append(", PARTITION_STATUS = '")
                        .append(AMPartitionConstants.PARTITION_STATUS.INITIALIZED).append("'");
                }
                updateMetaDataQuery.append(" WHERE TABLE_NAME = '")
                        .append(partitionMetadata.getTableName()).append("'");
                AMConnectionPool.executeUpdateStmt(updateMetaDataQuery.toString());
            }
        } catch (Exception e) {
            AMLog.debug("Error while creating partition "+ partitionMetadata.getTableName()+" : "+e.getMessage());
        }
    }
}
