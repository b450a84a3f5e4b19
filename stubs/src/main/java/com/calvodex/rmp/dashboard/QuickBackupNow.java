// Stands in for the backup product's first-backup step (com.calvodex.rmp.dashboard.QuickBackupNow).
package com.calvodex.rmp.dashboard;

import com.calvodex.rmp.settings.RmpDomainStore;

import org.json.JSONObject;

public class QuickBackupNow {

    /** Records who enabled the domain's backup; true the first time a domain is enabled. */
    public static boolean enableDomainAdmp(String domainName, String loginName) {
        synchronized (RmpDomainStore.class) {
            JSONObject store = RmpDomainStore.read();
            JSONObject d = store.getJSONObject("domains").optJSONObject(domainName.toLowerCase());
            if (d == null) {
                return false;
            }
            boolean first = !d.has("BACKUP_ENABLED_BY");
            if (first) {
                d.put("BACKUP_ENABLED_BY", loginName).put("BACKUP_ENABLED_TIME", System.currentTimeMillis());
                RmpDomainStore.write(store);
            }
            return first;
        }
    }
}
