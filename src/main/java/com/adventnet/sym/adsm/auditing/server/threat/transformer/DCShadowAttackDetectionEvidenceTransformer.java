/*
 * Describes DC-shadow detections by event number. For 5136 the evidence lists the modified DC, the
 * attribute and the added value; any other event gives only the deleted DC. For 5141 the object
 * class is "user" and the actor is the caller user name; for any other event the class is
 * "computer" and the actor is the first RDN value of the target DN.
 */
package com.adventnet.sym.adsm.auditing.server.threat.transformer;

import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;

import java.util.HashMap;
import java.util.List;

public class DCShadowAttackDetectionEvidenceTransformer extends DefaultThreatEvidenceTransformer {

	@Override
	public List<String> getEvidence(HashMap<String, String> threatDetailsMap, AdventNetResourceBundle rb) {
		List<String> evidenceDataList = super.getEvidence(threatDetailsMap, rb);
		// parseInt throws NumberFormatException if EVENT_NUMBER is missing or non-numeric, so the
		// row must carry a numeric event number.
		if (5136 == Integer.parseInt(threatDetailsMap.get("EVENT_NUMBER"))) {
			evidenceDataList.add(rb.getString("adap_Insights_Evidence_Modified_DC")+" : "+threatDetailsMap.get("TARGET_OBJECT_DN"));
			evidenceDataList.add(rb.getString("adap_Insights_Evidence_Modified_Attribute")+" : "+threatDetailsMap.get("OBJECT_ATTRIBUTE_LDAP_DISPLAY_NAME"));
			evidenceDataList.add(rb.getString("adap_Insights_Evidence_Added_Value")+" : "+threatDetailsMap.get("OBJECT_ATTRIBUTE_VALUE"));
		} else {
			evidenceDataList.add(rb.getString("adap_Insights_Evidence_Deleted_DC")+" : "+threatDetailsMap.get("TARGET_OBJECT_DN"));
		}
		return evidenceDataList;
	}

	@Override
	public String getObjectClass(HashMap<String,String> threatRow) {
		// Shares the 5141 test with getActorName, so a row whose class is "user" also takes its
		// actor from the caller.
		if(Integer.parseInt(threatRow.get("EVENT_NUMBER")) == 5141) {
			return "user";
		}
		return "computer";
	}

	@Override
	public String getActorName(HashMap<String, String> threatRow) {
		// Otherwise, e.g. TARGET_OBJECT_DN "CN=DC02,OU=Domain Controllers,DC=corp" yields actor
		// "DC02"; the DN needs '=' before a ','.
		if(Integer.parseInt(threatRow.get("EVENT_NUMBER")) == 5141) {
			return threatRow.get("CALLER_USER_NAME");
		}
		// first RDN value of the target object's DN
		return threatRow.get("TARGET_OBJECT_DN").substring(threatRow.get("TARGET_OBJECT_DN").indexOf("=")+1,threatRow.get("TARGET_OBJECT_DN").indexOf(","));
	}
	
}
