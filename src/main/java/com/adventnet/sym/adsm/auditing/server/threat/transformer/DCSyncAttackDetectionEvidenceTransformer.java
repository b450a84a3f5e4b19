/*
 * Appends the target object's name, its type and the requested accesses from the detail map to the
 * default evidence list, in that order.
 */
package com.adventnet.sym.adsm.auditing.server.threat.transformer;

import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;

import java.util.HashMap;
import java.util.List;

public class DCSyncAttackDetectionEvidenceTransformer extends DefaultThreatEvidenceTransformer {

	@Override
	public List<String> getEvidence(HashMap<String, String> threatDetailsMap, AdventNetResourceBundle rb) {
		List<String> evidenceDataList = super.getEvidence(threatDetailsMap, rb);
		// Each line is a localized label, " : " and the raw value; a missing key shows as "null".
		evidenceDataList.add(rb.getString("adap.AUDColumnConfiguration.displayname.Object_Name")+" : "+threatDetailsMap.get("TARGET_OBJECT_NAME"));
		evidenceDataList.add(rb.getString("adap.AUDColumnConfiguration.displayname.Object_Type")+" : "+ threatDetailsMap.get("TARGET_OBJECT_TYPE"));
		evidenceDataList.add(rb.getString("adap.AUDColumnConfiguration.displayname.Accesses")+" : "+ threatDetailsMap.get("ACCESSES"));
		return evidenceDataList;
	}
	
}
