/*
 * Seeds a click-count row for a per-run feature id and sends ten clicks through the singleton
 * ADAPUrlClicksHandler. The stored count is read after the ninth click and after the tenth, and
 * the row is deleted in finally.
 */
package com.adventnet.sym.adsm.common.webclient.tracker;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import testutil.DataLayerDb;
import testutil.HandlerCall;

/** Clicks on a tracked feature are counted and written to the database every tenth click. */
class ADAPUrlClicksHandlerTest {

    @Test
    void everyTenthClickIsStored() throws Exception {
        DataLayerDb.start();
        // A per-run feature id keeps this row apart from the rows of other tests.
        long featureId = 7000000L + System.nanoTime() % 1000000L;
        HandlerCall.sql("INSERT INTO ADAPReportURLClicks (FEATURE_ID, URL_STRING, NO_OF_CLICKS) VALUES (" + featureId + ", 'jobtest.do', 0)");
        try {
            ADAPUrlClicksHandler clicks = ADAPUrlClicksHandler.getInstance();
            for (int i = 0; i < 9; i++) {
                clicks.updateEmberClientClicks(null, featureId);
            }
            // After nine clicks the count is held only in memory, and the row still reads 0.
            assertEquals("0", stored(featureId));
            clicks.updateEmberClientClicks(null, featureId);
            // The tenth click writes the whole total, 10, at once.
            assertEquals("10", stored(featureId));
        } finally {
            HandlerCall.sql("DELETE FROM ADAPReportURLClicks WHERE FEATURE_ID = " + featureId);
        }
    }

    private static String stored(long featureId) throws Exception {
        // Returns the one matching row's count as text.
        return HandlerCall.sql("SELECT NO_OF_CLICKS FROM ADAPReportURLClicks WHERE FEATURE_ID = " + featureId).get(0);
    }
}
