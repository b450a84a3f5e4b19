// Stands in for the framework's data layer (com.zoho.mickey.ds.Record): column values of one row to insert.
package com.zoho.mickey.ds;

import java.util.ArrayList;
import java.util.List;

public class Record {
    private final List<String> columns;
    private final List<Object> values;

    private Record(List<String> columns, List<Object> values) {
        this.columns = columns;
        this.values = values;
    }

    public static Record from(List<String> columns, List<Object> values) {
        return new Record(new ArrayList<>(columns), new ArrayList<>(values));
    }

    public List<String> getColumns() {
        return columns;
    }

    public List<Object> getValues() {
        return values;
    }
}
