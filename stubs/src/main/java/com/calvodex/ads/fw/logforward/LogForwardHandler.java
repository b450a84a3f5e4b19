// Stands in for the directory products' log forwarder settings (com.calvodex.ads.fw.logforward.LogForwardHandler): a
// forwarder is a row of ADSLogForwardConfig (CONFIG_ID, FORWARDER_NAME, FORWARDER_CLASS, TYPE, HOST, PORT, IS_ENABLED,
// IS_DEFAULT, SAVE_AS_FILE) with its parameters (protocol, severity, version, keyValueSeparator, keyPrefix, valueSuffix,
// CATEGORIES, PRODUCT_PARAMS ...) as rows of ADSLogForwardConfigParams (CONFIG_ID, PARAM_NAME, PARAM_VALUE).
package com.calvodex.ads.fw.logforward;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class LogForwardHandler {

    private static final LogForwardHandler INSTANCE = new LogForwardHandler();
    private static final String[] CONFIG_COLUMNS = {"FORWARDER_CLASS", "TYPE", "HOST", "PORT", "IS_ENABLED", "IS_DEFAULT", "SAVE_AS_FILE"};

    public static LogForwardHandler getInstance() {
        return INSTANCE;
    }

    /** Every forwarder's ADSLogForwardConfig columns. */
    public JSONArray getAllConfigs() throws Exception {
        JSONArray configs = new JSONArray();
        Iterator it = DataAccess.get("ADSLogForwardConfig", (Criteria) null).getRows("ADSLogForwardConfig");
        while (it.hasNext()) {
            Row row = (Row) it.next();
            JSONObject config = new JSONObject();
            for (String column : row.getColumns()) {
                if (row.get(column) != null) {
                    config.put(column, row.get(column));
                }
            }
            configs.put(config);
        }
        return configs;
    }

    /** The forwarder's columns and parameters by name, all as text; empty when there is no such forwarder. */
    public HashMap getLogForwarderConfig(String forwarderName) {
        HashMap<String, Object> config = new HashMap<>();
        try {
            DataObject dataObject = DataAccess.get("ADSLogForwardConfig", new Criteria(Column.getColumn("ADSLogForwardConfig", "FORWARDER_NAME"), forwarderName, 0));
            if (dataObject.isEmpty()) {
                return config;
            }
            Row row = dataObject.getFirstRow("ADSLogForwardConfig");
            for (String column : row.getColumns()) {
                if (row.get(column) != null) {
                    config.put(column, String.valueOf(row.get(column)));
                }
            }
            Iterator params = DataAccess.get("ADSLogForwardConfigParams", new Criteria(Column.getColumn("ADSLogForwardConfigParams", "CONFIG_ID"), row.get("CONFIG_ID"), 0))
                    .getRows("ADSLogForwardConfigParams");
            while (params.hasNext()) {
                Row param = (Row) params.next();
                config.put(String.valueOf(param.get("PARAM_NAME")), param.get("PARAM_VALUE") == null ? "" : String.valueOf(param.get("PARAM_VALUE")));
            }
        } catch (Exception e) {
            java.util.logging.Logger.getLogger(LogForwardHandler.class.getName()).warning("Forwarder " + forwarderName + " not read: " + e);
        }
        return config;
    }

    /** Stores the forwarder (found by FORWARDER_NAME, added when new): its columns and its PARAMS. */
    public void setLogForwarderProfile(JSONObject settings) throws Exception {
        String name = settings.getString("FORWARDER_NAME");
        DataObject dataObject = DataAccess.get("ADSLogForwardConfig", new Criteria(Column.getColumn("ADSLogForwardConfig", "FORWARDER_NAME"), name, 0));
        boolean isNew = dataObject.isEmpty();
        Row row = isNew ? new Row("ADSLogForwardConfig") : dataObject.getFirstRow("ADSLogForwardConfig");
        row.set("FORWARDER_NAME", name);
        for (String column : CONFIG_COLUMNS) {
            if (settings.has(column)) {
                row.set(column, settings.get(column));
            }
        }
        Object configId;
        if (isNew) {
            DataObject added = new WritableDataObject();
            added.addRow(row);
            added = DataAccess.add(added);
            configId = added.getFirstValue("ADSLogForwardConfig", "CONFIG_ID");
        } else {
            dataObject.updateRow(row);
            DataAccess.update(dataObject);
            configId = row.get("CONFIG_ID");
        }
        JSONObject params = settings.optJSONObject("PARAMS");
        if (params == null) {
            return;
        }
        DataAccess.delete(new Criteria(Column.getColumn("ADSLogForwardConfigParams", "CONFIG_ID"), configId, 0));
        DataObject paramRows = new WritableDataObject();
        for (String key : params.keySet()) {
            Row param = new Row("ADSLogForwardConfigParams");
            param.set("CONFIG_ID", configId);
            param.set("PARAM_NAME", key);
            param.set("PARAM_VALUE", String.valueOf(params.get(key)));
            paramRows.addRow(param);
        }
        if (!paramRows.isEmpty()) {
            DataAccess.add(paramRows);
        }
    }
}
