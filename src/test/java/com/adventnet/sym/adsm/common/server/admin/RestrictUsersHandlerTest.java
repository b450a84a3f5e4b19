/*
 * Inserts two users of a generated domain, both with USER_ACCOUNT_CONTROL 514, plus matching
 * GSUsers rows, and restricts both with reason 302. The combined query must then show the single
 * distinct reason 302 and zero GSUsers rows left. User "a" is then set to 512, the ACCOUNT_ENABLED
 * unrestriction settings are saved and unRestrict runs, and only "b" may remain in
 * StaleAccountUsers.
 */
package com.adventnet.sym.adsm.common.server.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import testutil.DataLayerDb;
import testutil.HandlerCall;

/**
 * Restricting users takes them out of self-service (StaleAccountUsers, with the reason) and out of their G Suite mapping; the
 * domain's unrestriction lets back those whose reason no longer holds (here: disabled users enabled again).
 */
class RestrictUsersHandlerTest {

    @Test
    void restrictsDisabledUsersAndLetsBackThoseEnabledAgain() throws Exception {
        DataLayerDb.start();
        // Adding 7000000000 to a value below 1000000000 gives a ten-digit id, so the GUIDs id+"a"
        // and id+"b" differ only in their last character and LIKE id + "_" matches exactly those.
        long id = System.nanoTime() % 1000000000L + 7000000000L;
        String domain = "ru" + id + ".local";
        try {
            HandlerCall.sql("INSERT INTO ADSMUserGeneralDetails (OBJECT_GUID, SAM_ACCOUNT_NAME, DOMAIN_NAME, USER_ACCOUNT_CONTROL) VALUES ('" + id + "a', 'a', '"
                    + domain + "', 514), ('" + id + "b', 'b', '" + domain + "', 514)",
                    "INSERT INTO GSUsers (OBJECT_GUID) VALUES ('" + id + "a'), ('" + id + "b')");
            RestrictUsersHandler.addUserToRestrict(new ArrayList(Arrays.asList(id + "a", id + "b")), domain, 302);
            assertEquals(Arrays.asList("302|0"), HandlerCall.sql("SELECT string_agg(DISTINCT REASON_FOR_RESTRICTION::text, ',') || '|'"
                    + " || (SELECT count(*) FROM GSUsers WHERE OBJECT_GUID LIKE '" + id + "_') FROM StaleAccountUsers WHERE OBJECT_GUID LIKE '" + id + "_'"));

            // 514 is 512 with the account-disabled bit 0x2 set, so clearing it marks only "a" as
            // enabled again.
            HandlerCall.sql("UPDATE ADSMUserGeneralDetails SET USER_ACCOUNT_CONTROL = 512 WHERE OBJECT_GUID = '" + id + "a'");
            RestrictUsersHandler.setUnrestrictDetails(domain, RestrictUsersHandler.ACCOUNT_ENABLED, 7L);
            RestrictUsersHandler.unRestrict(domain);

            assertEquals(Arrays.asList(id + "b"), HandlerCall.sql("SELECT OBJECT_GUID FROM StaleAccountUsers WHERE OBJECT_GUID LIKE '" + id + "_'"));
        } finally {
            HandlerCall.sql("DELETE FROM StaleAccountUsers WHERE OBJECT_GUID LIKE '" + id + "_'", "DELETE FROM GSUsers WHERE OBJECT_GUID LIKE '" + id + "_'",
                    "DELETE FROM ADSMUserGeneralDetails WHERE OBJECT_GUID LIKE '" + id + "_'",
                    "DELETE FROM SSPStaleAccountUnrestriction WHERE DOMAIN_NAME = '" + domain + "'");
        }
    }
}
