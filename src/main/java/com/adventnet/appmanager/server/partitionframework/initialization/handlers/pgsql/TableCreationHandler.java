/*
 * Creates the PostgreSQL parent table, partitioned by range on the partition key, unless the
 * schema is already marked as created. It sets PARTITION_STATUS to INITIALIZED in the same batch.
 * With migration, the table is named tableName_temp, which PartitionCreationHandler then uses as
 * the parent for its partitions.
 */
package com.adventnet.appmanager.server.partitionframework.initialization.handlers.pgsql;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.partitionframework.constants.AMPartitionConstants;
import com.adventnet.appmanager.server.partitionframework.dto.AMPartitionSchema;
import com.adventnet.appmanager.server.partitionframework.dto.PartitionMetaInfo;
import com.adventnet.appmanager.server.partitionframework.initialization.handlers.common.PartitionChainHandler;

import java.sql.Statement;

public class TableCreationHandler extends PartitionChainHandler {

    public TableCreationHandler(PartitionMetaInfo partitionMetaInfo) {
        super(partitionMetaInfo);
    }

    @Override
    protected void execute() {
        AMPartitionSchema schema = partitionMetaInfo.getSchema();
        String tableName = schema.getTableName();
        String schemaCreationQuery = schema.getSchemaCreationQuery();
        if (!schema.isSchemaCreated()) {
            if (schema.isMigrationNeeded()) {
                // Every occurrence of the table name in the query text is renamed, so T becomes
                // T_temp.
                schemaCreationQuery = schemaCreationQuery.replace(tableName, tableName + "_temp");
            }
            // The clause follows the column list, as in CREATE TABLE T (...) PARTITION BY RANGE
            // (K), and PostgreSQL stores no rows until partitions exist.
            schemaCreationQuery = schemaCreationQuery + " PARTITION BY RANGE (" + partitionMetaInfo.getPartitionMetadata().getPartitionKey() + ")";
            Statement stmt = null;
            try {
                stmt = AMConnectionPool.getConnection().createStatement();
                AMLog.debug("Query to create table: " + schemaCreationQuery);
                stmt.addBatch(schemaCreationQuery);
                // The status update is keyed by the original table name and, unlike the other
                // handlers, is applied whether or not migration is needed.
                stmt.addBatch("UPDATE AM_TABLE_PARTITION_METADATA SET PARTITION_STATUS = " + "'" + AMPartitionConstants.PARTITION_STATUS.INITIALIZED + "'" + " WHERE TABLE_NAME = '" + tableName + "'");
                stmt.executeBatch();
                stmt.clearBatch();
            } catch (Exception e) {
                e.printStackTrace();
                AMLog.debug("Partition Framework: Table creation failed" + e.getMessage());
            }finally {
                // Closing in finally releases the statement on both success and failure, and a
                // close error is only printed.
                try {
                    if (stmt != null) {
                        stmt.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
