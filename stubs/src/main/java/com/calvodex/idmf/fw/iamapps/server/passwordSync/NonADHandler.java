// Stands in for the identity framework's password sync to other systems (com.calvodex.idmf.fw.iamapps.server.passwordSync.NonADHandler):
// the other systems (cloud and database applications) are outside and not reached; each linked account answers failed.
package com.calvodex.idmf.fw.iamapps.server.passwordSync;

import org.json.JSONArray;
import org.json.JSONObject;

public class NonADHandler {
    /** {"STATUS": "FAILED", "ACCOUNTS": [{"ACCOUNT", "STATUS", "MESSAGE"}]} */
    public static JSONObject changePassword(String loginName, String newPassword, JSONArray accounts, long loginId, Long directoryTypeId) {
        JSONArray out = new JSONArray();
        for (int i = 0; accounts != null && i < accounts.length(); i++) {
            out.put(new JSONObject().put("ACCOUNT", accounts.get(i)).put("STATUS", "FAILED").put("MESSAGE", "idmf.password_sync.unreachable"));
        }
        return new JSONObject().put("STATUS", "FAILED").put("ACCOUNTS", out);
    }

    public static JSONObject changePassword(Long policyId, String loginName, String newPassword, long loginId, Long directoryTypeId) {
        return changePassword(loginName, newPassword, new JSONArray(), loginId, directoryTypeId);
    }
}
