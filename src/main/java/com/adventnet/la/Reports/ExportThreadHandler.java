package com.adventnet.la.Reports;

/**
 * A thread that takes report exports from a queue and runs them one after another until
 * stopThread is called.
 */
public abstract class ExportThreadHandler extends Thread
{
    public abstract void stopThread();
}
