/*
 * Delays URL monitor setup until the server is ready, then builds a UrlMonitor or UrlSequence
 * object for each configured URL row. run first waits 60 s, then polls NMS_INITIALIZED every 10 s
 * with no limit. It waits up to five minutes for the cache and event listener. It waits with no
 * limit for the form-payload encoding flag, then up to about five minutes for conf monitors setup.
 * After setMan_UnMan it reads standalone URL monitors, then URL sequence steps, and maps fixed
 * column positions of AM_URL to setter calls.
 */
package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.UrlMonitor;
import com.adventnet.appmanager.server.framework.datacollection.UrlSequence;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;

import java.util.ArrayList;

/**
 * Starts URL monitor data collection after a one minute delay, once the
 * server components it depends on are initialized.
 */
public class StartDataCollection implements Runnable {
	public void run() {
		try {
			// An interrupt during this first delay is ignored, and the waits go on.
			Thread.sleep(60000);
		}
		catch (Exception ex) {
		}
		try {
			// No timeout; an interrupt ends this wait early rather than stopping the thread.
			while (true) 
			{
				Thread.sleep(10000);
				if(Constants.NMS_INITIALIZED)
				{
					break;
				}
				}
		}
		catch (InterruptedException exe) {

		}

		// Counts 60 s sleeps; an interrupted sleep also counts, so this wait ends after at most
		// five sleeps.
		int retries = 0;
		while (true) {
			if (AMCacheHandler.isCache && Constants.getEventListenerIntialised()) {
				// Object caching initialized
				break;
			}
			if (retries == 5) {
				// Object caching failed even after 5 retries. Start data
				// collection now
				break;
			}
			try {
				Thread.sleep(60000);
				retries++;
			}
			catch (Exception ex) {
				ex.printStackTrace();
				retries++;
			}
		}
		
		// Wait until the form payload encoding of URL monitors is done
		while(!DBUtil.getGlobalConfigValueasBoolean("am.urlmonitor.formpayload.encoded")){
			// No time limit here: the loop ends only when the flag reads true, and interrupts are
			// logged without leaving the loop.
			try {
				Thread.sleep(1000);
			} catch (InterruptedException ie) {
				AMLog.debug("AMUrlMonitorProcess :: Exception occurs while waiting for key 'am.urlmonitor.formpayload.encoded' : "+ ie.getMessage());
				ie.printStackTrace();
			}
		}
		/*
		 * Wait up to 5 mins for conf monitors setup to be over.
		 */
		AMLog.debug("AMUrlMonitorProcess | StartDataCollection | Waiting for Conf Monitors Setup? : "+!Constants.confMonitorsSetupOver);
		// temp counts milliseconds slept. It is only checked against 300000 with >, so the loop
		// breaks on the sleep that brings it to 301000, about 301 s. A swallowed exception does
		// not advance it.
		long temp = 0L;
		while(!Constants.confMonitorsSetupOver){
			try {
				Thread.sleep(1000);
				temp=temp+1000;
				if(temp > 300000L){
					 break;
				}
			} catch (Exception ie) {
			}
		}
		AMLog.debug("AMUrlMonitorProcess | StartDataCollection | Conf Monitors Setup Over : "+Constants.confMonitorsSetupOver);
				
		// Starting Data Collection
		DataCollectionControllerUtil.setMan_UnMan();

		AMDataCollectionHandler dchandler = AMDataCollectionHandler.getInstance();
		
		UrlMonitor UrlMonitor = null;
		UrlSequence UrlSequence = null;
		
		// AM_URL.* comes first, so indexes 0 to 21 follow AM_URL's column order and index 22 holds
		// the decoded client certificate password.
		ArrayList rows = dchandler.getRows("select AM_URL.*,"+DBQueryUtil.decodeBytes("CLIENTCERTPASSWORD")+" from AM_URL,AM_ManagedObject where AM_ManagedObject.resourceid=AM_URL.urlid and AM_ManagedObject.type='UrlMonitor'");
		ArrayList row;
		int urlid;
		for (int i = 0; i < rows.size(); i++) 
		{
			row = (ArrayList) rows.get(i);
			// Ids, poll interval and timeout come back as strings. A null or non-numeric value
			// throws, and nothing here catches it, so run ends and the remaining rows are not
			// configured.
			urlid = Integer.parseInt((String) row.get(0));
			String msUrl = (String) row.get(1);
			String msUserId = (String) row.get(2);
			String msPassword = (String) row.get(3);
			String msQueryString = (String) row.get(4);
			String msMethod = (String) row.get(5);
			String msAvailabilityString = (String) row.get(6);
			long mnPollInterval = Integer.parseInt((String) row.get(7));
			String customHeaders = (String) row.get(11);
			AMLog.debug("UrlDataCollector : URL : " + msUrl + " Poll Interval is " + mnPollInterval);
			UrlMonitor = new UrlMonitor(urlid, msUrl, msUserId, msPassword, msQueryString, msMethod,
					msAvailabilityString, mnPollInterval, false,customHeaders);
			// Boolean columns read as "t" on PostgreSQL and "1" on other databases; any other
			// value means false.
			boolean verifyerror = DBQueryUtil.isPgsql() ? (row.get(10).equals("t")) : (row.get(10).equals("1"));
			UrlMonitor.setUnAvailabilityString((String) row.get(8));
			UrlMonitor.setTimeout(Integer.parseInt((String) row.get(9)));
			UrlMonitor.setVerifyerror(verifyerror);
			boolean isCaseSensitive = DBQueryUtil.isPgsql() ? (row.get(12).equals("t")) : (row.get(12).equals("1"));
			UrlMonitor.setCaseSensitive(isCaseSensitive);
			boolean isRegEx = DBQueryUtil.isPgsql() ? (row.get(13).equals("t")) : (row.get(13).equals("1"));
			UrlMonitor.setRegEx(isRegEx);
			UrlMonitor.setUserAgent((String) row.get(14));
			UrlMonitor.setPayloadType((String) row.get(15));
			UrlMonitor.setSslVersion((String) row.get(16));
			// equalsIgnoreCase on the literal makes a null client certificate flag read as false.
			boolean clientCertEnabled = DBQueryUtil.isPgsql() ? ("t".equalsIgnoreCase((String) row.get(17))) : ("1".equalsIgnoreCase((String) row.get(17)));;
			UrlMonitor.setClientCertEnabled(clientCertEnabled);
			UrlMonitor.setClientCertName((String) row.get(18));
			// Index 20 is parsed as a long, so it must hold a whole number.
			UrlMonitor.setCMValue(Long.parseLong((String)row.get(20)));
			UrlMonitor.setCmType((String)row.get(21));
			UrlMonitor.setClientCertPassword((String) row.get(22));
			AMLog.debug("UrlDataCollector : Configuring URL monitor for " + msUrl);
		}
		
		//get all UrlSequence rows from AM_URL and its Monitor
		rows = dchandler.getRows("select AM_URL.*,AM_ManagedObject.resourceid,"+DBQueryUtil.decodeBytes("CLIENTCERTPASSWORD")+" from AM_URL,AM_PARENTCHILDMAPPER,AM_ManagedObject where AM_URL.URLID=AM_PARENTCHILDMAPPER.CHILDID and AM_PARENTCHILDMAPPER.PARENTID=AM_ManagedObject.resourceid and AM_ManagedObject.type='UrlSeq' order by resourceid,urlid ");
		
		// In this query AM_ManagedObject.resourceid follows AM_URL.*, at index 22, which moves the
		// decoded password to 23. Ordering by resourceid then urlid keeps each sequence's steps
		// together in URL id order.
		for (int i = 0; i < rows.size(); i++) 
		{
			row = (ArrayList) rows.get(i);
			urlid = Integer.parseInt((String) row.get(0));
			String msUrl = (String) row.get(1);
			String msUserId = (String) row.get(2);
			String msPassword = (String) row.get(3);
			String msQueryString = (String) row.get(4);
			String msMethod = (String) row.get(5);
			String msAvailabilityString = (String) row.get(6);
			long mnPollInterval = Integer.parseInt((String) row.get(7));
			// Index 22 is the resourceid of the parent UrlSeq managed object, passed as the
			// sequence id.
			String urlsequenceid = (String) row.get(22);
			UrlSequence = new UrlSequence(Integer.parseInt(urlsequenceid), urlid, msUrl, msUserId, msPassword, msQueryString, msMethod,msAvailabilityString, mnPollInterval,(String) row.get(11));
			
			UrlSequence.setUnAvailabilityString((String) row.get(8));
			UrlSequence.setTimeout(Integer.parseInt((String) row.get(9)));
			boolean verifyerror = DBQueryUtil.isPgsql() ? (row.get(10).equals("t")) : (row.get(10).equals("1"));
			UrlSequence.setVerifyerror(verifyerror);
			boolean isCaseSensitive = DBQueryUtil.isPgsql() ? (row.get(12).equals("t")) : (row.get(12).equals("1"));
			UrlSequence.setCaseSensitive(isCaseSensitive);
			boolean isRegEx = DBQueryUtil.isPgsql() ? (row.get(13).equals("t")) : (row.get(13).equals("1"));
			UrlSequence.setRegEx(isRegEx);
			UrlSequence.setUserAgent((String) row.get(14));
			UrlSequence.setPayloadType((String) row.get(15));
			UrlSequence.setSslVersion((String) row.get(16));
			boolean clientCertEnabled = DBQueryUtil.isPgsql() ? ("t".equalsIgnoreCase((String) row.get(17))) : ("1".equalsIgnoreCase((String) row.get(17)));;
			UrlSequence.setClientCertEnabled(clientCertEnabled);
			UrlSequence.setClientCertName((String) row.get(18));
			// Index 23, not 22 as in the monitor loop, because of the extra resourceid column.
			UrlSequence.setClientCertPassword((String) row.get(23));
			AMLog.debug("UrlDataCollector : Configuring URL monitor for " + msUrl + " verifyerror " + verifyerror);
		}
		
	}
}
