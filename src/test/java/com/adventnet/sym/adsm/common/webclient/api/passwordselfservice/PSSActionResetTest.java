/*
 * Runs a whole forgotten-password reset through PSSAction.passwordSelfService against the test
 * database and a local GreenMail SMTP server. The test seeds a user, a domain with one controller
 * and a freshly numbered policy. It then wraps plain maps in proxy request and session objects and
 * puts a prepared LoginBean in the session, so each step starts from the state the previous one
 * left. The steps must run in order: choosing the recipient sends the mail, the code read from
 * that mail is tried wrong and then right, and only then is a password submitted. The finally
 * block restores the mail settings, deletes the seeded rows and stops the server.
 */
package com.adventnet.sym.adsm.common.webclient.api.passwordselfservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.sym.adsm.common.webclient.accounts.ChooseRecipient;
import com.calvodex.ads.fw.mail.MailHandler;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.mail.internet.MimeMessage;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionFormClass;
import org.apache.struts.config.FormBeanConfig;
import org.apache.struts.config.FormPropertyConfig;
import org.apache.struts.config.impl.ModuleConfigImpl;
import org.apache.struts.validator.DynaValidatorForm;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;
import testutil.HandlerCall;

/**
 * A forgotten password reset as the mobile API runs it: the user picks their mail, gets the policy's verification code,
 * a wrong code counts toward blocking, the right one opens the reset page, and the reset goes to the directory (native
 * calls, which fail here), audited as a failed reset.
 */
class PSSActionResetTest {

    @Test
    void mailedCodeLetsTheUserReachTheReset() throws Exception {
        // The database must be running before any seeding SQL goes through HandlerCall.
        DataLayerDb.start();
        // Port 0 leaves the choice of port to GreenMail, and the port it actually bound is read
        // back when the mail settings are written.
        GreenMail smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        smtp.start();
        // Kept so that the finally block can put back the mail configuration that was there before
        // the test.
        JSONObject savedMail = MailHandler.getMailSettings();
        // The value is below 1,000,000,000 and serves as the policy id and as the suffix of every
        // name. For example, a nanoTime of 123456789012 gives 456789012 and the user pss456789012,
        // so rows from separate runs are unlikely to clash.
        long policy = System.nanoTime() % 1000000000L;
        String name = "pss" + policy;
        String domain = name + ".local";
        // Stays null if setup fails before the login insert; the cleanup SQL then compares
        // LOGIN_ID with null and removes nothing by login.
        Long loginId = null;
        try {
            // Points outgoing mail at the local server so that the verification mail can be read
            // back by the test.
            MailHandler.setMailSettings(new JSONObject().put("SERVER_NAME", "127.0.0.1").put("PORT", String.valueOf(smtp.getSmtp().getPort()))
                    .put("FROM_MAIL_ID", "ssp@localhost"));
            // RETURNING gives the generated USER_ID as the first row of the result, and that id
            // links the AaaLogin row.
            String userId = HandlerCall.sql("INSERT INTO AaaUser (FIRST_NAME) VALUES ('" + name + "') RETURNING USER_ID").get(0);
            loginId = Long.valueOf(HandlerCall.sql("INSERT INTO AaaLogin (USER_ID, NAME, DOMAINNAME) VALUES (" + userId + ", '" + name
                    + "', '" + domain + "') RETURNING LOGIN_ID").get(0));
            // The address ends in @localhost so that GreenMail accepts it. The policy asks for a
            // 6-character code and blocks after 3 failed attempts, and its mail template carries
            // the %confirmCode% placeholder that the regex below reads back from the body.
            HandlerCall.sql("INSERT INTO ADMPUsersPersonal (LOGIN_ID, EMAIL_ADDRESSES) VALUES (" + loginId + ", '" + name + "@localhost')",
                    "INSERT INTO ADSMDomainConfiguration (DOMAIN_NAME, DOMAIN_DNS_NAME, DOMAIN_FLAT_NAME) VALUES ('" + domain + "', '" + domain + "', 'PSS')",
                    "INSERT INTO ADSMDCConfiguration (DOMAIN_CONTROLLER_NAME, DOMAIN_NAME, PRIORITY_ID) VALUES ('dc1', '" + domain + "', 1)",
                    "INSERT INTO SSPPolicyGeneral (POLICY_ID, UPDATE_ALL_DC) VALUES (" + policy + ", 0)",
                    "INSERT INTO SSPSecurity (POLICY_ID, VERIFICATION_CODE_LENGTH, SEND_AUTO_GEN_PWD) VALUES (" + policy + ", 6, 0)",
                    "INSERT INTO SSPBlocking (POLICY_ID, MFA_BLOCK_ATTEMPTS) VALUES (" + policy + ", 3)",
                    "INSERT INTO PolicyNotifications (POLICY_ID, NOTIFICATION_ID, SEND_VIA, SUBJECT, MAIL_CONTENT, ENABLED) VALUES (" + policy
                            + ", 4, 'MAIL', 'Reset code for %userName%', 'Your code is %confirmCode%', 1)");

            // params backs getParameter, attributes backs the session and requestAttributes backs
            // the request. Between calls the test changes only params.
            Map<String, String> params = new HashMap<>();
            Map<String, Object> attributes = new HashMap<>();
            Map<String, Object> requestAttributes = new HashMap<>();
            // Only getAttribute, setAttribute and removeAttribute are backed; every other session
            // method returns null.
            HttpSession session = (HttpSession) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{HttpSession.class},
                    (p, m, a) -> m.getName().equals("getAttribute") ? attributes.get(a[0])
                            : m.getName().equals("setAttribute") ? attributes.put((String) a[0], a[1])
                            : m.getName().equals("removeAttribute") ? attributes.remove(a[0]) : null);
            // Every header reads as a browser user agent, and every getRemote method returns
            // 127.0.0.1. getParameterMap returns an empty map, any method returning an Enumeration
            // gets an empty one, and the rest return null.
            HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[]{HttpServletRequest.class}, (p, m, a) -> m.getName().equals("getParameter") ? params.get(a[0])
                            : m.getName().equals("getSession") ? session : m.getName().equals("getHeader") ? "Mozilla/5.0"
                            : m.getName().equals("getAttribute") ? requestAttributes.get(a[0])
                            : m.getName().equals("setAttribute") ? requestAttributes.put((String) a[0], a[1])
                            : m.getName().equals("removeAttribute") ? requestAttributes.remove(a[0])
                            : m.getName().startsWith("getRemote") ? "127.0.0.1" : m.getName().equals("getParameterMap") ? new HashMap<>()
                            : m.getReturnType() == Enumeration.class ? Collections.emptyEnumeration() : null);

            // The verified user as ValidateUser leaves them when the policy offers only a mailed code.
            FormBeanConfig form = new FormBeanConfig();
            form.setName("LoginBean");
            form.setType(DynaValidatorForm.class.getName());
            // A dynamic form only takes properties it was configured with, so each name the steps
            // set or read is declared here.
            for (String p : new String[]{"USERNAME", "DOMAIN_NAME", "OPERATION", "FORWARD", "isGina", "IS_RETRY_ENABLED", "OBJECT_SID", "USER_DN",
                    "OBJECT_GUID", "SESSION_EXPIRY_TIME", "HIDE_CAPTCHA_EUL", "HIDE_CAPTCHA_UV", "HIDE_CAPTCHA_QA", "HIDE_CAPTCHA_RU", "HIDE_CAPTCHA_CH",
                    "HIDE_CAPTCHA_RSA", "HIDE_CAPTCHA_RADIUS", "HIDE_CAPTCHA_TOTP", "HIDE_CAPTCHA_AD_SEC_QA"}) {
                form.addFormPropertyConfig(new FormPropertyConfig(p, "java.lang.String", null));
            }
            // The Long properties start at "0" until the ids are set below.
            form.addFormPropertyConfig(new FormPropertyConfig("LOGIN_ID", "java.lang.Long", "0"));
            form.addFormPropertyConfig(new FormPropertyConfig("POLICY_ID", "java.lang.Long", "0"));
            form.addFormPropertyConfig(new FormPropertyConfig("FORWARDLIST", "java.util.ArrayList", null));
            form.addFormPropertyConfig(new FormPropertyConfig("OTHER_EMAIL", "org.json.JSONObject", null));
            form.addFormPropertyConfig(new FormPropertyConfig("OTHER_MOBILE", "org.json.JSONObject", null));
            DynaValidatorForm bean = (DynaValidatorForm) DynaActionFormClass.createDynaActionFormClass(form).newInstance();
            bean.set("USERNAME", name);
            bean.set("DOMAIN_NAME", domain);
            bean.set("LOGIN_ID", loginId);
            bean.set("POLICY_ID", policy);
            bean.set("OPERATION", "reset");
            bean.set("isGina", "false");
            bean.set("IS_RETRY_ENABLED", "0");
            bean.set("FORWARD", "ChooseRecipient");
            // The steps still ahead. After the right code, the assertion shows only
            // [ResetPassword, Result] left.
            bean.set("FORWARDLIST", new ArrayList<>(Arrays.asList("ChooseRecipient", "VerifyCode", "ResetPassword", "Result")));
            // The later steps read and update this same bean object, as the FORWARD and
            // FORWARDLIST assertions after the right code show.
            attributes.put("LoginBean", bean);
            // fillVerificationRecipient fills this table from the login, domain, name and policy,
            // and it must report success before the action is called. It also adds
            // VC_ENROLLMENT_TYPE, which is checked to be 4.
            Hashtable vcParams = new Hashtable();
            vcParams.put("LOGIN_ID", loginId);
            vcParams.put("DOMAIN_NAME", domain);
            vcParams.put("LOGIN_NAME", name);
            vcParams.put("POLICY_ID", policy);
            assertTrue(ChooseRecipient.fillVerificationRecipient(vcParams, bean, request));
            assertEquals(4L, vcParams.get("VC_ENROLLMENT_TYPE"));

            // One mapping with an empty-prefix module serves every call.
            ActionMapping mapping = new ActionMapping();
            mapping.setModuleConfig(new ModuleConfigImpl(""));
            params.put("RECIPIENT", "MAIL_1");
            assertEquals("VerifyCode", call(mapping, request, requestAttributes).getString("FORWARD"));
            // Waits up to 5000 ms for exactly one message, because delivery can finish after the
            // action has returned.
            assertTrue(smtp.waitForIncomingEmail(5000, 1));
            MimeMessage[] mails = smtp.getReceivedMessages();
            assertEquals(1, mails.length);
            assertEquals(name + "@localhost", mails[0].getAllRecipients()[0].toString());
            // Captures exactly six non-space characters at the end of the trimmed body, matching
            // VERIFICATION_CODE_LENGTH 6. If nothing matches, the body is used as the failure
            // message.
            Matcher code = Pattern.compile("Your code is (\\S{6})$").matcher(GreenMailUtil.getBody(mails[0]).trim());
            assertTrue(code.find(), GreenMailUtil.getBody(mails[0]));

            // The leading x turns the code into a seven-character wrong one. The step stays at
            // VerifyCode, and one failure is recorded in SSPMFABlockCount, below the 3 that block.
            params.put("CONFIRMATION_CODE", "x" + code.group(1));
            assertEquals("VerifyCode", call(mapping, request, requestAttributes).getString("FORWARD"));
            assertEquals("[1]", HandlerCall.sql("SELECT BLOCK_COUNT FROM SSPMFABlockCount WHERE LOGIN_ID = " + loginId).toString());

            // The right code passes the step; the reset page then reads the domain's password policy from the directory (none here).
            params.put("CONFIRMATION_CODE", code.group(1));
            assertEquals("ResetPassword", call(mapping, request, requestAttributes).getString("FORWARD"));
            assertEquals("[ResetPassword, Result]", bean.get("FORWARDLIST").toString());
            assertEquals("ResetPassword", bean.get("FORWARD"));
            // After a correct code the user's failure count row is gone.
            assertEquals("[]", HandlerCall.sql("SELECT BLOCK_COUNT FROM SSPMFABlockCount WHERE LOGIN_ID = " + loginId).toString());

            params.put("password", "N3w-Secret!");
            // the directory refuses the change (the native library's stand-in): the user is shown the refusal, the reset is audited as failed
            JSONObject status = call(mapping, request, requestAttributes).getJSONArray("STATUS").getJSONObject(0);
            // TYPE and DISPLAY_MESSAGE are joined with | so that one assertion compares both.
            assertEquals("ERROR|The Windows native library is not on this host", status.getString("TYPE") + "|" + status.getString("DISPLAY_MESSAGE"));
            // The audit log holds a single reset row for the login, and its STATUS of 0 prints as
            // [0].
            assertEquals("[0]", HandlerCall.sql("SELECT STATUS FROM SSPAuditLog WHERE LOGIN_ID = " + loginId
                    + " AND ACTION = 'adssp.reports.audit_report.user_attempts.type_reset_password'").toString());
        } finally {
            MailHandler.setMailSettings(savedMail);
            // Rows are removed by policy id, by login id and by the generated names; audit rows
            // are also matched by the "NAME":"…" fragment in their JSON DETAILS.
            HandlerCall.sql("DELETE FROM SSPPolicyGeneral WHERE POLICY_ID = " + policy, "DELETE FROM SSPSecurity WHERE POLICY_ID = " + policy,
                    "DELETE FROM SSPBlocking WHERE POLICY_ID = " + policy, "DELETE FROM PolicyNotifications WHERE POLICY_ID = " + policy,
                    "DELETE FROM SSPAuditLog WHERE LOGIN_ID = " + loginId, "DELETE FROM SSPMFABlockCount WHERE LOGIN_ID = " + loginId,
                    "DELETE FROM SSPAuditLog WHERE DETAILS LIKE '%\"NAME\":\"" + name + "\"%'", "DELETE FROM AaaUser WHERE FIRST_NAME = '" + name + "'",
                    "DELETE FROM ADSMDCConfiguration WHERE DOMAIN_NAME = '" + domain + "'", "DELETE FROM ADSMDomainConfiguration WHERE DOMAIN_NAME = '" + domain + "'");
            smtp.stop();
        }
    }

    /**
     * Clears the request attributes first, so a RESPONSE from an earlier step cannot be read
     * again. The form and response arguments are null. If the action sets no RESPONSE, this
     * returns null and the caller's getString throws NullPointerException.
     */
    private static JSONObject call(ActionMapping mapping, HttpServletRequest request, Map<String, Object> requestAttributes) throws Exception {
        requestAttributes.clear();
        PSSAction.passwordSelfService(mapping, null, request, null);
        return (JSONObject) requestAttributes.get("RESPONSE");
    }
}
