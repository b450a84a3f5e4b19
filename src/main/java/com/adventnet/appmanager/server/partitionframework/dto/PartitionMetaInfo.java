/*
 * Bundles the three records that one table's partition set-up reads: the schema row it is created
 * from, its partition metadata, and any pending move of old rows. Each is set and read whole, so
 * any of them stays null until its setter is called.
 */
package com.adventnet.appmanager.server.partitionframework.dto;

/**
 * All that the partition set-up of one table works from.
 */
public class PartitionMetaInfo
{
    private AMPartitionSchema schema;
    private PartitionMetadata partitionMetadata;
    private AMPartitionMigrationData migrationData;

    public AMPartitionSchema getSchema() { return schema; }
    public void setSchema(AMPartitionSchema schema) { this.schema = schema; }
    public PartitionMetadata getPartitionMetadata() { return partitionMetadata; }
    public void setPartitionMetadata(PartitionMetadata partitionMetadata) { this.partitionMetadata = partitionMetadata; }
    public AMPartitionMigrationData getMigrationData() { return migrationData; }
    public void setMigrationData(AMPartitionMigrationData migrationData) { this.migrationData = migrationData; }
}
