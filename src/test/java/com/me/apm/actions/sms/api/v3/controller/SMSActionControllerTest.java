/*
 * Tests creating SMS actions through the v3 controller as admin, in two sending modes. Setup
 * removes SMS rows that have no profile and leaves exactly one gateway row, so gateway mode has a
 * gateway to use. The email-mode test swaps the server's mail settings. With an empty object,
 * creation must fail with MAIL_SERVER_NOT_CONFIGURED, and with only a server name it must succeed.
 * The saved settings are put back in a finally block. Display names carry nanoTime so that
 * repeated runs give distinct names.
 */
package com.me.apm.actions.sms.api.v3.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.util.DBUtil;
import com.calvodex.ads.fw.mail.MailHandler;
import com.me.apm.actions.sms.model.SMSActionDTO;
import com.me.apm.actions.sms.model.SMSActionRequestParams;
import com.me.apm.common.api.response.APMAPIResponseDTO;
import com.me.apm.common.api.utils.APMAPIException;
import com.me.apm.usermanagement.api.v3.model.APMUser;

import testutil.ApiUser;
import testutil.DataLayerDb;

/** POST /sms stores an SMS action when its sending mode is set up on the server. */
class SMSActionControllerTest
{
    /**
     * One security context for the admin user, shared by every test.
     */
    private static final SecurityContext ADMIN = ApiUser.of(new APMUser("admin", null));

    @BeforeAll
    static void data() throws Exception
    {
        DataLayerDb.start();
        // Rows left from actions whose profile is gone would clash with the ids given to new actions.
        AMConnectionPool.executeUpdateStmt("DELETE FROM AM_SMSACTION WHERE ID NOT IN (SELECT ID FROM AM_ACTIONPROFILE)");
        // The gateway table is emptied first, so the insert below leaves exactly one gateway.
        AMConnectionPool.executeUpdateStmt("DELETE FROM AM_SMSGATEWAY");
        AMConnectionPool.executeUpdateStmt("INSERT INTO AM_SMSGATEWAY VALUES ('gateway-one')");
    }

    /**
     * Only the display name and mode vary; the number and message stay fixed so the stored values
     * can be compared.
     */
    private static SMSActionRequestParams sms(String name, String mode)
    {
        SMSActionRequestParams params = new SMSActionRequestParams();
        params.setDisplayName(name);
        params.setMode(mode);
        params.setToNumbers("+15550100");
        params.setMessage("disk full");
        return params;
    }

    @Test
    void gatewayActionIsStored() throws Exception
    {
        Response response = new SMSActionController().createSMSAction(sms("page ops " + System.nanoTime(), "gateway"), ADMIN, null, null);
        SMSActionDTO action = (SMSActionDTO) ((APMAPIResponseDTO) response.getEntity()).getData();
        // TONUMBERS is stored as given, leading plus included.
        assertEquals("+15550100", DBUtil.getSingleDataFromDB("SELECT TONUMBERS FROM AM_SMSACTION WHERE ID=" + action.getActionId()));
    }

    /** E-mail-to-SMS goes by the server's mail settings, those its mails go out by. */
    @Test
    void emailModeNeedsTheServersMailSettings() throws Exception
    {
        JSONObject saved = MailHandler.getMailSettings();
        try
        {
            MailHandler.setMailSettings(new JSONObject());
            APMAPIException e = assertThrows(APMAPIException.class, () -> new SMSActionController().createSMSAction(sms("mail sms " + System.nanoTime(), "email"), ADMIN, null, null));
            assertEquals("MAIL_SERVER_NOT_CONFIGURED", e.getErrorCode());
            // A settings object holding only SERVER_NAME is enough for email mode to be accepted.
            MailHandler.setMailSettings(new JSONObject().put("SERVER_NAME", "127.0.0.1"));
            Response response = new SMSActionController().createSMSAction(sms("mail sms " + System.nanoTime(), "email"), ADMIN, null, null);
            SMSActionDTO action = (SMSActionDTO) ((APMAPIResponseDTO) response.getEntity()).getData();
            assertEquals("email", DBUtil.getSingleDataFromDB("SELECT SMSMODE FROM AM_SMSACTION WHERE ID=" + action.getActionId()));
        }
        finally
        {
            // Puts back the settings read at the start, because MailHandler's settings outlast
            // this test.
            MailHandler.setMailSettings(saved);
        }
    }
}
