// Stands in for the data engine's repository-meta updater (com.calvodex.dataengine.controller.datarepository
// .XNodeCtlrDataRepositoryManager): changes the repository list of DE.DR() and the meta values its entries carry.
package com.calvodex.dataengine.controller.datarepository;

public class XNodeCtlrDataRepositoryManager {

    public boolean updateDataRepository(org.json.JSONArray conf) throws Exception {
        return CtlrDataRepositoryManager.current().updateDataRepository(conf);
    }

    /** Adds a meta value (columnName) with its default to every repository's entry; isMain: the main blocks'. */
    public boolean addDRMetaColumn(String columnName, String columnType, String defaultValue, boolean isMain) throws Exception {
        return CtlrDataRepositoryManager.current().addMetaValue(metaKey(columnName, isMain), convert(defaultValue, columnType));
    }

    public boolean updateDRMetaColumn(String columnName, String value, boolean isMain) throws Exception {
        return CtlrDataRepositoryManager.current().setMetaValue(metaKey(columnName, isMain), value);
    }

    private static String metaKey(String columnName, boolean isMain) {
        return (isMain ? "main_meta_" : "meta_") + columnName.toLowerCase();
    }

    private static Object convert(String value, String type) {
        if (value == null) {
            return org.json.JSONObject.NULL;
        }
        String t = type == null ? "" : type.toUpperCase();
        if (t.contains("INT")) {
            return Long.parseLong(value.trim());
        }
        if (t.contains("BOOL")) {
            return Boolean.parseBoolean(value.trim());
        }
        return value;
    }
}
