/*
 * Runs the handler's legacy data migration as a background task of category 2000 for the given
 * user. startTask runs the migration between starting and stopping the estimator and turns any
 * exception into an error result. getTaskActions and executeAction offer and carry out a cancel
 * only while the task is queued or running, and the post hooks only log the outcome.
 */
package com.adventnet.sym.adsm.common.server.backgroundtasks;

import com.adventnet.sym.adsm.common.server.dataengine.DEDataMigrationHandler;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

/**
 * Moves the legacy event data into the DataEngine as a background task (category 2000).
 */
public class DEDataMigrationBgTask extends BgTask
{
    private static final Logger LOGGER = Logger.getLogger(DEDataMigrationBgTask.class.getName());
    public static final int TASK_CATEGORY = 2000;

    private final DEDataMigrationHandler handler;

    public DEDataMigrationBgTask(long userId, String taskName, DEDataMigrationHandler handler)
    {
        super(userId, TASK_CATEGORY, taskName);
        this.handler = handler;
    }

    @Override
    public BgTaskResult startTask()
    {
        BgTaskResult result = new BgTaskResult();
        try
        {
            // The estimator is stopped in the finally block, so it is stopped whether the
            // migration returns or throws.
            startEstimator(-1L);
            handler.migrateLegacyData();
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "DataEngine data migration failed", e);
            // Every exception gets the same code 1, and its message becomes the result's text,
            // which may be null; a run that returns normally keeps code 0.
            result.setErrorCode(1);
            result.setErrorMsg(e.getMessage());
        }
        finally
        {
            stopEstimator();
        }
        return result;
    }

    @Override
    public void deleteTask()
    {
    }

    @Override
    public void postTaskCancelled()
    {
        LOGGER.log(Level.INFO, "DataEngine data migration cancelled");
    }

    @Override
    public void postTaskCompleted()
    {
        LOGGER.log(Level.INFO, "DataEngine data migration finished");
    }

    @Override
    public JSONObject getTaskActions()
    {
        JSONObject actions = new JSONObject();
        BgTaskState state = getExecutionState();
        // Cancelling is offered only in these two states, so once cancelling, cancelled or
        // completed, actionsDisabled is true and both other flags are false.
        boolean cancellable = state == BgTaskState.RUNNING || state == BgTaskState.QUEUED;
        actions.put("showActions", cancellable);
        actions.put("cancelAction", cancellable);
        actions.put("actionsDisabled", !cancellable);
        return actions;
    }

    @Override
    public JSONObject executeAction(String actionKey, HttpServletResponse response) throws Exception
    {
        if ("CANCEL".equals(actionKey))
        {
            // A running task only moves to CANCELLING here, while a queued one goes straight to
            // CANCELLED; other keys or states change nothing.
            if (getExecutionState() == BgTaskState.RUNNING)
            {
                setStateCancelling();
            }
            else if (getExecutionState() == BgTaskState.QUEUED)
            {
                setStateCancelled();
            }
        }
        JSONObject jResponse = new JSONObject();
        // Success is reported even when the key or state caused no change.
        jResponse.put("success", true);
        return jResponse;
    }
}
