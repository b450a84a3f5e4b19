package com.adventnet.appmanager.server.partitionframework.initialization.handlers.common;

import com.adventnet.appmanager.server.partitionframework.dto.PartitionMetaInfo;

/**
 * One step of setting up a partitioned table; the steps of a table run in order.
 */
public abstract class PartitionChainHandler
{
    protected final PartitionMetaInfo partitionMetaInfo;

    protected PartitionChainHandler(PartitionMetaInfo partitionMetaInfo)
    {
        this.partitionMetaInfo = partitionMetaInfo;
    }

    protected abstract void execute();

    /** Runs the step; a failure is logged and does not stop the steps after it. */
    public void handle()
    {
        try
        {
            execute();
        }
        catch (RuntimeException e)
        {
            com.adventnet.appmanager.logging.AMLog.debug("Partition Framework: " + getClass().getSimpleName() + " failed : " + e.getMessage());//No I18N
        }
    }
}
