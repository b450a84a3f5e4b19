/*
 * Scheduled task that finds the policy criteria tied to a schedule, or to one policy id, and
 * groups their OU and group distinguished names by domain and policy. Each domain's group is then
 * handed to EnrollmentReminderUtil.addScriptPath under one agent audit action. executeTask first
 * records that action, then runs getUsersAndSetScript with the schedule id, then maps the task's
 * own audit row id to the action. When a schedule lookup matches no rows, disableScheduler marks
 * the schedule's Task_Input row disabled. Exceptions are printed rather than thrown at each level.
 */
package com.adventnet.sym.adsm.common.server.taskengine;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.util.SchedulerUtil;
import com.adventnet.sym.adsm.common.server.util.AgentSchedulerUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.EnrollmentReminderUtil;
import com.adventnet.sym.adsm.common.server.util.GinaUtil;
import com.adventnet.taskengine.Task;
import com.adventnet.taskengine.TaskContext;
import com.adventnet.taskengine.TaskExecutionException;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RemindToEnroll implements Task {

    private static Logger out = Logger.getLogger(RemindToEnroll.class.getName());

    /**
     * This method will be invoked by the Scheduler.
     *
     * @param taskContext the context in which this task should execute
     *
     */
    public void executeTask(TaskContext taskContext) throws TaskExecutionException {

        try {
            out.log(Level.INFO,"RemindToEnroll called");
            Long scheduleId = taskContext.getScheduleID();
            // The returned id is passed to both getUsersAndSetScript and mapAgentAuditAction, so
            // this call has to come before both.
            Long agentAuditId = GinaUtil.addToAgentAuditActions(new Long(-1), "SCHED_REM_ENROLL");
            // Both flags are true here: look up by schedule id, and allow the schedule to be
            // disabled when nothing matches.
            getUsersAndSetScript(scheduleId,agentAuditId,true,true);
            Row auditRow = taskContext.getAuditRow();
            Long scheduleAuditId = (Long)auditRow.get("AUDIT_ID");
            // Links this run's AUDIT_ID from the task audit row to the agent audit action created
            // above.
            AgentSchedulerUtil.mapAgentAuditAction(new Long(-1),scheduleAuditId,agentAuditId);
             out.log(Level.INFO, "RemindToEnroll Finished");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopTask() throws TaskExecutionException {

    }

    /**
     * Builds and runs one query over PolicyCriteria, then groups the rows as domain name to policy
     * id to a table holding an "OU" list and a "GROUP" list of distinguished names. isScheudleId
     * picks the lookup. When true, it matches SSPEnrollmentLogonScript rows with this SCHEDULE_ID
     * whose policy has reset, unlock or any of six verification settings enabled. When false, it
     * matches PolicyCriteria by POLICY_ID alone, with no feature filter. isSetPath is read only
     * together with isScheudleId, to decide whether an empty result disables the schedule.
     */
    public static void getUsersAndSetScript(Long schedOrPolicyId, Long agentAuditId, Boolean isSetPath,Boolean isScheudleId) {

        Join polConfigJoin = null;
        Join polCritJoin = null;
        Join domainGuidJoin = null;
        Join ouGuidJoin = null;
        DataSet dataSet = null;
        Connection connection = null;
        Long scheuleAuditId = new Long(-1);
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("PolicyCriteria"));
            Criteria finalCrit =null;
            if(isScheudleId) {
                polCritJoin = new Join("PolicyCriteria", "SSPEnrollmentLogonScript", new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"}, Join.INNER_JOIN);
                polConfigJoin = new Join("PolicyCriteria", "PolicyConfiguration", new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"}, Join.INNER_JOIN);
                query.addJoin(polConfigJoin);
                query.addJoin(polCritJoin);
                // These verification tables are left joined, so a policy lacking one of the
                // settings rows is still returned. It just fails that one IS_ENABLED test, and the
                // OR chain still passes if any other feature is on.
                query.addJoin(new Join("PolicyConfiguration","SSPTFAVerificationsSettings",new String[]{"POLICY_ID"},new String[]{"POLICY_ID"}, Join.LEFT_JOIN));
                query.addJoin(new Join("PolicyConfiguration","SSPSSOAppsMFAVerificationsSettings",new String[]{"POLICY_ID"},new String[]{"POLICY_ID"}, Join.LEFT_JOIN));
                query.addJoin(new Join("PolicyConfiguration","SSPWinTFAVerificationsSettings",new String[]{"POLICY_ID"},new String[]{"POLICY_ID"}, Join.LEFT_JOIN));
                query.addJoin(new Join("PolicyConfiguration","SSPRADIUSMFAVerificationsSettings",new String[]{"POLICY_ID"},new String[]{"POLICY_ID"}, Join.LEFT_JOIN));
                query.addJoin(new Join("PolicyConfiguration","SSPOWAMFAVerificationsSettings",new String[]{"POLICY_ID"},new String[]{"POLICY_ID"}, Join.LEFT_JOIN));
                query.addJoin(new Join("PolicyConfiguration","SSPOfflineMFAVerificationsSettings",new String[]{"POLICY_ID"},new String[]{"POLICY_ID"}, Join.LEFT_JOIN));

                finalCrit = new Criteria(Column.getColumn("SSPEnrollmentLogonScript", "SCHEDULE_ID"), schedOrPolicyId, QueryConstants.EQUAL);
                Criteria criteria = new Criteria(Column.getColumn("PolicyConfiguration", "RESET_PASSWORD"), true, QueryConstants.EQUAL);
                criteria = criteria.or(new Criteria(Column.getColumn("PolicyConfiguration", "UNLOCK_ACCOUNT"), true, QueryConstants.EQUAL));
                criteria = criteria.or(new Criteria(Column.getColumn("SSPTFAVerificationsSettings", "IS_ENABLED"), true, QueryConstants.EQUAL));
                criteria = criteria.or(new Criteria(Column.getColumn("SSPSSOAppsMFAVerificationsSettings", "IS_ENABLED"), true, QueryConstants.EQUAL));
                criteria = criteria.or(new Criteria(Column.getColumn("SSPWinTFAVerificationsSettings", "IS_ENABLED"), true, QueryConstants.EQUAL));
                criteria = criteria.or(new Criteria(Column.getColumn("SSPRADIUSMFAVerificationsSettings", "IS_ENABLED"), true, QueryConstants.EQUAL));
                criteria = criteria.or(new Criteria(Column.getColumn("SSPOWAMFAVerificationsSettings", "IS_ENABLED"), true, QueryConstants.EQUAL));
                criteria = criteria.or(new Criteria(Column.getColumn("SSPOfflineMFAVerificationsSettings", "IS_ENABLED"), true, QueryConstants.EQUAL));
                // The final filter is SCHEDULE_ID = id AND (reset OR unlock OR any IS_ENABLED).
                finalCrit = finalCrit.and(criteria);

            }else {
                finalCrit = new Criteria(Column.getColumn("PolicyCriteria", "POLICY_ID"), schedOrPolicyId, QueryConstants.EQUAL);
            }
            // Both detail tables are left joined on OBJECT_GUID, so a criteria row matching
            // neither table is still returned, with nulls for those tables' columns.
            domainGuidJoin = new Join("PolicyCriteria","ADSMDomainGeneralDetails",new String[]{"OBJECT_GUID"}, new String[]{"OBJECT_GUID"}, Join.LEFT_JOIN);
            ouGuidJoin = new Join("PolicyCriteria","ADSMOUDetails",new String[]{"OBJECT_GUID"}, new String[]{"OBJECT_GUID"}, Join.LEFT_JOIN);
            query.addJoin(domainGuidJoin);
            query.addJoin(ouGuidJoin);
            query.setCriteria(finalCrit);
            query.addSelectColumn(Column.getColumn(null, "*"));

            RelationalAPI rApi = RelationalAPI.getInstance();
            connection = rApi.getConnection();

            dataSet = rApi.executeQuery(query, connection);
            Hashtable ouTable = new Hashtable();
            int count=0;
            // Example: two rows for policy 7 in domain d, one with OBJECT_CLASS OU and one
            // without, yield {d: {7: {OU: [first dn], GROUP: [second dn]}}}.
            while (dataSet.next()) {
                count++;
                String domainName = (String) dataSet.getValue("DOMAIN_NAME");
                Long policyId = (Long) dataSet.getValue("POLICY_ID");
                Hashtable policyMap = (Hashtable) ouTable.get(domainName);
                Hashtable objectMaps = new Hashtable();
                // The OU and GROUP lists are created only the first time a domain and policy pair
                // is seen. Later rows reuse the stored lists through the get below, so names
                // accumulate rather than being replaced.
                if(policyMap==null || policyMap.get(policyId)==null){
                    if(policyMap==null) {
                        policyMap = new Hashtable();
                    }
                    objectMaps.put("OU",new ArrayList());
                    objectMaps.put("GROUP",new ArrayList());
                    policyMap.put(policyId,objectMaps);
                }
                objectMaps = (Hashtable) policyMap.get(policyId);
                ArrayList ouList =(ArrayList)objectMaps.get("OU");
                ArrayList groupList =(ArrayList)objectMaps.get("GROUP");
                // Any OBJECT_CLASS other than OU (case-insensitive), including null, is filed
                // under GROUP.
                if ("OU".equalsIgnoreCase((String) dataSet.getValue("OBJECT_CLASS"))) {
                    ouList.add((String) dataSet.getValue("DISTINGUISHED_NAME"));
                    objectMaps.put("OU",ouList);
                } else {
                    groupList.add((String) dataSet.getValue("DISTINGUISHED_NAME"));
                    objectMaps.put("GROUP",groupList);
                }

                policyMap.put(policyId,objectMaps);
                ouTable.put(domainName,policyMap);


            }
            // count covers every returned row. The schedule is therefore disabled only when a
            // schedule-id lookup with isSetPath true matched nothing; policy-id lookups never
            // disable anything.
            if(count == 0 && (isScheudleId && isSetPath)) {
                out.log(Level.INFO,"Disabling Enrollment Reminder Scheduler as it is not Enrollment Enabled Policy");
                disableScheduler(schedOrPolicyId.toString());
            }
            // Each domain is passed with its whole policy map. An empty result makes this loop do
            // nothing.
            Enumeration e = ouTable.keys();
            while(e.hasMoreElements()){
                String keyName = (String)e.nextElement();
                Hashtable policyMap = (Hashtable)ouTable.get(keyName);
                EnrollmentReminderUtil.addScriptPath(keyName,policyMap,agentAuditId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            // The connection and the data set are closed in separate try blocks, so an exception
            // closing one still lets the other be closed.
            try {
                if(connection!=null){
                    connection.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if(dataSet!=null){
                    dataSet.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Looks up the Task_Input rows for the schedule id and sets ADMIN_STATUS on the first one to
     * SchedulerUtil's disable value before persisting it. A schedule with no row is left
     * untouched, and any exception is printed.
     */
    public static void disableScheduler(String scheduleId){
        try {
            Criteria c = new Criteria(Column.getColumn("Task_Input", "SCHEDULE_ID"), scheduleId, QueryConstants.EQUAL);
            DataObject obj = CommonUtil.getPersistence().get("Task_Input", c);
            if(!obj.isEmpty()){
                Row r = obj.getFirstRow("Task_Input");
                r.set("ADMIN_STATUS",SchedulerUtil.ADMIN_STATUS_DISABLE);
                obj.updateRow(r);
                CommonUtil.getPersistence().update(obj);
                out.log(Level.INFO, "Scheduler Disabled for " + scheduleId);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

}
