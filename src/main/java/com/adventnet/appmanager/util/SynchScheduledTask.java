package com.adventnet.appmanager.util;

/**
 * A piece of configuration that is pushed to a managed server, for instance when it joins.
 */
public interface SynchScheduledTask
{
    /** Queues the push to the server; whether it was queued. */
    boolean addScheduledTask(String serverId, int taskType);
}
