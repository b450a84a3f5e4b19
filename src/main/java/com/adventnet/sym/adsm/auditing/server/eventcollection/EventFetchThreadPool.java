package com.adventnet.sym.adsm.auditing.server.eventcollection;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Thread pools that run event fetch tasks (cloud, print server, NAS); one shared pool per size, so
 * callers asking for the same number of threads queue on the same pool.
 */
public class EventFetchThreadPool {

    private static final ConcurrentHashMap<Integer, EventFetchThreadPool> POOLS = new ConcurrentHashMap<>();

    private final ExecutorService executor;

    private EventFetchThreadPool(int threadCount) {
        this.executor = Executors.newFixedThreadPool(threadCount, new CustomThreadFactory("EventFetch" + threadCount));
    }

    public static EventFetchThreadPool getInstance(int threadCount) {
        return POOLS.computeIfAbsent(Math.max(1, threadCount), EventFetchThreadPool::new);
    }

    /** Queues the task; it runs when a thread of the pool is free. */
    public void runTask(Runnable task) {
        executor.execute(task);
    }
}
