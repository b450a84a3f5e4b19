/*
 * Turns one audit event row, a map of column name to text, into what a threat view shows: an
 * object class, an actor name, localized "label : value" evidence lines, and filter text and
 * parameter maps for looking at activity around the event. Subclasses override getEvidence by
 * calling it first and appending to the list it returns, and getEvidenceMap picks up those
 * overrides through its call on this. The two lookup methods log failures and still return what
 * they built, while the evidence methods rethrow failures wrapped in RuntimeException.
 */
package com.adventnet.sym.adsm.auditing.server.threat.transformer;

import com.adventnet.sym.adsm.auditing.server.threat.constants.ThreatFlyweightConstants;
import com.adventnet.sym.adsm.auditing.server.threat.util.ThreatCommonUtil;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;
import com.adventnet.sym.adsm.common.server.util.ExceptionUtility;
import com.adventnet.sym.adsm.common.server.util.TimeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Logger;

public class DefaultThreatEvidenceTransformer implements ThreatEvidenceTransformer
{
	private static Logger logger = Logger.getLogger(DefaultThreatEvidenceTransformer.class.getName());
	public String getObjectClass(HashMap<String,String> row)
	{
		return row.get("TARGET_OBJECT_TYPE");
	}

	/**
	 * Picks the column that names the actor from TARGET_OBJECT_TYPE; an unlisted type such as
	 * "group" returns the type text itself, and a missing type makes the string switch throw
	 * NullPointerException.
	 */
	public String getActorName(HashMap<String, String> row)
	{
		switch(row.get("TARGET_OBJECT_TYPE"))
		{
		case "computer":
			return row.get("EVENT_MACHINE_NAME");
		case "user":
			return row.get("TARGET_ACCOUNT_NAME");
		case "file":
			return row.get("TARGET_OBJECT_NAME");
		case "process":
			return row.get("PROCESS_NAME");
		default:
			return row.get("TARGET_OBJECT_TYPE");
		}
	}
	
	/**
	 * Returns a new mutable list of three lines, time, domain and source machine, that subclasses
	 * extend; an absent column shows as "null" through string concatenation.
	 */
	public List<String> getEvidence(HashMap<String, String> row,AdventNetResourceBundle rb) 
	{
		List<String> evidenceDataList = new ArrayList<String>();
		try
		{
			evidenceDataList.add(rb.getString("adap.AUDGraphOptions.xlabel.time") + " : " + row.get("TIME_GENERATED"));
            evidenceDataList.add(rb.getString("adap.AUDColumnConfiguration.displayname.Domain_Name") + " : " + row.get("EVENT_MACHINE_DOMAIN"));
            evidenceDataList.add(rb.getString("adap.AUDColumnConfiguration.displayname.Source") + " : " + row.get("EVENT_MACHINE_NAME"));
            return evidenceDataList;
		}
		catch(Exception e)
		{
			throw new RuntimeException(e);
		}
	}
	
	public HashMap<String,Object> getEvidenceMap(HashMap<String,String> row,AdventNetResourceBundle rb)
	{
		HashMap<String,Object> evidenceMap = new HashMap<String,Object>();
		List<String> evidenceDataList = new ArrayList<String>();
		try
		{
			// Calls through this so a subclass override supplies the lines stored under
			// "evidentDataList".
			evidenceDataList = this.getEvidence(row, rb);
			evidenceMap.put("evidentDataList", evidenceDataList);
			return evidenceMap;
		}
		catch(Exception e)
		{
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * No link is offered for any row by default.
	 */
	public String getLinkValue(HashMap<String,String> row)
	{
		return null;
	}
	
	/**
	 * Fills two templates into (TIME_GENERATED BETWEEN from AND to) AND ACCOUNT_SID = '%{sid}'. On
	 * any exception the error is logged and the templates come back as far as they were filled, so
	 * placeholders such as ${FROM} can remain.
	 */
	public String getHistoryCriteria(HashMap<String, Object> threatRow, HashMap<String, String> threatDetailRow) 
   	{
		String timeCriteria = "(TIME_GENERATED BETWEEN ${FROM} AND ${TO})";
		String sidCriteria = " AND ACCOUNT_SID = '%{$objectSID$}'";
	
		try 
		{
			// The bounds are the TimeUtil epoch value minus and plus 24*60*60 = 86400; for 1000000
			// they are 913600 and 1086400.
			timeCriteria = timeCriteria.replace("${FROM}", String.valueOf(TimeUtil.toEpochMilliSec(threatDetailRow.get("TIME_GENERATED").toString()) - 24 * 60 * 60L));
			timeCriteria = timeCriteria.replace("${TO}", String.valueOf(TimeUtil.toEpochMilliSec(threatDetailRow.get("TIME_GENERATED").toString()) + 24 * 60 * 60L));
			
			// Without a usable caller SID (missing, "-", NULL SID or LocalSystem), look up the account's SID instead
			if(!threatDetailRow.containsKey("CALLER_USER_SID") || threatDetailRow.get("CALLER_USER_SID").equals("-") || threatDetailRow.get("CALLER_USER_SID").equalsIgnoreCase("s-1-0-0") || threatDetailRow.get("CALLER_USER_SID").equalsIgnoreCase("s-1-5-18")){
				// ACCOUNT_NAME and DOMAIN_NAME must be present, since toString on a missing value
				// throws and leaves the SID placeholder unfilled.
				String logonAccountName = threatRow.get("ACCOUNT_NAME").toString();
			    String userSid = ThreatCommonUtil.getUserSid(logonAccountName,threatRow.get("DOMAIN_NAME").toString());			    
				sidCriteria = sidCriteria.replace("$objectSID$", quoteLiteral(userSid));
			}
			else {
				sidCriteria = sidCriteria.replace("$objectSID$", quoteLiteral(threatDetailRow.get("CALLER_USER_SID").toString()));
			}
		}  
		catch (Exception e) 
		{
			ExceptionUtility.traceCaller(e, logger);
		}
	
		return timeCriteria + sidCriteria;
   	}
	
	/**
	 * Doubles each single quote so the value stays inside the surrounding quoted literal, e.g. a'b
	 * becomes a''b.
	 */
	private static String quoteLiteral(String value)
	{
		return value.replace("'", "''");
	}
	
	/**
	 * Returns report ids, a start and end of threatActionTime minus and plus 86400, the
	 * custom-period marker, the domain and a one-GUID selection. If a step throws, the map holds
	 * only entries put before it, possibly none.
	 */
	public HashMap<String, Object> getRelatedActivityParamsMap(HashMap<String, Object> threatRow,Long threatActionTime) 
   	{
		ArrayList<String> objGuidList = new ArrayList<String>(Arrays.asList("")); 
		HashMap<String,Object> returnListMap = new HashMap<String,Object>();
		try 
     	{
			String logonAccountName = threatRow.get("ACCOUNT_NAME").toString();
		    String objectGuid = ThreatCommonUtil.getUserGuid(logonAccountName,threatRow.get("DOMAIN_NAME").toString());
		    objGuidList = new ArrayList<String>(Arrays.asList(objectGuid));
		    String[] patterns = {"AUDReports:audit_report_id:15592"};
			Long[] uvhValues=DBObjectUtil.getUVHValues("AUDReports",patterns);
			List<Long> reportIds=Arrays.asList(uvhValues);
			returnListMap.put(ThreatFlyweightConstants.reportIds, reportIds);
			returnListMap.put(ThreatFlyweightConstants.startDate,threatActionTime - 24 * 60 * 60L);
			returnListMap.put(ThreatFlyweightConstants.endDate,threatActionTime + 24 * 60 * 60L);
			returnListMap.put(ThreatFlyweightConstants.inputDays,ThreatFlyweightConstants.customPeriod);
			returnListMap.put("domainName",threatRow.get("DOMAIN_NAME"));
			returnListMap.put(ThreatFlyweightConstants.selectedObjects,objGuidList);
     	} 
		catch (Exception e) 
	  	{
			ExceptionUtility.traceCaller(e, logger);
	  	}
		return returnListMap;
  	}
}
