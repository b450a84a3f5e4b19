// Stands in for the directory products' dashboard layouts (com.calvodex.ads.fw.layout.LayoutBean). A user's dashboard is
// rows read through the data layer:
//   ADSLayout (LAYOUT_ID, USER_ID, LAYOUT_NAME)                 ADSLayoutTabs (TAB_ID, LAYOUT_ID, TAB_NAME, PRIORITY)
//   ADSTabVsContainer (TAB_ID, CONTAINER_ID, COLUMN_INDEX, ROW_INDEX, WIDTH)
//   ADSLayoutContainers (CONTAINER_ID, LAYOUT_ID, CONTAINER_NAME)  ADSContainerVsComponent (CONTAINER_ID, COMPONENT_ID)
//   ADSLayoutComponents (COMPONENT_ID, COMPONENT_NAME, DATA_PROVIDER_CLASS)
//   ADSContainerOptions (CONTAINER_ID, OPTION_TYPE, OPTION_INDEX, OPTION_VALUE)
// A user without a layout of their own sees the administrator's (USER_ID 1). The layout read for a request is kept in
// its session until removeSession.
package com.calvodex.ads.fw.layout;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.json.JSONArray;
import org.json.JSONObject;

public class LayoutBean {

    static final String SESSION_KEY = "ADS_LAYOUT_DATA_MODEL";
    private static final Long ADMIN_USER_ID = 1L;

    private final HttpServletRequest request;

    public LayoutBean() {
        this(null);
    }

    public LayoutBean(HttpServletRequest request) {
        this.request = request;
    }

    /** The user's layout of that name (or their first): LAYOUT_ID, USER_ID, LAYOUT_NAME. */
    public JSONObject getLayout(Long userId, String layoutName) throws Exception {
        HttpSession session = request == null ? null : request.getSession(false);
        String key = SESSION_KEY + "|" + userId + "|" + layoutName;
        if (session != null && session.getAttribute(key) instanceof String) {
            return new JSONObject((String) session.getAttribute(key));
        }
        JSONObject layout = findLayout(userId, layoutName);
        if (layout == null && !ADMIN_USER_ID.equals(userId)) {
            layout = findLayout(ADMIN_USER_ID, layoutName);
        }
        if (layout == null) {
            throw new IllegalStateException("No dashboard layout " + (layoutName == null ? "" : layoutName) + " for user " + userId);
        }
        if (session != null) {
            session.setAttribute(key, layout.toString());
        }
        return layout;
    }

    private static JSONObject findLayout(Long userId, String layoutName) throws Exception {
        Criteria criteria = new Criteria(Column.getColumn("ADSLayout", "USER_ID"), userId, 0);
        if (layoutName != null) {
            criteria = criteria.and(new Criteria(Column.getColumn("ADSLayout", "LAYOUT_NAME"), layoutName, 0));
        }
        List<Row> rows = rows("ADSLayout", criteria, "LAYOUT_ID");
        return rows.isEmpty() ? null : toJSON(rows.get(0));
    }

    /** The layout's tabs keyed by their place "1", "2" ... in priority order: TAB_ID, TAB_NAME, PRIORITY. */
    public JSONObject getTabs(Long layoutId) throws Exception {
        JSONObject tabs = new JSONObject();
        int place = 1;
        for (Row row : rows("ADSLayoutTabs", new Criteria(Column.getColumn("ADSLayoutTabs", "LAYOUT_ID"), layoutId, 0), "PRIORITY")) {
            tabs.put(Integer.toString(place++), toJSON(row));
        }
        return tabs;
    }

    public Long getFirstTabId(Long layoutId) throws Exception {
        JSONObject tabs = getTabs(layoutId);
        return tabs.has("1") ? tabs.getJSONObject("1").getLong("TAB_ID") : null;
    }

    /** The id of the tab at the given place (1 for the first) of the layout. */
    public long getTabId(long place, long layoutId) throws Exception {
        JSONObject tabs = getTabs(layoutId);
        if (!tabs.has(Long.toString(place))) {
            throw new IllegalArgumentException("Layout " + layoutId + " has no tab " + place);
        }
        return tabs.getJSONObject(Long.toString(place)).getLong("TAB_ID");
    }

    /**
     * The tab's containers keyed so that the keys sort in their order on the page (column, then row):
     * CONTAINER_ID, COLUMN_INDEX, ROW_INDEX, WIDTH.
     */
    public JSONObject getTabContainers(Long tabId) throws Exception {
        JSONObject containers = new JSONObject();
        for (Row row : rows("ADSTabVsContainer", new Criteria(Column.getColumn("ADSTabVsContainer", "TAB_ID"), tabId, 0), null)) {
            JSONObject container = toJSON(row);
            if (!container.has("WIDTH")) {
                container.put("WIDTH", 100);
            }
            containers.put(String.format("%04d_%04d_%d", container.optInt("COLUMN_INDEX"), container.optInt("ROW_INDEX"), container.getLong("CONTAINER_ID")), container);
        }
        return containers;
    }

    /** The component shown in the container (its ADSLayoutComponents row with CONTAINER_ID); empty when none. */
    public JSONObject getContainerComponent(Long containerId) throws Exception {
        List<Row> links = rows("ADSContainerVsComponent", new Criteria(Column.getColumn("ADSContainerVsComponent", "CONTAINER_ID"), containerId, 0), null);
        if (links.isEmpty()) {
            return new JSONObject();
        }
        JSONObject component = getComponentDetails((Long) links.get(0).get("COMPONENT_ID"));
        component.put("COMPONENT_ID", links.get(0).get("COMPONENT_ID"));
        component.put("CONTAINER_ID", containerId);
        return component;
    }

    public JSONObject getComponentDetails(Long componentId) throws Exception {
        List<Row> rows = rows("ADSLayoutComponents", new Criteria(Column.getColumn("ADSLayoutComponents", "COMPONENT_ID"), componentId, 0), null);
        return rows.isEmpty() ? new JSONObject() : toJSON(rows.get(0));
    }

    /** The container's options by type: {TYPE: {"1": {TYPE: value}, ...}, DURATION: {...}, ...}. */
    public JSONObject getContainerOptions(Long containerId) throws Exception {
        JSONObject options = new JSONObject();
        for (Row row : rows("ADSContainerOptions", new Criteria(Column.getColumn("ADSContainerOptions", "CONTAINER_ID"), containerId, 0), "OPTION_INDEX")) {
            String type = String.valueOf(row.get("OPTION_TYPE"));
            JSONObject ofType = options.optJSONObject(type);
            if (ofType == null) {
                ofType = new JSONObject();
                options.put(type, ofType);
            }
            ofType.put(Integer.toString(ofType.length() + 1), new JSONObject().put(type, row.get("OPTION_VALUE")));
        }
        return options;
    }

    /**
     * The tab's containers for the page: DATA is one array per column, each holding its containers in row order with
     * their CONTAINER_NAME in the user's language, WIDTH, OPTIONS and their component's columns.
     */
    public JSONObject getTabContainerDetails(Long tabId, ResourceBundle rb, boolean withOptions, HttpServletRequest request) throws Exception {
        TreeMap<Integer, JSONArray> columns = new TreeMap<>();
        JSONObject containers = getTabContainers(tabId);
        List<String> keys = new ArrayList<>(containers.keySet());
        java.util.Collections.sort(keys);
        for (String key : keys) {
            JSONObject place = containers.getJSONObject(key);
            Long containerId = place.getLong("CONTAINER_ID");
            JSONObject container = new JSONObject(place.toString());
            List<Row> rows = rows("ADSLayoutContainers", new Criteria(Column.getColumn("ADSLayoutContainers", "CONTAINER_ID"), containerId, 0), null);
            if (!rows.isEmpty()) {
                String name = String.valueOf(rows.get(0).get("CONTAINER_NAME"));
                container.put("CONTAINER_NAME", rb == null ? name : rb.getString(name));
            }
            JSONObject component = getContainerComponent(containerId);
            for (String column : component.keySet()) {
                if (!container.has(column)) {
                    container.put(column, component.get(column));
                }
            }
            if (withOptions) {
                container.put("OPTIONS", getContainerOptions(containerId));
            }
            columns.computeIfAbsent(place.optInt("COLUMN_INDEX"), c -> new JSONArray()).put(container);
        }
        JSONArray data = new JSONArray();
        for (JSONArray column : columns.values()) {
            data.put(column);
        }
        return new JSONObject().put("TAB_ID", tabId).put("DATA", data);
    }

    /** Forgets the layouts kept in the request's session, so that the next read sees the stored ones. */
    public void removeSession() {
        HttpSession session = request == null ? null : request.getSession(false);
        if (session == null) {
            return;
        }
        for (String name : java.util.Collections.list(session.getAttributeNames())) {
            if (name.startsWith(SESSION_KEY)) {
                session.removeAttribute(name);
            }
        }
    }

    static List<Row> rows(String table, Criteria criteria, String orderColumn) throws Exception {
        DataObject dataObject = DataAccess.get(table, criteria);
        List<Row> rows = new ArrayList<>();
        Iterator it = dataObject.getRows(table);
        while (it.hasNext()) {
            rows.add((Row) it.next());
        }
        if (orderColumn != null) {
            rows.sort((a, b) -> Long.compare(number(a.get(orderColumn)), number(b.get(orderColumn))));
        }
        return rows;
    }

    private static long number(Object value) {
        return value instanceof Number ? ((Number) value).longValue() : 0L;
    }

    static JSONObject toJSON(Row row) {
        JSONObject json = new JSONObject();
        for (String column : row.getColumns()) {
            if (row.get(column) != null) {
                json.put(column, row.get(column));
            }
        }
        return json;
    }
}
