// Stands in for the self-service product's MFA module flags (com.calvodex.adssp.server.configuration.mfa.MFAAdvancedConfigHandler):
// rows of SSPMFAModuleFlags (POLICY_ID, MODULE, FLAG_NAME, FLAG_VALUE).
package com.calvodex.adssp.server.configuration.mfa;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.util.Iterator;
import org.json.JSONObject;

public class MFAAdvancedConfigHandler {
    public static JSONObject getModuleFlagValues(Long policyId, String module) throws Exception {
        JSONObject o = new JSONObject();
        DataObject d = DataAccess.get("SSPMFAModuleFlags", new Criteria(Column.getColumn("SSPMFAModuleFlags", "POLICY_ID"), policyId, 0)
                .and(new Criteria(Column.getColumn("SSPMFAModuleFlags", "MODULE"), module, 0)));
        Iterator<?> it = d.getRows("SSPMFAModuleFlags");
        while (it.hasNext()) {
            Row r = (Row) it.next();
            o.put((String) r.get("FLAG_NAME"), String.valueOf(r.get("FLAG_VALUE")));
        }
        return o;
    }
}
