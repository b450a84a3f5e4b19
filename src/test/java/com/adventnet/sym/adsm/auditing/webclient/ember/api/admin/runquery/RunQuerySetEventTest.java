/*
 * Sets event4769 with action enable, then disable, and after each reads MACHINE_TYPE for events
 * 4672 and 4769 as one string, such as "4672:1,4769:1" after enabling. The finally block leaves
 * both at 0.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api.admin.runquery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static testutil.HandlerCall.api;
import static testutil.HandlerCall.sql;

import java.util.List;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;

/**
 * The run-query setting "event4769" switches the audited events 4769 and 4672 (their shipped AUDEventID rows, found by
 * their UVHValues ids) off and on again.
 */
class RunQuerySetEventTest {

    @Test
    void kerberosServiceTicketEventsAreSwitchedOffAndOn() throws Exception {
        DataLayerDb.start();
        // STRING_AGG ordered by EVENT_NUMBER yields one row in a fixed order, so both events'
        // state compares as a single string.
        String query = "SELECT STRING_AGG(EVENT_NUMBER || ':' || MACHINE_TYPE, ',' ORDER BY EVENT_NUMBER) FROM AUDEventID WHERE EVENT_NUMBER IN (4672, 4769)";
        try {
            api("/RunQuerySet/set", "parameter", "event4769", "data", "{\"action\":\"enable\"}");
            assertEquals(List.of("4672:1,4769:1"), sql(query));
            api("/RunQuerySet/set", "parameter", "event4769", "data", "{\"action\":\"disable\"}");
            assertEquals(List.of("4672:0,4769:0"), sql(query));
        } finally {
            sql("UPDATE AUDEventID SET MACHINE_TYPE = 0 WHERE EVENT_NUMBER IN (4672, 4769)");
        }
    }
}
