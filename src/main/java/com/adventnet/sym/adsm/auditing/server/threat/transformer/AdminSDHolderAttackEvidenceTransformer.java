/*
 * Extends the default evidence list with the name of the modified LDAP attribute, and takes the
 * actor from the caller user name in the threat row.
 */
package com.adventnet.sym.adsm.auditing.server.threat.transformer;

import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;

import java.util.HashMap;
import java.util.List;

public class AdminSDHolderAttackEvidenceTransformer extends DefaultThreatEvidenceTransformer {

	@Override
	public List<String> getEvidence(HashMap<String, String> threatDetailsMap, AdventNetResourceBundle rb) {
		List<String> evidenceDataList = super.getEvidence(threatDetailsMap, rb);
		// String concatenation turns a missing attribute key into the text "null" rather than
		// failing.
		evidenceDataList.add(rb.getString("adap_Insights_Evidence_Modified_Attribute")+" : "+threatDetailsMap.get("OBJECT_ATTRIBUTE_LDAP_DISPLAY_NAME"));
		return evidenceDataList;
	}

	@Override
	public String getActorName(HashMap<String,String> threatRow) {
		return threatRow.get("CALLER_USER_NAME");
	}
	
}
