/*
 * Adds the process, the target object and its accesses to the base evidence for a security log
 * killer alert. The actor name comes from the inherited default.
 */
package com.adventnet.sym.adsm.auditing.server.threat.transformer;

import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;

import java.util.HashMap;
import java.util.List;

public class SecurityLogKillerEvidenceTransformer extends DefaultThreatEvidenceTransformer {
	
	@Override
	public List<String> getEvidence(HashMap<String, String> row, AdventNetResourceBundle rb){
		List<String> evidenceDataList = super.getEvidence(row, rb);
		// The Process_Name label is filled from CREATOR_PROCESS_NAME, not PROCESS_NAME.
		evidenceDataList.add(rb.getString("adap.AUDRuleVariables.variable_display_name.Process_Name")+" : "+row.get("CREATOR_PROCESS_NAME"));
		evidenceDataList.add(rb.getString("adap.AUDColumnConfiguration.displayname.Target_Object_Name")+" : "+row.get("TARGET_OBJECT_NAME"));
        evidenceDataList.add(rb.getString("adap.AUDReportColumns.column_display_name.Accesses")+" : "+row.get("ACCESSES"));
		return evidenceDataList;
	}

}
