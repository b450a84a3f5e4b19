/*
 * Checks ChangePasswordUtil.fetchEnrolledStatus before and after a user enrols under a freshly
 * numbered policy that requires one enrollment factor. The test seeds the policy, its ENROLLMENT
 * authenticator and a user with a login, then reads the status into a JSON object through a
 * request whose session holds the policy id. Between the two reads it stores an answer, registers
 * the user and marks them enrolled through EnrollmentHandler. The finally block deletes what was
 * added, including the rows the enrollment wrote.
 */
package com.adventnet.sym.adsm.common.webclient.api.selfservice.changepassword;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.sym.adsm.common.server.admin.EnrollmentHandler;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;
import testutil.HandlerCall;

/**
 * The app's change-password response tells a user whose policy asks for enrollment to enrol (FORCE_ENROLL) until the user has
 * answered the security questions and the enrollment is saved; then the user is enrolled with the questions' type bit (2).
 */
class ChangePasswordUtilTest {

    @Test
    void enrollmentIsForcedUntilTheUserEnrolls() throws Exception {
        DataLayerDb.start();
        // A value below 1,000,000,000 keeps this run's policy and user name apart from other runs.
        long policy = System.nanoTime() % 1000000000L;
        String user = "enrol" + policy;
        try {
            // INSERT … SELECT takes USER_ID from the AaaUser row just added, and the generated
            // login id is then read back by name.
            HandlerCall.sql("INSERT INTO SSPSecurity (POLICY_ID, ENROLLMENT_ENABLED, NO_OF_FACTORS) VALUES (" + policy + ", 1, 1)",
                    "INSERT INTO SSPPolicyAuthenticators (POLICY_ID, VERIFICATION_ID, MODULE) VALUES (" + policy + ", 1, 'ENROLLMENT')",
                    "INSERT INTO AaaUser (FIRST_NAME) VALUES ('" + user + "')",
                    "INSERT INTO AaaLogin (USER_ID, NAME, DOMAINNAME) SELECT USER_ID, '" + user + "', 'test.local' FROM AaaUser WHERE FIRST_NAME = '" + user + "'");
            Long login = Long.valueOf(HandlerCall.sql("SELECT LOGIN_ID FROM AaaLogin WHERE NAME = '" + user + "'").get(0));

            JSONObject before = new JSONObject();
            ChangePasswordUtil.fetchEnrolledStatus(login, before, request(policy));
            // FORCE_ENROLL is compared as the Boolean true, while IS_ENROLLED is compared as the
            // string "false"; a mismatch in type fails the assertion just as a wrong value does.
            assertEquals(true, before.get("FORCE_ENROLL"));
            assertEquals("false", before.get("IS_ENROLLED"));

            // A stored answer comes first, then register with the current time, then setEnrolled
            // under the same policy. Only after these steps does the second read report the user
            // enrolled.
            HandlerCall.sql("INSERT INTO SSPBuildInQAMap (USER_LOGIN_ID, QUESTION_ID, ANSWER) VALUES (" + login + ", 1, 'x')");
            EnrollmentHandler.register(login, 1L, System.currentTimeMillis());
            EnrollmentHandler.setEnrolled(login, policy);

            JSONObject after = new JSONObject();
            ChangePasswordUtil.fetchEnrolledStatus(login, after, request(policy));
            assertEquals(false, after.get("FORCE_ENROLL"));
            assertEquals("true", after.get("IS_ENROLLED"));
            // The two columns are joined in SQL so that a single string comparison checks both.
            List<String> row = HandlerCall.sql("SELECT ENROLLMENT_TYPE || ',' || REGISTRATION_STATUS FROM SSPUserPropertyMap WHERE USER_LOGIN_ID = " + login);
            assertEquals("2,1", row.get(0));
        } finally {
            // Rows keyed by login are matched through a subquery on AaaLogin by name, so they go
            // before the AaaUser row.
            HandlerCall.sql("DELETE FROM SSPUserPropertyMap WHERE USER_LOGIN_ID IN (SELECT LOGIN_ID FROM AaaLogin WHERE NAME = '" + user + "')",
                    "DELETE FROM SSPUserEnrollment WHERE LOGIN_ID IN (SELECT LOGIN_ID FROM AaaLogin WHERE NAME = '" + user + "')",
                    "DELETE FROM SSPBuildInQAMap WHERE USER_LOGIN_ID IN (SELECT LOGIN_ID FROM AaaLogin WHERE NAME = '" + user + "')",
                    "DELETE FROM SSPPolicyAuthenticators WHERE POLICY_ID = " + policy, "DELETE FROM SSPSecurity WHERE POLICY_ID = " + policy,
                    "DELETE FROM AaaUser WHERE FIRST_NAME = '" + user + "'");
        }
    }

    /** An app request whose session is under the policy. */
    static HttpServletRequest request(long policy) {
        // The session starts with POLICY_ID already set. Besides getSession and the attribute
        // methods, every request and session method returns null.
        Map<String, Object> sessionAttributes = new HashMap<>();
        sessionAttributes.put("POLICY_ID", policy);
        Map<String, Object> attributes = new HashMap<>();
        HttpSession session = (HttpSession) Proxy.newProxyInstance(ChangePasswordUtilTest.class.getClassLoader(), new Class<?>[]{HttpSession.class},
                (p, m, a) -> m.getName().equals("getAttribute") ? sessionAttributes.get(a[0])
                        : m.getName().equals("setAttribute") ? sessionAttributes.put((String) a[0], a[1]) : null);
        return (HttpServletRequest) Proxy.newProxyInstance(ChangePasswordUtilTest.class.getClassLoader(), new Class<?>[]{HttpServletRequest.class},
                (p, m, a) -> m.getName().equals("getSession") ? session : m.getName().equals("getAttribute") ? attributes.get(a[0])
                        : m.getName().equals("setAttribute") ? attributes.put((String) a[0], a[1]) : null);
    }
}
