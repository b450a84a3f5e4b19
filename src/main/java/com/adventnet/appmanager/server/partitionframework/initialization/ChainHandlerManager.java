/*
 * Calls handle() on each step in list order on the calling thread. The list is kept as passed in,
 * not copied. Because handle() catches a step's RuntimeException, a failing step does not stop the
 * steps after it.
 */
package com.adventnet.appmanager.server.partitionframework.initialization;

import java.util.List;

import com.adventnet.appmanager.server.partitionframework.initialization.handlers.common.PartitionChainHandler;

/**
 * Runs the set-up steps of one table in their order.
 */
public class ChainHandlerManager
{
    private final List<PartitionChainHandler> handlers;

    public ChainHandlerManager(List<PartitionChainHandler> handlers)
    {
        this.handlers = handlers;
    }

    public void process()
    {
        for (PartitionChainHandler handler : handlers)
        {
            handler.handle();
        }
    }
}
