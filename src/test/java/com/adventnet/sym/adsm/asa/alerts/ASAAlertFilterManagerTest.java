package com.adventnet.sym.adsm.asa.alerts;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** An alert profile's filter on a LONG column of a resource, with the equals operator. */
class ASAAlertFilterManagerTest {

    @Test
    void aLongColumnMatchesItsConfiguredValue() {
        ASAAlertFilterManager manager = ASAAlertFilterManager.getInstance();
        assertTrue(manager.processFilter(5000000000L, "5000000000", 1, manager.getType("LONG")));
    }
}
