// Stands in for the data engine's data repository (com.calvodex.dataengine.controller.datarepository
// .CtlrDataRepository): one repository of events, kept here as a database table (its legacy table) and
// described by its entry in the repository list (see CtlrDataRepositoryManager).
package com.calvodex.dataengine.controller.datarepository;

import org.json.JSONObject;

public class CtlrDataRepository {

    private final JSONObject conf;

    public CtlrDataRepository(JSONObject conf) {
        this.conf = conf;
    }

    public String getRepositoryName() {
        return conf.getString("repository_name");
    }

    /** The table that holds the repository's rows; the repository name where none is given. */
    public String getLegacyTableName() {
        return conf.optString("legacy_table_name", getRepositoryName());
    }

    /** "ENABLED" or "DISABLED". */
    public String getRepositoryState() {
        return conf.optString("repository_state", "ENABLED");
    }

    /** Days rows stay in the repository's table; -1: kept for ever. */
    public int getMainBlockRetentionDays() {
        return conf.optInt("block_main_retention_days", -1);
    }

    /** Rows per block of the repository. */
    public int getHotBlockRotationSize() {
        return conf.optInt("block_hot_rotation_size", 100000);
    }

    public JSONObject toJSON() {
        return new JSONObject(conf.toString());
    }

    JSONObject conf() {
        return conf;
    }
}
