// Stands in for the directory products' sign-in address restriction (com.calvodex.ads.fw.iprestriction.IPRestrictionHandler):
// the allowed addresses (IP_ADDRESS: comma-separated addresses or ranges) kept as JSON in product parameter IP_RESTRICTION.
package com.calvodex.ads.fw.iprestriction;

import com.calvodex.ads.fw.util.CommonUtil;

import org.json.JSONObject;

public class IPRestrictionHandler {

    public static JSONObject getSettings() {
        String value = CommonUtil.getProductParamValue("IP_RESTRICTION");
        return value == null || value.trim().isEmpty() ? new JSONObject() : new JSONObject(value);
    }
}
