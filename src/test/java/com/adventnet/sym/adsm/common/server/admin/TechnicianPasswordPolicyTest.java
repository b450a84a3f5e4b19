/*
 * Saves a password policy with minimum length 8. Creating a technician with "abc" must fail with
 * the length message, "Goodpass1" must be accepted, and changing that user's password to "short"
 * must fail. The finally block sets the Normal rule's MIN_LENGTH back to 1 and the lockout
 * profile's UPDATE_INTERVAL to -1. It then removes the user's role mapping and user row.
 */
package com.adventnet.sym.adsm.common.server.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.adventnet.authentication.PasswordException;
import java.util.ArrayList;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;
import testutil.HandlerCall;

/** The password policy page's minimum length refuses a technician's short password, at creation and at a change. */
class TechnicianPasswordPolicyTest {

    @Test
    void aTechnicianPasswordKeepsThePolicySaved() throws Exception {
        DataLayerDb.start();
        String name = "pwd" + System.nanoTime() % 100000000L;
        PasswordPolicyHandler.getInstance().setPasswordPolicy(new JSONObject().put("minPassLength", 8).put("complexity", "simple")
                .put("passHistoryCount", 0).put("lockout", false));
        try {
            PasswordException refused = assertThrows(PasswordException.class,
                    () -> TechnicianHandler.createUser("ADAP Authentication", name, "abc", 2L, "user", "WorkGroup", new ArrayList(), false));
            assertEquals("Password should contain at least 8 characters", refused.getMessage());
            Long userId = TechnicianHandler.createUser("ADAP Authentication", name, "Goodpass1", 2L, "user", "WorkGroup", new ArrayList(), false);
            assertThrows(PasswordException.class, () -> TechnicianHandler.changePassword(userId, "short", null));
        } finally {
            // These updates put the saved policy rows back to permissive values, so later tests
            // are not held to the eight-character minimum.
            HandlerCall.sql("UPDATE AaaPasswordRule SET MIN_LENGTH = 1 WHERE NAME = 'Normal'",
                    "UPDATE AaaPasswordProfile SET UPDATE_INTERVAL = -1 WHERE NAME = 'Lock_Out_Profile'",
                    "DELETE FROM ADAPUserRoleMapping WHERE LOGIN_ID IN (SELECT LOGIN_ID FROM AaaLogin WHERE NAME = '" + name + "')",
                    "DELETE FROM AaaUser WHERE USER_ID IN (SELECT USER_ID FROM AaaLogin WHERE NAME = '" + name + "')");
        }
    }
}
