/*
 * Singleton subclass of SilverTicketDetector that adds only its own logger and inherits all static
 * lookup state and its lifetime value.
 */
package com.adventnet.sym.adsm.auditing.server.threat.category.goldensilverticket;

import java.util.logging.Logger;

public class SilverTicketDetectorUtil extends SilverTicketDetector {
    private static Logger logger = Logger.getLogger(SilverTicketDetectorUtil.class.getName());

    public static SilverTicketDetectorUtil getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        public static final SilverTicketDetectorUtil INSTANCE = new SilverTicketDetectorUtil();
    }
}
