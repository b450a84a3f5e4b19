/*
 * Drives one-time table partitioning setup: it reads every partition definition still marked
 * NOT_INITIALIZED, lets a database-specific subclass turn each one into an ordered list of
 * handlers, and then runs those lists. run() is the entry point and fixes the order: check that
 * partitioning is enabled, call initialize() to fill partitionChainHandlerList, hand each inner
 * list to a ChainHandlerManager, and finally schedule partition maintenance. Subclasses share the
 * handler list field and build it from getPartitionMetaInfo().
 */
package com.adventnet.appmanager.server.partitionframework.initialization;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.partitionframework.constants.AMPartitionConstants;
import com.adventnet.appmanager.server.partitionframework.dto.AMPartitionMigrationData;
import com.adventnet.appmanager.server.partitionframework.dto.AMPartitionSchema;
import com.adventnet.appmanager.server.partitionframework.dto.PartitionMetaInfo;
import com.adventnet.appmanager.server.partitionframework.dto.PartitionMetadata;
import com.adventnet.appmanager.server.partitionframework.helpers.AMPartitionHelper;
import com.adventnet.appmanager.server.partitionframework.initialization.handlers.common.PartitionChainHandler;
import com.adventnet.appmanager.server.partitionframework.schedule.PartitionProcessScheduleHelper;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public abstract class AMTablePartitionInitializer implements Runnable {

    /**
     * One inner list per pending table; a subclass's initialize() appends to it and run() consumes
     * it, so it must be filled before the loop in run().
     */
    List<List<PartitionChainHandler>> partitionChainHandlerList = new ArrayList<>();

    /**
     * Loads each pending partition definition as a PartitionMetaInfo that bundles the schema,
     * metadata and migration parts of one result row.
     */
    public List<PartitionMetaInfo> getPartitionMetaInfo() {

        ResultSet rs = null;
        List<PartitionMetaInfo> partitionMetaInfoList = new ArrayList<>();
        PreparedStatement ps = null;
        try {
            // Both joins are left joins with extra conditions, so a table whose schema is already
            // created, or whose migration is COMPLETED or absent, still appears but with null
            // schema or migration columns.
            ps = AMConnectionPool.getPreparedStatement("SELECT AM_TABLE_PARTITION_METADATA.TABLE_NAME,AM_TABLE_PARTITION_METADATA.PARTITION_KEY,AM_TABLE_PARTITION_METADATA.INDEX_COLUMNS,AM_TABLE_PARTITION_METADATA.PARTITION_TYPE,AM_TABLE_PARTITION_METADATA.DATA_PATTERN,AM_TABLE_PARTITION_METADATA.PARTITION_INTERVAL,AM_TABLE_PARTITION_METADATA.START_RANGE,AM_TABLE_PARTITION_METADATA.END_RANGE,AM_TABLE_PARTITION_METADATA.PARTITION_STATUS,AM_PARTITION_TABLE_SCHEMA.SCHEMA_CREATION_QUERY,AM_PARTITION_TABLE_SCHEMA.SCHEMA_CREATED,AM_PARTITION_MIGRATION_DATA.ORIGINAL_TABLE_NAME,AM_PARTITION_MIGRATION_DATA.MIGRATION_STATUS FROM AM_TABLE_PARTITION_METADATA LEFT JOIN AM_PARTITION_TABLE_SCHEMA ON AM_TABLE_PARTITION_METADATA.TABLE_NAME = AM_PARTITION_TABLE_SCHEMA.TABLE_NAME AND AM_PARTITION_TABLE_SCHEMA.SCHEMA_CREATED = 'NO'  LEFT JOIN AM_PARTITION_MIGRATION_DATA ON AM_TABLE_PARTITION_METADATA.TABLE_NAME = AM_PARTITION_MIGRATION_DATA.PARTITION_TABLE_NAME AND AM_PARTITION_MIGRATION_DATA.MIGRATION_STATUS <> 'COMPLETED' WHERE AM_TABLE_PARTITION_METADATA.PARTITION_STATUS = ?");
            ps.setString(1, AMPartitionConstants.PARTITION_STATUS.NOT_INITIALIZED.name());
            rs = AMConnectionPool.executeQuery(ps);

            while (rs.next()) {
                PartitionMetaInfo partitionMetaInfo = new PartitionMetaInfo();

                AMPartitionSchema partitionSchema = new AMPartitionSchema();
                partitionSchema.setTableName(rs.getString("TABLE_NAME"));
                partitionSchema.setSchemaCreationQuery(rs.getString("SCHEMA_CREATION_QUERY"));
                // The migration status column feeds the migration flag here; it is null when no
                // unfinished migration row matched.
                partitionSchema.setMigrationNeeded(rs.getString("MIGRATION_STATUS"));
                partitionSchema.setSchemaCreated(rs.getString("SCHEMA_CREATED"));

                partitionMetaInfo.setSchema(partitionSchema);

                PartitionMetadata partitionMetadata = new PartitionMetadata();
                partitionMetadata.setTableName(rs.getString("TABLE_NAME"));
                partitionMetadata.setPartitionKey(rs.getString("PARTITION_KEY"));
                partitionMetadata.setIndexColumns(rs.getString("INDEX_COLUMNS"));
                partitionMetadata.setPartitionType(rs.getString("PARTITION_TYPE"));
                partitionMetadata.setDataPattern(rs.getString("DATA_PATTERN"));
                // getLong returns 0 for SQL NULL, so missing interval or range values arrive as 0.
                partitionMetadata.setPartitionInterval(rs.getLong("PARTITION_INTERVAL"));
                partitionMetadata.setStartRange(rs.getLong("START_RANGE"));
                partitionMetadata.setEndRange(rs.getLong("END_RANGE"));
                partitionMetadata.setPartitionStatus(rs.getString("PARTITION_STATUS"));

                partitionMetaInfo.setPartitionMetadata(partitionMetadata);

                AMPartitionMigrationData migrationData = new AMPartitionMigrationData();
                migrationData.setPartitionTableName(rs.getString("TABLE_NAME"));
                migrationData.setOldTableName(rs.getString("ORIGINAL_TABLE_NAME"));
                migrationData.setMigrationStatus(rs.getString("MIGRATION_STATUS"));

                partitionMetaInfo.setMigrationData(migrationData);

                partitionMetaInfoList.add(partitionMetaInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }

        return partitionMetaInfoList;
    }


    protected abstract void initialize();

    @Override
    public void run() {
        if (!AMPartitionHelper.isPartitionEnabled()) {
            AMLog.debug("Partitioning is not enabled for this database");
            return;
        }
        // initialize() must run before the loop because it is what fills
        // partitionChainHandlerList.
        initialize();
        // Each table's handlers get their own manager, so tables are processed one after another
        // in list order.
        for (List<PartitionChainHandler> handlers : partitionChainHandlerList) {

            ChainHandlerManager chainHandlerManager = new ChainHandlerManager(handlers);
            chainHandlerManager.process();
        }

        // Maintenance is scheduled only after all initialization chains have been processed, and
        // is skipped entirely when partitioning is disabled.
        PartitionProcessScheduleHelper partitionProcessScheduler = new PartitionProcessScheduleHelper();
        partitionProcessScheduler.schedulePartitionMaintenance();
    }

}
