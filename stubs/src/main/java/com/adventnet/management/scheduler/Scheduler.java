/* Stand-in for the framework class com.adventnet.management.scheduler.Scheduler: named schedulers that run a
   Runnable at a given time on their threads (system property scheduler.<name>.threads, default 2). */
package com.adventnet.management.scheduler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class Scheduler {

    private static final Map<String, Scheduler> SCHEDULERS = new ConcurrentHashMap<String, Scheduler>();
    private final String name;
    private ScheduledThreadPoolExecutor executor;

    private Scheduler(String name) {
        this.name = name;
    }

    public static Scheduler createScheduler(String name) {
        return SCHEDULERS.computeIfAbsent(name, Scheduler::new);
    }

    /** The scheduler of that name, made and started when it does not exist yet. */
    public static Scheduler getScheduler(String name) {
        Scheduler s = createScheduler(name);
        s.start();
        return s;
    }

    /** Threads set for the scheduler (system property scheduler.<name>.threads); null when none is set. */
    public static Integer getNoOfThreadsSpecified(String name) {
        return Integer.getInteger("scheduler." + name + ".threads");
    }

    public synchronized void start() {
        if (executor == null) {
            Integer threads = getNoOfThreadsSpecified(name);
            executor = new ScheduledThreadPoolExecutor(threads == null ? 2 : threads, r -> {
                Thread t = new Thread(r, name);
                t.setDaemon(true);
                return t;
            });
        }
    }

    /** Runs the task at the time (epoch ms); at once when it is past. */
    public void scheduleTask(Runnable task, long timeMillis) {
        start();
        executor.schedule(task, Math.max(0L, timeMillis - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
    }
}
