package com.adventnet.sym.adsm.auditing.azure.core;

import com.adventnet.sym.adsm.auditing.server.EventDataAdapter;
import com.azure.core.util.Context;
import com.azure.messaging.eventhubs.models.Checkpoint;
import com.azure.storage.blob.BlobContainerClient;
import com.azure.storage.blob.BlobServiceClient;
import com.azure.storage.blob.BlobServiceClientBuilder;
import com.azure.storage.blob.models.BlobContainerItem;
import com.azure.storage.blob.models.BlobItem;
import com.azure.storage.blob.models.BlobRange;
import com.azure.storage.blob.models.ListBlobContainersOptions;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects the Azure events that diagnostic settings archive to a storage account: containers named
 * insights-logs-&lt;category&gt; hold blobs of JSON lines (a record a line, or {"records":[...]}), the records that
 * the Event Hub collector receives. Every minute it reads what each blob gained past its checkpoint (the byte
 * offset kept in AzureCheckpointStore: the account as namespace, the container as hub, "storage" as consumer group,
 * the blob as partition), hands each record on to EventDataAdapter and moves the checkpoint past it, so a record is
 * read once.
 */
public class AzureStorageAccountCollector implements AzureEventCollectorTypes {

    private static final Logger LOGGER = Logger.getLogger("AzureStorageAccountCollector");
    private static final String CONTAINER_PREFIX = "insights-logs-";
    private static final String CONSUMER_GROUP = "storage";
    private static final long POLL_SECONDS = 60;

    private final Long collectorId;
    private final BlobServiceClient serviceClient;
    private final AzureCheckpointStore checkpointStore = new AzureCheckpointStore();
    private ScheduledExecutorService poller;

    public AzureStorageAccountCollector(Long collectorId, String storageConnectionString) {
        this.collectorId = collectorId;
        this.serviceClient = new BlobServiceClientBuilder().connectionString(storageConnectionString).buildClient();
        LOGGER.info(String.format("Configured storage account collector %s, collecting from %s", collectorId, serviceClient.getAccountName()));
    }

    private void collect() {
        try {
            String account = serviceClient.getAccountName();
            for (BlobContainerItem container : serviceClient.listBlobContainers(new ListBlobContainersOptions().setPrefix(CONTAINER_PREFIX), null)) {
                Map<String, Long> offsets = new HashMap<>();
                for (Checkpoint checkpoint : checkpointStore.listCheckpoints(account, container.getName(), CONSUMER_GROUP).toIterable()) {
                    offsets.put(checkpoint.getPartitionId(), checkpoint.getOffset());
                }
                BlobContainerClient containerClient = serviceClient.getBlobContainerClient(container.getName());
                for (BlobItem blob : containerClient.listBlobs()) {
                    long offset = offsets.getOrDefault(blob.getName(), 0L);
                    if (blob.getProperties().getContentLength() > offset) {
                        readBlob(account, containerClient, blob.getName(), offset);
                    }
                }
            }
            // Each poll's outcome is the collector's status (a Running one also its last read time).
            AzureCollectorManager.updateCollectorStatusMessage(collectorId, EventCollectorStatus.Running.name());
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Storage account collector " + collectorId + " failed", e);
            AzureCollectorManager.updateCollectorStatusMessage(collectorId, e.getMessage());
        }
    }

    /** Hands on the records of the blob's whole lines past the offset, then keeps the offset after them. */
    private void readBlob(String account, BlobContainerClient containerClient, String blobName, long offset) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        containerClient.getBlobClient(blobName).downloadStreamWithResponse(out, new BlobRange(offset), null, null, false, null, Context.NONE);
        byte[] data = out.toByteArray();
        int start = 0;
        while (start < data.length) {
            int end = start;
            while (end < data.length && data[end] != '\n') {
                end++;
            }
            String line = new String(data, start, end - start, StandardCharsets.UTF_8).trim();
            JSONObject json = null;
            try {
                json = line.isEmpty() ? null : new JSONObject(line);
            } catch (JSONException e) {
                // A last line still being written is read again at the next poll; a whole line that is no record is skipped.
                if (end == data.length) {
                    break;
                }
                LOGGER.warning(String.format("Skipped a line of %s that is no JSON: %s", blobName, e.getMessage()));
            }
            if (json != null) {
                JSONArray records = json.has("records") ? json.getJSONArray("records") : new JSONArray().put(json);
                for (int i = 0; i < records.length(); i++) {
                    JSONObject event = records.getJSONObject(i);
                    event.put("AzureEvent", true);
                    event.put("COLLECTOR_ID", collectorId);
                    EventDataAdapter.notify(event.toMap());
                }
            }
            start = Math.min(end + 1, data.length);
        }
        checkpointStore.updateCheckpoint(new Checkpoint().setFullyQualifiedNamespace(account).setEventHubName(containerClient.getBlobContainerName())
                .setConsumerGroup(CONSUMER_GROUP).setPartitionId(blobName).setOffset(offset + start)).block();
    }

    @Override
    public synchronized boolean isRunning() {
        return poller != null;
    }

    @Override
    public synchronized void Start() {
        LOGGER.info("Starting collection for storage account collector " + collectorId);
        if (poller == null) {
            poller = Executors.newSingleThreadScheduledExecutor(r -> new Thread(r, "AzureStorageAccountCollector-" + collectorId));
            poller.scheduleWithFixedDelay(this::collect, 0, POLL_SECONDS, TimeUnit.SECONDS);
        }
    }

    @Override
    public synchronized void Stop() {
        LOGGER.info("Stopping collection for storage account collector " + collectorId);
        if (poller != null) {
            poller.shutdownNow();
            poller = null;
        }
    }

    @Override
    public Long getId() {
        return collectorId;
    }

    @Override
    public Long getCollectorType() {
        return AzureConstants.STORAGEACCOUNT_COLLECTOR;
    }
}
