/*
 * Adds the workstation, the new logon account, the process and the logon process to the base
 * evidence for a silver ticket alert. The actor name comes from the inherited default.
 */
package com.adventnet.sym.adsm.auditing.server.threat.transformer;

import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;

import java.util.HashMap;
import java.util.List;

public class SilverTicketEvidenceTransformer extends DefaultThreatEvidenceTransformer {

	@Override
	public List<String> getEvidence(HashMap<String, String> row, AdventNetResourceBundle rb) {
		List<String> evidenceDataList = super.getEvidence(row, rb);
		evidenceDataList.add(rb.getString("adap_Insights_Evidence_Work_Station_Name")+" : "+row.get("CLIENT_MACHINE_NAME"));
		evidenceDataList.add(rb.getString("adap_Insights_Evidence_New_Logon_Account")+" : "+row.get("TARGET_ACCOUNT_NAME"));
		evidenceDataList.add(rb.getString("adap.AUDRuleVariables.variable_display_name.Process_Name")+" : "+row.get("PROCESS_NAME"));
		evidenceDataList.add(rb.getString("adap.AUDColumnConfiguration.displayname.Logon_Process")+" : "+row.get("LOGON_PROCESS"));
		return evidenceDataList;
	}
}
