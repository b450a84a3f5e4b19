/*
 * Supplies evidence and history-query inputs for brute-force detections, package-private within
 * the transformer package. For event 4625, getEvidence lists target account, target domain,
 * creator process and client machine; for any other event it lists only the caller machine.
 * getHistoryCriteria builds an SQL condition of a TIME_GENERATED range plus a SOURCE match on the
 * account's full or short name. getRelatedActivityParamsMap packs one report id, an action-time
 * window, and the account and domain into a map; exceptions in either method are logged and the
 * partly built result is returned.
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

class BruteForceUserDetectionEvidenceTransformer extends DefaultThreatEvidenceTransformer {

	private static Logger logger = Logger.getLogger(BruteForceUserDetectionEvidenceTransformer.class.getName());
	@Override
	public List<String> getEvidence(HashMap<String, String> threatDetailsMap, AdventNetResourceBundle rb) {
		List<String> evidenceDataList = super.getEvidence(threatDetailsMap, rb);
		// A null or non-numeric EVENT_NUMBER makes parseInt throw, and the exception leaves this
		// method uncaught.
		int EventNumber = Integer.parseInt(threatDetailsMap.get("EVENT_NUMBER"));
		if(EventNumber != 4625) {
			evidenceDataList.add(rb.getString("adap.AUDColumnConfiguration.displayname.Caller_Machine_Name") +" : "+ threatDetailsMap.get("CLIENT_MACHINE_NAME"));
		}
		else {
			evidenceDataList.add(rb.getString("adap.AUDColumnConfiguration.displayname.Target_Account_Name") +" : "+ threatDetailsMap.get("TARGET_ACCOUNT_NAME"));
			evidenceDataList.add(rb.getString("adap_Insights_Evidence_Target_Domain_Name") +" : "+ threatDetailsMap.get("TARGET_ACCOUNT_DOMAIN"));
			evidenceDataList.add(rb.getString("adap.AUDColumnConfiguration.displayname.CALLER_PROCESS_NAME") +" : "+ threatDetailsMap.get("CREATOR_PROCESS_NAME"));
			evidenceDataList.add(rb.getString("adap.AUDRuleVariables.variable_display_name.Caller_Machine_Name") +" : "+ threatDetailsMap.get("CLIENT_MACHINE_NAME"));
		}
		return evidenceDataList;
	}
	
	@Override
	public String getHistoryCriteria(HashMap<String,Object> threatRow,HashMap<String,String> threatDetailRow) {
		// Both templates are returned even after a failure, with any placeholder not yet replaced
		// left in the text.
		String timeCriteria = "(TIME_GENERATED BETWEEN ${FROM} AND ${TO})";
		String machineCriteria = " AND ( SOURCE = '$MACHINE_NAME$' OR SOURCE = '$MACHINE_FLAT_NAME$' ) ";
		try {
			// TIME_GENERATED is converted to epoch milliseconds, then 86400 is taken off for FROM
			// and added for TO; 2,000,000 becomes 1913600 and 2086400.
			timeCriteria = timeCriteria.replace("${FROM}",String.valueOf(TimeUtil.toEpochMilliSec(threatDetailRow.get("TIME_GENERATED").toString())-(60*60*24)));
			timeCriteria = timeCriteria.replace("${TO}",String.valueOf(TimeUtil.toEpochMilliSec(threatDetailRow.get("TIME_GENERATED").toString())+(60*60*24)));
			// A missing ACCOUNT_NAME throws here, leaving the machine placeholders unfilled while
			// the time part is already set.
			String machineName = threatRow.get("ACCOUNT_NAME").toString();
			// escape quotes before placing the name inside the SQL string literal
			machineName = machineName.replace("'", "''");
			machineCriteria= machineCriteria.replace("$MACHINE_NAME$",machineName);
			// Short form is cut at the first dot, e.g. "srv1.corp.local" gives "srv1"; names
			// without a dot are used as they are.
			machineName = machineName.indexOf(".") != -1 ? machineName.substring(0, machineName.indexOf(".")) : machineName;
			machineCriteria= machineCriteria.replace("$MACHINE_FLAT_NAME$",machineName);
		}catch(Exception e) {
			ExceptionUtility.traceCaller(e, logger);
		}
		return timeCriteria+machineCriteria;
	}
	
	@Override
	public HashMap<String, Object> getRelatedActivityParamsMap(HashMap<String,Object> threatRow, Long threatActionTime) {
		HashMap<String, Object> returnListMap = new HashMap<>();
		try {
		String historyReports[] = {"AUDReports:audit_report_id:15591"};
		// The UVH key is turned into the report's numeric id; Arrays.asList wraps the array as a
		// fixed-size list.
		Long historyReportIds[] = DBObjectUtil.getUVHValues("AUDReports", historyReports);
		List<Long> historyReportIdsList = Arrays.asList(historyReportIds);
		returnListMap.put(ThreatFlyweightConstants.reportIds, historyReportIdsList);
		// Start and end are the action time minus and plus 86400; an action time of 100,000 gives
		// 13600 and 186400.
		returnListMap.put(ThreatFlyweightConstants.startDate, threatActionTime-(60*60*24));
		returnListMap.put(ThreatFlyweightConstants.endDate, threatActionTime+(60*60*24));
		returnListMap.put(ThreatFlyweightConstants.inputDays, ThreatFlyweightConstants.customPeriod);
		returnListMap.put(ThreatFlyweightConstants.threatMachineName, threatRow.get("ACCOUNT_NAME"));
		returnListMap.put("domainName", threatRow.get("DOMAIN_NAME"));
		}catch(Exception e) {
			ExceptionUtility.traceCaller(e, logger);
		}
		return returnListMap;
	}
}
