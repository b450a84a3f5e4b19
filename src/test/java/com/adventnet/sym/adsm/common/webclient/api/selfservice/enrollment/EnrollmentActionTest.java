/*
 * Drives EnrollmentAction.enrollment and then register twice, under a freshly numbered policy that
 * requires security questions with answers of 4 to 50 characters. The test seeds the policy, its
 * question settings, the user's directory details, a domain with one controller, and a user with a
 * login. One session map holding the login id and policy id backs every request, so what the
 * enrollment page stores is still there for both saves. The first save is too short and stores
 * nothing. The second stores a hashed answer to question 3 and enrolls the user, and the finally
 * block removes all rows.
 */
package com.adventnet.sym.adsm.common.webclient.api.selfservice.enrollment;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.sym.adsm.common.server.admin.EnrollmentHandler;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.config.impl.ModuleConfigImpl;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;
import testutil.HandlerCall;

/**
 * A user whose policy asks for security questions opens the enrollment page and saves an answer: the answer is kept (hashed) in
 * SSPBuildInQAMap and the user is enrolled; an answer shorter than the policy allows is refused and nothing is kept.
 */
class EnrollmentActionTest {

    @Test
    void securityAnswersEnrollTheUser() throws Exception {
        DataLayerDb.start();
        // A value below 1,000,000,000 keeps this run's policy, user, domain and GUID apart from
        // other runs.
        long policy = System.nanoTime() % 1000000000L;
        String user = "qa" + policy;
        String domain = user + ".local";
        try {
            // The question settings allow one predefined question and no user-defined ones.
            // Questions may be 5 to 100 characters and answers 4 to 50, duplicate answers are
            // denied and words from the question are allowed.
            HandlerCall.sql("INSERT INTO SSPSecurity (POLICY_ID, ENROLLMENT_ENABLED, NO_OF_FACTORS, EMAIL_DOMAIN_RESTRICT_TYPE, MOBILE_FORMAT_RESTRICT_TYPE)"
                            + " VALUES (" + policy + ", 1, 1, '0', '0')",
                    "INSERT INTO SSPPolicyAuthenticators (POLICY_ID, VERIFICATION_ID, MODULE) VALUES (" + policy + ", 1, 'ENROLLMENT')",
                    "INSERT INTO SSPQASettings (POLICY_ID, PRE_DEFINED_QUESTIONS, USER_DEFINED_QUESTIONS, QUES_MIN_LENGTH, QUES_MAX_LENGTH,"
                            + " ANS_MIN_LENGTH, ANS_MAX_LENGTH, DENY_DUP_ANS, DENY_WORD_FRM_QUE) VALUES (" + policy + ", 1, 0, 5, 100, 4, 50, '1', '0')",
                    "INSERT INTO ADSMUserGeneralDetails (OBJECT_GUID, SAM_ACCOUNT_NAME, DOMAIN_NAME) VALUES ('g" + policy + "', '" + user + "', '" + domain + "')",
                    "INSERT INTO ADSMDomainConfiguration (DOMAIN_NAME, DOMAIN_DNS_NAME, DOMAIN_FLAT_NAME) VALUES ('" + domain + "', '" + domain + "', 'QA')",
                    "INSERT INTO ADSMDCConfiguration (DOMAIN_CONTROLLER_NAME, DOMAIN_NAME, PRIORITY_ID) VALUES ('dc1', '" + domain + "', 1)",
                    "INSERT INTO AaaUser (FIRST_NAME) VALUES ('" + user + "')",
                    "INSERT INTO AaaLogin (USER_ID, NAME, DOMAINNAME) SELECT USER_ID, '" + user + "', '" + domain + "' FROM AaaUser WHERE FIRST_NAME = '" + user + "'");
            Long login = Long.valueOf(HandlerCall.sql("SELECT LOGIN_ID FROM AaaLogin WHERE NAME = '" + user + "'").get(0));
            // The same map is handed to every request built below, so session values carry over
            // from call to call.
            Map<String, Object> session = new HashMap<>();
            session.put("ADMP_SESSION_LOGIN_ID", login);
            session.put("POLICY_ID", policy);
            // The page is opened with no parameters before any save, as the app would do.
            EnrollmentAction.enrollment(mapping(), null, request(session, Map.of()), null);

            // "abc" has three characters, below ANS_MIN_LENGTH 4. The user stays unenrolled and no
            // answer row is written.
            EnrollmentAction.register(mapping(), null, request(session, answer("abc")), null);
            assertEquals("false", EnrollmentHandler.isEnrolled(login));
            assertEquals("0", HandlerCall.sql("SELECT COUNT(*) FROM SSPBuildInQAMap WHERE USER_LOGIN_ID = " + login).get(0));

            // Once enrolled, the user's enroll-reminder logon script is cleared in the directory (native ADHandler, which refuses here).
            EnrollmentAction.register(mapping(), null, request(session, answer("blue lagoon")), null);
            assertEquals("true", EnrollmentHandler.isEnrolled(login));
            // QUESTION_ID and ANSWER are joined so that one string shows the question and the
            // stored form of the answer.
            List<String> kept = HandlerCall.sql("SELECT QUESTION_ID || ',' || ANSWER FROM SSPBuildInQAMap WHERE USER_LOGIN_ID = " + login);
            assertEquals(1, kept.size());
            // The stored row must be for question 3, as sent in preQuest, and must not contain the
            // plain text.
            assertEquals(true, kept.get(0).startsWith("3,") && !kept.get(0).contains("blue"));
        } finally {
            // Rows keyed by login are found through this subquery, so they are deleted before the
            // AaaUser row.
            String logins = "(SELECT LOGIN_ID FROM AaaLogin WHERE NAME = '" + user + "')";
            HandlerCall.sql("DELETE FROM SSPUserPropertyMap WHERE USER_LOGIN_ID IN " + logins, "DELETE FROM SSPUserEnrollment WHERE LOGIN_ID IN " + logins,
                    "DELETE FROM SSPBuildInQAMap WHERE USER_LOGIN_ID IN " + logins, "DELETE FROM SSPQASettings WHERE POLICY_ID = " + policy,
                    "DELETE FROM SSPPolicyAuthenticators WHERE POLICY_ID = " + policy, "DELETE FROM SSPSecurity WHERE POLICY_ID = " + policy,
                    "DELETE FROM AaaUser WHERE FIRST_NAME = '" + user + "'", "DELETE FROM ADSMUserGeneralDetails WHERE OBJECT_GUID = 'g" + policy + "'",
                    "DELETE FROM ADSMDCConfiguration WHERE DOMAIN_NAME = '" + domain + "'", "DELETE FROM ADSMDomainConfiguration WHERE DOMAIN_NAME = '" + domain + "'");
        }
    }

    /**
     * Each call gets a fresh mapping with an empty-prefix module.
     */
    private static ActionMapping mapping() {
        ActionMapping mapping = new ActionMapping();
        mapping.setModuleConfig(new ModuleConfigImpl(""));
        return mapping;
    }

    /** The form's save of one answer to predefined question 3 (QA_REG_DATA as the page sends it). */
    private static Map<String, String[]> answer(String text) {
        // Values are arrays, as servlet parameters are. The text is pasted into the JSON without
        // escaping, so it must contain no quote or backslash.
        return Map.of("SAVE_SQA", new String[]{"true"}, "preQuest", new String[]{"3"}, "QA_REG_DATA", new String[]{"{\"preAns\":[\"" + text + "\"]}"});
    }

    /**
     * Attributes live in a map made for this one request, while the session map is shared by the
     * caller across requests.
     */
    private static HttpServletRequest request(Map<String, Object> sessionAttributes, Map<String, String[]> params) {
        Map<String, Object> attributes = new HashMap<>();
        HttpSession session = (HttpSession) Proxy.newProxyInstance(EnrollmentActionTest.class.getClassLoader(), new Class<?>[]{HttpSession.class},
                (p, m, a) -> m.getName().equals("getAttribute") ? sessionAttributes.get(a[0])
                        : m.getName().equals("setAttribute") ? sessionAttributes.put((String) a[0], a[1]) : null);
        return (HttpServletRequest) Proxy.newProxyInstance(EnrollmentActionTest.class.getClassLoader(), new Class<?>[]{HttpServletRequest.class},
                (p, m, a) -> {
                    switch (m.getName()) {
                        case "getSession":
                            return session;
                        case "getParameter":
                            // Returns the first value of a parameter, or null when it is absent.
                            return params.containsKey(a[0]) ? params.get(a[0])[0] : null;
                        case "getParameterValues":
                            return params.get(a[0]);
                        case "getParameterNames":
                            return Collections.enumeration(params.keySet());
                        case "getHeaderNames":
                        case "getAttributeNames":
                            return Collections.emptyEnumeration();
                        case "getLocale":
                            return Locale.ENGLISH;
                        case "getAttribute":
                            return attributes.get(a[0]);
                        case "setAttribute":
                            return attributes.put((String) a[0], a[1]);
                        default:
                            // Methods returning a primitive boolean get false, because returning
                            // null for them would throw NullPointerException when it is unboxed.
                            return m.getReturnType() == boolean.class ? Boolean.FALSE : null;
                    }
                });
    }
}
