/*
 * Adds ticket details after the three base lines: client address from CLIENT_MACHINE_NAME, service
 * name from TARGET_OBJECT_NAME and the ticket encryption type, with no branch on event number,
 * unlike the golden-ticket transformer.
 */
package com.adventnet.sym.adsm.auditing.server.threat.transformer;

import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;

import java.util.HashMap;
import java.util.List;

public class PassTheTicketEvidenceTransformer extends DefaultThreatEvidenceTransformer {
		
	@Override
	public List<String> getEvidence(HashMap<String, String> row,AdventNetResourceBundle rb) {
		List<String> evidenceDataList = super.getEvidence(row, rb);
		evidenceDataList.add(rb.getString("adap.AUDRuleVariables.variable_display_name.Client_Address") + " : " + row.get("CLIENT_MACHINE_NAME"));
		evidenceDataList.add(rb.getString("adap.AUDColumnConfiguration.displayname.service_name") + " : " + row.get("TARGET_OBJECT_NAME"));
		evidenceDataList.add(rb.getString("adap.AUDRuleVariables.variable_display_name.Ticket_Encryption_Type") + " : " + row.get("TICKET_ENCRYPTION_TYPE"));
		return evidenceDataList;
	}

}
