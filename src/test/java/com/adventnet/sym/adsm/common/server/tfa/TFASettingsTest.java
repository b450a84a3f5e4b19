/*
 * Saves a policy's two-factor settings through TFAHandler and reads them back. The setup registers
 * the VCAuthenticator PAM module if it is missing and adds a mail verification code mode with
 * SUBJECT and MESSAGE params, all keyed by the policy's number. It then saves with TFA on and
 * checks three things: notification 22 of the policy holds the subject by mail, the mode is
 * enabled with its message, and a different policy has the provider off. Saving again without TFA
 * turns two-factor off for the policy. Mail settings are saved first and restored in finally.
 */
package com.adventnet.sym.adsm.common.server.tfa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvodex.ads.fw.mail.MailHandler;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import javax.servlet.http.HttpServletRequest;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;
import testutil.HandlerCall;

/**
 * The two-factor settings of a policy: turning on the mail verification code keeps its subject and text as the policy's
 * notification 22 and enables the mode for that policy only; turning two-factor off disables it again.
 */
class TFASettingsTest {

    @Test
    void savedModeIsEnabledForThePolicyWithItsMailText() throws Exception {
        DataLayerDb.start();
        // The mail settings are copied here and put back in finally; the run uses a copy with the
        // server name set to the local host.
        JSONObject savedMail = MailHandler.getMailSettings();
        long policy = System.nanoTime() % 1000000000L;
        String module = "VCAuthenticator";
        // ownModule records whether this test created the PAM module row, so finally deletes it
        // only in that case and leaves an existing registration alone.
        boolean ownModule = HandlerCall.sql("SELECT COUNT(*) FROM AaaPamModule WHERE NAME = '" + module + "'").get(0).equals("0");
        try {
            MailHandler.setMailSettings(new JSONObject(savedMail.toString()).put("SERVER_NAME", "127.0.0.1"));
            if (ownModule) {
                HandlerCall.sql("INSERT INTO AaaPamModule (NAME, CLASSNAME) VALUES ('" + module + "', '" + VCAuthenticator.class.getName() + "')");
            }
            // The module's generated id is used as provider id and also as the TFA_MODE value
            // posted below.
            String provider = HandlerCall.sql("SELECT PAMMODULE_ID FROM AaaPamModule WHERE NAME = '" + module + "'").get(0);
            // The policy number doubles as mode id and as the SUBJECT param id, and policy + 1 is
            // the MESSAGE param id.
            HandlerCall.sql("INSERT INTO SSPTFAProviderModes (MODE_ID, PROVIDER_ID, MODE_NAME) VALUES (" + policy + ", " + provider + ", 'EMAIL_VERIFICATION_CODE')",
                    "INSERT INTO SSPTFAModeParams (PARAM_ID, MODE_ID, PARAM_NAME) VALUES (" + policy + ", " + policy + ", 'SUBJECT'), ("
                    + (policy + 1) + ", " + policy + ", 'MESSAGE')");
            Map<String, String> params = new HashMap<>();
            params.put("policyId", String.valueOf(policy));
            params.put("TFA", "on");
            params.put("TFA_MODE", provider);
            // Form fields for mode params are named with the mode id, here equal to the policy,
            // followed by _ and the param name.
            params.put(policy + "_SUBJECT", "Your sign-in code");
            params.put(policy + "_MESSAGE", "Code: %confirmCode%");

            assertTrue(TFAHandler.saveTFASettings(request(params)));
            // The row is read as one string of SEND_VIA, ENABLED and SUBJECT, and toString of the
            // one-row list adds the brackets.
            assertEquals("[MAIL 1 Your sign-in code]", HandlerCall.sql("SELECT SEND_VIA || ' ' || ENABLED || ' ' || SUBJECT FROM PolicyNotifications WHERE POLICY_ID = "
                    + policy + " AND NOTIFICATION_ID = 22").toString());
            JSONObject mode = TFAHandler.getTFAProps(policy).getJSONObject("PROVIDERS").getJSONObject(module).getJSONObject("MODES")
                    .getJSONObject("EMAIL_VERIFICATION_CODE");
            assertTrue(mode.getBoolean("ENABLED"));
            assertEquals("Code: %confirmCode%", mode.getJSONObject("PARAMS").getJSONObject("MESSAGE").getString("PARAM_VALUE"));
            // policy + 7 has no mode rows of its own, so this shows the save enabled the mode for
            // the saved policy only.
            assertFalse(TFAHandler.getTFAProps(policy + 7).getJSONObject("PROVIDERS").getJSONObject(module).getBoolean("ENABLED"));

            // With no TFA parameter the same request means two-factor off.
            params.remove("TFA");
            assertTrue(TFAHandler.saveTFASettings(request(params)));
            assertFalse(TFAHandler.getTFAProps(policy).getBoolean("ENABLED"));
        } finally {
            MailHandler.setMailSettings(savedMail);
            HandlerCall.sql("DELETE FROM SSPTFAModesVsPolicies WHERE MODE_ID = " + policy, "DELETE FROM SSPTFAModeParams WHERE MODE_ID = " + policy,
                    "DELETE FROM SSPTFAProviderModes WHERE MODE_ID = " + policy, "DELETE FROM PolicyNotifications WHERE POLICY_ID = " + policy);
            // Delete the module only if this test added it.
            if (ownModule) {
                HandlerCall.sql("DELETE FROM AaaPamModule WHERE NAME = '" + module + "'");
            }
        }
    }

    /**
     * The proxy keeps attributes in a map so values set by the handler can be read back in the
     * same request; every other method returns null.
     */
    private static HttpServletRequest request(Map<String, String> params) {
        Map<String, Object> attributes = new HashMap<>();
        return (HttpServletRequest) Proxy.newProxyInstance(TFASettingsTest.class.getClassLoader(), new Class<?>[]{HttpServletRequest.class},
                (p, m, a) -> m.getName().equals("getParameter") ? params.get(a[0]) : m.getName().equals("getAttribute") ? attributes.get(a[0])
                        : m.getName().equals("setAttribute") ? attributes.put((String) a[0], a[1]) : null);
    }
}
