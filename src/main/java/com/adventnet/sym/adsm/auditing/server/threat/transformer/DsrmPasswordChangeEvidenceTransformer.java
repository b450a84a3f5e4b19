/*
 * Extends the base evidence with the caller machine from CLIENT_MACHINE_NAME and a status code
 * from ERROR_CODE_HEX, and takes the actor from CALLER_USER_NAME instead of the base type switch.
 */
package com.adventnet.sym.adsm.auditing.server.threat.transformer;

import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;

import java.util.HashMap;
import java.util.List;

public class DsrmPasswordChangeEvidenceTransformer  extends DefaultThreatEvidenceTransformer {

	@Override
	public List<String> getEvidence(HashMap<String, String> row,AdventNetResourceBundle rb) {
		List<String> evidenceDataList = super.getEvidence(row, rb);
		evidenceDataList.add(rb.getString("adap.AUDColumnConfiguration.displayname.Caller_Machine_Name") + " : " + row.get("CLIENT_MACHINE_NAME"));
		evidenceDataList.add(rb.getString("adap.AUDRuleVariables.variable_display_name.Status_Code") + " : " + row.get("ERROR_CODE_HEX"));
		return evidenceDataList;
    }
	
	/**
	 * Reads the caller column whatever the target object type is.
	 */
	@Override
	public String getActorName(HashMap<String,String> row){
		return row.get("CALLER_USER_NAME");
	}
}
