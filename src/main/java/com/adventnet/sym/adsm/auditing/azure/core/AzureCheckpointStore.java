package com.adventnet.sym.adsm.auditing.azure.core;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.adsm.common.server.db.util.DataObjectUtill;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.azure.messaging.eventhubs.CheckpointStore;
import com.azure.messaging.eventhubs.models.Checkpoint;
import com.azure.messaging.eventhubs.models.PartitionOwnership;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

/**
 * Keeps the Event Hub checkpoints (offset and sequence number per partition) in the
 * AzureCheckpointStore table, so that collection resumes where it stopped after a restart. One
 * server reads each hub, so partition ownership is kept in memory: a claim succeeds when its etag
 * matches the current one.
 */
public class AzureCheckpointStore implements CheckpointStore {

    private static final String TABLE = "AzureCheckpointStore";
    private static final Map<String, PartitionOwnership> OWNERSHIPS = new ConcurrentHashMap<>();

    @Override
    public Flux<PartitionOwnership> listOwnership(String fullyQualifiedNamespace, String eventHubName, String consumerGroup) {
        String prefix = prefix(fullyQualifiedNamespace, eventHubName, consumerGroup);
        List<PartitionOwnership> result = new ArrayList<>();
        for (Map.Entry<String, PartitionOwnership> entry : OWNERSHIPS.entrySet()) {
            if (entry.getKey().startsWith(prefix + "/")) {
                result.add(entry.getValue());
            }
        }
        return Flux.fromIterable(result);
    }

    @Override
    public Flux<PartitionOwnership> claimOwnership(List<PartitionOwnership> requestedPartitionOwnerships) {
        List<PartitionOwnership> claimed = new ArrayList<>();
        synchronized (OWNERSHIPS) {
            for (PartitionOwnership requested : requestedPartitionOwnerships) {
                String key = prefix(requested.getFullyQualifiedNamespace(), requested.getEventHubName(), requested.getConsumerGroup())
                        + "/" + requested.getPartitionId();
                PartitionOwnership current = OWNERSHIPS.get(key);
                if (current != null && requested.getETag() != null && !requested.getETag().equals(current.getETag())) {
                    continue;
                }
                PartitionOwnership owned = new PartitionOwnership()
                        .setFullyQualifiedNamespace(requested.getFullyQualifiedNamespace())
                        .setEventHubName(requested.getEventHubName())
                        .setConsumerGroup(requested.getConsumerGroup())
                        .setPartitionId(requested.getPartitionId())
                        .setOwnerId(requested.getOwnerId())
                        .setLastModifiedTime(System.currentTimeMillis())
                        .setETag(UUID.randomUUID().toString());
                OWNERSHIPS.put(key, owned);
                claimed.add(owned);
            }
        }
        return Flux.fromIterable(claimed);
    }

    @Override
    public Flux<Checkpoint> listCheckpoints(String fullyQualifiedNamespace, String eventHubName, String consumerGroup) {
        return Flux.defer(() -> {
            List<Checkpoint> checkpoints = new ArrayList<>();
            try {
                DataObject dataObject = DataObjectUtill.getDataObjectFromCriteria(TABLE,
                        DataObjectUtill.generateCriteria(TABLE, "PREFIX", prefix(fullyQualifiedNamespace, eventHubName, consumerGroup), 0));
                for (Iterator<?> it = dataObject.getRows(TABLE); it.hasNext();) {
                    Row row = (Row) it.next();
                    checkpoints.add(new Checkpoint()
                            .setFullyQualifiedNamespace(fullyQualifiedNamespace)
                            .setEventHubName(eventHubName)
                            .setConsumerGroup(consumerGroup)
                            .setPartitionId((String) row.get("PARTITION_ID"))
                            .setOffset(toLong(row.get("OFFSET")))
                            .setSequenceNumber(toLong(row.get("SEQUENCE_NUMBER"))));
                }
            } catch (Exception e) {
                return Flux.error(e);
            }
            return Flux.fromIterable(checkpoints);
        });
    }

    @Override
    public Mono<Void> updateCheckpoint(Checkpoint checkpoint) {
        return Mono.fromRunnable(() -> {
            try {
                String prefix = prefix(checkpoint.getFullyQualifiedNamespace(), checkpoint.getEventHubName(), checkpoint.getConsumerGroup());
                Criteria criteria = DataObjectUtill.generateCriteria(TABLE, "PREFIX", prefix, 0)
                        .and(DataObjectUtill.generateCriteria(TABLE, "PARTITION_ID", checkpoint.getPartitionId(), 0));
                DataObject dataObject = DataObjectUtill.getDataObjectFromCriteria(TABLE, criteria);
                if (dataObject != null && !dataObject.isEmpty()) {
                    Row row = dataObject.getFirstRow(TABLE);
                    row.set("OFFSET", checkpoint.getOffset());
                    row.set("SEQUENCE_NUMBER", checkpoint.getSequenceNumber());
                    dataObject.updateRow(row);
                    CommonUtil.getPersistence().update(dataObject);
                } else {
                    Row row = new Row(TABLE);
                    row.set("PREFIX", prefix);
                    row.set("FULLY_QUALIFIED_NAMESPACE", checkpoint.getFullyQualifiedNamespace());
                    row.set("EVENT_HUB_NAME", checkpoint.getEventHubName());
                    row.set("CONSUMER_GROUP", checkpoint.getConsumerGroup());
                    row.set("PARTITION_ID", checkpoint.getPartitionId());
                    row.set("OFFSET", checkpoint.getOffset());
                    row.set("SEQUENCE_NUMBER", checkpoint.getSequenceNumber());
                    DataObject newObject = new WritableDataObject();
                    newObject.addRow(row);
                    CommonUtil.getPersistence().add(newObject);
                }
            } catch (Exception e) {
                throw new IllegalStateException("Unable to store the checkpoint of partition " + checkpoint.getPartitionId(), e);
            }
        });
    }

    private static String prefix(String namespace, String eventHubName, String consumerGroup) {
        return (namespace + "/" + eventHubName + "/" + consumerGroup).toLowerCase();
    }

    private static Long toLong(Object value) {
        return value == null ? null : Long.valueOf(value.toString());
    }
}
