/*
 * Chooses the extra evidence by event number: a 4624 row gets logon details and any other row gets
 * Kerberos ticket details, each after the three base lines.
 */
package com.adventnet.sym.adsm.auditing.server.threat.transformer;

import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;

import java.util.HashMap;
import java.util.List;

public class GoldenTicketEvidenceTransformer extends DefaultThreatEvidenceTransformer {
		
	@Override
	public List<String> getEvidence(HashMap<String, String> row,AdventNetResourceBundle rb) {
		List<String> evidenceDataList = super.getEvidence(row, rb);
		// EVENT_NUMBER must parse as an integer; a missing or non-numeric value throws
		// NumberFormatException, which getEvidenceMap wraps in RuntimeException.
		if(4624==Integer.parseInt(row.get("EVENT_NUMBER"))) {
			evidenceDataList.add(rb.getString("adap_Insights_Evidence_Work_Station_Name")+ " : " + row.get("CLIENT_MACHINE_NAME"));
			evidenceDataList.add(rb.getString("adap_Insights_Evidence_New_Logon_Account")+ " : " + row.get("TARGET_ACCOUNT_NAME"));
			evidenceDataList.add(rb.getString("adap.AUDColumnConfiguration.displayname.Process_Name")+ " : " + row.get("PROCESS_NAME"));
			evidenceDataList.add(rb.getString("adap.AUDColumnConfiguration.displayname.Logon_Process")+ " : " + row.get("LOGON_PROCESS"));
		}else {
		// Every event number other than 4624 lands here, with CLIENT_MACHINE_NAME shown as the
		// client address and TARGET_OBJECT_NAME as the service name.
		evidenceDataList.add(rb.getString("adap.AUDRuleVariables.variable_display_name.Target_User_Name") + " : " + row.get("TARGET_ACCOUNT_NAME"));
		evidenceDataList.add(rb.getString("adap.AUDRuleVariables.variable_display_name.Client_Address") + " : " + row.get("CLIENT_MACHINE_NAME"));
		evidenceDataList.add(rb.getString("adap.AUDColumnConfiguration.displayname.service_name") + " : " + row.get("TARGET_OBJECT_NAME"));
		evidenceDataList.add(rb.getString("adap.AUDRuleVariables.variable_display_name.Ticket_Encryption_Type") + " : " + row.get("TICKET_ENCRYPTION_TYPE"));
		}
		return evidenceDataList;
	}

}
