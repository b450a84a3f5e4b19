package com.adventnet.sym.adsm.common.server.backgroundtasks;

/**
 * The states a background task passes through.
 */
public enum BgTaskState
{
    QUEUED, RUNNING, CANCELLING, CANCELLED, COMPLETED
}
