/*
 * Adds the creating process and the target process to the base evidence for a remote thread alert,
 * and reports the creating process as the actor.
 */
package com.adventnet.sym.adsm.auditing.server.threat.transformer;

import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;

import java.util.HashMap;
import java.util.List;

public class RemoteThreadEvidenceTransformer extends DefaultThreatEvidenceTransformer {

	@Override
	public List<String> getEvidence(HashMap<String, String> row, AdventNetResourceBundle rb){
		List<String> evidenceDataList = super.getEvidence(row, rb);
		evidenceDataList.add(rb.getString("adap.AUDColumnConfiguration.displayname.Process_Name")+" : "+row.get("CREATOR_PROCESS_NAME"));
		evidenceDataList.add(rb.getString("adap_Insights_Evidence_Target_Process")+" : "+row.get("TARGET_OBJECT_NAME"));
		return evidenceDataList;
	}
	
	/**
	 * The actor is a process name, CREATOR_PROCESS_NAME, which also fills the Process_Name
	 * evidence line.
	 */
	@Override
	public String getActorName(HashMap<String, String> row){
		return row.get("CREATOR_PROCESS_NAME");
	}

}
