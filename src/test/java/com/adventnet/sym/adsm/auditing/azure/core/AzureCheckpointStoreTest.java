/*
 * Writes two checkpoints for the same partition of a fresh hub through AzureCheckpointStore, then
 * lists that hub's checkpoints and expects only the second write to remain; the hub's rows are
 * deleted afterwards.
 */
package com.adventnet.sym.adsm.auditing.azure.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.azure.messaging.eventhubs.models.Checkpoint;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import testutil.DataLayerDb;
import testutil.HandlerCall;

/** The Event Hub client keeps each partition's place in the store that the collector hands it; a restart resumes from there. */
class AzureCheckpointStoreTest {

    @Test
    void keepsTheLatestOffsetOfEachPartition() throws Exception {
        DataLayerDb.start();
        // A hub name unique to each run keeps rows left by earlier runs out of the listing, and
        // lets the cleanup delete only this run's rows.
        String hub = "hub" + System.nanoTime();
        try {
            AzureCheckpointStore store = new AzureCheckpointStore();
            for (long offset : new long[] {10L, 42L}) {
                // block() waits for each write to finish, so offset 42 is stored after offset 10.
                store.updateCheckpoint(new Checkpoint().setFullyQualifiedNamespace("ns.servicebus.windows.net").setEventHubName(hub)
                        .setConsumerGroup("$Default").setPartitionId("0").setOffset(offset).setSequenceNumber(offset + 1)).block();
            }
            List<String> stored = store.listCheckpoints("ns.servicebus.windows.net", hub, "$Default").collectList().block().stream()
                    .map(c -> c.getPartitionId() + "|" + c.getOffset() + "|" + c.getSequenceNumber()).collect(Collectors.toList());
            assertEquals(List.of("0|42|43"), stored);
        } finally {
            HandlerCall.sql("DELETE FROM AzureCheckpointStore WHERE EVENT_HUB_NAME = '" + hub + "'");
        }
    }
}
