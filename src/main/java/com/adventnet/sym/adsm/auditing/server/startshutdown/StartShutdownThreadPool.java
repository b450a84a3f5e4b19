/*
 * Provides one shared fixed pool of five worker threads, named through CustomThreadFactory, for
 * start and shutdown tasks. getInstance builds the pool on its first call under the class lock,
 * and runTask hands tasks to it. shutDown stops it from taking new tasks while queued ones still
 * run; the instance is not rebuilt afterwards, so later runTask calls are rejected by the
 * executor.
 */
package com.adventnet.sym.adsm.auditing.server.startshutdown;

import com.adventnet.sym.adsm.auditing.server.eventcollection.CustomThreadFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.logging.Level;
import java.util.logging.Logger;

public class StartShutdownThreadPool {

    private static Integer threadCount = 5;
    private ExecutorService executorService = null;
    private static Logger logger = Logger.getLogger("EventLogger");

    private static StartShutdownThreadPool startShutdownThreadPool = null;

    /**
     * Synchronized, so concurrent first calls build only one pool; the FINE log line runs on every
     * call.
     */
    public static synchronized StartShutdownThreadPool getInstance() {
        logger.log(Level.FINE, "StartShutdownThreadPool count with [{0}] core threads", new Object[]{threadCount});
        if (startShutdownThreadPool == null) {
            startShutdownThreadPool = new StartShutdownThreadPool(threadCount);
        }
        return startShutdownThreadPool;
    }

    private StartShutdownThreadPool(int noOfThread) {

        executorService = Executors.newFixedThreadPool(noOfThread, new CustomThreadFactory("StartShutdownThreadPool"));
    }

    public synchronized void runTask(Runnable task) {
        // The cast holds because Executors.newFixedThreadPool returns a ThreadPoolExecutor. The
        // logged count is a snapshot taken before this task is queued.
        logger.log(Level.INFO, "Active Thread Count in StartShutdownThreadPool : " + ((ThreadPoolExecutor) executorService).getActiveCount());
        executorService.execute(task);
    }

    public void shutDown() {
        executorService.shutdown();
    }
}
