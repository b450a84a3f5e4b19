package com.adventnet.sym.adsm.auditing.server.serviceAuditing;

import static org.junit.jupiter.api.Assertions.assertFalse;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;

/** The service audit settings, as shipped or saved, give the agents' general configuration its service failure period. */
class ServiceFailureTimeTest {

    @Test
    void settingsRowGivesTheFailurePeriod() throws Exception {
        DataLayerDb.start();
        JSONObject settings = ServiceHandler.getFailureTime();
        assertFalse(settings.getString("FailureInterval").isEmpty());
        assertFalse(settings.getString("ScheduleTime").isEmpty());
    }
}
