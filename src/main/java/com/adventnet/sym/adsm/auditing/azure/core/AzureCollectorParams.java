package com.adventnet.sym.adsm.auditing.azure.core;

/**
 * The settings of one Azure collector (a row of AzureCollectorConfiguration): the Event Hub, its
 * connection string and consumer group, the storage connection string and the collection type.
 * The collector id is null for a collector not stored yet.
 */
public class AzureCollectorParams {

    private final Long collectorId;
    private final String eventHubName;
    private final String eventHubConnectionString;
    private final String eventHubConsumerGroup;
    private final String storageConnectionString;
    private final Long collectionType;

    public AzureCollectorParams(String eventHubName, String eventHubConnectionString, String eventHubConsumerGroup,
                                String storageConnectionString, Long collectionType) {
        this(null, eventHubName, eventHubConnectionString, eventHubConsumerGroup, storageConnectionString, collectionType);
    }

    public AzureCollectorParams(Long collectorId, String eventHubName, String eventHubConnectionString, String eventHubConsumerGroup,
                                String storageConnectionString, Long collectionType) {
        this.collectorId = collectorId;
        this.eventHubName = eventHubName;
        this.eventHubConnectionString = eventHubConnectionString;
        this.eventHubConsumerGroup = eventHubConsumerGroup;
        this.storageConnectionString = storageConnectionString;
        this.collectionType = collectionType;
    }

    public Long getCollectorId() {
        return collectorId;
    }

    public String getEventHubName() {
        return eventHubName;
    }

    public String getEventHubConnectionString() {
        return eventHubConnectionString;
    }

    public String getEventHubConsumerGroup() {
        return eventHubConsumerGroup;
    }

    public String getStorageConnectionString() {
        return storageConnectionString;
    }

    public Long getCollectionType() {
        return collectionType;
    }
}
