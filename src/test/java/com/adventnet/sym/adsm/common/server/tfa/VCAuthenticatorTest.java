/*
 * Drives one two-factor sign-in with a mail verification code against a local SMTP server. Mail
 * settings point at that server, and the policy's code length is set to 6. A VCAuthenticator is
 * set up with a request, a session and an auth status describing the mail mode. The first
 * authenticate mails the code and throws TWO_FACTOR. A wrong code throws and leaves a
 * failed-attempt audit row, and the right code returns true. finally restores the mail settings,
 * removes the policy's security row and both audit rows, and stops the server.
 */
package com.adventnet.sym.adsm.common.server.tfa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvodex.ads.fw.mail.MailHandler;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.mail.internet.MimeMessage;
import javax.security.auth.login.LoginException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;
import testutil.HandlerCall;

/**
 * The mail verification code of a two-factor sign-in: the first pass mails a code of the policy's length (SSPSecurity) to the
 * chosen address, the second lets the right code through; a wrong code is refused and audited as a failed attempt.
 */
class VCAuthenticatorTest {

    @Test
    void mailsTheCodeAndAcceptsOnlyThatCode() throws Exception {
        DataLayerDb.start();
        // Port 0 lets the mail server take a free port, which is read back from getSmtp for the
        // mail settings.
        GreenMail smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        smtp.start();
        JSONObject savedMail = MailHandler.getMailSettings();
        long policy = System.nanoTime() % 1000000000L;
        String name = "vc" + policy;
        try {
            // These settings replace the saved ones entirely for the run, with only server, port
            // and sender set.
            MailHandler.setMailSettings(new JSONObject().put("SERVER_NAME", "127.0.0.1").put("PORT", String.valueOf(smtp.getSmtp().getPort()))
                    .put("FROM_MAIL_ID", "ssp@localhost"));
            // VERIFICATION_CODE_LENGTH 6 is why the pattern below expects exactly six characters.
            HandlerCall.sql("INSERT INTO SSPSecurity (POLICY_ID, VERIFICATION_CODE_LENGTH) VALUES (" + policy + ", 6)");
            Map<String, String> params = new HashMap<>();
            // The parameter name starts with the mode id 5 given in the mode below. Its value
            // picks the mail attribute whose address the code goes to.
            params.put("5_AD_ATTRIBUTES", "mail");
            Map<String, Object> attributes = new HashMap<>();
            attributes.put("POLICY_ID", policy);
            // The session stores attributes, so what the authenticator sets between passes, such
            // as pending code state, is there on the next call.
            HttpSession session = (HttpSession) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{HttpSession.class},
                    (p, m, a) -> m.getName().equals("getAttribute") ? attributes.get(a[0])
                            : m.getName().equals("setAttribute") ? attributes.put((String) a[0], a[1]) : null);
            HttpServletRequest req = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[]{HttpServletRequest.class}, (p, m, a) -> m.getName().equals("getParameter") ? params.get(a[0])
                            : m.getName().equals("getSession") ? session : m.getName().equals("getRemoteAddr") ? "127.0.0.1" : null);
            // The message and subject carry %confirmCode% and %userName%; the assertions show they
            // are replaced by the code and the login name.
            JSONObject mode = new JSONObject().put("MODE_ID", 5L).put("PARAMS", new JSONObject()
                    .put("MESSAGE", new JSONObject().put("PARAM_VALUE", "Your code is %confirmCode%"))
                    .put("SUBJECT", new JSONObject().put("PARAM_VALUE", "Sign-in code for %userName%"))
                    .put("AD_ATTRIBUTES", new JSONObject().put("PARAM_DISPLAY_VALUE",
                            new JSONObject().put("mail", new JSONObject().put("SERVER_VALUE", name + "@localhost")))));
            // The auth status lists one provider with one mode, named both in MODES and in
            // MODE_NAMES.
            JSONObject authStatus = new JSONObject().put("VCAuthenticator", new JSONObject().put("PROVIDER_ID", 3L)
                    .put("PROVIDER_NAME", "VCAuthenticator").put("MODES", new JSONObject().put("EMAIL_VERIFICATION_CODE", mode))
                    .put("MODE_NAMES", new org.json.JSONArray().put("EMAIL_VERIFICATION_CODE")));
            // The instance initializer sets the request, login name and domain from inside a
            // subclass; the other fields are set from outside.
            VCAuthenticator vc = new VCAuthenticator() {
                {
                    request = req;
                    loginName = name;
                    this.domainName = "test.local";
                }
            };
            vc.session = session;
            vc.authStatus = authStatus;
            vc.authRule = "VCAuthenticator";

            // The first pass is expected to end in a LoginException whose message TWO_FACTOR means
            // a code was sent and is awaited.
            LoginException pending = assertThrows(LoginException.class, vc::authenticate);
            assertEquals("TWO_FACTOR", pending.getMessage());
            MimeMessage[] mails = smtp.getReceivedMessages();
            assertEquals(1, mails.length);
            assertEquals(name + "@localhost", mails[0].getAllRecipients()[0].toString());
            assertEquals("Sign-in code for " + name, mails[0].getSubject());
            // The body is trimmed before matching, so the six-character code must end the text.
            Matcher code = Pattern.compile("Your code is (\\S{6})$").matcher(GreenMailUtil.getBody(mails[0]).trim());
            assertTrue(code.find(), GreenMailUtil.getBody(mails[0]));

            // The wrong code is the right one with an x in front, seven characters, so it cannot
            // match by chance.
            params.put("passCode", "x" + code.group(1));
            assertThrows(LoginException.class, vc::authenticate);
            // The single audit row reads status 0 and the invalid-code message key, and the
            // earlier pass added no row under this login name.
            assertEquals("[0 adssp.login.tfa.invalid_verification_code]",
                    HandlerCall.sql("SELECT STATUS || ' ' || ERROR_MESSAGE FROM SSPUserAttemptsAudit WHERE LOGIN_NAME = '" + name + "'").toString());
            // The same authenticator and session are used, so the code from the first pass is what
            // the check compares against.
            params.put("passCode", code.group(1));
            assertTrue(vc.authenticate());
        } finally {
            MailHandler.setMailSettings(savedMail);
            // Audit log rows are found by the login name inside their JSON DETAILS.
            HandlerCall.sql("DELETE FROM SSPSecurity WHERE POLICY_ID = " + policy, "DELETE FROM SSPUserAttemptsAudit WHERE LOGIN_NAME = '" + name + "'",
                    "DELETE FROM SSPAuditLog WHERE DETAILS LIKE '%\"NAME\":\"" + name + "\"%'");
            // The mail server is stopped last, after the settings that point to it are restored.
            smtp.stop();
        }
    }
}
