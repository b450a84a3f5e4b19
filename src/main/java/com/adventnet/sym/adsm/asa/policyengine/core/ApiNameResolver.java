/*
 * Translates between API names and table names by querying AsaApiListing and memoizing hits in two
 * static maps, one per direction. A lookup fills only its own map, so resolving a table name does
 * not make the reverse lookup free. Misses are not cached and throw NoSuchElementException on
 * every call.
 */
package com.adventnet.sym.adsm.asa.policyengine.core;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.asa.utils.AsaDOUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * Singleton class to resolve the API name to the database table name and vice versa.
 * Resolved names are cached after the first lookup in `AsaApiListing`.
 */
public enum ApiNameResolver {
    INSTANCE;

    private static final Map<String, String> API_NAME_TO_TABLE_NAME;
    private static final Map<String, String> TABLE_NAME_TO_API_NAME;

    static {
        API_NAME_TO_TABLE_NAME = new HashMap<>();
        TABLE_NAME_TO_API_NAME = new HashMap<>();
    }

    public String getTableName(String apiName) throws DataAccessException {
        // A cached null, stored when the row's TABLE_NAME column is null, reads as a miss here, so
        // such names are queried again each time.
        String tableName = API_NAME_TO_TABLE_NAME.get(apiName);
        if (tableName != null) {
            return tableName;
        }
        Row row = AsaDOUtil.getRowFromCrit("AsaApiListing", "API_NAME", apiName, 0);
        if (row != null) {
            tableName = (String) row.get("TABLE_NAME");
            API_NAME_TO_TABLE_NAME.put(apiName, tableName);
            return tableName;
        }
        throw new NoSuchElementException("No mapping found for api_name: " + apiName);
    }

    public String getApiName(String tableName) {
        String apiName = TABLE_NAME_TO_API_NAME.get(tableName);
        if (apiName != null) {
            return apiName;
        }
        // Same pattern as getTableName, keyed on TABLE_NAME and reading API_NAME.
        Row row = AsaDOUtil.getRowFromCrit("AsaApiListing", "TABLE_NAME", tableName, 0);
        if (row != null) {
            apiName = (String) row.get("API_NAME");
            TABLE_NAME_TO_API_NAME.put(tableName, apiName);
            return apiName;
        }
        throw new NoSuchElementException("No mapping found for table_name: " + tableName);
    }
}
