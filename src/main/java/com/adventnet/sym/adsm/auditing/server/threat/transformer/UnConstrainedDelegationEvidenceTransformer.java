/*
 * Adds the modified attribute, the operation and the value to the base evidence for an
 * unconstrained delegation change. Both the actor and the object class depend on OPERATION_TYPE.
 * When a value was added, the target's name is taken from its DN and the object is reported as a
 * computer. Otherwise, the caller and TARGET_OBJECT_TYPE are used.
 */
package com.adventnet.sym.adsm.auditing.server.threat.transformer;

import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;

import java.util.HashMap;
import java.util.List;

public class UnConstrainedDelegationEvidenceTransformer extends DefaultThreatEvidenceTransformer {

	@Override
	public List<String> getEvidence(HashMap<String, String> row, AdventNetResourceBundle rb){
		List<String> evidenceDataList = super.getEvidence(row, rb);
        evidenceDataList.add(rb.getString("adap_Insights_Evidence_Modified_Attribute_Name")+" : "+row.get("OBJECT_ATTRIBUTE_LDAP_DISPLAY_NAME"));
		evidenceDataList.add(rb.getString("adap.AUDRuleVariables.variable_display_name.Operation")+" : "+row.get("OPERATION_TYPE"));
        evidenceDataList.add(rb.getString("adap.AUDRuleVariables.variable_display_name.Value")+" : "+row.get("OBJECT_ATTRIBUTE_VALUE"));
		return evidenceDataList;
	}
	
	@Override
    public String getActorName(HashMap<String, String> row){
        // This is the reverse of the reversible-encryption rule: "Value Added" yields the target's
        // name, while deletion and other operations yield the caller. A null OPERATION_TYPE throws
        // NullPointerException.
        String operationType = row.get("OPERATION_TYPE");
        switch(operationType){
            case "Value Added":
                // For example, "CN=host1,OU=Servers,DC=example,DC=com" gives "host1". A DN without
                // a comma makes substring throw.
                return row.get("TARGET_OBJECT_DN").substring(row.get("TARGET_OBJECT_DN").indexOf("=")+1,row.get("TARGET_OBJECT_DN").indexOf(","));
            case "Value Deleted":
                return row.get("CALLER_USER_NAME");
            default:
                return row.get("CALLER_USER_NAME");
        }
    }
	
	@Override
    public String getObjectClass(HashMap<String, String> row) {
        // For "Value Added" the class is fixed to "computer" and the row's type is ignored; for
        // any other operation the row's TARGET_OBJECT_TYPE is passed through.
        switch(row.get("OPERATION_TYPE")){
            case "Value Added":
            	return "computer";
            case "Value Deleted": 
        		return row.get("TARGET_OBJECT_TYPE");
            default:
            	return row.get("TARGET_OBJECT_TYPE");
        }
    }

}
