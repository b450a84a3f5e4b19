/*
 * Runs GoldenSilverTicketUtil.checkGoldenSilverTicket on GoldenSilverTicketUtil's scheduled
 * executor, starting at once and then repeating with a fixed delay in hours. The delay comes from
 * the GOLDENSILVERTICKET_SCHEDULE_INTERVAL system parameter, with "12" passed as the default.
 */
package com.adventnet.sym.adsm.auditing.server.threat.category.goldensilverticket;

import com.adventnet.sym.adsm.auditing.server.threat.util.ThreatCommonUtil;
import com.adventnet.sym.adsm.common.server.util.ExceptionUtility;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

class GoldenSilverTicketScheduler {

	/**
	 * Future of the scheduled task, replaced on each call to init.
	 */
	static Future goldenSilverTicketCheckStarter;
    private static Logger logger = Logger.getLogger(GoldenSilverTicketScheduler.class.getName());


    public static void init() {
    	goldenSilverTicketCheckStarter =  GoldenSilverTicketUtil.scheduledExecutor.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
            	try{
	                logger.info("Threat UserMap update and Pwd Extractor detection Schedule Started.");
	                GoldenSilverTicketUtil.checkGoldenSilverTicket();
	                logger.info("Threat UserMap update and Pwd Extractor detection Schedule Finished.");
            	}catch(Exception e) {
            		ExceptionUtility.traceCaller(e, logger);
            	}
            }
        }, 0, Long.parseLong(ThreatCommonUtil.getSysParams("GOLDENSILVERTICKET_SCHEDULE_INTERVAL","12")), TimeUnit.HOURS);
    }
   

}
