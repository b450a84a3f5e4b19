/*
 * Holds one deque of pending file paths per tool, filled by the tools' add methods and by
 * readTmpFileList and drained by the workers that startWorkerThread starts once. In each round a
 * worker visits every queue; for each tool whose flags allow forwarding, it takes one file and
 * hands it to that tool's processFile. A failure is only logged here and the file is not requeued.
 * A worker that sent nothing in a full round sleeps two seconds, and an interrupt ends it.
 */
package com.adventnet.sym.adsm.common.server.siem;

import java.io.File;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Queues the pending files of each SIEM tool ("splunk", "syslog", "arcsight") and sends them
 * from five worker threads, whose names end in their number 0 to 4. A sent file is deleted; a
 * file the tool could not take stays in its folder (the tool requeues or sets it aside).
 */
public class SIEMFileProcessor
{
    private static final Logger LOGGER = Logger.getLogger("ReportLogger");
    private static final int WORKER_COUNT = 5;
    private static final long IDLE_WAIT_MILLIS = 2000L;

    /**
     * Set only after all workers are started, under the class lock, so a second call starts none.
     */
    public static volatile boolean isThreadStarted = false;

    private static volatile SIEMFileProcessor instance = null;
    /**
     * The concurrent map and blocking deques let event producers and the worker threads share the
     * queues; the static block fixes the keys to the three tool types, and getTempArraylistCount
     * gives 0 for any other type.
     */
    private static final Map<String, LinkedBlockingDeque<String>> QUEUES = new ConcurrentHashMap<String, LinkedBlockingDeque<String>>();

    static
    {
        for (String type : new String[]{"splunk", "syslog", "arcsight"})
        {
            QUEUES.put(type, new LinkedBlockingDeque<String>());
        }
    }

    private SIEMFileProcessor()
    {
    }

    public static SIEMFileProcessor getInstance()
    {
        if (instance == null)
        {
            synchronized (SIEMFileProcessor.class)
            {
                if (instance == null)
                {
                    instance = new SIEMFileProcessor();
                }
            }
        }
        return instance;
    }

    private static void add(String type, String fileName)
    {
        LinkedBlockingDeque<String> queue = QUEUES.get(type);
        // A path already waiting is not queued again, so rescanning a folder does not duplicate
        // its files.
        if (!queue.contains(fileName))
        {
            queue.add(fileName);
        }
    }

    public void addFileToSplunkTempFileList(String fileName)
    {
        add("splunk", fileName);
    }

    public void addFileToSyslogTempFileList(String fileName)
    {
        add("syslog", fileName);
    }

    public void addFileToArcsightTempFileList(String fileName)
    {
        add("arcsight", fileName);
    }

    /** How many files of the tool wait to be sent. */
    public static int getTempArraylistCount(String type)
    {
        LinkedBlockingDeque<String> queue = QUEUES.get(type);
        return queue == null ? 0 : queue.size();
    }

    /** Queues the pending files (*.dmp) already in the tool's folder, oldest first. */
    public void readTmpFileList(String folderPath, String type)
    {
        // listFiles gives null when the folder is missing or not a directory; only names ending in
        // .dmp are taken.
        File[] files = new File(folderPath).listFiles((dir, name) -> name.endsWith(".dmp"));
        if (files == null)
        {
            return;
        }
        // Ascending last-modified time puts the oldest file at the head of the queue.
        Arrays.sort(files, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
        for (File file : files)
        {
            add(type, file.getAbsolutePath());
        }
    }

    private static boolean isForwarding(String type)
    {
        switch (type)
        {
            case "splunk":
                return SplunkAPI.isSplunkEnabled && !SplunkAPI.isSplunkStopForward;
            case "syslog":
                return SyslogAPI.isSyslogEnabled && !SyslogAPI.isSyslogStopForward;
            default:
                // Any type other than splunk or syslog falls to the ArcSight flags; the queues
                // only ever hold the three types.
                return ArcSightAPI.isArcsightEnabled && !ArcSightAPI.isArcsightStopForward;
        }
    }

    /** Starts the worker threads once. */
    public static synchronized void startWorkerThread()
    {
        if (isThreadStarted)
        {
            return;
        }
        for (int i = 0; i < WORKER_COUNT; i++)
        {
            Thread worker = new Thread(SIEMFileProcessor::work, "SIEMFileProcessor_" + i);
            // Daemon workers do not keep the JVM running at shutdown.
            worker.setDaemon(true);
            worker.start();
        }
        isThreadStarted = true;
    }

    private static void work()
    {
        while (!Thread.currentThread().isInterrupted())
        {
            boolean sent = false;
            for (Map.Entry<String, LinkedBlockingDeque<String>> entry : QUEUES.entrySet())
            {
                if (!isForwarding(entry.getKey()))
                {
                    continue;
                }
                // poll does not block, and each round takes at most one file per tool, so tools
                // take turns; with five workers, up to five files of the same tool can be in
                // flight at once.
                String fileName = entry.getValue().poll();
                if (fileName == null)
                {
                    continue;
                }
                try
                {
                    SIEMConfigUtil.getEnabledSIEMInstance(entry.getKey()).processFile(fileName);
                    // Deletion happens only when processFile returned without throwing.
                    new File(fileName).delete();
                    sent = true;
                }
                catch (Exception e)
                {
                    LOGGER.log(Level.INFO, "SIEM file not sent: " + fileName + " : " + e.getMessage());
                }
            }
            // The sleep follows only a round in which nothing was sent, so a backlog is worked off
            // without pauses.
            if (!sent)
            {
                try
                {
                    Thread.sleep(IDLE_WAIT_MILLIS);
                }
                catch (InterruptedException e)
                {
                    // An interrupt during the sleep ends this worker for good; nothing restarts
                    // it, because isThreadStarted stays true.
                    return;
                }
            }
        }
    }
}
