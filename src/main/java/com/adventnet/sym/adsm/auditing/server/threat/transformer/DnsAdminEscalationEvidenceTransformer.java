/*
 * Shows DNS admin escalation evidence as the three base lines plus the process name and target
 * object name, and names the actor from CALLER_USER_NAME.
 */
package com.adventnet.sym.adsm.auditing.server.threat.transformer;

import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;

import java.util.HashMap;
import java.util.List;

public class DnsAdminEscalationEvidenceTransformer extends DefaultThreatEvidenceTransformer {
	@Override
	public List<String> getEvidence(HashMap<String, String> row,AdventNetResourceBundle rb) {
		List<String> evidenceDataList = super.getEvidence(row, rb);
		evidenceDataList.add(rb.getString("adap.AUDColumnConfiguration.displayname.PROCESS_NAME") + " : " + row.get("PROCESS_NAME"));
		evidenceDataList.add(rb.getString("adap.AUDColumnConfiguration.displayname.Target_Object_Name") + " : " + row.get("TARGET_OBJECT_NAME"));
		return evidenceDataList;
	}
	
	/**
	 * Ignores the TARGET_OBJECT_TYPE switch used by the base class.
	 */
	@Override
	public String getActorName(HashMap<String,String> row){
		return row.get("CALLER_USER_NAME");
	}
}
