// Stands in for the data engine's XNode (com.calvodex.dataengine.controller.engine.node.XNode): a node with its
// settings; xnode_dr_add_data_thread_count (system property dataengine.add_data_threads, default 2) is how many
// threads load dump files.
package com.calvodex.dataengine.controller.engine.node;

import com.calvodex.dataengine.controller.datarepository.CtlrDataRepositoryActions;

public class XNode extends DENode {

    private final Settings settings = new Settings();
    private volatile String migrateLegacyDataStatus;

    public XNode(CtlrDataRepositoryActions drActions) {
        super(drActions);
    }

    public Settings getSettings() {
        return settings;
    }

    /** Keeps the state of the move of legacy tables into the repositories, as the migration writes it. */
    public void updateMigrateLegacyDataStatus(String status) {
        migrateLegacyDataStatus = status;
    }

    public String getMigrateLegacyDataStatus() {
        return migrateLegacyDataStatus;
    }

    public static class Settings {
        public final Setting xnode_dr_add_data_thread_count = new Setting(Integer.getInteger("dataengine.add_data_threads", 2));
    }

    public static class Setting {
        private final Object value;

        public Setting(Object value) {
            this.value = value;
        }

        public Object value() {
            return value;
        }
    }
}
