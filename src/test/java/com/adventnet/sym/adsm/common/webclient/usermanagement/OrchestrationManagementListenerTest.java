/*
 * Runs OrchestrationManagementListener through run() against rows seeded under per-run ids. The
 * outcome is then read from the execution, block status, modify-result, naming-attribute and audit
 * tables. The first test covers a five-block template on one user picked by GUID, with a local
 * GreenMail SMTP server receiving the notification mail. The second covers a CSV upload in which
 * users are matched by distinguishedName. Each test deletes, in finally, every row tied to its id,
 * and the first also restores the saved mail settings and the notification folder.
 */
package com.adventnet.sym.adsm.common.webclient.usermanagement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.calvodex.ads.fw.mail.MailHandler;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.mail.internet.MimeMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import testutil.DataLayerDb;
import testutil.HandlerCall;

/**
 * A bulk orchestration runs the template's blocks on each chosen user (by GUID, or by the key attribute of an uploaded CSV row),
 * keeps each block's outcome under the run's id, and gives that id as the user's result. The directory and Microsoft 365 changes
 * need a domain controller or the tenant; the blocks that need none (no groups, no direct reports, the mail) succeed here.
 */
class OrchestrationManagementListenerTest {

    /**
     * Package prefix for the class names stored in ACTION_CLASS, so each block names a fully
     * qualified class.
     */
    private static final String ACTIONS = "com.adventnet.sym.adsm.common.webclient.automation.orchestration.actions.";

    /**
     * Builds the listener with one display column, SAM_ACCOUNT_NAME of ADSMUserGeneralDetails, and
     * the domain orch<id>.local as seeded. The same id fills several arguments, and the rows the
     * run writes are later found by it as REPORT_GENERATION_ID and LOGIN_ID.
     */
    private static OrchestrationManagementListener listener(long id, JSONArray users, JSONArray header, Long creationId, boolean csv) {
        JSONArray display = new JSONArray().put(new JSONObject().put("ATTRIB_COLUMN_NAME", "SAM_ACCOUNT_NAME").put("TABLE_NAME", "ADSMUserGeneralDetails"));
        return new OrchestrationManagementListener(id, users, header, display, creationId, id, 12099, "orch" + id + ".local", "127.0.0.1",
                ResourceBundleMgr.getInstance().getBundle(), null, null, csv, id);
    }

    @Test
    void runsEachBlockOfTheTemplateOnTheChosenUser() throws Exception {
        DataLayerDb.start();
        // server.home is set only when absent, defaulting to a server folder under the working
        // directory; the Notification folder is resolved under it.
        System.setProperty("server.home", System.getProperty("server.home", new File("server").getAbsolutePath()));
        long id = System.nanoTime() % 1000000000L + 3000000000L;
        String guid = id + "u";
        // Port 0 lets GreenMail pick a free port, which is read back through getSmtp().getPort()
        // for the mail settings.
        GreenMail smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        smtp.start();
        // The current mail settings are kept so that finally can restore them after mail is
        // pointed at the local server.
        JSONObject savedMail = MailHandler.getMailSettings();
        File notifications = new File(System.getProperty("server.home"), "Notification");
        // Records whether the Notification folder existed, so cleanup removes the folder only when
        // the run created it.
        boolean hadNotifications = notifications.exists();
        try {
            MailHandler.setMailSettings(new JSONObject().put("SERVER_NAME", "127.0.0.1").put("PORT", String.valueOf(smtp.getSmtp().getPort()))
                    .put("FROM_MAIL_ID", "admp@localhost"));
            // Seeds the user, its domain and controller, a domain mapping to a cloud account
            // matched on SAM_ACCOUNT_NAME with one cloud user, a notification template with
            // placeholders, and five blocks in BLOCK_ORDER. Block 3's props hold
            // notificationTemplateIds as a JSON array encoded as a string inside the props JSON.
            HandlerCall.sql("INSERT INTO ADSMUserGeneralDetails (OBJECT_GUID, SAM_ACCOUNT_NAME, DISPLAY_NAME, EMAIL_ADDRESS, DISTINGUISHED_NAME, SID_STRING,"
                    + " DOMAIN_NAME) VALUES ('" + guid + "', 'orch" + id + "', 'Ann " + id + "', 'orch" + id + "@localhost', 'CN=orch" + id + ",DC=orch',"
                    + " 'S-1-5-" + id + "', 'orch" + id + ".local')",
                    "INSERT INTO ADSMDomainConfiguration (DOMAIN_NAME, DOMAIN_DNS_NAME, DOMAIN_FLAT_NAME) VALUES ('orch" + id + ".local', 'orch" + id
                    + ".local', 'ORCH')",
                    "INSERT INTO ADSMDCConfiguration (DOMAIN_CONTROLLER_NAME, DOMAIN_NAME, PRIORITY_ID) VALUES ('dc1', 'orch" + id + ".local', 1)",
                    "INSERT INTO ADO365DomainMapping (DOMAIN_NAME, WAAD_DOMAIN_ID, ATTRIB_COLUMN_NAME) VALUES ('orch" + id + ".local', " + id + ", 'SAM_ACCOUNT_NAME')",
                    "INSERT INTO O365WaadDomains (WAAD_DOMAIN_ID, TENANT_ID, O365_ACCOUNT_ID) VALUES (" + id + ", 't" + id + "', " + id + ")",
                    "INSERT INTO O365Users (OBJECT_ID, O365_ACCOUNT_ID, IMMUTABLE_ID) VALUES ('m" + id + "', " + id + ", 'orch" + id + "')",
                    "INSERT INTO ADMPNotificationTemplate (TEMPLATE_ID, TEMPLATE_NAME, SUBJECT, MESSAGE, TO_ADDRESS) VALUES (" + id
                    + ", 'admp.orch.mail', 'Account of %displayName%', 'Hello %sAMAccountName%', '%mail%')",
                    "INSERT INTO ADMPOrchestrationTemplate (TEMPLATE_ID, TEMPLATE_NAME) VALUES (" + id + ", 'admp.orch.offboard')",
                    "INSERT INTO ADMPOrchestrationBlock (TEMPLATE_ID, BLOCK_ORDER, ACTION_CLASS, ACTION_PROPS) VALUES"
                    + " (" + id + ", 1, '" + ACTIONS + "IMRemoveUserFromAllGroupsHandler', NULL),"
                    + " (" + id + ", 2, '" + ACTIONS + "IMRemoveDirectReportsHandler', NULL),"
                    + " (" + id + ", 3, '" + ACTIONS + "IMNotificationHandler', '{\"notificationTemplateIds\":\"[\\\"" + id + "\\\"]\"}'),"
                    + " (" + id + ", 4, '" + ACTIONS + "IMResetPasswordHandler', '{\"reset_password\":\"sameAsUser\"}'),"
                    + " (" + id + ", 5, '" + ACTIONS + "IMRevokeM365LicenseHandler', NULL)");

            // Calls run() on the test thread instead of starting a thread, with the user given by
            // GUID and no CSV header or creation id.
            listener(id, new JSONArray().put(guid), null, null, false).run();

            // The user's result row is expected to hold only the execution id, which the later
            // queries use.
            List<String> result = HandlerCall.sql("SELECT MESSAGE FROM ADSMModifyUserResult WHERE REPORT_GENERATION_ID = " + id + " AND OBJECT_GUID = '" + guid + "'");
            assertEquals(1, result.size());
            String run = result.get(0);
            // Each line reads order|status|message: blocks 1 to 3 are expected with status 2 and
            // blocks 4 and 5 with status 3. Block 4's message joins the key and the exception text
            // with no separator.
            assertEquals(Arrays.asList(
                    "1|2|admp.orchestration.removed_user_from_all_groups",
                    "2|2|admp.admin.custom_settgs.del_policy.remove_direct_reports_success",
                    "3|2|admp.auto.mgmt_profile.orchestration_template.notification_execution_success",
                    "4|3|admp.mgmt.user_mgmt.reset_pwd.statmsg.error_while_changing_pwdThe Windows native library is not on this host",
                    "5|3|admp.admin.custom_settgs.title_dep.statmsg.exception_occured_in_operation"),
                    HandlerCall.sql("SELECT BLOCK_ORDER || '|' || STATUS || '|' || STATUS_MESSAGE FROM ADMPOrchestrationBlockStatus WHERE EXECUTION_ID = "
                            + run + " ORDER BY BLOCK_ORDER"));
            // Block 1's details are expected to carry the key saying the user is in no group other
            // than the primary one.
            assertTrue(HandlerCall.sql("SELECT DETAILS FROM ADMPOrchestrationBlockStatus WHERE BLOCK_ORDER = 1 AND EXECUTION_ID = " + run).get(0)
                    .contains("admp.workflow.view_request.stat_msg.user_not_part_of_any_group_other_than_primary"));
            // The execution row for the user is expected with status 3.
            assertEquals(Arrays.asList("3|" + guid), HandlerCall.sql("SELECT STATUS || '|' || OBJECT_GUID FROM ADMPOrchestrationExecution WHERE EXECUTION_ID = " + run));
            // The audit object row for the user stores the execution id as its status message.
            assertEquals(Arrays.asList(run), HandlerCall.sql("SELECT STATUS_MESSAGE FROM HDTAuditObjectDetails WHERE OBJECT_GUID = '" + guid + "'"));

            // Allows up to 10000 ms for the one message to reach the local server.
            assertTrue(smtp.waitForIncomingEmail(10000, 1));
            MimeMessage mail = smtp.getReceivedMessages()[0];
            // Recipient, subject and body show %mail%, %displayName% and %sAMAccountName% filled
            // in from the seeded user row.
            assertEquals("orch" + id + "@localhost", mail.getAllRecipients()[0].toString());
            assertEquals("Account of Ann " + id, mail.getSubject());
            assertEquals("Hello orch" + id, GreenMailUtil.getBody(mail).trim());
        } finally {
            MailHandler.setMailSettings(savedMail);
            smtp.stop();
            // Removes the per-technician folder named after the id; File.delete leaves a non-empty
            // folder in place and returns false.
            new File(notifications, "Technician_" + id).delete();
            if (!hadNotifications) {
                notifications.delete();
            }
            // Deletes rows that point at others first: block status before the executions, audit
            // object rows before their audit rows, and the controller before its domain.
            HandlerCall.sql("DELETE FROM ADMPOrchestrationBlockStatus WHERE EXECUTION_ID IN (SELECT EXECUTION_ID FROM ADMPOrchestrationExecution WHERE TEMPLATE_ID = " + id + ")",
                    "DELETE FROM ADMPOrchestrationExecution WHERE TEMPLATE_ID = " + id, "DELETE FROM ADMPOrchestrationBlock WHERE TEMPLATE_ID = " + id,
                    "DELETE FROM ADMPOrchestrationTemplate WHERE TEMPLATE_ID = " + id, "DELETE FROM ADMPNotificationTemplate WHERE TEMPLATE_ID = " + id,
                    "DELETE FROM ADSMModifyUserResult WHERE REPORT_GENERATION_ID = " + id,
                    "DELETE FROM HDTAuditObjectDetails WHERE AUDIT_ID IN (SELECT AUDIT_ID FROM HDTAuditDetails WHERE LOGIN_ID = " + id + ")",
                    "DELETE FROM HDTAuditDetails WHERE LOGIN_ID = " + id, "DELETE FROM ADSMUserGeneralDetails WHERE OBJECT_GUID = '" + guid + "'",
                    "DELETE FROM ADSMDCConfiguration WHERE DOMAIN_NAME = 'orch" + id + ".local'",
                    "DELETE FROM ADSMDomainConfiguration WHERE DOMAIN_NAME = 'orch" + id + ".local'",
                    "DELETE FROM O365Users WHERE O365_ACCOUNT_ID = " + id, "DELETE FROM O365WaadDomains WHERE WAAD_DOMAIN_ID = " + id,
                    "DELETE FROM ADO365DomainMapping WHERE WAAD_DOMAIN_ID = " + id);
        }
    }

    @Test
    void runsTheTemplateOnlyForCsvRowsThatNameOneUser() throws Exception {
        DataLayerDb.start();
        // A different offset from the first test keeps the two tests' id ranges apart.
        long id = System.nanoTime() % 1000000000L + 4000000000L;
        String guid = id + "u";
        try {
            // The user row is marked IS_DELETED = 1. Two CSV rows are staged under the creation
            // id: the first one's distinguishedName equals the user's DN, and the second one's
            // matches no user.
            HandlerCall.sql("INSERT INTO ADSMUserGeneralDetails (OBJECT_GUID, SAM_ACCOUNT_NAME, DISTINGUISHED_NAME, DOMAIN_NAME, IS_DELETED) VALUES ('" + guid
                    + "', 'csv" + id + "', 'CN=csv" + id + ",OU=Staff,DC=orch', 'orch" + id + ".local', 1)",
                    "INSERT INTO ADMPOrchestrationTemplate (TEMPLATE_ID, TEMPLATE_NAME) VALUES (" + id + ", 'admp.orch.csv')",
                    "INSERT INTO ADMPOrchestrationBlock (TEMPLATE_ID, BLOCK_ORDER, ACTION_CLASS) VALUES (" + id + ", 1, '" + ACTIONS + "IMRemoveDirectReportsHandler')",
                    "INSERT INTO ADSMAUNamingAttributes (USER_INDEX, USER_CREATION_ID) VALUES (" + id + ", " + id + "), (" + (id + 1) + ", " + id + ")",
                    "INSERT INTO ADSMAUAttributeValues (USER_INDEX, ATTRIB_LDAP_NAME, ATTRIB_VALUE) VALUES (" + id + ", 'distinguishedName', 'CN=csv" + id
                    + ",OU=Staff,DC=orch'), (" + (id + 1) + ", 'distinguishedName', 'CN=nobody" + id + ",DC=orch')");

            // The users array holds the CSV row indexes, the header names distinguishedName as the
            // key attribute, and csv=true together with the creation id selects the CSV path.
            listener(id, new JSONArray().put(String.valueOf(id)).put(String.valueOf(id + 1)), new JSONArray().put("distinguishedName"), id, true).run();

            // An execution exists for the GUID even though the user row is marked deleted, so the
            // DN match still finds that user.
            String run = HandlerCall.sql("SELECT EXECUTION_ID FROM ADMPOrchestrationExecution WHERE TEMPLATE_ID = " + id + " AND OBJECT_GUID = '" + guid + "'").get(0);
            // Both rows end as WARNING. The matched row carries the execution id as its message,
            // and the unmatched row carries the not-delegated message key.
            assertEquals(Arrays.asList("WARNING|" + run, "WARNING|admp.workflow.robo_requester.history.given_users_not_delegated"),
                    HandlerCall.sql("SELECT CREATION_STATUS || '|' || CREATION_MESSAGE FROM ADSMAUNamingAttributes WHERE USER_CREATION_ID = " + id
                            + " ORDER BY USER_INDEX"));
            // The single block ran for the matched user and is expected with status 2, as the same
            // block was in the first test.
            assertEquals(Arrays.asList("2"), HandlerCall.sql("SELECT STATUS FROM ADMPOrchestrationBlockStatus WHERE EXECUTION_ID = " + run));
        } finally {
            HandlerCall.sql("DELETE FROM ADMPOrchestrationBlockStatus WHERE EXECUTION_ID IN (SELECT EXECUTION_ID FROM ADMPOrchestrationExecution WHERE TEMPLATE_ID = " + id + ")",
                    "DELETE FROM ADMPOrchestrationExecution WHERE TEMPLATE_ID = " + id, "DELETE FROM ADMPOrchestrationBlock WHERE TEMPLATE_ID = " + id,
                    "DELETE FROM ADMPOrchestrationTemplate WHERE TEMPLATE_ID = " + id, "DELETE FROM ADSMAUAttributeValues WHERE USER_INDEX IN (" + id + ", " + (id + 1) + ")",
                    "DELETE FROM ADSMAUNamingAttributes WHERE USER_CREATION_ID = " + id,
                    "DELETE FROM HDTAuditObjectDetails WHERE AUDIT_ID IN (SELECT AUDIT_ID FROM HDTAuditDetails WHERE LOGIN_ID = " + id + ")",
                    "DELETE FROM HDTAuditDetails WHERE LOGIN_ID = " + id, "DELETE FROM ADSMUserGeneralDetails WHERE OBJECT_GUID = '" + guid + "'");
        }
    }
}
