/*
 * Adds five logon lines to the three base lines: the new logged-on user's name and domain, the
 * caller machine, the logon process and the logon type, in that order.
 */
package com.adventnet.sym.adsm.auditing.server.threat.transformer;

import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;

import java.util.HashMap;
import java.util.List;

public class PassTheHashEvidenceTransformer extends DefaultThreatEvidenceTransformer {

	@Override
	public List<String> getEvidence(HashMap<String, String> row,AdventNetResourceBundle rb) {
		List<String> evidenceDataList = super.getEvidence(row, rb);
        // Absent keys appear as "null" in their line rather than being skipped, so the list always
        // has eight entries.
        evidenceDataList.add(rb.getString("adap_Insights_Evidence_New_Logged_On_User_Name") + " : " + row.get("TARGET_ACCOUNT_NAME"));
        evidenceDataList.add(rb.getString("adap_Insights_Evidence_New_Logged_On_User_Domain") + " : " + row.get("TARGET_ACCOUNT_DOMAIN"));
        evidenceDataList.add(rb.getString("adap.AUDColumnConfiguration.displayname.Caller_Machine_Name") + " : " + row.get("CLIENT_MACHINE_NAME"));
        evidenceDataList.add(rb.getString("adap.AUDColumnConfiguration.displayname.Logon_Process") + " : " + row.get("LOGON_PROCESS"));
        evidenceDataList.add(rb.getString("adap.AUDColumnConfiguration.displayname.Logon_Type") + " : " + row.get("LOGON_TYPE"));
        return evidenceDataList;
    }
}
