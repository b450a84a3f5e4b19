/*
 * Scheduled task that reads every SSPSQAVerification row linked to the running schedule. For each
 * row it fetches data with ProviderHandler.fetchData and writes it through
 * ProviderHandler.populate, then logs a status message key and the failed users. One JSONObject of
 * schedule properties is built once and shared across rows, with SCHEDULE_NAME overwritten before
 * each populate call. An exception in the loop ends the whole run and is logged as severe. An
 * exception inside the status step loses only that row's log lines.
 */
package com.adventnet.sym.adsm.common.server.taskengine;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.admin.ProviderHandler;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.taskengine.Task;
import com.adventnet.taskengine.TaskContext;
import com.adventnet.taskengine.TaskExecutionException;
import com.calvodex.adssp.server.scheduler.SchedulerHandler;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class SQAFetcher implements Task {

    private static final Logger LOGGER = Logger.getLogger(SQAFetcher.class.getName());

    /**
     * This method will be invoked by the Scheduler.
     *
     * @param taskcontext the context in which this task should execute
     *
     */
    @Override
    public void executeTask(TaskContext taskcontext) throws TaskExecutionException {
        try {
            reportLogger.log(Level.INFO, "Scheduling the QA Fetcher Starting............");
            Long scheduleId = taskcontext.getScheduleID();
            // Starts from the schedule's default task inputs; getSchedulerProps then adds the
            // stored settings into the same object.
            JSONObject props = SchedulerHandler.getSchedulerDefaultTaskInputs(scheduleId);
            SchedulerHandler.getInstance().getSchedulerProps(scheduleId, props);
            Criteria crit = new Criteria(Column.getColumn("SSPSQAVerification", "SCHEDULE_ID"), scheduleId, QueryConstants.EQUAL);
            DataObject dataobject = CommonUtil.getPersistence().get("SSPSQAVerification", crit);
            if (!dataobject.isEmpty()) {
                Iterator iterator = dataobject.getRows("SSPSQAVerification");
                while (iterator.hasNext()) {
                    Row row = (Row) iterator.next();
                    Long policyId = (Long) row.get("POLICY_ID");
                    Long verId = (Long) row.get("VERIFICATION_ID");
                    Boolean overwrite = (Boolean) row.get("OVERWRITE");
                    // Set on every row because props is shared, so each populate call sees the
                    // current row's VERIFICATION_NAME.
                    props.put("SCHEDULE_NAME",(String)row.get("VERIFICATION_NAME"));

                    reportLogger.log(Level.INFO, "Fetcher Scheduler Started for "+(String)row.get("VERIFICATION_NAME"));
                    Hashtable<String, ArrayList> hashtable = ProviderHandler.fetchData(verId, policyId);
                    // The returned table has to carry TOTALSIZE and FAILED, which
                    // printStatusMessage reads.
                    Hashtable hash = ProviderHandler.populate(props, hashtable, policyId, overwrite);
                    printStatusMessage(hash);
                }
            }
            reportLogger.log(Level.INFO, "Scheduling the QA Fetcher Ending............");
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, ":: Exception in executeTask ::" + e.getMessage(), e);
        }
    }

    /*
     * To Print success or failure status of fetcher schedulers
     *
     */
    private void printStatusMessage(Hashtable hashtable) {
        // Expects TOTALSIZE as an Integer and FAILED as a map from user to reason. If either is
        // missing, the exception is caught below and nothing is logged for that row.
        try {
            int size = (Integer) hashtable.get("TOTALSIZE");
            Map<String,String> failedUsersMap = (Map)hashtable.get("FAILED");
            StringBuilder failedUsers = new StringBuilder();
            failedUsers.append("{");
            for (Map.Entry<String, String> entry : failedUsersMap.entrySet()) {
                failedUsers.append(entry.getKey()).append(": ").append(entry.getValue()).append(", ");
            }
            // Drops the trailing ", " so two failures log as {a: x, b: y}; an empty map logs as
            // {}.
            if(!failedUsersMap.isEmpty()) {
                failedUsers.setLength(failedUsers.length() - 2);
            }
            failedUsers.append("}");
            String msg;
            // The checks run in order: no users, all failed, some failed, none failed. Example:
            // size 5 with 2 failures gives the some-users key, size 3 with 3 failures gives the
            // all-users key, and size 0 always gives the no-users key.
            if(size == 0 ) {
                msg = "adssp.admin.policies.external_sources.sqa_no_users_found";
            }else if(size == failedUsersMap.size()) {
                msg = "adssp.admin.policies.external_sources.sqa_failure_all_users";
            }else if(failedUsersMap.size()!=0) {
                msg = "adssp.admin.policies.external_sources.sqa_failure_some_users";
            }else{
                msg = "adssp.admin.policies.import_ans.auto_enroll_success";
            }
            reportLogger.log(Level.INFO, "StatusMessage : " + msg);
            reportLogger.log(Level.INFO, "FailureList : " + failedUsers);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, ":: Exception in printStatusMessage ::" + e.getMessage(), e);
        }
    }


    @Override
    public void stopTask() throws TaskExecutionException {

    }

    public String toString() {
        return "SQAFetcher";
    }

    /**
     * Declared after its use, but it is static, so it is set when the class loads, before any
     * executeTask call.
     */
    private static Logger reportLogger = Logger.getLogger("ReportLogger");
}
