/*
 * Checks that the enrolled (104) and non-enrolled (105) exports of ExportEnrollUtil.getUsers
 * return the expected account names for one seeded domain. Six users are inserted under
 * enroll.test, and two of them are given enrollment rows. Both report ids are then run through
 * names(), which compares only the SAM account names, in row order. clean() runs before the seed
 * and again in finally, so rows left by an earlier run cannot change the lists.
 */
package com.adventnet.sym.adsm.common.webclient.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import testutil.DataLayerDb;
import testutil.HandlerCall;

/**
 * The enrollment reports as exported: the enrolled users report lists the domain's users enrolled, fully or partially; the
 * non-enrolled report the enabled, unexpired users that are not stale and not fully enrolled.
 */
class ExportEnrollUtilTest {

    @Test
    void enrolledAndNonEnrolledUsersOfTheDomain() throws Exception {
        DataLayerDb.start();
        clean();
        try {
            // Bob is the plain baseline. Carl differs from him only in USER_ACCOUNT_CONTROL, Finn
            // only in ACCOUNT_EXPIRY_DATE, and Dora only by her StaleAccountUsers row, so each one
            // stands for a single reason to leave the non-enrolled list. Anna and Eve get login
            // rows and an enrollment map, with IS_PARTIALLY_ENROLLED set to 1 for Eve alone.
            HandlerCall.sql("INSERT INTO ADSMUserGeneralDetails (OBJECT_GUID, SAM_ACCOUNT_NAME, DISPLAY_NAME, DOMAIN_NAME, USER_ACCOUNT_CONTROL,"
                    + " ACCOUNT_EXPIRY_DATE) VALUES ('et-1', 'etAnna', 'Anna', 'enroll.test', 512, 0), ('et-2', 'etBob', 'Bob', 'enroll.test', 512, 0),"
                    + " ('et-3', 'etCarl', 'Carl', 'enroll.test', 514, 0), ('et-4', 'etDora', 'Dora', 'enroll.test', 512, 0),"
                    + " ('et-5', 'etEve', 'Eve', 'enroll.test', 66048, 0), ('et-6', 'etFinn', 'Finn', 'enroll.test', 512, 1000)",
                    "INSERT INTO StaleAccountUsers (OBJECT_GUID) VALUES ('et-4')",
                    "INSERT INTO AaaUser (FIRST_NAME) VALUES ('etAnna'), ('etEve')",
                    "INSERT INTO AaaLogin (USER_ID, NAME, DOMAINNAME) SELECT USER_ID, FIRST_NAME, 'enroll.test' FROM AaaUser WHERE FIRST_NAME IN ('etAnna', 'etEve')",
                    "INSERT INTO SSPUserPropertyMap (USER_LOGIN_ID, ENROLLMENT_TYPE, REGISTRATION_STATUS, IS_PARTIALLY_ENROLLED)"
                            + " SELECT LOGIN_ID, 2, 1, CASE NAME WHEN 'etEve' THEN 1 ELSE 0 END FROM AaaLogin WHERE DOMAINNAME = 'enroll.test'");

            assertEquals(List.of("etAnna", "etEve"), names("104"));
            // Eve is in both lists: being partially enrolled counts as enrolled for 104, yet she
            // is not fully enrolled, so 105 still lists her.
            assertEquals(List.of("etBob", "etEve"), names("105"));
        } finally {
            clean();
        }
    }

    /**
     * Both enrollment flags are true and OU_LIST is empty. Each returned row is read as
     * Properties, and only its SAM_ACCOUNT_NAME is kept, in the order the rows arrive.
     */
    private static List<Object> names(String reportId) {
        Hashtable props = new Hashtable();
        props.put("REPORT_ID", reportId);
        props.put("DOMAIN_NAME", "enroll.test");
        props.put("OU_LIST", new ArrayList());
        props.put("SELECT_FULLY_ENROLLED_USERS", true);
        props.put("SELECT_PARTIALLY_ENROLLED_USERS", true);
        List<Object> names = new ArrayList<>();
        for (Object row : ExportEnrollUtil.getUsers(props)) {
            names.add(((Properties) row).get("SAM_ACCOUNT_NAME"));
        }
        return names;
    }

    private static void clean() throws Exception {
        // The SSPUserPropertyMap and AaaUser rows are found through AaaLogin, so these deletes
        // rely on the login rows still being there.
        HandlerCall.sql("DELETE FROM SSPUserPropertyMap WHERE USER_LOGIN_ID IN (SELECT LOGIN_ID FROM AaaLogin WHERE DOMAINNAME = 'enroll.test')",
                "DELETE FROM AaaUser WHERE USER_ID IN (SELECT USER_ID FROM AaaLogin WHERE DOMAINNAME = 'enroll.test')",
                "DELETE FROM StaleAccountUsers WHERE OBJECT_GUID LIKE 'et-%'",
                "DELETE FROM ADSMUserGeneralDetails WHERE OBJECT_GUID LIKE 'et-%'");
    }
}
