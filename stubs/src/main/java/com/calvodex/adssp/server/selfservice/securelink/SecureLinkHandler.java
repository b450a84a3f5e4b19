// Stands in for the self-service product's secure links (com.calvodex.adssp.server.selfservice.securelink.SecureLinkHandler): a
// link's token is a row of SSPSecureLink (TOKEN, PURPOSE, LOGIN_ID, PARAMS json, EXPIRY_TIME); an expired or unknown token
// gives nothing.
package com.calvodex.adssp.server.selfservice.securelink;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import org.json.JSONObject;

public class SecureLinkHandler {
    public static JSONObject getSecureLinkParams(String token, String purpose) throws Exception {
        DataObject d = DataAccess.get("SSPSecureLink", new Criteria(Column.getColumn("SSPSecureLink", "TOKEN"), token, 0)
                .and(new Criteria(Column.getColumn("SSPSecureLink", "PURPOSE"), purpose, 0)));
        if (d.isEmpty()) {
            return new JSONObject();
        }
        Row r = d.getFirstRow("SSPSecureLink");
        Object exp = r.get("EXPIRY_TIME");
        if (exp != null && ((Number) exp).longValue() < System.currentTimeMillis()) {
            return new JSONObject();
        }
        JSONObject o = r.get("PARAMS") == null ? new JSONObject() : new JSONObject(r.get("PARAMS").toString());
        return o.put("LOGIN_ID", r.get("LOGIN_ID"));
    }
}
