// Stands in for the framework's data layer (com.adventnet.db.persistence.metadata): a table's columns, keys and
// indexes, as read from the database or built by the code to create a table.
package com.adventnet.db.persistence.metadata;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TableDefinition implements Serializable {
    private String tableName;
    private final List<ColumnDefinition> columns = new ArrayList<>();
    private PrimaryKeyDefinition primaryKey;
    private final List<ForeignKeyDefinition> foreignKeys = new ArrayList<>();
    private final List<IndexDefinition> indexes = new ArrayList<>();

    public TableDefinition() {
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public void addColumnDefinition(ColumnDefinition column) {
        if (column.getTableName() == null) {
            column.setTableName(tableName);
        }
        columns.add(column);
    }

    public List<ColumnDefinition> getColumnList() {
        return columns;
    }

    public List<String> getColumnNames() {
        List<String> names = new ArrayList<>();
        for (ColumnDefinition c : columns) {
            names.add(c.getColumnName());
        }
        return names;
    }

    public ColumnDefinition getColumnDefinitionByName(String columnName) {
        int i = getColumnIndex(columnName);
        return i < 1 ? null : columns.get(i - 1);
    }

    /** 1-based position of the column, -1 where the table has none of that name (any case). */
    public int getColumnIndex(String columnName) {
        for (int i = 0; i < columns.size(); i++) {
            if (columns.get(i).getColumnName().equalsIgnoreCase(columnName)) {
                return i + 1;
            }
        }
        return -1;
    }

    public String getColumnType(String columnName) {
        ColumnDefinition c = getColumnDefinitionByName(columnName);
        return c == null ? null : c.getDataType();
    }

    public PrimaryKeyDefinition getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(PrimaryKeyDefinition primaryKey) {
        this.primaryKey = primaryKey;
    }

    public void addForeignKey(ForeignKeyDefinition foreignKey) {
        if (foreignKey.getSlaveTableName() == null) {
            foreignKey.setSlaveTableName(tableName);
        }
        foreignKeys.add(foreignKey);
    }

    public List<ForeignKeyDefinition> getForeignKeyList() {
        return foreignKeys;
    }

    public void addIndex(IndexDefinition index) {
        indexes.add(index);
    }

    public List<IndexDefinition> getIndexes() {
        return indexes;
    }
}
