/*
 * Holds one alert filter condition: a column ID, the value to compare with, a relational operator
 * code and a logical operator, built through the nested Builder. Column name and property type are
 * not set by the builder. They must be filled in through their setters before
 * ASAAlertFilterManager evaluates the filter, since it reads the row value by column name and
 * picks the comparison from the property type.
 */
package com.adventnet.sym.adsm.asa.alerts;

public class ASAAlertFilter {
    private final String filterValue;
    private final Long relationalOperator;
    private final Long columnId;
    /**
     * Null after construction until setColumnName is called.
     */
    private String columnName;
    private String propertyType;
    private String logicalOperator;
    public ASAAlertFilter(Builder builder) {
        this.filterValue = builder.filterValue;
        this.relationalOperator = builder.relationalOperator;
        this.columnId = builder.columnId;
        this.logicalOperator = builder.logicalOperator;
    }
    
    public Long getColumnId() {
        return this.columnId;
    }
    
    public Long getRelationalOperator() {
        return this.relationalOperator;
    }
    
    public String getFilterValue() {
        return filterValue;
    }
    
    public String getColumnName() {
        return this.columnName;
    }
    
    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }
    
    public String getPropertyType() {
        return this.propertyType;
    }
    
    public void setPropertyType(String propertyType) {
        this.propertyType = propertyType;
    }
    
    public String getLogicalOperator() {
        return this.logicalOperator;
    }
    
    @Override
    public String toString() {
        // Reports only the column ID and name, not the value or the operators.
        return "column Id : " + this.columnId + " : ColumnName : " + this.columnName + "\n";
    }
    
    public static class Builder {
        private final Long columnId;
        private final String filterValue;
        private Long relationalOperator;
        private String logicalOperator;
        /**
         * columnId and filterValue are fixed here. relationalOperator must be set before filtering
         * because checkFilterCondition unboxes it, while logicalOperator stays null if never set.
         */
        public Builder(Long columnId, String filterValue) {
            this.columnId = columnId;
            this.filterValue = filterValue;
        }
        
        public Builder setRelationalOperator(final Long relationalOperator) {
            this.relationalOperator = relationalOperator;
            return this;
        }
        
        public Builder setLogicalOperator(final String logicalOperator) {
            this.logicalOperator = logicalOperator;
            return this;
        }
        
        public ASAAlertFilter build() {
            return new ASAAlertFilter(this);
        }
    }
}
