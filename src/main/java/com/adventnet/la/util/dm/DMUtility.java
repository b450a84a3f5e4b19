package com.adventnet.la.util.dm;

import EDU.oswego.cs.dl.util.concurrent.ClockDaemon;

import java.util.HashMap;
import java.util.Map;

/**
 * The schedulers that task groups share by name, and the task objects of task configurations.
 */
public class DMUtility
{
    private static final Map<String, ClockDaemon> SCHEDULERS = new HashMap<String, ClockDaemon>();

    /** The scheduler of that name, made on first use; every group naming it runs its tasks on one thread. */
    public static synchronized ClockDaemon getScheduler(String name)
    {
        ClockDaemon scheduler = SCHEDULERS.get(name);
        if (scheduler == null)
        {
            scheduler = new ClockDaemon();
            scheduler.setThreadFactory(new DMThreadFactory(new DMContext(name)));
            SCHEDULERS.put(name, scheduler);
        }
        return scheduler;
    }

    /** A new task of the class (a DMTask or a subclass); a task without a class is a plain DMTask. */
    public static DMTask getTaskInstance(String className)
    {
        if (className == null || className.trim().isEmpty())
        {
            return new DMTask();
        }
        try
        {
            return (DMTask) Class.forName(className.trim()).getDeclaredConstructor().newInstance();
        }
        catch (Exception e)
        {
            throw new IllegalArgumentException("Task class " + className + " cannot be made", e);
        }
    }
}
