/*
 * Adds the client address and the requested service, read from CLIENT_MACHINE_NAME and
 * TARGET_OBJECT_NAME, after the three base lines; actor, class and lookup behaviour come unchanged
 * from the base transformer.
 */
package com.adventnet.sym.adsm.auditing.server.threat.transformer;

import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;

import java.util.HashMap;
import java.util.List;

public class KerberoastingEvidenceTransformer extends DefaultThreatEvidenceTransformer {
		
	@Override
	public List<String> getEvidence(HashMap<String, String> row,AdventNetResourceBundle rb) {
		List<String> evidenceDataList = super.getEvidence(row, rb);
		evidenceDataList.add(rb.getString("adap.AUDRuleVariables.variable_display_name.Client_Address") + " : " + row.get("CLIENT_MACHINE_NAME"));
		evidenceDataList.add(rb.getString("adap_Insights_Evidence_Requested_Service")+ " : " + row.get("TARGET_OBJECT_NAME"));
		return evidenceDataList;
	}

}
