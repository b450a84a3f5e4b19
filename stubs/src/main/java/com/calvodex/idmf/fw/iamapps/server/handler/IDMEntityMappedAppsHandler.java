// Stands in for the identity framework's linked accounts (com.calvodex.idmf.fw.iamapps.server.handler.IDMEntityMappedAppsHandler): a user's
// accounts in other applications are rows of IDMMappedAccounts (LOGIN_ID, APP_NAME, ACCOUNT_NAME, HOST_NAME).
package com.calvodex.idmf.fw.iamapps.server.handler;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.util.Iterator;
import org.json.JSONArray;
import org.json.JSONObject;

public class IDMEntityMappedAppsHandler {
    public static JSONArray getMappedUserAccounts(long policyId, JSONObject userDetails, String operation) {
        try {
            JSONArray a = new JSONArray();
            DataObject d = DataAccess.get("IDMMappedAccounts", new Criteria(Column.getColumn("IDMMappedAccounts", "LOGIN_ID"), userDetails.opt("LOGIN_ID"), 0));
            Iterator<?> it = d.getRows("IDMMappedAccounts");
            while (it.hasNext()) {
                Row r = (Row) it.next();
                JSONObject o = new JSONObject();
                for (String c : r.getColumns()) {
                    o.put(c, r.get(c) == null ? JSONObject.NULL : r.get(c));
                }
                a.put(o);
            }
            return a;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
