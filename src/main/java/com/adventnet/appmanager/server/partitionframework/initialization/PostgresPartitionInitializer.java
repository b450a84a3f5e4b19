/*
 * Builds the PostgreSQL handler chain for each pending partitioned table, appending one list per
 * table to partitionChainHandlerList for run() to process. The order differs from the SQL Server
 * variant: the table itself is created first, then its partitions, then data migration, each step
 * added only when its condition holds.
 */
package com.adventnet.appmanager.server.partitionframework.initialization;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.partitionframework.dto.PartitionMetaInfo;
import com.adventnet.appmanager.server.partitionframework.initialization.handlers.common.PartitionChainHandler;
import com.adventnet.appmanager.server.partitionframework.initialization.handlers.common.PartitionMigrationHandler;
import com.adventnet.appmanager.server.partitionframework.initialization.handlers.pgsql.PartitionCreationHandler;
import com.adventnet.appmanager.server.partitionframework.initialization.handlers.pgsql.TableCreationHandler;

import java.util.ArrayList;
import java.util.List;

public class PostgresPartitionInitializer extends AMTablePartitionInitializer {

    @Override
    protected void initialize() {
        final List<PartitionMetaInfo> partitionMetaInfoList = getPartitionMetaInfo();
        for (PartitionMetaInfo partitionMetaInfo : partitionMetaInfoList) {
            List<PartitionChainHandler> handlers = new ArrayList<>();

            if (!partitionMetaInfo.getSchema().isSchemaCreated()) {
                AMLog.debug("Table Creation Hanler Added");
                PartitionChainHandler schemaCreationHandler = new TableCreationHandler(partitionMetaInfo);
                handlers.add(schemaCreationHandler);
            }

            // Every row from getPartitionMetaInfo() has status NOT_INITIALIZED, so partition
            // creation is added for each table, after table creation so the parent table's step
            // comes first.
            if(partitionMetaInfo.getPartitionMetadata().getPartitionStatus().equals("NOT_INITIALIZED")){
                AMLog.debug("Partition Creation Handler Added");
                PartitionChainHandler partitionCreationHandler = new PartitionCreationHandler(partitionMetaInfo);
                handlers.add(partitionCreationHandler);}

            // Migration is appended last, after any creation steps in the same list.
            if (partitionMetaInfo.getMigrationData().isMigrationRequired()) {
                PartitionChainHandler migrationHandler = new PartitionMigrationHandler(partitionMetaInfo);
                handlers.add(migrationHandler);
            }



            partitionChainHandlerList.add(handlers);
        }
    }

}
