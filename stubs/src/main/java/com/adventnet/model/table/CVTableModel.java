// Stands in for the framework's data layer (com.adventnet.model.table.CVTableModel): the rows of a custom view as
// a table model.
package com.adventnet.model.table;

import java.util.ArrayList;
import java.util.List;
import javax.swing.table.AbstractTableModel;

public class CVTableModel extends AbstractTableModel {
    private final List<String> columnNames;
    private final List<Object[]> rows;

    public CVTableModel(List<String> columnNames, List<Object[]> rows) {
        this.columnNames = new ArrayList<>(columnNames);
        this.rows = new ArrayList<>(rows);
    }

    @Override
    public int getRowCount() {
        return rows.size();
    }

    @Override
    public int getColumnCount() {
        return columnNames.size();
    }

    @Override
    public String getColumnName(int column) {
        return columnNames.get(column);
    }

    @Override
    public Object getValueAt(int row, int column) {
        return rows.get(row)[column];
    }
}
