/*
 * Adds three access lines after the base lines; the line labelled as the accessed file takes its
 * value from PROCESS_NAME, followed by the object from TARGET_OBJECT_NAME and the requested
 * ACCESSES.
 */
package com.adventnet.sym.adsm.auditing.server.threat.transformer;

import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;

import java.util.HashMap;
import java.util.List;

public class PasswordExtractionEvidenceTransformer extends DefaultThreatEvidenceTransformer {
		
	@Override
	public List<String> getEvidence(HashMap<String, String> row,AdventNetResourceBundle rb) {
		List<String> evidenceDataList = super.getEvidence(row, rb);
		evidenceDataList.add(rb.getString("adap_Insights_Evidence_Accessed_File") + " : " + row.get("PROCESS_NAME"));
		evidenceDataList.add(rb.getString("adap.AUDRuleVariables.variable_display_name.Object") + " : " + row.get("TARGET_OBJECT_NAME"));
		evidenceDataList.add(rb.getString("adap.AUDColumnConfiguration.displayname.Accesses") + " : " + row.get("ACCESSES"));
		return evidenceDataList;
	}

}
