package com.adventnet.sym.adsm.common.server.reports;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * One pool of threads for the server's batch jobs (agent installs and updates). A job opens a
 * session, runs its tasks under it and closes it; the tasks keep running after the session is
 * closed, and the job follows their results where they record them.
 */
public class ServerThreadPool
{
    private static final int POOL_SIZE = 10;
    private static ServerThreadPool pool = null;
    private final ExecutorService executor = Executors.newFixedThreadPool(POOL_SIZE, r -> {
        Thread t = new Thread(r, "ServerThreadPool"); // NO I18N
        t.setDaemon(true);
        return t;
    });
    private final Map<String, List<Future<?>>> sessions = new ConcurrentHashMap<>();

    public static synchronized ServerThreadPool getInstance()
    {
        if (pool == null) {
            pool = new ServerThreadPool();
        }
        return pool;
    }

    public void addSessionId(String sessionId)
    {
        sessions.put(sessionId, new ArrayList<>());
    }

    /** Runs the task on the pool, under the open session. */
    public void runTask(String sessionId, Runnable task)
    {
        List<Future<?>> tasks = sessions.get(sessionId);
        if (tasks == null) {
            throw new IllegalStateException("No session " + sessionId);
        }
        synchronized (tasks) {
            tasks.add(executor.submit(task));
        }
    }

    public void removeSessionId(String sessionId)
    {
        sessions.remove(sessionId);
    }
}
