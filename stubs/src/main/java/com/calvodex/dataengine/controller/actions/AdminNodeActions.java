// Stands in for the data engine's node-wide admin calls (com.calvodex.dataengine.controller.actions): the
// security settings the nodes use (the archive password) and the state of the archive run.
package com.calvodex.dataengine.controller.actions;

import com.calvodex.dataengine.controller.datarepository.CtlrDataRepositoryActions;

import org.json.JSONObject;

public class AdminNodeActions {

    private final JSONObject securitySettings = new JSONObject();

    /** Merges the given settings (such as "archive_zip_pwd") into the nodes' settings. */
    public synchronized JSONObject updateSecuritySettings(JSONObject settings) {
        for (String k : settings.keySet()) {
            securitySettings.put(k, settings.get(k));
        }
        return new JSONObject().put("status", "success");
    }

    public synchronized String getSecuritySetting(String key) {
        return securitySettings.optString(key, null);
    }

    /** {"is_archive_running", "de_deleted_blocks": the blocks the last archive run deleted}. */
    public JSONObject isArchiveRunning() {
        return CtlrDataRepositoryActions.archiveStatus();
    }
}
