// Stands in for the self-service product's self-update layouts (com.calvodex.adssp.server.configuration.layout.SULayoutHandler): the layout of a
// policy is its row of SSPPolicyLayout (POLICY_ID, LAYOUT_ID).
package com.calvodex.adssp.server.configuration.layout;

import com.calvodex.adssp.server.db.util.DBUtil;

public class SULayoutHandler {
    public static Long getLayoutID(Long policyId) throws Exception {
        Object v = DBUtil.getColumnValue("SSPPolicyLayout", "LAYOUT_ID", new com.adventnet.ds.query.Criteria(com.adventnet.ds.query.Column.getColumn("SSPPolicyLayout", "POLICY_ID"), policyId, 0));
        return v == null ? null : Long.valueOf(v.toString());
    }

    /**
     * The fields of the layout in layoutProps' LAYOUT_ID (rows of SSPLayoutFields: LAYOUT_ID, FIELD_NO, VALUE, IS_CUSTOM):
     * {"nonCustomFields": {field no: value}, "customFields": {...}}.
     */
    public static org.json.JSONObject getLayoutDetails(org.json.JSONObject layoutProps, com.calvodex.adssp.server.i18n.ADSSPResourceBundle rb)
            throws Exception {
        org.json.JSONObject non = new org.json.JSONObject();
        org.json.JSONObject custom = new org.json.JSONObject();
        com.adventnet.persistence.DataObject d = DBUtil.getDataObject("SSPLayoutFields", new com.adventnet.ds.query.Criteria(
                com.adventnet.ds.query.Column.getColumn("SSPLayoutFields", "LAYOUT_ID"), layoutProps.opt("LAYOUT_ID"), 0));
        java.util.Iterator<?> it = d.getRows("SSPLayoutFields");
        while (it.hasNext()) {
            com.adventnet.persistence.Row r = (com.adventnet.persistence.Row) it.next();
            (Boolean.TRUE.equals(r.get("IS_CUSTOM")) ? custom : non).put(String.valueOf(r.get("FIELD_NO")), String.valueOf(r.get("VALUE")));
        }
        return new org.json.JSONObject().put("nonCustomFields", non).put("customFields", custom);
    }
}
