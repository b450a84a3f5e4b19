/*
 * Singleton subclass of GoldenSilverTicketUtil that shares all its static lookups. It adds a
 * protected ticket lifetime value of 300 and its own logger.
 */
package com.adventnet.sym.adsm.auditing.server.threat.category.goldensilverticket;

import java.util.logging.Logger;

public class SilverTicketDetector extends GoldenSilverTicketUtil {

    protected static Integer stExpiryLifeTime = 300;
    private static Logger logger = Logger.getLogger(SilverTicketDetector.class.getName());

    public static SilverTicketDetector getInstance() {
        return SilverTicketDetector.SingletonHolder.INSTANCE;
    }

    /**
     * The holder creates the instance lazily, once, on first call.
     */
    private static class SingletonHolder {
        public static final SilverTicketDetector INSTANCE = new SilverTicketDetector();

    }

}
