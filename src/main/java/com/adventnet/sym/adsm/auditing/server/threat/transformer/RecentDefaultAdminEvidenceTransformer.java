/*
 * Adds the client address and the ticket encryption type to the base evidence for use of a default
 * admin account.
 */
package com.adventnet.sym.adsm.auditing.server.threat.transformer;

import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;

import java.util.HashMap;
import java.util.List;

public class RecentDefaultAdminEvidenceTransformer extends DefaultThreatEvidenceTransformer {
	
	@Override
	public List<String> getEvidence(HashMap<String, String> row, AdventNetResourceBundle rb){
		List<String> evidenceDataList = super.getEvidence(row, rb);
		evidenceDataList.add(rb.getString("adap.AUDRuleVariables.variable_display_name.Client_Address")+" : "+row.get("CLIENT_MACHINE_NAME"));
		evidenceDataList.add(rb.getString("adap.AUDRuleVariables.variable_display_name.Ticket_Encryption_Type")+" : "+row.get("TICKET_ENCRYPTION_TYPE"));
		return evidenceDataList;
	}
	
	/**
	 * Returns the client machine name instead of a user name, so the actor is the same value that
	 * the Client Address evidence line shows.
	 */
	@Override
	public String getActorName(HashMap<String, String> row){
		return row.get("CLIENT_MACHINE_NAME");
	}

}
