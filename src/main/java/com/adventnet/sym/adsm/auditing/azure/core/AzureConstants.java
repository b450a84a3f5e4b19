package com.adventnet.sym.adsm.auditing.azure.core;

/**
 * Types and states of the Azure event collection: collector types (AzureCollectorConfiguration
 * EVENT_COLLECTION_TYPE), source types (AzureSourceType), source collection states and the event
 * code given to Azure file share events.
 */
public final class AzureConstants {

    public static final Long EVENTHUB_COLLECTOR = 1L;
    public static final Long STORAGEACCOUNT_COLLECTOR = 2L;

    public static final Long DOMAINSERVICES_TYPE = 1L;
    public static final Long STORAGEACCOUNT_TYPE = 2L;

    public static final Integer SOURCE_COLLECTION_STARTED = 1;
    public static final Integer SOURCE_COLLECTION_STOPPED = 0;

    /** Event code of the Azure file share events, under which AUDEventID maps them to AFSEventParser. */
    public static final Integer AFS_EVENT_CODE = 7001;

    private AzureConstants() {
    }
}
