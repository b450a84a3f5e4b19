/*
 * Hands DNS object properties from callers to a single background thread that stores them.
 * addToQueue puts them on an unbounded blocking queue. The worker, started when the first
 * getInstance call builds the instance, takes them in arrival order. It looks up the class named
 * by the "objectClass" property and stores the properties under that class's report id for the
 * "domainName" domain. A failure on one entry is logged, and the worker goes on with the next.
 */
package com.adventnet.sym.adsm.common.server.objects.dns;

import com.adventnet.sym.adsm.common.server.model.ObjectClass;
import com.adventnet.sym.adsm.common.server.objects.DirectoryObjectAPI;
import com.adventnet.sym.adsm.common.server.objects.ObjectUpdateUtil;

import java.util.Properties;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stores DNS objects read while auditing (directory properties with "domainName" and
 * "objectClass" added) in the tables of their class's report, one at a time on its own thread.
 */
public class DNSObjectQueue
{
    private static final Logger LOGGER = Logger.getLogger("ReportLogger");
    private static volatile DNSObjectQueue instance = null;
    private final LinkedBlockingQueue<Properties> queue = new LinkedBlockingQueue<Properties>();

    private DNSObjectQueue()
    {
        // A daemon thread, so a worker waiting on take does not keep the JVM alive; entries still
        // queued when the JVM exits are not stored.
        Thread worker = new Thread(this::work, "DNSObjectQueue");
        worker.setDaemon(true);
        worker.start();
    }

    public static DNSObjectQueue getInstance()
    {
        if (instance == null)
        {
            // Double-checked locking on a volatile field, so only one instance, and with it only
            // one worker thread, is ever created.
            synchronized (DNSObjectQueue.class)
            {
                if (instance == null)
                {
                    instance = new DNSObjectQueue();
                }
            }
        }
        return instance;
    }

    public void addToQueue(Properties props)
    {
        if (props != null)
        {
            queue.add(props);
        }
    }

    private void work()
    {
        while (true)
        {
            Properties props;
            try
            {
                // take blocks until an entry arrives; an interrupt ends the worker for good, and
                // later entries then stay on the queue.
                props = queue.take();
            }
            catch (InterruptedException e)
            {
                return;
            }
            try
            {
                ObjectClass objectClass = DirectoryObjectAPI.getInstance().getObjectClass((String) props.get("objectClass"));
                if (objectClass != null)
                {
                    ObjectUpdateUtil.updateObjects(objectClass.getReportId(), props, (String) props.get("domainName"), false);
                }
            }
            catch (Exception e)
            {
                LOGGER.log(Level.WARNING, "Unable to store a DNS object", e);
            }
        }
    }
}
