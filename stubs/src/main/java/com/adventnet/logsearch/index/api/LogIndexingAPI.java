/* Stand-in for the framework class com.adventnet.logsearch.index.api.LogIndexingAPI: the fields of the log index per
   log type (indexed fields, view fields, aliases). */
package com.adventnet.logsearch.index.api;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LogIndexingAPI {

    private static final LogIndexingAPI INSTANCE = new LogIndexingAPI();
    private Map fieldNameMap = new HashMap();
    private String[] logTypeFieldNames = new String[0];
    private Map aliasFieldNamesMap = new HashMap();
    private final Map<String, List> viewFields = new HashMap<String, List>();

    public static LogIndexingAPI getInstance() {
        return INSTANCE;
    }

    public synchronized void setFieldNameMap(Map map) {
        fieldNameMap = map;
    }

    public synchronized void setLogTypeFieldNames(String[] names) {
        logTypeFieldNames = names;
    }

    public synchronized void setAliasFieldNamesMap(Map map) {
        aliasFieldNamesMap = map;
    }

    public synchronized void addFieldNameMapValues(String logType, List fields) {
        fieldNameMap.put(logType, fields);
    }

    public synchronized void removeFieldNameMapValues(String logType) {
        fieldNameMap.remove(logType);
    }

    public synchronized void addViewFieldsForType(String logType, List fields) {
        viewFields.put(logType, fields);
    }

    public synchronized void removeViewFieldsForType(String logType) {
        viewFields.remove(logType);
    }
}
