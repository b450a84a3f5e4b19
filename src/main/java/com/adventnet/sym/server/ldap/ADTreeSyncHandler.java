/*
 * Single shared handler that announces the end of a domain's AD tree sync by logging the event at
 * INFO level, where the event's toString gives customer, domain, resource type and outcome.
 */
package com.adventnet.sym.server.ldap;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Announces the end of a domain's AD tree sync.
 */
public final class ADTreeSyncHandler {

    private static final ADTreeSyncHandler INSTANCE = new ADTreeSyncHandler();
    private static final Logger LOGGER = Logger.getLogger("SoMDomainSyncLogger");

    private ADTreeSyncHandler() {
    }

    public static ADTreeSyncHandler getInstance() {
        return INSTANCE;
    }

    public void invokeADTreeSyncCompletedListener(ADTreeSyncEvent event) {
        LOGGER.log(Level.INFO, "AD tree sync ended: {0}", event);
    }
}
