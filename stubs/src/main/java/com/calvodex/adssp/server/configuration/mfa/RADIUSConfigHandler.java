// Stands in for the self-service product's RADIUS settings (com.calvodex.adssp.server.configuration.mfa.RADIUSConfigHandler): the
// policy's row of SSPRADIUSConfig; the RADIUS server itself is outside and not reached here.
package com.calvodex.adssp.server.configuration.mfa;

import com.calvodex.adssp.server.db.util.DBUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import org.json.JSONObject;

public class RADIUSConfigHandler {
    public static JSONObject getServerProps(Long policyId, Long verificationId) throws Exception {
        JSONObject o = new JSONObject();
        DataObject d = DBUtil.getDataObject("SSPRADIUSConfig", com.calvodex.adssp.server.configuration.policy.PolicyHandler.policy("SSPRADIUSConfig", policyId));
        if (!d.isEmpty()) {
            Row r = d.getFirstRow("SSPRADIUSConfig");
            for (String c : r.getColumns()) {
                o.put(c, r.get(c) == null ? JSONObject.NULL : r.get(c));
            }
        }
        return o;
    }
}
