/*
 * Reacts to disk-space reports from the monitor task. When the critical limit is reached it mails
 * an alert, capped by a daily count kept in persisted parameters. When the limit is exceeded it
 * mails a shutdown notice with no cap. monitoredDiskUsage drives the flow: it calls
 * checkTodayMailLimit to load and roll over the day's count, printFreeSpace to log disk figures,
 * and then one of the two mail builders. Recipients come from the row that EventErrorAlert
 * supplies, and message text comes from the resource bundle. The counters are static, so all
 * instances share one count.
 */
package com.adventnet.sym.adsm.common.server.util;

import com.adventnet.mfw.diskutil.DiskSpaceMonitorConstants;
import com.adventnet.mfw.diskutil.DiskSpaceMonitorTask;
import com.adventnet.mfw.diskutil.DiskSpaceStatus;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.admin.EventErrorAlert;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.mail.SendMailAPI;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.logging.Logger;

public class DiskSpaceMonitorHandler implements com.adventnet.mfw.diskutil.DiskSpaceMonitorHandler {

    private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
    static final Logger LOGGER = Logger.getLogger(DiskSpaceMonitorTask.class.getName());
    /**
     * These hold the day key, today's sent count and the daily cap. checkTodayMailLimit reloads
     * all three from stored parameters before each alert, so the in-memory values only hold
     * between that check and the update after a send.
     */
    public static String todayFloor;
    public static int mailSentToday;
    public static int mailLimit;
    /**
     * Makes the first report after the class loads do nothing except record the lower limit.
     */
    public static boolean isFirstTime = true;
    private static long lowerDiskSpaceLimit;

    @Override
    public void monitoredDiskUsage(DiskSpaceStatus diskSpaceStatus) {
    	// The lower limit is recorded before the first-call check, so lowerDiskSpaceLimit() has a
    	// value even after the skipped first report.
    	lowerDiskSpaceLimit = diskSpaceStatus.getLowerLimit();
        if (isFirstTime) {
            isFirstTime = false;
            return;
        }
        // Because && short-circuits, the daily limit is checked only for CRITICAL_LIMIT_REACHED;
        // an exceeded status is never counted or capped.
        if(diskSpaceStatus.getDiskSpaceStatusConstant() == DiskSpaceMonitorConstants.DISKSPACE_STATUS.CRITICAL_LIMIT_REACHED && checkTodayMailLimit(diskSpaceStatus.getMonitoredTime())) {
            try {
                printFreeSpace();
                if (sendAlertMail(diskSpaceStatus)) {
                    // The count rises and is persisted only when the send reports success, so a
                    // failed send does not use up the day's quota. Both the day key and the count
                    // are written so that the next check reads them back.
                    mailSentToday++;
                    ADSMPersUtil.updateDiskSpaceMonitorParameter("TodayFloor", getTodayDate(diskSpaceStatus.getMonitoredTime()));
                    ADSMPersUtil.updateDiskSpaceMonitorParameter("MailsSentToday", String.valueOf(mailSentToday));
                    LOGGER.info("Alert Mail sent Successfully, Alert Mail(s) Sent Today ( " + todayFloor + " ) is " + mailSentToday);
                } else {
                    LOGGER.info("Failed to send Alert Mail");
                }
            } catch (Exception ex) {
                LOGGER.info("Error while sending Alert Mail");
                ex.printStackTrace();
            }
        }
       else if(diskSpaceStatus.getDiskSpaceStatusConstant() == DiskSpaceMonitorConstants.DISKSPACE_STATUS.CRITICAL_LIMIT_EXCEEDED) {
            try {                
            	printFreeSpace();
                if (sendShutDownMail(diskSpaceStatus)) {
                    LOGGER.info("Shut Down Mail sent Successfully");
                } else {
                    LOGGER.info("Failed to send Shut Down Mail");
                }

            } catch (Exception ex) {
                LOGGER.info("Error while sending Shut Down Mail");
                ex.printStackTrace();
            }
        }
    }
    
    @Override
    public DiskSpaceMonitorConstants.DISKSPACE_STATUS preInvokeServerShutDown() {
        return null;
    }

    /**
     * Returns false without sending when the alert data object is empty or the stored recipient
     * value is exactly "no"; otherwise it returns whatever SendMailAPI reports.
     */
    public boolean sendAlertMail(DiskSpaceStatus diskSpaceStatus) throws Exception {
        HashMap sendMailMap = new HashMap();
        DataObject dObj = EventErrorAlert.getDataObj();
        if(!dObj.isEmpty()) {
            Row row = dObj.getRow("SystemParams");
            String toAddress = (String) row.get("PARAM_VALUE");
            if(!toAddress.equals("no")) {
                boolean isContentTypePlain = SendMailAPI.getInstance().getIsContentTypePlain();
                // Recipients are split on commas into an array; a value with one comma gives two
                // entries, with any spaces kept.
                sendMailMap.put("toAddress", toAddress.split(","));
                sendMailMap.put("subject", rb.getString("adap.DiskSpaceMonitorHandler.subject.Disk_Space"));
                if (isContentTypePlain) {
                    // The plain and HTML templates get the same three arguments: the status
                    // message, the upper limit and the lower limit, each formatted by
                    // CommonUtil.getSizeStr.
                    sendMailMap.put("message", rb.handleGetObject("adap.DiskSpaceMonitorHandler.message.Disk_Space", new String[]{diskSpaceStatus.getMessage(), CommonUtil.getSizeStr(diskSpaceStatus.getUpperLimit()), CommonUtil.getSizeStr(diskSpaceStatus.getLowerLimit())}));
                } else {
                    sendMailMap.put("message", rb.handleGetObject("adap.DiskSpaceMonitorHandler.message.Disk_Space_html", new String[]{diskSpaceStatus.getMessage(), CommonUtil.getSizeStr(diskSpaceStatus.getUpperLimit()), CommonUtil.getSizeStr(diskSpaceStatus.getLowerLimit())}));
                }
                return SendMailAPI.getInstance().sendMail(sendMailMap);
            }
        }
        return false;
    }

    /**
     * Uses the same recipient rules as sendAlertMail, but the message carries only the status
     * message and the lower limit.
     */
    public boolean sendShutDownMail(DiskSpaceStatus diskSpaceStatus) throws Exception {
        HashMap sendMailMap = new HashMap();
        DataObject dObj = EventErrorAlert.getDataObj();
       if(!dObj.isEmpty()) {
            Row row = dObj.getRow("SystemParams");
            String toAddress = (String) row.get("PARAM_VALUE");
            if(!toAddress.equals("no")) {
                boolean isContentTypePlain = SendMailAPI.getInstance().getIsContentTypePlain();
                sendMailMap.put("toAddress", toAddress.split(","));
                sendMailMap.put("subject", rb.getString("adap.DiskSpaceMonitorHandler.subject.Shut_Down"));
                if (isContentTypePlain) {
                    sendMailMap.put("message", rb.handleGetObject("adap.DiskSpaceMonitorHandler.message.Shut_Down", new String[]{diskSpaceStatus.getMessage(), CommonUtil.getSizeStr(diskSpaceStatus.getLowerLimit())}));
                } else {
                    sendMailMap.put("message", rb.handleGetObject("adap.DiskSpaceMonitorHandler.message.Shut_Down_html", new String[]{diskSpaceStatus.getMessage(), CommonUtil.getSizeStr(diskSpaceStatus.getLowerLimit())}));
                }
                return SendMailAPI.getInstance().sendMail(sendMailMap);
            }
        }
        return false;
    }

    /**
     * Returns true when an alert may be sent. Any exception, such as a missing or non-numeric
     * stored count, gives false, so a broken parameter blocks alerts rather than letting them
     * through.
     */
    public boolean checkTodayMailLimit(Long time) {
        try {

            todayFloor = ADSMPersUtil.getDiskSpaceMonitorParameter("TodayFloor");
            mailSentToday = Integer.parseInt(ADSMPersUtil.getDiskSpaceMonitorParameter("MailsSentToday"));
            mailLimit = Integer.parseInt(ADSMPersUtil.getDiskSpaceMonitorParameter("DailyMailsLimit"));

            // This local shadows the static field, which is why the comparison and assignment
            // below name the class explicitly.
            String todayFloor = getTodayDate(time);

            // A new day resets the count to 0 in memory only; it is persisted after the next
            // successful send. For example, a stored count of 3 from an earlier day with a limit
            // of 3 becomes 0 here, so the check passes.
            if (!DiskSpaceMonitorHandler.todayFloor.equalsIgnoreCase(todayFloor)) {
                DiskSpaceMonitorHandler.todayFloor = todayFloor;
                mailSentToday = 0;
            }
            if (mailSentToday >= mailLimit) {
                return false;
            }

        } catch (Exception ex) {
            LOGGER.info("Exception while checking Time Stamp and Daily Limit");
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Formats the time as month, day and year in the product's default time zone, giving one key
     * per local calendar day. Two reports on the same local day therefore compare equal in
     * checkTodayMailLimit.
     */
    public String getTodayDate(Long time) {

        String dateFormat = "MMM dd,yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        sdf.setTimeZone(TimeZone.getTimeZone(TimeUtil.getDefaultTimeZoneId()));
        return (sdf.format(new Date(time)));

    }
    
	/**
	 * Returns the last lower limit seen by monitoredDiskUsage, or 0 before any report.
	 */
	public static long lowerDiskSpaceLimit() {
		return lowerDiskSpaceLimit;
	}
   
    public void printFreeSpace(){
    	try{
    		LOGGER.info("DISK SPACE MONITOR HANDLER :: Going to print Disk Space");
    		// Measures the volume holding product.home, falling back to server.home when that
    		// property is unset.
    		String productHome = System.getProperty("product.home");
    		if(productHome == null){
    			productHome = System.getProperty("server.home");
    		}
    		File productHomeFolder = new File(productHome);
    		long totalSpace = productHomeFolder.getTotalSpace();
    		long freeSpace = productHomeFolder.getFreeSpace();
    		// Integer division means GB is shown only from 2 GB up; 1.5 GB divides to 1, so it
    		// prints as 1536 MB instead.
    		if(totalSpace/(1024*1024*1024) > 1){
    			LOGGER.info("DISK SPACE MONITOR HANDLER :: Total Space = "+totalSpace/(1024*1024*1024)+" GB");
    		}
    		else{
    			LOGGER.info("DISK SPACE MONITOR HANDLER :: Total Space = "+totalSpace/(1024*1024)+" MB");    			
    		}
    		if(freeSpace/(1024*1024*1024) > 1){
    			LOGGER.info("DISK SPACE MONITOR HANDLER :: Free Space = "+freeSpace/(1024*1024*1024)+" GB");
    		}
    		else{
    			LOGGER.info("DISK SPACE MONITOR HANDLER :: Free Space = "+freeSpace/(1024*1024)+" MB");    			
    		}
    	}
    	catch(Exception e){
    		e.printStackTrace();
    	}
    }
}
