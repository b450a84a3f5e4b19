// Stands in for the framework's data layer (com.adventnet.persistence.internal): the value of a generated key
// column of a new row. The database's sequence gives it when first asked for (by the row's insert, by
// DataAccess.generateValues, or by the code), and every row that holds this holder gets that same value.
package com.adventnet.persistence.internal;

import com.adventnet.db.persistence.SequenceGenerator;
import java.io.Serializable;

public class UniqueValueHolder implements Serializable {
    private final String tableName;
    private final String columnName;
    private final String generatorName;
    private Object value;

    public UniqueValueHolder(String tableName, String columnName, String generatorName) {
        this.tableName = tableName;
        this.columnName = columnName;
        this.generatorName = generatorName;
    }

    public String getTableName() {
        return tableName;
    }

    public String getColumnName() {
        return columnName;
    }

    public synchronized Object getValue() {
        if (value == null) {
            value = new SequenceGenerator(generatorName).nextValue();
        }
        return value;
    }

    public synchronized void setValue(Object value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value == null ? "UniqueValueHolder:" + tableName + "." + columnName : value.toString();
    }
}
