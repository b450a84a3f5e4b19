/*
 * Adds the modified attribute name and its value to the default evidence list, and takes the actor
 * from the caller user name in the row.
 */
package com.adventnet.sym.adsm.auditing.server.threat.transformer;

import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;

import java.util.HashMap;
import java.util.List;

public class ConstrainedDelegationEvidenceTransformer extends DefaultThreatEvidenceTransformer {

	@Override
	public List<String> getEvidence(HashMap<String, String> threatDetailsMap, AdventNetResourceBundle rb) {
		List<String> evidenceDataList = super.getEvidence(threatDetailsMap, rb);
		evidenceDataList.add(rb.getString("adap_Insights_Evidence_Modified_Attribute")+" : "+threatDetailsMap.get("OBJECT_ATTRIBUTE_LDAP_DISPLAY_NAME"));
		// Both values come straight from the detail map, so a missing key shows up as the text
		// "null".
		evidenceDataList.add(rb.getString("adap.AUDRuleVariables.variable_display_name.Value")+" : "+ threatDetailsMap.get("OBJECT_ATTRIBUTE_VALUE"));
		return evidenceDataList;
	}

	@Override
	public String getActorName(HashMap<String,String> threatRow) {
		return threatRow.get("CALLER_USER_NAME");
	}
	
}
