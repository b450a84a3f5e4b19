/*
 * Creates the SQL Server table described by the partition schema unless the schema is already
 * marked as created, then sets that flag. When migration is required, the table is built under a
 * _temp name on the tableName_PS partition scheme. PartitionFunctionAndSchemeHandler creates that
 * scheme, and it must already exist for the CREATE TABLE to succeed.
 */
package com.adventnet.appmanager.server.partitionframework.initialization.handlers.mssql;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.server.partitionframework.constants.AMPartitionConstants;
import com.adventnet.appmanager.server.partitionframework.dto.PartitionMetaInfo;
import com.adventnet.appmanager.server.partitionframework.dto.PartitionMetadata;
import com.adventnet.appmanager.server.partitionframework.initialization.handlers.common.PartitionChainHandler;

public class MSSQLTableCreationHandler extends PartitionChainHandler {

    public MSSQLTableCreationHandler(PartitionMetaInfo partitionMetaInfo) {
        super(partitionMetaInfo);
    }

    @Override
    protected void execute() {
        PartitionMetadata partitionMetadata = partitionMetaInfo.getPartitionMetadata();
        boolean isMigrationNeeded = partitionMetaInfo.getMigrationData().isMigrationRequired();
        boolean isSchemaCreated = partitionMetaInfo.getSchema().isSchemaCreated();
        if(!isSchemaCreated){
            String schemaCreationQuery = partitionMetaInfo.getSchema().getSchemaCreationQuery();
            String tableName = partitionMetadata.getTableName();
            String partitionKey = partitionMetadata.getPartitionKey();
            if(isMigrationNeeded){
                // String.replace renames every occurrence of the table name in the query text, so
                // CREATE TABLE T (...) becomes CREATE TABLE T_temp (...).
                schemaCreationQuery = schemaCreationQuery.replace(tableName,tableName+"_temp");
                // For key K this appends ON T_PS(K), so SQL Server routes each row by its K value
                // into the scheme's partitions.
                schemaCreationQuery = schemaCreationQuery + " ON "+tableName+"_PS("+partitionKey+")";
            }
            try{
                AMConnectionPool.executeUpdateStmt(schemaCreationQuery);
                // This runs only if the CREATE succeeded. It is keyed by the original table name,
                // so later runs skip the work even though the table was created as T_temp.
                AMConnectionPool.executeUpdateStmt("UPDATE AM_PARTITION_TABLE_SCHEMA SET SCHEMA_CREATED = '"+AMPartitionConstants.SCHEMA_CREATION_STATUS.YES+"' WHERE TABLE_NAME = '"+tableName+"'");
            }catch (Exception e){
                // Either failure is only printed, and execute returns normally with the flag left
                // unset.
                e.printStackTrace();
            }
        }
    }
}
