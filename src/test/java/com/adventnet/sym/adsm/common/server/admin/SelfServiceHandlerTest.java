/*
 * Creates a user and login under a unique name and a blocking policy with PREVENT_RP_LIMIT 2 over
 * PREVENT_RP_DAYS 1. It adds two reset-password audit rows, one with STATUS 1 and one with STATUS
 * 0. With one successful reset the limit is not yet exceeded; after a second STATUS 1 row it is.
 * An "unlock" check against the same policy still stays false.
 */
package com.adventnet.sym.adsm.common.server.admin;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;
import testutil.HandlerCall;

/** A policy that allows two self-service resets a day blocks the third: only the user's successful resets count. */
class SelfServiceHandlerTest {

    @Test
    void resetsBeyondThePolicysLimitAreRefused() throws Exception {
        DataLayerDb.start();
        String user = "limit" + System.nanoTime();
        long policy = System.nanoTime() % 1000000000L;
        // The %d placeholder is the audit STATUS, filled in by String.format; each row takes the
        // login's USER_ID from AaaLogin and the current time as AUDIT_TIME, so it falls inside the
        // one-day window.
        String audit = "INSERT INTO SSPAuditLog (USER_ID, ACTION, AUDIT_TIME, STATUS) SELECT USER_ID, "
                + "'adssp.reports.audit_report.user_attempts.type_reset_password', " + System.currentTimeMillis() + ", %d FROM AaaLogin WHERE NAME = '" + user + "'";
        try {
            HandlerCall.sql("INSERT INTO AaaUser (FIRST_NAME) VALUES ('" + user + "')",
                    "INSERT INTO AaaLogin (USER_ID, NAME, DOMAINNAME) SELECT USER_ID, '" + user + "', 'test.local' FROM AaaUser WHERE FIRST_NAME = '" + user + "'",
                    "INSERT INTO SSPBlocking (POLICY_ID, PREVENT_RU, PREVENT_RP_LIMIT, PREVENT_RP_DAYS) VALUES (" + policy + ", 2, 2, 1)",
                    String.format(audit, 1), String.format(audit, 0));
            assertFalse(SelfServiceHandler.isPSSLimitExceeded(user, "test.local", "reset", policy));
            HandlerCall.sql(String.format(audit, 1));
            assertTrue(SelfServiceHandler.isPSSLimitExceeded(user, "test.local", "reset", policy));
            assertFalse(SelfServiceHandler.isPSSLimitExceeded(user, "test.local", "unlock", policy));
        } finally {
            HandlerCall.sql("DELETE FROM SSPAuditLog WHERE USER_ID IN (SELECT USER_ID FROM AaaLogin WHERE NAME = '" + user + "')",
                    "DELETE FROM SSPBlocking WHERE POLICY_ID = " + policy,
                    "DELETE FROM AaaUser WHERE FIRST_NAME = '" + user + "'");
        }
    }
}
