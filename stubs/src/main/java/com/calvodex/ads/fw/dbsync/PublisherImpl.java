// Stands in for the directory products' data sync publisher (com.calvodex.ads.fw.dbsync.PublisherImpl): a row of a synced
// table becomes an event row of its module, each synced column under its module column name (the column details of
// DBSyncModulesContainer). Operations: 1 add, 2 update, 3 delete. Products extend it to add their own columns.
package com.calvodex.ads.fw.dbsync;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.util.CommonUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PublisherImpl implements Publisher {

    private final JSONArray rows = new JSONArray();
    private JSONObject currentRow;

    public void addRow(Row row) throws Exception {
        addRow(row, row.getColumns());
    }

    public void addRow(Row row, List<String> columnList) throws Exception {
        String tableName = row.getOriginalTableName();
        String moduleName = DBSyncModulesContainer.getTableModuleMap().get(tableName);
        if (moduleName == null) {
            return;
        }
        int operation = row.getOperationIndex();
        createRow(moduleName, operation <= 0 ? 2 : operation);
        for (String columnName : columnList) {
            JSONObject details = DBSyncModulesContainer.getColumnSyncDetails(tableName, columnName);
            if (details != null) {
                JSONObject column = constructColumn(row, details);
                addColumn(column.getString("NAME"), column.optString("VALUE", null), column.optString("ORIGINAL_VALUE", null));
            }
        }
        addRowtoEvent();
    }

    protected JSONObject constructColumn(Row row, JSONObject columnSyncDetails) throws Exception {
        String columnName = columnSyncDetails.optString("COLUMN_NAME");
        Object value = row.get(columnName);
        Object original = row.getOriginalValue(columnName);
        String table = row.getOriginalTableName();
        Object converted = DBSyncModulesContainer.getColumnValue(table, columnName, value == null ? null : value.toString(), columnSyncDetails);
        Object convertedOriginal = DBSyncModulesContainer.getColumnValue(table, columnName, original == null ? null : original.toString(), columnSyncDetails);
        return new JSONObject().put("NAME", columnSyncDetails.optString("MODULE_COLUMN_NAME"))
                .put("VALUE", converted == null ? JSONObject.NULL.toString() : converted.toString())
                .put("ORIGINAL_VALUE", convertedOriginal == null ? JSONObject.NULL.toString() : convertedOriginal.toString());
    }

    /** Starts an event row of the module. */
    protected void createRow(String moduleName, int operation) {
        currentRow = new JSONObject().put("MODULE_NAME", moduleName).put("OPERATION", operation).put("COLUMNS", new JSONArray());
    }

    /** Adds a column to the row being made (the original value may be null). */
    protected void addColumn(String name, String value, String originalValue) {
        if (currentRow == null) {
            throw new IllegalStateException("createRow must come before addColumn");
        }
        JSONObject column = new JSONObject().put("NAME", name).put("VALUE", value == null ? JSONObject.NULL : value);
        if (originalValue != null) {
            column.put("ORIGINAL_VALUE", originalValue);
        }
        currentRow.getJSONArray("COLUMNS").put(column);
    }

    /** Adds the login's identity to the row being made (a LOGIN_ID means nothing to the receiver): its AaaLogin NAME and
        DOMAINNAME, and IS_PRODUCT_USER "true" when it signs in to the product's own domain. */
    protected void getLoginDetails(Long loginId) throws Exception {
        DataObject login = DataAccess.get("AaaLogin", new Criteria(Column.getColumn("AaaLogin", "LOGIN_ID"), loginId, 0));
        if (login.isEmpty()) {
            return;
        }
        Row row = login.getFirstRow("AaaLogin");
        String domainName = (String) row.get("DOMAINNAME");
        addColumn("IS_PRODUCT_USER", String.valueOf(domainName.equals(CommonUtil.getApplicationDomainName())), null);
        addColumn("NAME", (String) row.get("NAME"), null);
        addColumn("DOMAINNAME", domainName, null);
    }

    /** Adds the row being made to the event. */
    protected void addRowtoEvent() {
        if (currentRow != null) {
            rows.put(currentRow);
            currentRow = null;
        }
    }

    public JSONObject getEventToPublish() {
        return new JSONObject().put("ROWS", new JSONArray(rows.toString()));
    }
}
