package com.adventnet.sym.adsm.common.server.backgroundtasks;

/**
 * Progress of a running background task: the percent done and the time still needed, given by
 * the task or, when it gives none (-1), worked out from the time spent so far.
 */
public class BgTaskEstimator
{
    private volatile float completePercent = 0f;
    private volatile long remainingTime = -1L;
    private volatile long startTime = -1L;
    private volatile boolean running = false;

    void start(long estimatedTime)
    {
        startTime = System.currentTimeMillis();
        remainingTime = estimatedTime;
        completePercent = 0f;
        running = true;
    }

    void stop()
    {
        running = false;
        remainingTime = 0L;
    }

    public void setTaskCompletePercent(float percent)
    {
        setTaskCompletePercent(percent, -1L);
    }

    public void setTaskCompletePercent(float percent, long remainingMillis)
    {
        completePercent = Math.max(0f, Math.min(100f, percent));
        if (remainingMillis >= 0)
        {
            remainingTime = remainingMillis;
        }
        else if (startTime > 0 && completePercent > 0f)
        {
            long spent = System.currentTimeMillis() - startTime;
            remainingTime = (long) (spent * (100f - completePercent) / completePercent);
        }
    }

    public float getTaskCompletePercent()
    {
        return completePercent;
    }

    /** Milliseconds still needed, -1 when unknown. */
    public long getRemainingTime()
    {
        return remainingTime;
    }

    public boolean isRunning()
    {
        return running;
    }
}
