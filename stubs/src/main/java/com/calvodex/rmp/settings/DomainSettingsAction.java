// Stands in for the backup product's domain actions (com.calvodex.rmp.settings.DomainSettingsAction).
package com.calvodex.rmp.settings;

import com.calvodex.rmp.licensing.ProductSubscriptionInfo;

import org.json.JSONObject;

public class DomainSettingsAction {

    /**
     * {"domain", "toSet": "true"/"false"}: enables or disables the domain's backup. Answers 1 when done, -1 when
     * the domain is unknown, 0 when enabling is not licensed (no backup licence, or the object limit reached).
     */
    public static int enableDomain(JSONObject request) {
        synchronized (RmpDomainStore.class) {
            JSONObject store = RmpDomainStore.read();
            JSONObject d = store.getJSONObject("domains").optJSONObject(request.getString("domain").toLowerCase());
            if (d == null) {
                return -1;
            }
            boolean enable = !"false".equalsIgnoreCase(request.optString("toSet", "true"));
            if (enable && (!ProductSubscriptionInfo.isRmpLicensed || ProductSubscriptionInfo.isObjectLimitExceeded)) {
                return 0;
            }
            d.put("ENABLED", enable);
            RmpDomainStore.write(store);
            return 1;
        }
    }

    /** Keeps the backup of the first enabled domain (lowest id) and disables the others. */
    public static void disableAllExcept1() {
        synchronized (RmpDomainStore.class) {
            JSONObject store = RmpDomainStore.read();
            JSONObject domains = store.getJSONObject("domains");
            String keep = null;
            for (String k : domains.keySet()) {
                JSONObject d = domains.getJSONObject(k);
                if (d.optBoolean("ENABLED") && (keep == null || d.getLong("DOMAIN_ID") < domains.getJSONObject(keep).getLong("DOMAIN_ID"))) {
                    keep = k;
                }
            }
            for (String k : domains.keySet()) {
                if (!k.equals(keep)) {
                    domains.getJSONObject(k).put("ENABLED", false);
                }
            }
            RmpDomainStore.write(store);
        }
    }
}
