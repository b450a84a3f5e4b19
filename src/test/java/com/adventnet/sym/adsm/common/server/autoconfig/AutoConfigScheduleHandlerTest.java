package com.adventnet.sym.adsm.common.server.autoconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;
import testutil.HandlerCall;

/** A domain's first share update is recorded as running, remembering the schedule's new state (success) to go back to. */
class AutoConfigScheduleHandlerTest {

    @Test
    void firstRunOfAScheduleIsRecorded() throws Exception {
        DataLayerDb.start();
        String domain = "jobtest" + System.nanoTime() + ".local";
        try {
            AutoConfigScheduleHandler.updateScheduleTable(domain, "Share_Schedule", null, 2);
            assertEquals(List.of("2 3"), HandlerCall.sql("SELECT STATUS || ' ' || OLD_STATUS FROM AudAutoAddDeleteSchedule WHERE DOMAIN_NAME = '" + domain + "'"));
        } finally {
            HandlerCall.sql("DELETE FROM AudAutoAddDeleteSchedule WHERE DOMAIN_NAME = '" + domain + "'");
        }
    }
}
