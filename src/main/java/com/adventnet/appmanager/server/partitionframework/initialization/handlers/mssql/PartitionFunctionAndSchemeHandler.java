/*
 * Creates the SQL Server partition function and scheme for a table whose schema is not yet
 * created, then stores the covered boundary range in AM_TABLE_PARTITION_METADATA. Boundaries are
 * millisecond timestamps spaced one partition interval apart, ending three weeks ahead.
 * getPartitionRanges builds them in ascending order. MSSQLTableCreationHandler places the _temp
 * table on the tableName_PS scheme created here.
 */
package com.adventnet.appmanager.server.partitionframework.initialization.handlers.mssql;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.partitionframework.constants.AMPartitionConstants;
import com.adventnet.appmanager.server.partitionframework.dto.PartitionMetaInfo;
import com.adventnet.appmanager.server.partitionframework.dto.PartitionMetadata;
import com.adventnet.appmanager.server.partitionframework.initialization.TablePartitionInitilizationHelper;
import com.adventnet.appmanager.server.partitionframework.initialization.handlers.common.PartitionChainHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PartitionFunctionAndSchemeHandler extends PartitionChainHandler {

    public PartitionFunctionAndSchemeHandler(PartitionMetaInfo partitionMetaInfo) {
        super(partitionMetaInfo);
    }

    @Override
    protected void execute() {
        PartitionMetadata partitionMetadata = partitionMetaInfo.getPartitionMetadata();
        boolean isSchemaCreated = partitionMetaInfo.getSchema().isSchemaCreated();
        // A created schema skips every step, leaving the function, scheme and metadata untouched.
        if(isSchemaCreated){
            AMLog.debug("Schema already created for table : "+partitionMetaInfo.getSchema().getTableName());
            return;
        }
        // End time will be 3 weeks from current time
        long partitionEndTime = System.currentTimeMillis() + (21L*24*60*60*1000);
        String tableName = partitionMetadata.getTableName();
        long interval = partitionMetadata.getPartitionInterval();
        long getNumberOfPartitions = TablePartitionInitilizationHelper.getNumberOfPartitionsForTable(partitionMetadata.getTableName(), partitionMetadata.getPartitionKey(), partitionEndTime, partitionMetadata.getPartitionInterval());
        getNumberOfPartitions = getNumberOfPartitions + 6; //Creating extra 6 partitions

        String partitionFunctionName = tableName+"_PF";
        List<Long> partitionRangesList = getPartitionRanges(partitionEndTime,interval,getNumberOfPartitions);
        // The ranges saved to the metadata are the first and last boundaries, 800 and 1000 in that
        // example.
        long partitionsStartBoundry = partitionRangesList.get(0);
        long partitionsEndBoundry = partitionRangesList.get(partitionRangesList.size()-1);
        String partitionRanges = partitionRangesList.stream().map(Object::toString).reduce((a,b)->a+","+b).get();
        // RANGE RIGHT puts each boundary value in the partition to its right. N+1 boundaries
        // therefore give N+2 partitions, including one below the first boundary and one from the
        // last boundary upward.
        String partitionFunctionQuery = "CREATE PARTITION FUNCTION "+ partitionFunctionName+" (BIGINT) AS RANGE RIGHT FOR VALUES ("+partitionRanges+")";

        String partitionSchemeName = tableName+"_PS";
        // ALL TO ([PRIMARY]) maps every partition of the function to the PRIMARY filegroup.
        String partitionSchemeQuery = "CREATE PARTITION SCHEME "+ partitionSchemeName+" AS PARTITION "+partitionFunctionName+" ALL TO ([PRIMARY])";
        try{
            // The function is created first because the scheme names it. If any statement throws,
            // the rest are skipped, including the metadata update.
            AMConnectionPool.executeUpdateStmt(partitionFunctionQuery);
            AMConnectionPool.executeUpdateStmt(partitionSchemeQuery);
            StringBuilder updateMetaDataQuery = new StringBuilder("UPDATE AM_TABLE_PARTITION_METADATA SET START_RANGE = ")
                    .append(partitionsStartBoundry)
                    .append(", END_RANGE = ")
                    .append(partitionsEndBoundry)
                    .append(" ");
            // Without migration, PARTITION_STATUS also becomes INITIALIZED; with migration only
            // the range columns change.
            if(!partitionMetaInfo.getMigrationData().isMigrationRequired()){
                updateMetaDataQuery.append(", PARTITION_STATUS = '")
                        .append(AMPartitionConstants.PARTITION_STATUS.INITIALIZED).append("'");
            }
            updateMetaDataQuery.append(" WHERE TABLE_NAME = '")
                    .append(partitionMetadata.getTableName()).append("'");
            AMConnectionPool.executeUpdateStmt(updateMetaDataQuery.toString());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private List<Long> getPartitionRanges(long endTime, long interval, long numberOfPartitions){
        List<Long> partitionRanges = new ArrayList<>();
        // The bound is inclusive, so the loop runs N+1 times, stepping back one interval each
        // time.
        for ( int i = 0; i <= numberOfPartitions; i++) {
            partitionRanges.add(endTime);
            endTime = endTime - interval;
        }
        // Values are collected newest first, and reversing puts the earliest boundary at index 0
        // for the caller.
        Collections.reverse(partitionRanges);
        return partitionRanges;
    }
}
