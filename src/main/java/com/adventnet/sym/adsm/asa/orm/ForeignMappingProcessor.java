/*
 * Buffers parent-to-child mapping rows until the child's unique id is known, then writes them in
 * batches. DBMapper reports each new unique id through addUid and each wanted link through
 * addEntry. Entries whose child id is still unknown wait in entryCache; the rest go to
 * processQueue as (parent uid, child uid, mapping table) triples. processEntries runs from a
 * background thread every configured interval, from addEntry when the queue reaches the batch
 * size, and from forceProcessAll. It moves resolved waiting entries to the queue, then writes the
 * queued triples not already stored in one add. Child ids are matched in lowercase.
 */
package com.adventnet.sym.adsm.asa.orm;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.adsm.asa.core.AsaConfigurations;
import com.adventnet.sym.adsm.asa.utils.AsaDOUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.commons.lang3.tuple.ImmutableTriple;
import org.apache.commons.lang3.tuple.Triple;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ForeignMappingProcessor {
    private static final Logger LOGGER = LoggerFactory.getLogger(ForeignMappingProcessor.class);
    /**
     * Single shared instance; creating it starts the background thread.
     */
    public static final ForeignMappingProcessor INSTANCE = new ForeignMappingProcessor();
    private static final int ROW_BATCH_SIZE = 8096;
    /**
     * Mapping-table columns are addressed by index, not name, so every mapping table must hold the
     * parent at index 2 and the child at index 3.
     */
    private static final int PARENT_COLUMN_IDX = 2;
    private static final int CHILD_COLUMN_IDX = 3;
    private static final int PROCESS_ENTRIES_PERIOD_MS = AsaConfigurations.getForeignMappingProcessorBatchIntervalMs();

    /**
     * Maps a lowercased child resource id to its unique id; addUid fills it and removeIds prunes
     * it.
     */
    private final Map<String, Long> idCache = new ConcurrentHashMap<>();
    /**
     * Maps a lowercased child resource id to the entries waiting for it; lists are cleared when
     * their entries are moved, but keys stay.
     */
    private final Map<String, List<ForeignMapEntry>> entryCache = new ConcurrentHashMap<>();
    private final Queue<Triple<Long, Long, String>> processQueue = new ConcurrentLinkedQueue<>();
    /**
     * Child ids that had no unique id during processEntries passes; forceProcessAll reports them.
     */
    private final Set<String> nullUidSet = ConcurrentHashMap.newKeySet();

    private ForeignMappingProcessor() {
        // processing thread always running to process foreign id map entries.
        Thread processThread = new Thread(() -> {
            while (true) {
                LOGGER.debug("processing entries scheduled through thread.");
                processEntries();
                try {
                    // Sleeps between passes; an interrupt ends the thread.
                    Thread.sleep(PROCESS_ENTRIES_PERIOD_MS);
                } catch (InterruptedException e) {
                    LOGGER.debug("processing entries thread interrupted.");
                    return;
                }
            }
        }, "foreign-entry-process-thread");
        processThread.start();
    }

    // records a newly generated unique id and queues the entries waiting for it
    public void addUid(String id, long uniqueId) {
        // Lowercased so the key matches the lowercased lookups made by addEntry.
        id = id.toLowerCase();
        idCache.put(id, uniqueId);
        List<ForeignMapEntry> entries = entryCache.get(id);

        if (entries != null) {
            // Locks the list itself, the same lock addEntry and processEntries use, so no entry is
            // added between the copy and the clear.
            synchronized (entries) {
                for (var entry : entries) {
                   processQueue.add(new ImmutableTriple<>(entry.getParentId(), uniqueId, entry.getMappingTable()));
                }
                entries.clear();
            }
        }
    }

    // queues the entry, or keeps it until the child's unique id is known
    public void addEntry(ForeignMapEntry entry) {
        String childIdStr = entry.getChildId().toLowerCase();
        Long childId = idCache.get(childIdStr);
        if (childId != null) {
            processQueue.add(new ImmutableTriple<>(entry.getParentId(), childId, entry.getMappingTable()));
        }
        else {
            // putIfAbsent followed by get makes concurrent callers for the same child share one
            // list.
            entryCache.putIfAbsent(childIdStr, new ArrayList<>());
            List<ForeignMapEntry> entries = entryCache.get(childIdStr);
            synchronized (entries) {
                entries.add(entry);
            }
        }

        // Once 8096 triples are queued, the calling thread flushes them itself instead of waiting
        // for the background thread.
        if (processQueue.size() >= ROW_BATCH_SIZE) {
            processEntries();
        }
    }

    public void forceProcessAll() {
        // entryCache.size() counts child ids that still have a key, including those whose lists
        // are already empty.
        LOGGER.info("Force processing {} entries.", entryCache.size());
        processEntries();
        LOGGER.info("Finished forced processing. {} entries left.", entryCache.size());
        if (!nullUidSet.isEmpty()) {
            LOGGER.error("{} IDs {} didn't have an unique ID mapped.", nullUidSet.size(), nullUidSet);
        }
    }

    private void processEntries() {
        LOGGER.debug("started processing entries");
        DataObject dataObject = new WritableDataObject();
        try {
            int count = 0;
            // Locking entryCache serialises the waiting-entry scan across the background thread,
            // addEntry flushes and forceProcessAll.
            synchronized (entryCache) {
                for (var prop: entryCache.entrySet()) {
                    String childKey = prop.getKey();
                    var childUid = idCache.get(childKey);

                    // Unresolved child ids stay in entryCache and are retried on the next pass.
                    if (childUid == null) {
                        nullUidSet.add(childKey);
                        continue;
                    }

                    nullUidSet.remove(childKey);

                    var entries = prop.getValue();
                    if (entries != null) {
                        synchronized (entries) {
                            for (var entry: entries) {
                                processQueue.add(new ImmutableTriple<>(entry.getParentId(), childUid, entry.getMappingTable()));
                                count++;
                            }
                            entries.clear();
                        }
                    }
                }
            }

            // Drains the whole queue into one DataObject, which is persisted with a single add; a
            // DataAccessException is logged, and triples drained in this pass are not put back.
            Triple<Long, Long, String> entry;
            while ((entry = processQueue.poll()) != null) {
                processEntries(entry, dataObject);
                count++;
            }
            CommonUtil.getAsaPersistence().add(dataObject);
            LOGGER.debug("finished processing {} entries from the process queue", count);
        }
            catch (DataAccessException e) {
            LOGGER.error("Error while processing entries.", e);
        }
    }

    private void processEntries(Triple<Long, Long, String> entry, DataObject dataObject) throws DataAccessException {
        long parentId = entry.getLeft();
        long childId = entry.getMiddle();
        String mapTable = entry.getRight();

        // For example, the triple (10, 42, "M") checks table M for a row with child 42 at column 3
        // and parent 10 at column 2; a row is added to the batch only if none exists.
        Criteria criteria = new Criteria(new Column(mapTable, CHILD_COLUMN_IDX), childId, 0);
        criteria = criteria.and(new Criteria(new Column(mapTable, PARENT_COLUMN_IDX), parentId, 0));

        DataObject alreadyExistsDo = AsaDOUtil.getDataObjectFromCriteria(mapTable, criteria);
        if (alreadyExistsDo.isEmpty()) {
            Row row = new Row(mapTable);
            row.set(CHILD_COLUMN_IDX, childId);
            row.set(PARENT_COLUMN_IDX, parentId);
            dataObject.addRow(row);
        }
    }

    /**
     * Keys are stored lowercase, so ids must be passed in lowercase to be removed.
     */
    public void removeIds(Set<String> resources) {
        idCache.keySet().removeAll(resources);
    }
}
