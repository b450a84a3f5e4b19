/*
 * Adds the process name, the modified file and its access list to the base evidence for a
 * ransomware alert. The actor name comes from the inherited default.
 */
package com.adventnet.sym.adsm.auditing.server.threat.transformer;

import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;

import java.util.HashMap;
import java.util.List;

public class RansomwareEvidenceTransformer extends DefaultThreatEvidenceTransformer {

	@Override
	public List<String> getEvidence(HashMap<String, String> row, AdventNetResourceBundle rb){
		// The base list is extended in place, so these lines always follow the inherited evidence
		// lines, in this order.
		List<String> evidenceDataList = super.getEvidence(row, rb);
		evidenceDataList.add(rb.getString("adap.AUDColumnConfiguration.displayname.Process_Name")+" : "+row.get("PROCESS_NAME"));
		evidenceDataList.add(rb.getString("adap_Insights_Evidence_Modified_File")+" : "+row.get("TARGET_OBJECT_NAME"));
		evidenceDataList.add(rb.getString("adap.AUDColumnConfiguration.displayname.Accesses")+" : "+row.get("ACCESSES"));
		return evidenceDataList;
	}

}
