/*
 * Builds the alert evidence for a primary group ID change. It starts from the base evidence lines
 * and appends the target object's DN, the changed attribute and the new value. When the new value
 * is a known group ID, its localized group name is shown next to it. The actor is the calling
 * user.
 */
package com.adventnet.sym.adsm.auditing.server.threat.transformer;

import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;

import java.util.HashMap;
import java.util.List;

public class PrimaryGroupIDEvidenceTransformer extends DefaultThreatEvidenceTransformer {

	@Override
	public List<String> getEvidence(HashMap<String, String> row, AdventNetResourceBundle rb){
		// Maps group ID strings to resource keys for their display names. The map is rebuilt on
		// every call, and IDs not listed here are shown without a name.
		HashMap<String, String> grpIdNames = new HashMap<String, String>() {{
			put("512", "adap_Insights_ThreatEvidence_Domain_Admins");
			put("513", "adap_Insights_ThreatEvidence_Domain_Users");
			put("514", "adap_Insights_ThreatEvidence_Domain_Guests");
			put("515", "adap_Insights_ThreatEvidence_Domain_Computers");
			put("516", "adap_Insights_ThreatEvidence_Domain_Controllers");
			put("518", "adap_Insights_ThreatEvidence_Schema_Admins");
			put("519", "adap_Insights_ThreatEvidence_Enterprise_Admins");
			put("520", "adap_Insights_ThreatEvidence_Group_Policy_Creator_Owners");
			put("521", "adap_Insights_ThreatEvidence_Read_only_Domain_Controllers");
			put("498", "adap_Insights_ThreatEvidence_Enterprise_Read_only_Domain_Controllers");
	}};
		List<String> evidenceDataList = super.getEvidence(row, rb);
		evidenceDataList.add(rb.getString("adap.AUDReportColumns.column_display_name.object_Distinguished_Name")+" "+row.get("TARGET_OBJECT_DN"));
		evidenceDataList.add(rb.getString("adap_Insights_Evidence_Modified_Attribute")+" : "+row.get("OBJECT_ATTRIBUTE_LDAP_DISPLAY_NAME"));
		// The row must contain OBJECT_ATTRIBUTE_VALUE. If it is missing, get returns null and
		// toString throws NullPointerException before any value line is added.
		String grpId = row.get("OBJECT_ATTRIBUTE_VALUE").toString();
		// A listed ID such as "512" is shown as "512 (" plus the localized text for the
		// Domain_Admins key plus ")". An unlisted ID such as "1000" is shown bare.
		evidenceDataList.add(rb.getString("adap_Insights_Evidence_Modified_Value")+" : "+(grpIdNames.containsKey(grpId) ? grpId + " (" + rb.getString(grpIdNames.get(grpId)) + ")" : grpId));
		return evidenceDataList;
	}
	
	@Override
	public String getActorName(HashMap<String, String> row){
		return row.get("CALLER_USER_NAME");
	}
}
