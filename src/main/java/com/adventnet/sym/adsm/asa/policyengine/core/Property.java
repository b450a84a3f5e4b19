package com.adventnet.sym.adsm.asa.policyengine.core;

/**
 * This class represents mapping details for an entity/property from `property` to the actual
 * database column name, along with the property type and the alias it is taken from.
 */
public class Property {

    /**
     * All four fields are set once in the constructor and never change; none is checked for null.
     */
    private final String propertyName;
    private final String columnName;
    private final String propertyType;
    private final String aliasFrom;

    public Property(String propertyName, String columnName, String propertyType, String aliasFrom) {
        this.propertyName = propertyName;
        this.columnName = columnName;
        this.propertyType = propertyType;
        this.aliasFrom = aliasFrom;
    }

    public String getColumnName() {
        return columnName;
    }

    public String getPropertyType() {
        return propertyType;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public String getAliasFrom() {
        return aliasFrom;
    }
}
