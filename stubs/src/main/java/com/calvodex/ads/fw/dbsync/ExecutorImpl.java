// Stands in for the directory products' data sync executor (com.calvodex.ads.fw.dbsync.ExecutorImpl): applies an event
// row from another product ({MODULE_NAME, OPERATION, COLUMNS: [{NAME, VALUE}]}) to the module's tables through the
// data layer: module columns are mapped back to table columns (ADSDBSyncColumnDetails), the row is found by the
// module's unique columns, then added (1), updated (2) or deleted (3). Products extend it for their own modules. A change
// or removal of an integrated product (module ADSProducts) is told to the product's integration hook before and after.
package com.calvodex.ads.fw.dbsync;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.calvodex.ads.fw.integration.IntegrationChangeListener;
import com.calvodex.ads.fw.util.CommonUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExecutorImpl {

    private static final Logger LOGGER = Logger.getLogger("ADSDBSyncLogger");

    /** "success", or the reason the row was not applied. */
    public String execute(JSONObject jsonRow) {
        try {
            String moduleName = jsonRow.getString("MODULE_NAME");
            int operation = jsonRow.getInt("OPERATION");
            Map<String, String> values = new HashMap<>();
            JSONArray columns = jsonRow.optJSONArray("COLUMNS");
            for (int i = 0; columns != null && i < columns.length(); i++) {
                JSONObject column = columns.getJSONObject(i);
                values.put(column.getString("NAME"), column.isNull("VALUE") ? null : column.optString("VALUE"));
            }
            IntegrationChangeListener listener = "ADSProducts".equals(moduleName) && operation != 1 ? integrationListener() : null;
            if (listener != null && !(operation == 3 ? listener.preRemove() : listener.preUpdate())) {
                return "The product keeps its integration";
            }
            boolean applied = false;
            for (Map.Entry<String, String> table : DBSyncModulesContainer.getTableModuleMap().entrySet()) {
                if (!moduleName.equals(table.getValue())) {
                    continue;
                }
                apply(table.getKey(), moduleName, operation, values);
                applied = true;
            }
            if (listener != null && operation == 3) {
                listener.postRemove();
            } else if (listener != null) {
                listener.postUpdate();
            }
            return applied ? "success" : "Unknown module " + moduleName;
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "Sync row not applied", e);
            return e.getMessage() != null ? e.getMessage() : e.toString();
        }
    }

    /** The product's integration hook named in product.conf (product.integration_listener); null when it names none. */
    private static IntegrationChangeListener integrationListener() throws Exception {
        String className = CommonUtil.getProductDetails().getProperty("product.integration_listener");
        return className == null ? null : (IntegrationChangeListener) Class.forName(className).getDeclaredConstructor().newInstance();
    }

    /** The row's columns as one object, column NAME to VALUE. */
    protected JSONObject getRowDetails(JSONObject jsonRow) throws Exception {
        JSONObject details = new JSONObject();
        JSONArray columns = jsonRow.getJSONArray("COLUMNS");
        for (int i = 0; i < columns.length(); i++) {
            JSONObject column = columns.getJSONObject(i);
            details.put(column.getString("NAME"), column.opt("VALUE"));
        }
        return details;
    }

    private void apply(String tableName, String moduleName, int operation, Map<String, String> moduleValues) throws Exception {
        Map<String, String> tableValues = new HashMap<>();
        DataObject details = DataAccess.get("ADSDBSyncColumnDetails", new Criteria(Column.getColumn("ADSDBSyncColumnDetails", "TABLE_NAME"), tableName, 0));
        java.util.Iterator it = details.getRows("ADSDBSyncColumnDetails");
        while (it.hasNext()) {
            Row detail = (Row) it.next();
            String moduleColumn = (String) detail.get("MODULE_COLUMN_NAME");
            if (moduleValues.containsKey(moduleColumn)) {
                tableValues.put((String) detail.get("COLUMN_NAME"), moduleValues.get(moduleColumn));
            }
        }
        List<String> unique = DBSyncModulesContainer.getUniqueTableColumnsForModule(moduleName);
        Criteria criteria = null;
        for (String column : unique) {
            if (!tableValues.containsKey(column)) {
                throw new IllegalArgumentException("The row of " + moduleName + " lacks its key column " + column);
            }
            Criteria c = new Criteria(Column.getColumn(tableName, column), tableValues.get(column), 0);
            criteria = criteria == null ? c : criteria.and(c);
        }
        if (criteria == null) {
            throw new IllegalStateException("Module " + moduleName + " has no key columns");
        }
        DataObject existing = DataAccess.get(tableName, criteria);
        if (operation == 3) {
            if (!existing.isEmpty()) {
                DataAccess.delete(tableName, criteria);
            }
            return;
        }
        if (existing.isEmpty()) {
            Row row = new Row(tableName);
            for (Map.Entry<String, String> value : tableValues.entrySet()) {
                row.set(value.getKey(), value.getValue());
            }
            DataObject added = new WritableDataObject();
            added.addRow(row);
            DataAccess.add(added);
        } else {
            Row row = existing.getFirstRow(tableName);
            for (Map.Entry<String, String> value : tableValues.entrySet()) {
                row.set(value.getKey(), value.getValue());
            }
            existing.updateRow(row);
            DataAccess.update(existing);
        }
    }
}
