/*
 * Runs a fixed pool of worker threads that take JSON resource records from a shared DataQueue and
 * hand each one to a ResourceProcessor chosen by the record's cloud type and resource-type field.
 * Callers mark the end of an account's data with addPoisonPills and then block in
 * awaitTerminationOfAccounts. Per-account coordination uses two shared maps: each poison pill
 * counts down the account's latch, and each record being processed holds one permit of the
 * account's semaphore. Waiting on both means the latch has reached zero and no record of that
 * account is still being processed.
 */
package com.adventnet.sym.adsm.asa.core;

import com.adventnet.sym.adsm.asa.core.aws.AwsResourceProcessorManager;
import com.adventnet.sym.adsm.asa.core.azure.AzureResourceProcessorManager;
import com.adventnet.sym.adsm.asa.core.gcp.views.GCPResourceProcessManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.io.FileUtils;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResourceProcessorManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(ResourceProcessorManager.class);

    /**
     * Maps a cloud name to the JSON field that holds the resource type; for example, a "gcp"
     * record is routed by the value of its "kind" field.
     */
    private static final Map<String, String> RESOURCE_TYPE_KEY;
    private static final Map<String, ResourceProcessor> PROCESSORS;
    private static final int PROCESSOR_THREAD_COUNT = AsaConfigurations.getProcessorThreadCount();
    /**
     * Static rather than per instance, so the workers are started at most once per class loader.
     */
    private static final AtomicBoolean STARTED = new AtomicBoolean(false);
    /**
     * Serves only as a template: addPoisonPills copies it through toString before adding the
     * account id, so the shared object is never changed.
     */
    private static final JSONObject POISON_PILL = new JSONObject(MapUtils.putAll(
        new HashMap<>(),
        new Object[][] {
            {"IS_POISON", true}
        }
    ));

    private final int threadCount;
    private final Thread[] workers;
    private final DataQueue dataQueue;
    /**
     * Per-account latch created with threadCount counts; it reaches zero after threadCount poison
     * pills for that account, or after worker threads exit.
     */
    private final ConcurrentMap<Long, CountDownLatch> finishedAccounts;
    /**
     * Per-account semaphore with threadCount permits; each record being processed holds one, so
     * all permits being free means nothing of that account is being processed.
     */
    private final ConcurrentMap<Long, Semaphore> processingAccountCounter;

    static {
        // Maps are merged in order AWS, GCP, Azure, so if two providers register the same type
        // key, the later provider's processor replaces the earlier one.
        PROCESSORS = new HashMap<>();
        PROCESSORS.putAll(AwsResourceProcessorManager.PROCESSORS);
        PROCESSORS.putAll(GCPResourceProcessManager.PROCESSORS);
        PROCESSORS.putAll(AzureResourceProcessorManager.PROCESSORS);
        RESOURCE_TYPE_KEY = new HashMap<>();
        RESOURCE_TYPE_KEY.put("aws","awsResType");
        RESOURCE_TYPE_KEY.put("gcp","kind");
        RESOURCE_TYPE_KEY.put("azure", "type");
    }

    private static final class SingletonHolder {
        /**
         * Built on first getInstance call through the holder-class idiom, which also starts the
         * workers.
         */
        private static final ResourceProcessorManager INSTANCE = new ResourceProcessorManager(DataQueue.getAsaQueue(), PROCESSOR_THREAD_COUNT);
    }

    private ResourceProcessorManager(DataQueue dataQueue, int threadCount) {
        this.dataQueue = dataQueue;
        this.threadCount = threadCount;
        this.finishedAccounts = new ConcurrentHashMap<>();
        this.processingAccountCounter = new ConcurrentHashMap<>();
        this.workers = new Thread[threadCount];
        for (int i = 0; i < threadCount; i++) {
            this.workers[i] = new Thread(new Dispatcher(this.dataQueue), String.format("asa-processor-thread-%d", i));
        }
        startProcessors();
    }

    public static ResourceProcessorManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Never throws: any failure is logged and swallowed.
     */
    public static void deleteDataFolder() {
        try {
            LOGGER.info("Deleting old data folder started.");
            Map<Long, AsaStatusManager.STATE> states = AsaStatusManager.getAccountsStatus();
            boolean fetching = false;
            for (Map.Entry<Long, AsaStatusManager.STATE> entry : states.entrySet()) {
                AsaStatusManager.STATE state = entry.getValue();
                if (state == AsaStatusManager.STATE.FETCHING) {
                    fetching = true;
                    break;
                }
            }
            // The folder is emptied only when at least one account is in FETCHING state; if none
            // is, the files are left in place.
            if (fetching) {
                Path path = Paths.get(System.getProperty("server.dir"), DataQueue.ASA_DIR);
                if (Files.exists(path)) {
                    FileUtils.cleanDirectory(path.toFile());
                }
            }
            LOGGER.info("Deleting old data folder finished.");
        } catch (Exception e) {
            LOGGER.error("Error while deleting ASA data folder.", e);
        }
    }

    private void startProcessors() {
        // getAndSet makes a second call a no-op even if two threads race.
        if (STARTED.getAndSet(true)) {
            return;
        }
        for (Thread worker : workers) {
            worker.start();
        }
    }

    /**
     * Blocks until every listed account has seen threadCount pills and has no record being
     * processed, then drops the account's entries so a later run starts with fresh counters.
     */
    public void awaitTerminationOfAccounts(List<Long> accountIds) throws InterruptedException {
        List<Semaphore> semaphores = new ArrayList<>();
        List<CountDownLatch> latches = new ArrayList<>();
        for (long accountId : accountIds) {
            // putIfAbsent lets the waiter and the workers share whichever latch and semaphore were
            // created first, whichever side gets there first.
            finishedAccounts.putIfAbsent(accountId, new CountDownLatch(threadCount));
            processingAccountCounter.putIfAbsent(accountId, new Semaphore(threadCount));
            latches.add(finishedAccounts.get(accountId));
            semaphores.add(processingAccountCounter.get(accountId));
        }
        for (CountDownLatch latch : latches) {
            latch.await();
        }
        // Taking all threadCount permits waits until every worker has released the permit it holds
        // for this account.
        for (Semaphore semaphore : semaphores) {
            semaphore.acquire(threadCount);
        }
        for (long accountId : accountIds) {
            processingAccountCounter.remove(accountId);
            finishedAccounts.remove(accountId);
        }
    }

    /**
     * Enqueues one pill per worker thread; each pill that is consumed lowers the account's latch
     * by one.
     */
    public void addPoisonPills(long accountId) {
        for (int i = 0; i < threadCount; i++) {
            dataQueue.add(new JSONObject(POISON_PILL.toString()).put("accountUID", accountId));
        }
    }

    private class Dispatcher implements Runnable {

        private final DataQueue dataQueue;

        public Dispatcher(DataQueue dataQueue) {
            this.dataQueue = dataQueue;
        }

        @Override
        public void run() {
            // Records the semaphores this thread currently holds so the finally block can release
            // them if the loop ends partway through a record.
            Map<Long, Semaphore> acquiredAccountCounters = new HashMap<>();
            try {
                while (true) {
                    JSONObject resource = this.dataQueue.remove();
                    // Empty or null records are skipped without touching any account state.
                    if (resource == null || resource.isEmpty()) {
                        continue;
                    }
                    // A record without accountUID throws here; the outer catch then ends this
                    // worker.
                    long accountId = resource.getLong("accountUID");
                    finishedAccounts.putIfAbsent(accountId, new CountDownLatch(threadCount));
                    processingAccountCounter.putIfAbsent(accountId, new Semaphore(threadCount));
                    // Pills carry no data: they only count down the latch and take no semaphore
                    // permit.
                    if (resource.optBoolean("IS_POISON")) {
                        LOGGER.debug("{}: consuming poison pill for account id {}.", Thread.currentThread().getName(), accountId);
                        finishedAccounts.get(accountId).countDown();
                        continue;
                    }
                    Semaphore semaphore = processingAccountCounter.get(accountId);
                    // May block if threadCount records of this account are already being
                    // processed.
                    semaphore.acquire();
                    acquiredAccountCounters.put(accountId, semaphore);
                    String cloudType = resource.getString("CLOUD_TYPE");
                    // For example, a record with CLOUD_TYPE "azure" and type "X" uses
                    // PROCESSORS.get("X"); if no processor is registered for that type, a warning
                    // is logged and the record is dropped.
                    String processorType = resource.optString(RESOURCE_TYPE_KEY.get(cloudType));
                    if (PROCESSORS.containsKey(processorType)) {
                        ResourceProcessor processor = PROCESSORS.get(processorType);
                        // A processor failure is logged and the worker goes on to the next record.
                        try {
                            processor.processResource(resource);
                        } catch (Exception e){
                            LOGGER.error("{}: Error processing resource, breaking out.", Thread.currentThread().getName(), e);
                        }
                    } else {
                        LOGGER.warn("Missing processor for type {} and cloud {}", processorType, cloudType);
                    }
                    semaphore.release();
                    acquiredAccountCounters.remove(accountId);
                }
            } catch (InterruptedException e) {
                LOGGER.error("Dispatcher {} thread interrupted.", Thread.currentThread().getName(), e);
                Thread.currentThread().interrupt();
            } catch (Exception e) {
                LOGGER.error("Dispatcher {} thread unexpected exception.", Thread.currentThread().getName(), e);
            } finally {
                LOGGER.info("Dispatcher {} thread exiting.", Thread.currentThread().getName());
                // When a worker exits, it counts down every known latch and releases the permits
                // it holds, so callers in awaitTerminationOfAccounts are not left waiting on it.
                finishedAccounts.forEach((k,v) -> v.countDown());
                acquiredAccountCounters.forEach((k, v) -> v.release());
            }
        }

    }

}
