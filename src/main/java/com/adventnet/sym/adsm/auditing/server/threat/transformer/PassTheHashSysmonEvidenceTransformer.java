/*
 * Handles rows of two kinds: getEvidence splits them at event number 4624 into logon and
 * process-access evidence, while getObjectClass and getActorName split at 10, so any number other
 * than 10 is classed as a user and named from TARGET_ACCOUNT_NAME.
 */
package com.adventnet.sym.adsm.auditing.server.threat.transformer;

import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;

import java.util.HashMap;
import java.util.List;

public class PassTheHashSysmonEvidenceTransformer extends DefaultThreatEvidenceTransformer {

	@Override
	public List<String> getEvidence(HashMap<String, String> row,AdventNetResourceBundle rb) {
		List<String> evidenceDataList = super.getEvidence(row, rb);
		// Compares text, so a value such as "04624" takes the process branch here although
		// parseInt would read it as 4624.
		if(row.get("EVENT_NUMBER").toString().equals("4624")) {
			evidenceDataList.add(rb.getString("adap_Insights_Evidence_Work_Station_Name")+ " : " + row.get("CLIENT_MACHINE_NAME"));
	        evidenceDataList.add(rb.getString("adap_Insights_Evidence_New_Logon_Account")+ " : " + row.get("TARGET_ACCOUNT_NAME"));
	        evidenceDataList.add(rb.getString("adap.AUDColumnConfiguration.displayname.Process_Name")+ " : " + row.get("PROCESS_NAME"));
	        evidenceDataList.add(rb.getString("adap.AUDColumnConfiguration.displayname.Logon_Process")+ " : " + row.get("LOGON_PROCESS"));
		} else {
			// This branch reads the accessing process from CREATOR_PROCESS_NAME and the accessed
			// one from TARGET_OBJECT_NAME.
			evidenceDataList.add(rb.getString("adap.AUDColumnConfiguration.displayname.Process_Name")+ " : " + row.get("CREATOR_PROCESS_NAME"));
			evidenceDataList.add(rb.getString("adap_Insights_Evidence_Target_Process")+ " : " + row.get("TARGET_OBJECT_NAME"));
			evidenceDataList.add(rb.getString("adap.AUDColumnConfiguration.displayname.Accesses")+ " : " + row.get("ACCESSES"));
		}
        return evidenceDataList;
    }
	
	@Override
	public String getObjectClass(HashMap<String,String> row)
	{
		// Event 10 yields "computer" and every other parsed number "user"; a non-numeric
		// EVENT_NUMBER throws NumberFormatException.
		if(Integer.parseInt(row.get("EVENT_NUMBER"))==10) {
			return "computer";
		}else {
			return "user";
		}
	}
	
	@Override
	public String getActorName(HashMap<String,String> row){
		if(Integer.parseInt(row.get("EVENT_NUMBER"))==10) {
			return row.get("EVENT_MACHINE_NAME");
		}else {
			return row.get("TARGET_ACCOUNT_NAME");
		}
	}
}
