/*
 * Adds the changed attribute and its value to the base evidence for a reversible password
 * encryption change. The actor depends on whether the value was added or deleted.
 */
package com.adventnet.sym.adsm.auditing.server.threat.transformer;

import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;

import java.util.HashMap;
import java.util.List;

public class ReversiblePwdEncryptEvidenceTransformer extends DefaultThreatEvidenceTransformer {
	
	@Override
	public List<String> getEvidence(HashMap<String, String> row, AdventNetResourceBundle rb){
		List<String> evidenceDataList = super.getEvidence(row, rb);
		evidenceDataList.add(rb.getString("adap_Insights_Evidence_Modified_Attribute")+" : "+row.get("OBJECT_ATTRIBUTE_LDAP_DISPLAY_NAME"));
        evidenceDataList.add(rb.getString("adap.AUDRuleVariables.variable_display_name.Value")+" : "+row.get("OBJECT_ATTRIBUTE_VALUE"));
		return evidenceDataList;
	}
	
	@Override
    public String getActorName(HashMap<String, String> row){
        String operationType = row.get("OPERATION_TYPE");
        // Switching on a null OPERATION_TYPE throws NullPointerException, so the row must carry
        // that column.
        switch(operationType){
            case "Value Added":
                return row.get("CALLER_USER_NAME");
            case "Value Deleted":
                // Takes the text between the first '=' and the first ',' of the DN. For example,
                // "CN=svc1,OU=Staff,DC=example,DC=com" gives "svc1". A DN with no comma makes
                // indexOf return -1, and substring then throws.
                return row.get("TARGET_OBJECT_DN").substring(row.get("TARGET_OBJECT_DN").indexOf("=")+1,row.get("TARGET_OBJECT_DN").indexOf(","));
            default:
                return row.get("CALLER_USER_NAME");
        }
    }
}
