/*
 * Adds the modified attribute name to the default evidence and chooses the actor by operation
 * type: the target object's first RDN value for added values, the caller user name for deletions
 * and any other operation.
 */
package com.adventnet.sym.adsm.auditing.server.threat.transformer;

import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;

import java.util.HashMap;
import java.util.List;

public class AsRepRoastingEvidenceTransformer extends DefaultThreatEvidenceTransformer {

	@Override
	public List<String> getEvidence(HashMap<String, String> threatDetailsMap, AdventNetResourceBundle rb) {
		List<String> evidenceDataList = super.getEvidence(threatDetailsMap, rb);
		evidenceDataList.add(rb.getString("adap_Insights_Evidence_Modified_Attribute")+" : "+threatDetailsMap.get("OBJECT_ATTRIBUTE_LDAP_DISPLAY_NAME"));
		return evidenceDataList;
	}

	@Override
	public String getActorName(HashMap<String,String> threatRow) {
		// Example: for "Value Added" with TARGET_OBJECT_DN "CN=jdoe,OU=Users,DC=corp" the actor is
		// "jdoe"; this branch expects the DN to contain '=' before a ','.
		switch(threatRow.get("OPERATION_TYPE")) {
		case "Value Deleted" : return threatRow.get("CALLER_USER_NAME");
		// first RDN value of the target object's DN
		case "Value Added" : return threatRow.get("TARGET_OBJECT_DN").substring(threatRow.get("TARGET_OBJECT_DN").indexOf("=")+1,threatRow.get("TARGET_OBJECT_DN").indexOf(","));
		}
		return threatRow.get("CALLER_USER_NAME");
	}
}
