/*
 * Singleton subclass of GoldenTicketDetector that adds only its own logger and inherits all static
 * lookup state and its lifetime value.
 */
package com.adventnet.sym.adsm.auditing.server.threat.category.goldensilverticket;

import java.util.logging.Logger;

public class GoldenTicketDetectorUtil extends GoldenTicketDetector {
    private static Logger logger = Logger.getLogger(GoldenTicketDetectorUtil.class.getName());

    public static GoldenTicketDetectorUtil getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        public static final GoldenTicketDetectorUtil INSTANCE = new GoldenTicketDetectorUtil();
    }
}
