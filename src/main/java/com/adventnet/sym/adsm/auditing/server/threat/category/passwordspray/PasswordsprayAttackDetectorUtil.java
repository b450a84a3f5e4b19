/*
 * Scans a time-ordered event list using windows of count to 2*count events. It reports a password
 * spray when one window that fits the time limit holds enough distinct account names.
 * checkPwdSpray drives the scan: checkThreshold does the distinct-name test, and removeCache
 * copies a detected window's fields and marks its events for removal. Events that are reported or
 * ruled out are collected first and removed from the list after the scan, so indices stay stable
 * while scanning.
 */
package com.adventnet.sym.adsm.auditing.server.threat.category.passwordspray;

import com.adventnet.sym.adsm.auditing.server.threat.constants.ThreatFlyweightConstants;
import com.adventnet.sym.adsm.auditing.server.threat.details.ThreatGroupInfo;
import com.adventnet.sym.adsm.auditing.server.threat.eventschema.DefaultSchema;
import com.adventnet.sym.adsm.auditing.server.threat.threatchecker.action.ThreatActionInfo;
import com.adventnet.sym.adsm.auditing.server.threat.threatchecker.processor.ThreatDumper;
import com.adventnet.sym.adsm.auditing.server.threat.util.ThreatThresholdChecker;
import com.adventnet.sym.adsm.common.server.util.ExceptionUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Logger;

public class PasswordsprayAttackDetectorUtil extends PasswordsprayAttackDetector
{
	
	private static Logger logger = Logger.getLogger(PasswordsprayAttackDetectorUtil.class.getName());
	
	public static PasswordsprayAttackDetectorUtil getInstance()
    {
        return SingletonHolder.INSTANCE;
    }
	
	/**
	 * Counts distinct account names in the inclusive range startIndex..endIndex by keying a map on
	 * the name; for example, ten events from users a..j give a size of 10 and pass the default
	 * threshold of 10. Events with unrecognised codes all share the empty name and add at most one
	 * entry. Any exception leaves the result false.
	 */
	private static boolean checkThreshold(ArrayList<DefaultSchema> pwdSprayEvents, int startIndex, int endIndex)
	{
		boolean isValid = false;
		try
		{
			HashMap<String,Long> hashMap = new HashMap<String,Long>();
			for (int i = startIndex; i <= endIndex; i++)
			{
				hashMap.put(getAccountName(pwdSprayEvents.get(i).schemaMap), pwdSprayEvents.get(i).getRecordNumber());
			}
			if(hashMap.size() >= psThressholdCount)
			{
				isValid = true;
			}
		}
		catch (Exception ex)
		{
		    ExceptionUtility.traceCaller(ex,logger);
		}
		return isValid;
	}
	
	public static void checkPwdSpray(ArrayList<DefaultSchema> pwdSprayTGTs, ThreatGroupInfo threatGroupInfo, ThreatActionInfo actionInfo)
	{
	    ArrayList<DefaultSchema> removeEvents = new ArrayList<DefaultSchema>();
		// For each start index i, j runs from i+count-1 up to i+2*count-1 or the list end; with
		// count 5 and i 0, j covers 4..9.
		for(int i=0;i< pwdSprayTGTs.size()-threatGroupInfo.getCount()+1;i++)
		{
		    boolean psDetected = false;
			for (int j = i + threatGroupInfo.getCount() -1; (j < pwdSprayTGTs.size() && j < i + (2 * threatGroupInfo.getCount())); j++)
			{
				Integer startTime = pwdSprayTGTs.get(i).getTimeGenerated();
				Integer endTime = pwdSprayTGTs.get(j).getTimeGenerated();

				// Compares the first and current event times. Because times ascend, once this
				// check fails every later j would also fail, so the start event is dropped and the
				// scan moves on.
				boolean timeExceed = !ThreatThresholdChecker.checkThresholdTime(startTime, endTime, expiryLifeTime);
				if (timeExceed)
				{
					// The first event is outside the time window, so drop it
					removeEvents.add(pwdSprayTGTs.get(i));
					break;
				}

				boolean psAttack = checkThreshold(pwdSprayTGTs, i, j);
				if (psAttack)
				{
					// The detected window's events are queued for removal so that they are not
					// reported again on the next call.
					ArrayList<HashMap<String, Object>> eventData = removeCache(pwdSprayTGTs, i, j, removeEvents);
					ThreatDumper.addThreat("Password Spray", actionInfo, pwdSprayTGTs.get(i).getSourceName(), pwdSprayTGTs.get(i).getDomainName(), eventData, threatGroupInfo.getRequiredColumns());
					logger.info("Password spray attack detected");
					// Skips past the reported window; the loop increment then starts the next
					// search after j.
					i=j;
					psDetected = true;
					break;
				}
			}
			// A start event with no detection is discarded only when the list already extends
			// beyond its largest window. Otherwise it stays so that later events can still
			// complete it.
			if (!psDetected && pwdSprayTGTs.size() > i + (2 * threatGroupInfo.getCount()))
			{
				logger.fine("pwdSpray attack not detected. So we are going to remove first event : "+pwdSprayTGTs.size()+" : "+pwdSprayTGTs.get(i).getRecordNumber()+" : "+pwdSprayTGTs.get(i).getSourceName()+" : "+pwdSprayTGTs.get(i).getDomainName());
				removeEvents.add(pwdSprayTGTs.get(i));
			}
		}
		if(removeEvents.size() > 0)
		{
			for(int i=0;i<removeEvents.size();i++)
			{
				pwdSprayTGTs.remove(removeEvents.get(i));
			}
		}
	}


	/**
	 * Returns one copied field map per event in the inclusive range and adds each of those events
	 * to removeEvents; the maps are new but the values in them are shared.
	 */
	public static ArrayList<HashMap<String, Object>> removeCache(ArrayList<DefaultSchema> bruteForceTGTs, int startIndex, int endIndex, ArrayList<DefaultSchema> removeEvents)
	{
		ArrayList<HashMap<String, Object>> eventData = new ArrayList<HashMap<String, Object>>();
		try
		{
			for (int iter = startIndex; iter <= endIndex; iter++)
			{
				HashMap<String, Object> eventDataTemp = new HashMap<String, Object>();
				DefaultSchema bruteForceTGTTemp = bruteForceTGTs.get(iter);
				for (String key : bruteForceTGTTemp.schemaMap.keySet())
				{
					Object value = bruteForceTGTTemp.schemaMap.get(key);
					eventDataTemp.put(key, value);
				}
				eventData.add(eventDataTemp);
				removeEvents.add(bruteForceTGTTemp);
			}
		}
		catch (Exception ex)
		{
			ExceptionUtility.traceCaller(ex,logger);
		}
		return eventData;
	}
	
	/**
	 * Picks the account field by Windows security event id: 4776 uses the logon account field,
	 * while 4625, 4768 and 4771 use the account name field. Any other code returns the empty
	 * string.
	 */
	public static String getAccountName(HashMap<String, Object> schemaMap)
	{
		String accountName = "";
		Integer eventNumber = Integer.valueOf(schemaMap.get(ThreatFlyweightConstants.eventCode).toString());

		switch (eventNumber)
		{
			case 4776:
			{
				accountName = schemaMap.get(ThreatFlyweightConstants.logonAccount).toString();
				break;
			}
			case 4625:
			case 4768:
			case 4771:
			{
				accountName = schemaMap.get(ThreatFlyweightConstants.accountName).toString();
				break;
			}

		}

		return accountName;
	}

    private static class SingletonHolder
    {
        public static final PasswordsprayAttackDetectorUtil INSTANCE = new PasswordsprayAttackDetectorUtil();
    }

}
