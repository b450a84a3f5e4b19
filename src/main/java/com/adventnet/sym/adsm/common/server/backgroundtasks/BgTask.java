package com.adventnet.sym.adsm.common.server.backgroundtasks;

import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

/**
 * A task a user starts that runs in the background (an export, a data migration). The
 * BgTaskManager runs it; its state and progress are shown in the task list of its category.
 */
public abstract class BgTask implements Runnable
{
    private final long userId;
    private final int taskCatId;
    private final String taskName;
    private int taskId = -1;
    private final long createdTime = System.currentTimeMillis();
    private volatile BgTaskState state = BgTaskState.QUEUED;
    private volatile BgTaskResult result = null;
    private final BgTaskEstimator estimator = new BgTaskEstimator();

    protected BgTask(long userId, int taskCatId, String taskName)
    {
        this.userId = userId;
        this.taskCatId = taskCatId;
        this.taskName = taskName;
    }

    /** Does the work; the result tells whether it went well. */
    public abstract BgTaskResult startTask();

    /** Removes what the task left, when the task is removed from the list. */
    public abstract void deleteTask();

    public abstract void postTaskCancelled();

    public abstract void postTaskCompleted();

    /** The actions the task list offers for the task in its present state. */
    public abstract JSONObject getTaskActions();

    public abstract JSONObject executeAction(String actionKey, HttpServletResponse response) throws Exception;

    @Override
    public void run()
    {
        if (state != BgTaskState.QUEUED)
        {
            return;
        }
        state = BgTaskState.RUNNING;
        BgTaskResult taskResult;
        try
        {
            taskResult = startTask();
        }
        catch (RuntimeException e)
        {
            taskResult = new BgTaskResult();
            taskResult.setErrorCode(1);
            taskResult.setErrorMsg(e.getMessage());
        }
        result = taskResult;
        estimator.stop();
        if (state == BgTaskState.CANCELLING || state == BgTaskState.CANCELLED)
        {
            state = BgTaskState.CANCELLED;
            postTaskCancelled();
        }
        else
        {
            state = BgTaskState.COMPLETED;
            postTaskCompleted();
        }
    }

    public BgTaskState getExecutionState()
    {
        return state;
    }

    public void setStateCancelling()
    {
        if (state == BgTaskState.RUNNING)
        {
            state = BgTaskState.CANCELLING;
        }
    }

    public void setStateCancelled()
    {
        state = BgTaskState.CANCELLED;
        postTaskCancelled();
    }

    void requeue()
    {
        state = BgTaskState.QUEUED;
        result = null;
    }

    /** Whether the task was made before this server run; tasks live only in memory, so never. */
    public boolean isOldTask()
    {
        return false;
    }

    public BgTaskEstimator getTaskEstimator()
    {
        return estimator;
    }

    public void startEstimator(long estimatedTime)
    {
        estimator.start(estimatedTime);
    }

    public void stopEstimator()
    {
        estimator.stop();
    }

    public long getUserId()
    {
        return userId;
    }

    public int getTaskCatId()
    {
        return taskCatId;
    }

    public String getTaskName()
    {
        return taskName;
    }

    public int getTaskId()
    {
        return taskId;
    }

    void setTaskId(int taskId)
    {
        this.taskId = taskId;
    }

    public long getCreatedTime()
    {
        return createdTime;
    }

    public BgTaskResult getResult()
    {
        return result;
    }
}
