package com.adventnet.sym.adsm.auditing.server.util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The data of the UI's selected-objects box: per group (object class or share state), its label,
 * the selected names (with their GUIDs) and extra display settings, plus the total count.
 */
public final class ADAPFilterBox {

    private ADAPFilterBox() {
    }

    /**
     * Adds one group of names to the box (a new box when objects is null): label is the group's
     * label, guids (when given) the names' GUIDs in the same order, extra (when given) copied into
     * the group, e.g. a CSS class and message; isSelectAll marks a group that stands for all
     * objects. Returns the box.
     */
    public static JSONObject setFilterValue(String boxType, JSONObject objects, String[] names, String label, boolean isSelectAll,
                                            String[] guids, Integer totalCount, JSONObject extra) {
        JSONObject box = objects == null ? new JSONObject() : objects;
        box.put("type", boxType);
        JSONArray groups = box.optJSONArray("groups");
        if (groups == null) {
            groups = new JSONArray();
            box.put("groups", groups);
        }
        JSONObject group = new JSONObject();
        group.put("label", label);
        group.put("isSelectAll", isSelectAll);
        JSONArray items = new JSONArray();
        for (int i = 0; names != null && i < names.length; i++) {
            JSONObject item = new JSONObject().put("name", names[i]);
            if (guids != null && i < guids.length) {
                item.put("guid", guids[i]);
            }
            items.put(item);
        }
        group.put("items", items);
        if (extra != null) {
            for (String key : extra.keySet()) {
                group.put(key, extra.get(key));
            }
        }
        groups.put(group);
        int shown = 0;
        for (int i = 0; i < groups.length(); i++) {
            shown += groups.getJSONObject(i).getJSONArray("items").length();
        }
        box.put("count", shown);
        box.put("totalCount", totalCount == null ? shown : totalCount);
        return box;
    }
}
