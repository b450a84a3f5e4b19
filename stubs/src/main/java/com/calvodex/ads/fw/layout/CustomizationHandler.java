// Stands in for the directory products' dashboard customisation (com.calvodex.ads.fw.layout.CustomizationHandler): adds a
// container to a tab or changes one (CONTAINER_ID given): its ADSLayoutContainers row (CONTAINER_NAME, LAYOUT_ID of the
// tab), its place on the tab (ADSTabVsContainer, placed last in the first column when new), the component it shows
// (ADSContainerVsComponent) and its other values as options (ADSContainerOptions).
package com.calvodex.ads.fw.layout;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class CustomizationHandler {

    private static final Set<String> NOT_OPTIONS = new HashSet<>(Arrays.asList("CONTAINER_ID", "CONTAINER_NAME", "COMPONENT_ID", "TAB_ID", "USER_ID", "LAYOUT_ID"));

    public static Long setLayoutContainers(JSONObject details) throws Exception {
        Long tabId = details.getLong("TAB_ID");
        List<Row> tabs = LayoutBean.rows("ADSLayoutTabs", new Criteria(Column.getColumn("ADSLayoutTabs", "TAB_ID"), tabId, 0), null);
        if (tabs.isEmpty()) {
            throw new IllegalArgumentException("No tab " + tabId);
        }
        Long containerId = details.has("CONTAINER_ID") && details.optLong("CONTAINER_ID") > 0 ? details.getLong("CONTAINER_ID") : null;
        if (containerId == null) {
            Row container = new Row("ADSLayoutContainers");
            container.set("LAYOUT_ID", tabs.get(0).get("LAYOUT_ID"));
            container.set("CONTAINER_NAME", details.optString("CONTAINER_NAME"));
            DataObject added = new WritableDataObject();
            added.addRow(container);
            added = DataAccess.add(added);
            containerId = (Long) added.getFirstValue("ADSLayoutContainers", "CONTAINER_ID");
            int lastRow = -1;
            for (Row place : LayoutBean.rows("ADSTabVsContainer", new Criteria(Column.getColumn("ADSTabVsContainer", "TAB_ID"), tabId, 0), null)) {
                if (place.get("COLUMN_INDEX") == null || ((Number) place.get("COLUMN_INDEX")).intValue() == 0) {
                    lastRow = Math.max(lastRow, place.get("ROW_INDEX") == null ? 0 : ((Number) place.get("ROW_INDEX")).intValue());
                }
            }
            Row place = new Row("ADSTabVsContainer");
            place.set("TAB_ID", tabId);
            place.set("CONTAINER_ID", containerId);
            place.set("COLUMN_INDEX", 0);
            place.set("ROW_INDEX", lastRow + 1);
            place.set("WIDTH", 100);
            DataObject placed = new WritableDataObject();
            placed.addRow(place);
            DataAccess.add(placed);
        } else if (details.has("CONTAINER_NAME")) {
            DataObject existing = DataAccess.get("ADSLayoutContainers", new Criteria(Column.getColumn("ADSLayoutContainers", "CONTAINER_ID"), containerId, 0));
            if (!existing.isEmpty()) {
                Row row = existing.getFirstRow("ADSLayoutContainers");
                row.set("CONTAINER_NAME", details.getString("CONTAINER_NAME"));
                existing.updateRow(row);
                DataAccess.update(existing);
            }
        }
        if (details.has("COMPONENT_ID")) {
            DataAccess.delete(new Criteria(Column.getColumn("ADSContainerVsComponent", "CONTAINER_ID"), containerId, 0));
            Row link = new Row("ADSContainerVsComponent");
            link.set("CONTAINER_ID", containerId);
            link.set("COMPONENT_ID", details.getLong("COMPONENT_ID"));
            DataObject linked = new WritableDataObject();
            linked.addRow(link);
            DataAccess.add(linked);
        }
        DataObject options = new WritableDataObject();
        for (String key : details.keySet()) {
            if (NOT_OPTIONS.contains(key)) {
                continue;
            }
            DataAccess.delete(new Criteria(Column.getColumn("ADSContainerOptions", "CONTAINER_ID"), containerId, 0)
                    .and(new Criteria(Column.getColumn("ADSContainerOptions", "OPTION_TYPE"), key, 0)));
            Row option = new Row("ADSContainerOptions");
            option.set("CONTAINER_ID", containerId);
            option.set("OPTION_TYPE", key);
            option.set("OPTION_INDEX", 1);
            option.set("OPTION_VALUE", String.valueOf(details.get(key)));
            options.addRow(option);
        }
        if (!options.isEmpty()) {
            DataAccess.add(options);
        }
        return containerId;
    }
}
