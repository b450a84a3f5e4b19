/*
 * Builds the SQL Server handler chain for each pending partitioned table. For every definition
 * from getPartitionMetaInfo() it adds, in this order, the partition function and scheme step, the
 * table creation step when the schema is not yet created, and the data migration step when one is
 * required, then appends the list to partitionChainHandlerList for run() to execute.
 */
package com.adventnet.appmanager.server.partitionframework.initialization;

import com.adventnet.appmanager.server.partitionframework.dto.PartitionMetaInfo;
import com.adventnet.appmanager.server.partitionframework.initialization.handlers.common.PartitionChainHandler;
import com.adventnet.appmanager.server.partitionframework.initialization.handlers.common.PartitionMigrationHandler;
import com.adventnet.appmanager.server.partitionframework.initialization.handlers.mssql.MSSQLTableCreationHandler;
import com.adventnet.appmanager.server.partitionframework.initialization.handlers.mssql.PartitionFunctionAndSchemeHandler;

import java.util.ArrayList;
import java.util.List;

public class MSSQLPartitionInitializer extends AMTablePartitionInitializer {

    @Override
    protected void initialize() {

        final List<PartitionMetaInfo> partitionMetaInfoList = getPartitionMetaInfo();

        for (PartitionMetaInfo partitionMetaInfo : partitionMetaInfoList) {
            List<PartitionChainHandler> partitionChainHandlers = new ArrayList<>();

            // getPartitionMetaInfo() only returns NOT_INITIALIZED rows, so this step is added for
            // each of them; it comes first so the partition function and scheme precede table
            // creation.
            if (partitionMetaInfo.getPartitionMetadata().getPartitionStatus().equals("NOT_INITIALIZED")) {
                PartitionChainHandler partitionFunctionAndSchemeHandler = new PartitionFunctionAndSchemeHandler(partitionMetaInfo);
                partitionChainHandlers.add(partitionFunctionAndSchemeHandler);
            }

            if (!partitionMetaInfo.getSchema().isSchemaCreated()) {
                PartitionChainHandler schemaCreationHandler = new MSSQLTableCreationHandler(partitionMetaInfo);
                partitionChainHandlers.add(schemaCreationHandler);
            }

            if (partitionMetaInfo.getMigrationData().isMigrationRequired()) {
                PartitionChainHandler partitionMigrationHandler = new PartitionMigrationHandler(partitionMetaInfo);
                partitionChainHandlers.add(partitionMigrationHandler);
            }
            partitionChainHandlerList.add(partitionChainHandlers);
        }
    }
}
