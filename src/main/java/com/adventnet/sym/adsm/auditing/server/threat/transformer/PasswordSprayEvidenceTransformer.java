/*
 * Describes password-spray rows and builds history and related-activity lookups keyed on a
 * machine, taken from the threat's ACCOUNT_NAME, rather than on an account SID or GUID. Evidence
 * for event 4625 lists target account, domain, caller process and caller machine; any other event
 * adds only the caller machine. Both lookup methods log failures and return what they built so
 * far.
 */
package com.adventnet.sym.adsm.auditing.server.threat.transformer;

import com.adventnet.sym.adsm.auditing.server.threat.constants.ThreatFlyweightConstants;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;
import com.adventnet.sym.adsm.common.server.util.ExceptionUtility;
import com.adventnet.sym.adsm.common.server.util.TimeUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Logger;

public class PasswordSprayEvidenceTransformer extends DefaultThreatEvidenceTransformer {
	private static Logger logger = Logger.getLogger(PasswordSprayEvidenceTransformer.class.getName());
	
	@Override
	public List<String> getEvidence(HashMap<String, String> row,AdventNetResourceBundle rb){
		List<String> evidenceDataList = super.getEvidence(row,rb);
		// A missing or non-numeric EVENT_NUMBER throws NumberFormatException before any extra line
		// is added.
		int EventNumber=Integer.parseInt(row.get("EVENT_NUMBER"));
		if(EventNumber!=4625) {
			evidenceDataList.add(rb.getString("adap.AUDColumnConfiguration.displayname.Caller_Machine_Name") + " : " + row.get("CLIENT_MACHINE_NAME"));
		}else {
			evidenceDataList.add(rb.getString("adap.AUDColumnConfiguration.displayname.Target_Account_Name")+ " : " +row.get("TARGET_ACCOUNT_NAME"));
			evidenceDataList.add(rb.getString("adap_Insights_Evidence_Target_Domain_Name")+ " : " +row.get("TARGET_ACCOUNT_DOMAIN"));
			evidenceDataList.add(rb.getString("adap.AUDColumnConfiguration.displayname.CALLER_PROCESS_NAME")+ " : " +row.get("CREATOR_PROCESS_NAME"));
			evidenceDataList.add(rb.getString("adap.AUDColumnConfiguration.displayname.Caller_Machine_Name")+ " : " +row.get("CLIENT_MACHINE_NAME"));
		}
		return evidenceDataList;	
	}
	
	/**
	 * Produces (TIME_GENERATED BETWEEN from AND to) AND ( SOURCE = 'name' OR SOURCE = 'flat' ),
	 * matching the machine by full and flat name; for ACCOUNT_NAME dc1.corp.local the values are
	 * dc1.corp.local and dc1.
	 */
	@Override
    public String getHistoryCriteria(HashMap<String, Object> threatRow, HashMap<String, String> threatDetailRow)
    {
    	String timeCriteria = "(TIME_GENERATED BETWEEN ${FROM} AND ${TO})";
		String machineCriteria = " AND ( SOURCE = '$MACHINE_NAME$' OR SOURCE = '$MACHINE_FLAT_NAME$' ) ";
    	try
        {
            // Same window as the base class: 86400 either side of the epoch value TimeUtil
            // returns.
            timeCriteria = timeCriteria.replace("${FROM}", String.valueOf(TimeUtil.toEpochMilliSec(threatDetailRow.get("TIME_GENERATED").toString()) - (24 * 60 * 60L)));
            timeCriteria = timeCriteria.replace("${TO}", String.valueOf(TimeUtil.toEpochMilliSec(threatDetailRow.get("TIME_GENERATED").toString()) + (24 * 60 * 60L)));
            String machineName = threatRow.get("ACCOUNT_NAME").toString();
            machineCriteria = machineCriteria.replace("$MACHINE_NAME$", quoteLiteral(machineName));	            
            // Flat name is the host part before the first dot
            machineName = machineName.indexOf(".") != -1 ? machineName.substring(0, machineName.indexOf(".")) : machineName;
            // A name with no dot, such as dc1, fills both placeholders with the same value, so the
            // OR repeats one condition.
            machineCriteria = machineCriteria.replace("$MACHINE_FLAT_NAME$", quoteLiteral(machineName));		
        }
        catch (Exception e)
        {
            ExceptionUtility.traceCaller(e, logger);
        }
        return timeCriteria + machineCriteria;
    }
	
	/**
	 * Repeats the base class's private quoting, which is not visible here; each single quote
	 * becomes two.
	 */
	private static String quoteLiteral(String value)
	{
		return value.replace("'", "''");
	}
	/**
	 * Unlike the base version, selects no objects by GUID, passes the machine name under
	 * threatMachineName and uses another report pattern; a null threatActionTime throws on
	 * unboxing, leaving a partial map.
	 */
	@Override
	
	public HashMap<String, Object> getRelatedActivityParamsMap(HashMap<String, Object> threatRow, Long threatActionTime){
			HashMap<String,Object> returnListMap = new HashMap<String,Object>();
			try 
	     	{
			    String[] patterns = {"AUDReports:audit_report_id:15591"};
				Long[] uvhValues=DBObjectUtil.getUVHValues("AUDReports",patterns);
				List<Long> reportIds=Arrays.asList(uvhValues);
				returnListMap.put(ThreatFlyweightConstants.reportIds, reportIds);
				returnListMap.put(ThreatFlyweightConstants.startDate,threatActionTime - 24 * 60 * 60L);
				returnListMap.put(ThreatFlyweightConstants.endDate,threatActionTime + 24 * 60 * 60L);
				returnListMap.put(ThreatFlyweightConstants.inputDays,ThreatFlyweightConstants.customPeriod);
				returnListMap.put(ThreatFlyweightConstants.threatMachineName,threatRow.get("ACCOUNT_NAME"));
				returnListMap.put("domainName",threatRow.get("DOMAIN_NAME"));
	     	} 
			catch (Exception e) 
		  	{
				ExceptionUtility.traceCaller(e, logger);
		  	}
			return returnListMap;
	  }
	}
