/*
 * Drives the enrollment reminder task through two cases with the same setup helper. The helper
 * writes a schedule, a domain with one domain controller, and the schedule's Task_Input row
 * starting at status 3. It also writes a policy with a logon script, an OU criterion and one user
 * whose distinguished name lies under that OU, then runs the task with an audit row. With
 * reset-password on, the user is reached and the directory write's refusal is stored as the user's
 * result. With it off, the schedule is switched off and one audit mapping is made. The clean
 * helper removes setup rows and the run's result and audit rows by id.
 */
package com.adventnet.sym.adsm.common.server.taskengine;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.persistence.Row;
import com.adventnet.taskengine.TaskContext;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import testutil.DataLayerDb;
import testutil.HandlerCall;

/**
 * The enrollment reminder sets the policy's logon script on the users under the policy's OUs (the write needs a domain
 * controller); a schedule none of whose policies offers a self-service action is switched off.
 */
class RemindToEnrollTest {

    /**
     * resetPassword is written straight into the SQL, so true or false become the column's literal
     * value. The same id serves as schedule, policy and audit id.
     */
    private static void run(long id, boolean resetPassword) throws Exception {
        String domain = "re" + id + ".local";
        // The Task_Input row takes its task id from the TaskEngine_Task row named RemindToEnroll,
        // so the insert adds nothing if no such task is registered. The user's CN=u,OU=Sales,DC=re
        // lies under the criterion's OU=Sales,DC=re.
        HandlerCall.sql("INSERT INTO Schedule (SCHEDULE_ID, SCHEDULE_NAME) VALUES (" + id + ", 'remind" + id + "')",
                "INSERT INTO ADSMDomainConfiguration (DOMAIN_NAME, DOMAIN_DNS_NAME, DOMAIN_FLAT_NAME) VALUES ('" + domain + "', '" + domain + "', 'RE')",
                "INSERT INTO ADSMDCConfiguration (DOMAIN_CONTROLLER_NAME, DOMAIN_NAME, PRIORITY_ID) VALUES ('dc1', '" + domain + "', 1)",
                "INSERT INTO Task_Input (SCHEDULE_ID, TASK_ID, ADMIN_STATUS) SELECT " + id + ", TASK_ID, 3 FROM TaskEngine_Task WHERE TASK_NAME = 'RemindToEnroll'",
                "INSERT INTO PolicyConfiguration (POLICY_ID, RESET_PASSWORD) VALUES (" + id + ", " + resetPassword + ")",
                "INSERT INTO SSPEnrollmentLogonScript (POLICY_ID, SCHEDULE_ID, SCRIPT_PATH) VALUES (" + id + ", " + id + ", 'remind.bat')",
                "INSERT INTO PolicyCriteria (POLICY_ID, OBJECT_GUID, DOMAIN_NAME, DISTINGUISHED_NAME, OBJECT_CLASS) VALUES (" + id + ", '" + id
                + "ou', '" + domain + "', 'OU=Sales,DC=re', 'OU')",
                "INSERT INTO ADSMUserGeneralDetails (OBJECT_GUID, SAM_ACCOUNT_NAME, DOMAIN_NAME, DISTINGUISHED_NAME) VALUES ('" + id + "u', 'u" + id
                + "', '" + domain + "', 'CN=u,OU=Sales,DC=re')");
        // The audit row's id is what the second test later finds in SSPASAuditMapping.
        Row audit = new Row("Schedule_Audit");
        audit.set("AUDIT_ID", id);
        Constructor<TaskContext> c = TaskContext.class.getDeclaredConstructor(Long.class, Long.class, Long.class, String.class, Row.class, List.class);
        c.setAccessible(true);
        new RemindToEnroll().executeTask(c.newInstance(1L, id, 1L, "default", audit, null));
    }

    /**
     * The run's result rows are also removed: AgentAuditActionResult by the user's guid and
     * SSPASAuditMapping by the audit id.
     */
    private static void clean(long id) throws Exception {
        HandlerCall.sql("DELETE FROM Schedule WHERE SCHEDULE_ID = " + id, "DELETE FROM ADSMDCConfiguration WHERE DOMAIN_NAME = 're" + id + ".local'",
                "DELETE FROM ADSMDomainConfiguration WHERE DOMAIN_NAME = 're" + id + ".local'", "DELETE FROM PolicyConfiguration WHERE POLICY_ID = " + id,
                "DELETE FROM SSPEnrollmentLogonScript WHERE POLICY_ID = " + id, "DELETE FROM PolicyCriteria WHERE POLICY_ID = " + id,
                "DELETE FROM ADSMUserGeneralDetails WHERE OBJECT_GUID = '" + id + "u'",
                "DELETE FROM AgentAuditActionResult WHERE OBJECT_GUID = '" + id + "u'", "DELETE FROM SSPASAuditMapping WHERE AUDIT_ID = " + id);
    }

    @Test
    void setsTheLogonScriptOfTheUsersUnderThePolicysOUs() throws Exception {
        DataLayerDb.start();
        long id = System.nanoTime() % 1000000000L + 3000000000L;
        try {
            // the user under the OU is reached: the write of scriptPath goes through the native directory library, whose stand-in
            // refuses every change; the refusal is the user's result
            run(id, true);
            // The status text is the refusal reported for the user; a different message means the
            // write failed for another reason, or was never tried.
            assertEquals(Arrays.asList("The Windows native library is not on this host"),
                    HandlerCall.sql("SELECT STATUS FROM AgentAuditActionResult WHERE OBJECT_GUID = '" + id + "u'"));
        } finally {
            clean(id);
        }
    }

    @Test
    void switchesOffAScheduleWhosePoliciesOfferNoSelfService() throws Exception {
        DataLayerDb.start();
        long id = System.nanoTime() % 1000000000L + 4000000000L;
        try {
            run(id, false);
            // ADMIN_STATUS goes from the 3 written in setup to 4, and exactly one audit mapping
            // row is written for the run.
            assertEquals(Arrays.asList("4"), HandlerCall.sql("SELECT ADMIN_STATUS FROM Task_Input WHERE SCHEDULE_ID = " + id));
            assertEquals(Arrays.asList("1"), HandlerCall.sql("SELECT count(*) FROM SSPASAuditMapping WHERE AUDIT_ID = " + id));
        } finally {
            clean(id);
        }
    }
}
