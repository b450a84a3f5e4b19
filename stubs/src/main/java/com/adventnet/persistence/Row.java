// Stands in for the framework's data layer (com.adventnet.persistence.Row): one row of a table, with the
// columns of the table's definition in the database. Columns are found by name in any case, or by 1-based
// index. A new row holds the columns' default values, and a UniqueValueHolder in each column whose values
// the database generates.
package com.adventnet.persistence;

import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.MetaDataException;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.persistence.internal.UniqueValueHolder;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Row implements Serializable, Cloneable {
    private final String tableName;
    private final TableDefinition definition;
    private Object[] values;
    private Object[] original;
    private boolean[] changed;
    private int operation = -1;

    /** A row of no table, a place holder until a real one is assigned. */
    public Row() {
        this("", new TableDefinition());
    }

    public Row(String tableName) {
        this(tableName, definitionOf(tableName));
        List<ColumnDefinition> cols = definition.getColumnList();
        for (int i = 0; i < cols.size(); i++) {
            ColumnDefinition cd = cols.get(i);
            if (cd.getUniqueValueGeneration() != null) {
                values[i] = new UniqueValueHolder(definition.getTableName(), cd.getColumnName(),
                        cd.getUniqueValueGeneration().getGeneratorName());
            } else {
                values[i] = cd.getDefaultValue();
            }
        }
    }

    Row(String tableName, TableDefinition definition) {
        this.tableName = tableName;
        this.definition = definition;
        int n = definition.getColumnList().size();
        values = new Object[n];
        changed = new boolean[n];
    }

    private static TableDefinition definitionOf(String tableName) {
        try {
            TableDefinition td = MetaDataUtil.getTableDefinitionByName(tableName);
            if (td == null) {
                throw new IllegalArgumentException("No table " + tableName + " in the database");
            }
            return td;
        } catch (MetaDataException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    /** A row read from the database: its values are the stored ones. */
    static Row stored(String tableName, TableDefinition definition, Object[] values) {
        Row r = new Row(tableName, definition);
        r.values = values;
        r.original = values.clone();
        return r;
    }

    /** After a write: the values now stored, none changed. */
    void markStored() {
        for (int i = 0; i < values.length; i++) {
            if (values[i] instanceof UniqueValueHolder) {
                values[i] = ((UniqueValueHolder) values[i]).getValue();
            }
        }
        original = values.clone();
        changed = new boolean[values.length];
        operation = -1;
    }

    /** A value that the database gave back for the row, not a change of it. */
    void setStoredValue(int columnIndex, Object value) {
        Object before = values[columnIndex - 1];
        if (before instanceof UniqueValueHolder) {
            ((UniqueValueHolder) before).setValue(value);
        }
        values[columnIndex - 1] = value;
    }

    /** The pending change of the row in its DataObject: 1 add, 2 update, 3 delete, -1 none. */
    public int getOperationIndex() {
        return operation;
    }

    void setOperationIndex(int operation) {
        this.operation = operation;
    }

    boolean isStored() {
        return original != null;
    }

    Object[] originalValues() {
        return original;
    }

    TableDefinition getTableDefinition() {
        return definition;
    }

    private int index(String columnName) {
        int i = definition.getColumnIndex(columnName);
        if (i < 1) {
            throw new IllegalArgumentException("No column " + columnName + " in table " + tableName);
        }
        return i;
    }

    public String getTableName() {
        return definition.getTableName();
    }

    public String getOriginalTableName() {
        return definition.getTableName();
    }

    /** The name (or alias) under which a DataObject holds the row. */
    String getKey() {
        return tableName;
    }

    public Object get(String columnName) {
        return values[index(columnName) - 1];
    }

    public Object get(int columnIndex) {
        return values[columnIndex - 1];
    }

    public void set(String columnName, Object value) {
        set(index(columnName), value);
    }

    public void set(int columnIndex, Object value) {
        values[columnIndex - 1] = value;
        changed[columnIndex - 1] = true;
    }

    public Object getOriginalValue(String columnName) {
        return original == null ? null : original[index(columnName) - 1];
    }

    public List<String> getColumns() {
        return definition.getColumnNames();
    }

    public String getColumnType(String columnName) {
        return definition.getColumnDefinitionByName(columnName) == null ? null
                : definition.getColumnDefinitionByName(columnName).getDataType();
    }

    /** The data type of the column at the 1-based index. */
    public String getColumnType(int columnIndex) {
        return definition.getColumnList().get(columnIndex - 1).getDataType();
    }

    public int[] getChangedColumnIndex() {
        int n = 0;
        for (boolean b : changed) {
            n += b ? 1 : 0;
        }
        int[] out = new int[n];
        for (int i = 0, j = 0; i < changed.length; i++) {
            if (changed[i]) {
                out[j++] = i + 1;
            }
        }
        return out;
    }

    boolean isChanged(int i) {
        return changed[i];
    }

    public List<String> getColumnTypes() {
        List<String> types = new ArrayList<>();
        for (ColumnDefinition cd : definition.getColumnList()) {
            types.add(cd.getDataType());
        }
        return types;
    }

    public String getString(String columnName) {
        Object v = get(columnName);
        return v == null ? null : v.toString();
    }

    public Long getLong(String columnName) {
        Object v = get(columnName);
        return v == null ? null : v instanceof Number ? ((Number) v).longValue() : Long.valueOf(v.toString().trim());
    }

    public Integer getInt(String columnName) {
        Object v = get(columnName);
        return v == null ? null : v instanceof Number ? ((Number) v).intValue() : Integer.valueOf(v.toString().trim());
    }

    public Float getFloat(String columnName) {
        Object v = get(columnName);
        return v == null ? null : v instanceof Number ? ((Number) v).floatValue() : Float.valueOf(v.toString().trim());
    }

    public Boolean getBoolean(String columnName) {
        Object v = get(columnName);
        return v == null ? null : v instanceof Boolean ? (Boolean) v
                : v instanceof Number ? ((Number) v).intValue() != 0 : Boolean.valueOf(v.toString().trim());
    }

    public List<Object> getValues() {
        return new ArrayList<>(Arrays.asList(values));
    }

    public List<String> getPKColumns() {
        return definition.getPrimaryKey() == null ? new ArrayList<>() : definition.getPrimaryKey().getColumnList();
    }

    /**
     * The columns that a row used as a condition compares: its primary key where it holds one, else the
     * columns that the code set in it (all that hold a value, for a row read from the database).
     */
    List<String> conditionColumns() {
        if (holdsKey()) {
            return getPKColumns();
        }
        List<String> cols = new ArrayList<>();
        List<String> all = getColumns();
        for (int i = 0; i < all.size(); i++) {
            if ((changed[i] || original != null) && values[i] != null && !(values[i] instanceof UniqueValueHolder)) {
                cols.add(all.get(i));
            }
        }
        return cols;
    }

    /** Whether the row holds a value for each column of its table's primary key. */
    boolean holdsKey() {
        List<String> pk = getPKColumns();
        boolean byKey = !pk.isEmpty();
        for (String c : pk) {
            Object v = get(c);
            byKey &= v != null && !(v instanceof UniqueValueHolder);
        }
        return byKey;
    }

    /** A new row that holds a stored row's primary key stands for that stored row: an update of it. */
    void standFor(Row stored) {
        original = stored.original.clone();
    }

    /**
     * Tests the condition row on its condition columns. A row of another table whose key this table lacks stands for the
     * rows joined to it: those that hold its values in the columns both tables have.
     */
    boolean matches(Row condition) {
        List<String> columns = condition.conditionColumns();
        if (!condition.tableName.equalsIgnoreCase(tableName) && columns.stream().anyMatch(c -> definition.getColumnIndex(c) < 1)) {
            columns = new ArrayList<>();
            for (String c : condition.getColumns()) {
                if (definition.getColumnIndex(c) > 0 && condition.get(c) != null) {
                    columns.add(c);
                }
            }
            if (columns.isEmpty()) {
                return false;
            }
        }
        for (String c : columns) {
            if (definition.getColumnIndex(c) < 1 || !same(get(c), condition.get(c))) {
                return false;
            }
        }
        return true;
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return new java.math.BigDecimal(a.toString()).compareTo(new java.math.BigDecimal(b.toString())) == 0;
        }
        return a != null && a.equals(b);
    }

    @Override
    public Object clone() {
        try {
            Row r = (Row) super.clone();
            r.values = values.clone();
            r.changed = changed.clone();
            r.original = original == null ? null : original.clone();
            return r;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("<").append(getTableName());
        List<String> cols = getColumns();
        for (int i = 0; i < cols.size(); i++) {
            sb.append(' ').append(cols.get(i)).append("=\"").append(values[i]).append('"');
        }
        return sb.append("/>").toString();
    }
}
