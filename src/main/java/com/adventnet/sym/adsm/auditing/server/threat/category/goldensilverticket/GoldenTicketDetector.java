/*
 * Singleton subclass of GoldenSilverTicketUtil that shares all its static lookups. It adds a
 * protected ticket lifetime value of 300 and its own logger.
 */
package com.adventnet.sym.adsm.auditing.server.threat.category.goldensilverticket;

import java.util.logging.Logger;

public class GoldenTicketDetector extends GoldenSilverTicketUtil {
    protected static Integer gtExpiryLifeTime = 300;

    private static Logger logger = Logger.getLogger(GoldenTicketDetector.class.getName());

    public static GoldenTicketDetector getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The holder creates the instance lazily, once, on first call.
     */
    private static class SingletonHolder {
        public static final GoldenTicketDetector INSTANCE = new GoldenTicketDetector();
    }
}
