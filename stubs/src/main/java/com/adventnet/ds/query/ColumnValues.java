// Stands in for the framework's data layer (com.adventnet.ds.query): gives a value the Java type of the column
// it is compared with or written to, as the code mixes them (1 for a boolean column, "5" or 5 for a bigint).
package com.adventnet.ds.query;

import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;

public final class ColumnValues {
    /** Names that are no table (aliases, derived tables), with the time they were last looked up. */
    private static final java.util.Map<String, Long> UNKNOWN = new java.util.concurrent.ConcurrentHashMap<>();

    private ColumnValues() {
    }

    /** The column's data type, or null where the table or column is not known (an alias, a sub-query). */
    public static String typeOf(String tableName, String columnName) {
        if (tableName == null || columnName == null) {
            return null;
        }
        Long missedAt = UNKNOWN.get(tableName.toLowerCase());
        if (missedAt != null && System.currentTimeMillis() - missedAt < 60_000) {
            return null;
        }
        try {
            TableDefinition td = MetaDataUtil.getTableDefinitionByName(tableName);
            if (td == null) {
                UNKNOWN.put(tableName.toLowerCase(), System.currentTimeMillis());
                return null;
            }
            ColumnDefinition cd = td.getColumnDefinitionByName(columnName);
            return cd == null ? null : cd.getDataType();
        } catch (Exception e) {
            return null;
        }
    }

    public static Object coerce(String tableName, String columnName, Object v) {
        return coerce(typeOf(tableName, columnName), v);
    }

    /** Numbers, booleans and numeric text turned into the column's type; anything else as it is. */
    public static Object coerce(String type, Object v) {
        if (type == null || v == null) {
            return v;
        }
        try {
            switch (type) {
                case "BOOLEAN":
                    if (v instanceof Number) {
                        return ((Number) v).intValue() != 0;
                    }
                    if (v instanceof String) {
                        String s = ((String) v).trim();
                        return "1".equals(s) || "t".equalsIgnoreCase(s) || "true".equalsIgnoreCase(s);
                    }
                    return v;
                case "INTEGER":
                    if (v instanceof Boolean) {
                        return (Boolean) v ? 1 : 0;
                    }
                    return v instanceof String ? Integer.valueOf(((String) v).trim()) : v;
                case "BIGINT":
                    if (v instanceof Boolean) {
                        return (Boolean) v ? 1L : 0L;
                    }
                    return v instanceof String ? Long.valueOf(((String) v).trim()) : v;
                case "CHAR":
                case "NCHAR":
                    return v instanceof Number || v instanceof Boolean ? v.toString() : v;
                default:
                    return v;
            }
        } catch (NumberFormatException e) {
            return v;
        }
    }
}
