/*
 * Adds the modified attribute name to the base evidence for a shadow admin alert, and reports the
 * calling user as the actor.
 */
package com.adventnet.sym.adsm.auditing.server.threat.transformer;

import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;

import java.util.HashMap;
import java.util.List;

public class ShadowAdminEvidenceTransformer extends DefaultThreatEvidenceTransformer {

	@Override
	public List<String> getEvidence(HashMap<String, String> row, AdventNetResourceBundle rb){
		List<String> evidenceDataList = super.getEvidence(row, rb);
		evidenceDataList.add(rb.getString("adap_Insights_Evidence_Modified_Attribute")+" : "+row.get("OBJECT_ATTRIBUTE_LDAP_DISPLAY_NAME"));
		return evidenceDataList;
	}

	@Override
	public String getActorName(HashMap<String, String> row) {
		return row.get("CALLER_USER_NAME");
	}
}
