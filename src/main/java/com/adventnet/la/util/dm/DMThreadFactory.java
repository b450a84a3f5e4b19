package com.adventnet.la.util.dm;

import EDU.oswego.cs.dl.util.concurrent.ThreadFactory;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Scheduler threads of a task group: daemon threads named after the data management context, so
 * they never keep the server from stopping.
 */
public class DMThreadFactory implements ThreadFactory
{
    private static final AtomicInteger COUNT = new AtomicInteger();

    private final DMContext context;

    public DMThreadFactory(DMContext context)
    {
        this.context = context;
    }

    public Thread newThread(Runnable runnable)
    {
        String name = (context == null ? "DataManagement" : context.getName()) + "-" + COUNT.incrementAndGet();
        Thread thread = new Thread(runnable, name);
        thread.setDaemon(true);
        return thread;
    }
}
