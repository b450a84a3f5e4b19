/*
 * Copies the identity's type into AuthType. For a Kerberos identity, matched in any case, it sets
 * Security ID to the requester's smbPrimarySID; for any other type it sets "-". Event.process
 * relies on this running before its SMB branch.
 */
package com.adventnet.sym.adsm.auditing.azure.core.fileshare.core;

import java.util.HashMap;

public class IdentityParser {

    public static void parserIdentity(HashMap<String, Object> identityObject, HashMap<String, Object> eventData) {

        String type = (String) identityObject.get("type");
        eventData.put("AuthType", type);
        if (type.equalsIgnoreCase("kerberos")) {

            HashMap<String, Object> requesterObject = (HashMap<String, Object>) identityObject.get("requester");
            eventData.put("Security ID", requesterObject.get("smbPrimarySID"));
        } else {
            eventData.put("Security ID", "-");
        }
    }
}
