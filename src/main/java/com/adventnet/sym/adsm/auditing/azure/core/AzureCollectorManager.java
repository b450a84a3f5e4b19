package com.adventnet.sym.adsm.auditing.azure.core;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.adsm.common.server.db.util.DataObjectUtill;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Creates, starts and stops the Azure event collectors. Their settings and last status are kept
 * in AzureCollectorConfiguration; the running collectors in memory by collector id.
 */
public final class AzureCollectorManager {

    private static final Logger LOGGER = Logger.getLogger(AzureCollectorManager.class.getName());
    private static final String TABLE = "AzureCollectorConfiguration";
    private static final Map<Long, AzureEventCollectorTypes> COLLECTORS = new ConcurrentHashMap<>();

    private AzureCollectorManager() {
    }

    /** Stores the collector's settings and creates it (not started). */
    public static AzureEventCollectorTypes createCollector(AzureCollectorParams params) throws Exception {
        long collectorId = updateCollectorToDB(params);
        return initializeCollector(collectorId);
    }

    /**
     * The id of the stored collector with the same Event Hub, consumer group and connection string,
     * or of a new row holding the settings.
     */
    public static long updateCollectorToDB(AzureCollectorParams params) throws Exception {
        Criteria criteria = DataObjectUtill.generateCriteria(TABLE, "EVENT_HUB_NAME", params.getEventHubName(), 0)
                .and(DataObjectUtill.generateCriteria(TABLE, "EVENT_HUB_CONSUMER_GROUP", params.getEventHubConsumerGroup(), 0));
        DataObject existing = DataObjectUtill.getDataObjectFromCriteria(TABLE, criteria);
        if (existing != null) {
            for (Iterator<?> it = existing.getRows(TABLE); it.hasNext();) {
                Row row = (Row) it.next();
                if (params.getEventHubConnectionString().equals(row.get("EVENT_HUB_CONNECTION_STRING"))) {
                    return toLong(row.get("COLLECTOR_ID"));
                }
            }
        }
        Row row = new Row(TABLE);
        row.set("COLLECTOR_NAME", params.getEventHubName() + "." + params.getEventHubConsumerGroup());
        row.set("EVENT_HUB_NAME", params.getEventHubName());
        row.set("EVENT_HUB_CONNECTION_STRING", params.getEventHubConnectionString());
        row.set("EVENT_HUB_CONSUMER_GROUP", params.getEventHubConsumerGroup());
        row.set("STORAGE_CONNECTION_STRING", params.getStorageConnectionString());
        row.set("EVENT_COLLECTION_TYPE", params.getCollectionType() == null ? null : params.getCollectionType().intValue());
        row.set("COLLECTOR_STATUS", EventCollectorStatus.Stopped.name());
        DataObject dataObject = new WritableDataObject();
        dataObject.addRow(row);
        dataObject = CommonUtil.getPersistence().add(dataObject);
        return toLong(dataObject.getFirstValue(TABLE, "COLLECTOR_ID"));
    }

    /** Creates the collector from its stored settings (replacing a running one of the same id). */
    public static AzureEventCollectorTypes initializeCollector(long collectorId) throws Exception {
        DataObject dataObject = DataObjectUtill.getDataObject(TABLE, "COLLECTOR_ID", collectorId, 0);
        if (dataObject == null || dataObject.isEmpty()) {
            throw new IllegalArgumentException("No Azure collector with id " + collectorId);
        }
        AzureEventCollectorTypes collector = createFromRow(dataObject.getFirstRow(TABLE));
        AzureEventCollectorTypes previous = COLLECTORS.put(collectorId, collector);
        if (previous != null && previous.isRunning()) {
            previous.Stop();
        }
        return collector;
    }

    private static AzureEventCollectorTypes createFromRow(Row row) {
        if (AzureConstants.STORAGEACCOUNT_COLLECTOR.equals(toLong(row.get("EVENT_COLLECTION_TYPE")))) {
            return new AzureStorageAccountCollector(toLong(row.get("COLLECTOR_ID")), (String) row.get("STORAGE_CONNECTION_STRING"));
        }
        return new AzureEventHubCollector(toLong(row.get("COLLECTOR_ID")), (String) row.get("EVENT_HUB_NAME"),
                (String) row.get("EVENT_HUB_CONNECTION_STRING"), (String) row.get("EVENT_HUB_CONSUMER_GROUP"));
    }

    public static void startCollector(Long collectorId) {
        AzureEventCollectorTypes collector = getOrInitialize(collectorId);
        if (collector != null) {
            collector.Start();
            updateCollectorStatusMessage(collectorId, EventCollectorStatus.Starting.name());
        }
    }

    public static void stopCollector(Long collectorId) {
        AzureEventCollectorTypes collector = collectorId == null ? null : COLLECTORS.get(collectorId);
        if (collector != null) {
            collector.Stop();
            updateCollectorStatusMessage(collectorId, EventCollectorStatus.Stopped.name());
        }
    }

    public static void stopAllCollectors() {
        for (Long collectorId : new ArrayList<>(COLLECTORS.keySet())) {
            stopCollector(collectorId);
        }
    }

    /** Creates every stored collector and starts those that have a source still collecting. */
    public static void createAndStartAllCollectors() {
        try {
            DataObject dataObject = DataObjectUtill.getDataObjectFromCriteria(TABLE, null);
            for (Iterator<?> it = dataObject.getRows(TABLE); it.hasNext();) {
                Row row = (Row) it.next();
                Long collectorId = toLong(row.get("COLLECTOR_ID"));
                try {
                    COLLECTORS.put(collectorId, createFromRow(row));
                    if (AzureSourceManager.getRunningSourcesCountForCollector(collectorId) > 0) {
                        startCollector(collectorId);
                    }
                } catch (Exception e) {
                    LOGGER.log(Level.SEVERE, "Unable to start Azure collector " + collectorId, e);
                    updateCollectorStatusMessage(collectorId, e.getMessage());
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Unable to read the Azure collectors", e);
        }
    }

    /** Startup: attaches the stored sources to their processors, then creates and starts the collectors. */
    public static void initializeAndStartCollectors() {
        try {
            AzureProcessorManager.initializeProcessors();
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Unable to attach the Azure sources", e);
        }
        createAndStartAllCollectors();
    }

    /** Stops and removes the collector when no source is mapped to it any more. */
    public static void destroyCollectorIfNoSource(Long collectorId) {
        if (collectorId == null || AzureSourceManager.getSourcesCountForCollector(collectorId) > 0) {
            return;
        }
        stopCollector(collectorId);
        COLLECTORS.remove(collectorId);
        try {
            CommonUtil.getPersistence().delete(DataObjectUtill.generateCriteria(TABLE, "COLLECTOR_ID", collectorId, 0));
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Unable to delete Azure collector " + collectorId, e);
        }
    }

    public static void updateCollectorStatusMessage(Long collectorId, String status) {
        try {
            DataObject dataObject = DataObjectUtill.getDataObject(TABLE, "COLLECTOR_ID", collectorId, 0);
            if (dataObject == null || dataObject.isEmpty()) {
                return;
            }
            Row row = dataObject.getFirstRow(TABLE);
            row.set("COLLECTOR_STATUS", status);
            if (EventCollectorStatus.Running.name().equals(status)) {
                row.set("LAST_EVENT_READ_TIME", System.currentTimeMillis());
                // The same read time for the Azure AD DS domains still collecting through it, which their status shows.
                UpdateQuery domains = new UpdateQueryImpl("AzureADDSDomainConfiguration");
                domains.addJoin(new Join("AzureADDSDomainConfiguration", "AzureCollectorSourceMapping", new String[]{"DOMAIN_NAME"}, new String[]{"SOURCE_NAME"}, Join.INNER_JOIN));
                domains.setCriteria(DataObjectUtill.generateCriteria("AzureCollectorSourceMapping", "COLLECTOR_ID", collectorId, 0)
                        .and(DataObjectUtill.generateCriteria("AzureCollectorSourceMapping", "COLLECTION_STOPPED", Boolean.FALSE, 0)));
                domains.setUpdateColumn("LAST_EVENT_READ_TIME", row.get("LAST_EVENT_READ_TIME"));
                CommonUtil.getPersistence().update(domains);
            }
            dataObject.updateRow(row);
            CommonUtil.getPersistence().update(dataObject);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Unable to update the status of Azure collector " + collectorId, e);
        }
    }

    private static AzureEventCollectorTypes getOrInitialize(Long collectorId) {
        if (collectorId == null) {
            return null;
        }
        AzureEventCollectorTypes collector = COLLECTORS.get(collectorId);
        if (collector == null) {
            try {
                collector = initializeCollector(collectorId);
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Unable to create Azure collector " + collectorId, e);
            }
        }
        return collector;
    }

    private static Long toLong(Object value) {
        return value == null ? null : ((Number) value).longValue();
    }
}
