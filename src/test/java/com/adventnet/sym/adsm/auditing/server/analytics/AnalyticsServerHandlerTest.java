/*
 * Builds the three rows an analytics profile needs for a new domain: an initial configuration, a
 * reference to it, and settings that enable it. It then checks that AnalyticsServerHandler lists
 * the profile with its anomaly type. Disabling the profile must turn
 * AnalyticsInputEngine.isProfileEnabled from true to false.
 */
package com.adventnet.sym.adsm.auditing.server.analytics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.sym.adsm.auditing.server.analytics.crunching.AnalyticsInputEngine;
import java.util.ArrayList;
import java.util.HashMap;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;
import testutil.HandlerCall;

/**
 * A domain's analytics profiles: the configuration page lists each with its activity, and disabling one stops the
 * cruncher from taking it (AnalyticsInputEngine.isProfileEnabled).
 */
class AnalyticsServerHandlerTest {

    @Test
    void aDisabledProfileIsNoLongerCrunched() throws Exception {
        DataLayerDb.start();
        // A new domain name on every run, so the profile list holds only this test's profile.
        String domain = "analytics" + System.nanoTime() + ".local";
        // Falls between 900000000 and 900999999 and differs from run to run.
        long confId = 900000000L + System.nanoTime() % 1000000L;
        try {
            HandlerCall.sql("INSERT INTO AUDAnalyticsInitialConf (CONF_ID, ACTIVITY_ID, ACTIVITY_TYPE, ANOMALY_TYPE, TABLE_NAME) VALUES ("
                    + confId + ", 7, 'adap.analytics.logon', 'UNUSUAL TIME', 'AUDUnusualTimeReport')");
            // REF_UNIQUE_ID is generated by the database; the settings row links to it, and it is
            // the id the engine and the disable call take.
            long refId = Long.parseLong(HandlerCall.sql("INSERT INTO AUDAnalyticsReference (CONF_ID, DOMAIN_NAME, TABLE_NAME) VALUES ("
                    + confId + ", '" + domain + "', 'AUDUnusualTimeReport') RETURNING REF_UNIQUE_ID").get(0));
            HandlerCall.sql("INSERT INTO AUDAnalyticsSettings (REF_UNIQUE_ID, DOMAIN_NAME, ACTIVITY_ID, IS_ENABLED) VALUES ("
                    + refId + ", '" + domain + "', 7, TRUE)");

            // The result is keyed by domain name.
            ArrayList<HashMap<String, Object>> profiles = AnalyticsServerHandler.getAnalyticsProfileList(domain).get(domain);
            assertEquals(1, profiles.size());
            assertEquals("UNUSUAL TIME", profiles.get(0).get("ANOMALY_TYPE"));
            // Checked as enabled first, so the later false can only come from the disable call.
            assertTrue(AnalyticsInputEngine.getInstance().isProfileEnabled(refId));

            assertTrue(AnalyticsServerHandler.enableDisableAnalyticProfile(new Long[]{refId}, "Disable", domain));
            assertFalse(AnalyticsInputEngine.getInstance().isProfileEnabled(refId));
        } finally {
            HandlerCall.sql("DELETE FROM AUDAnalyticsInitialConf WHERE CONF_ID = " + confId);
        }
    }
}
