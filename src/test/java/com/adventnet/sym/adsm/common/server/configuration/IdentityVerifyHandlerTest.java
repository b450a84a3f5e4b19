/*
 * Seeds question and security rows for a fresh policy id and calls setQASettings with a request
 * stub that answers only getParameter. It then reads the settings back with getQASettings. The
 * question counts 3 and 2 must sum to NO_OF_QUES 5, and PREVENT_MUL_BYTE_CHAR must keep its seeded
 * 1. ENCRYPT_TWO_WAY must become true, and HIDE_ANSWER, not passed, must turn from 1 to 0. The
 * finally block removes both rows.
 */
package com.adventnet.sym.adsm.common.server.configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import javax.servlet.http.HttpServletRequest;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;
import testutil.HandlerCall;

/**
 * The security-question settings of a policy: the counts given are stored (others keep their value), the answer settings not given
 * are turned off, and the settings read back count the questions a user answers.
 */
class IdentityVerifyHandlerTest {

    @Test
    void savesTheQuestionSettingsOfThePolicy() throws Exception {
        DataLayerDb.start();
        // The policy id from the clock keeps runs from sharing rows.
        long policy = System.nanoTime() % 1000000000L;
        try {
            // The seeded values differ from the expected ones, so each assertion shows whether the
            // save changed its column.
            HandlerCall.sql("INSERT INTO SSPQASettings (POLICY_ID, PRE_DEFINED_QUESTIONS, USER_DEFINED_QUESTIONS, PREVENT_MUL_BYTE_CHAR) VALUES ("
                    + policy + ", 1, 1, 1)", "INSERT INTO SSPSecurity (POLICY_ID, HIDE_ANSWER, ENCRYPT_TWO_WAY) VALUES (" + policy + ", 1, FALSE)");
            Map<String, String> params = new HashMap<>();
            params.put("policyId", String.valueOf(policy));
            params.put("PRE_DEFINED_QUESTIONS", "3");
            params.put("USER_DEFINED_QUESTIONS", "2");
            params.put("ENCRYPT_TWO_WAY", "true");
            // The dynamic proxy returns the map entry for getParameter and null for every other
            // method, so a parameter missing from the map also reads as null.
            IdentityVerifyHandler.setQASettings((HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[]{HttpServletRequest.class}, (p, m, a) -> m.getName().equals("getParameter") ? params.get(a[0]) : null));

            JSONObject settings = IdentityVerifyHandler.getQASettings(policy);
            // 5 is the sum of the 3 predefined and 2 user-defined questions.
            assertEquals(5L, settings.getLong("NO_OF_QUES"));
            assertEquals(1, settings.getInt("PREVENT_MUL_BYTE_CHAR"));
            assertEquals(true, settings.get("ENCRYPT_TWO_WAY"));
            assertEquals(0, settings.getInt("HIDE_ANSWER"));
        } finally {
            HandlerCall.sql("DELETE FROM SSPQASettings WHERE POLICY_ID = " + policy, "DELETE FROM SSPSecurity WHERE POLICY_ID = " + policy);
        }
    }
}
