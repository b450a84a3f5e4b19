/*
 * Drives APCUtil's blocking counter against the database started by DataLayerDb. A blocking row
 * with a limit of two attempts is inserted for a generated policy id. enrollBlocking is then
 * called with failure and success flags in turn, and isUserBlocked is read back after each phase.
 */
package com.adventnet.sym.adsm.common.server.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;
import testutil.HandlerCall;

/** A policy that blocks after two failed second-factor verifications blocks the login at the second; a success clears the count. */
class APCUtilTest {

    @Test
    void failedVerificationsBlockAtThePolicysLimit() throws Exception {
        DataLayerDb.start();
        // The id is taken from the nanosecond clock and kept below one billion, so a rerun is
        // unlikely to meet rows left by an earlier run.
        long policy = System.nanoTime() % 1000000000L;
        // The login id reuses the same number, so the cleanup can find both rows by it.
        long login = policy;
        try {
            HandlerCall.sql("INSERT INTO SSPBlocking (POLICY_ID, MFA_BLOCK_ATTEMPTS) VALUES (" + policy + ", 2)");
            assertEquals("adssp.common.text.failure", APCUtil.enrollBlocking(login, policy, false, "audit.action.rsa_authentication", null).get("statusMsg"));
            APCUtil.enrollBlocking(login, policy, true, "audit.action.rsa_authentication", null);
            // The success call in between must leave the login unblocked, so only the two failures
            // that follow count toward the limit of 2.
            assertEquals(false, APCUtil.isUserBlocked(policy, login).get(0));
            APCUtil.enrollBlocking(login, policy, false, "audit.action.rsa_authentication", null);
            assertEquals("adssp.security.que.rp.ua.page.account.blocked",
                    APCUtil.enrollBlocking(login, policy, false, "audit.action.rsa_authentication", null).get("statusMsg"));
            assertEquals(true, APCUtil.isUserBlocked(policy, login).get(0));
        } finally {
            // Both deletes run even when an assertion fails, so the next run starts without a
            // count or policy row.
            HandlerCall.sql("DELETE FROM SSPMFABlockCount WHERE LOGIN_ID = " + login, "DELETE FROM SSPBlocking WHERE POLICY_ID = " + policy);
        }
    }
}
