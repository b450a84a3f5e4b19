// Stands in for the framework's data layer (com.adventnet.db.persistence.metadata): a column of a table.
// Data types are named as the code names them: CHAR, NCHAR, INTEGER, BIGINT, BOOLEAN, DOUBLE, ...
package com.adventnet.db.persistence.metadata;

import java.io.Serializable;

public class ColumnDefinition implements Serializable, Cloneable {
    private String tableName;
    private String columnName;
    private String displayName;
    private String description;
    private String dataType;
    private int sqlType = java.sql.Types.OTHER;
    private int maxLength = -1;
    private int precision;
    private boolean nullable = true;
    private boolean key;
    private Object defaultValue;
    private ColumnDefinition rootColumn;
    private UniqueValueGeneration uniqueValueGeneration;

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public String getDisplayName() {
        return displayName == null ? columnName : displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public int getSQLType() {
        return sqlType;
    }

    public void setSQLType(int sqlType) {
        this.sqlType = sqlType;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public int getPrecision() {
        return precision;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    public boolean isNullable() {
        return nullable;
    }

    public void setNullable(boolean nullable) {
        this.nullable = nullable;
    }

    public boolean isKey() {
        return key;
    }

    public void setKey(boolean key) {
        this.key = key;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    /** The column that this one's values come from (a foreign key's referenced column). */
    public ColumnDefinition getRootColumn() {
        return rootColumn;
    }

    public void setRootColumn(ColumnDefinition rootColumn) {
        this.rootColumn = rootColumn;
    }

    public UniqueValueGeneration getUniqueValueGeneration() {
        return uniqueValueGeneration;
    }

    public void setUniqueValueGeneration(UniqueValueGeneration uniqueValueGeneration) {
        this.uniqueValueGeneration = uniqueValueGeneration;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
