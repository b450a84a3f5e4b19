/*
 * Runs the heap-to-persistence dump on one background thread. init, called from CacheMaintainer's
 * static initializer, schedules a task that starts at once and, after each run ends, waits the
 * number of minutes in the system parameter CACHEMAINTAINER_SCHEDULE_INTERVAL (default 5) before
 * the next run. Each run holds CacheMaintainer's write lock while it dumps group caches and then
 * non-group caches, and releases the lock in finally.
 */
package com.adventnet.sym.adsm.auditing.server.threat.cache.util;

import com.adventnet.sym.adsm.auditing.server.threat.util.ThreatCommonUtil;
import com.adventnet.sym.adsm.common.server.util.ExceptionUtility;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

class CacheMaintainerScheduler {

    public static ScheduledExecutorService scheduledExecutor       = Executors.newScheduledThreadPool(1);
    static Future threatCacheScheduler;
    private static Logger logger = Logger.getLogger(CacheMaintainerScheduler.class.getName());

    public static void init() {
        threatCacheScheduler = scheduledExecutor.scheduleWithFixedDelay(new Runnable() {

            @Override
            public void run() {
                try {
                    logger.info("Dump Heap Cache To Persistence Cache Schedule Going To wait");
                    CacheMaintainer.HEAP_TO_PERSISTENCE_SWITCH_LOCK.writeLock().lock();
                    logger.info("Dump Heap Cache To Persistence Cache Schedule Started.");
                    CacheMaintainer.dumpEventToPersistance();
                    CacheMaintainer.dumpNonGroupCacheToPersistance();
                    logger.info("Dump Heap Cache To Persistence Cache Schedule Finished.");
                } catch (Exception e) {
                    ExceptionUtility.traceCaller(e, logger);
                } finally {
                    CacheMaintainer.HEAP_TO_PERSISTENCE_SWITCH_LOCK.writeLock().unlock();
                }
            }
        }, 0, Long.parseLong(ThreatCommonUtil.getSysParams("CACHEMAINTAINER_SCHEDULE_INTERVAL","5")), TimeUnit.MINUTES);
    }
}
