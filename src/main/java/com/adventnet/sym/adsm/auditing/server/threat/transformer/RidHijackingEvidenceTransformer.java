/*
 * Adds the process name and the target object name to the base evidence for a RID hijacking alert,
 * and names the calling user as the actor.
 */
package com.adventnet.sym.adsm.auditing.server.threat.transformer;

import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;

import java.util.HashMap;
import java.util.List;

public class RidHijackingEvidenceTransformer extends DefaultThreatEvidenceTransformer {

	@Override
	public List<String> getEvidence(HashMap<String, String> row, AdventNetResourceBundle rb){
		List<String> evidenceDataList = super.getEvidence(row, rb);
        evidenceDataList.add(rb.getString("adap.AUDColumnConfiguration.displayname.Process_Name")+" : "+row.get("PROCESS_NAME"));
		evidenceDataList.add(rb.getString("adap.AUDColumnConfiguration.displayname.Target_Object_Name")+" : "+row.get("TARGET_OBJECT_NAME"));
		return evidenceDataList;
	}

	/**
	 * The actor comes from CALLER_USER_NAME, not from the process shown in the evidence.
	 */
	@Override
	public String getActorName(HashMap<String, String> row){
		return row.get("CALLER_USER_NAME");
	}
}
