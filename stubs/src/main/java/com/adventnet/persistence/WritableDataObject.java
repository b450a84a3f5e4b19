// Stands in for the framework's data layer (com.adventnet.persistence.WritableDataObject): the DataObject that
// queries give and the code fills: rows by table, and the adds, updates and deletes made to them, which
// Persistence/DataAccess add or update write to the database in the order they were made.
package com.adventnet.persistence;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SortColumn;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WritableDataObject implements DataObject {
    static final int ADD = 1;
    static final int UPDATE = 2;
    static final int DELETE = 3;

    /** Rows by table name (or alias) in lower case, in the order the tables came. */
    private LinkedHashMap<String, List<Row>> tables = new LinkedHashMap<>();
    /** Changes not yet written, in the order they were made. */
    private LinkedHashMap<Row, Integer> changes = new LinkedHashMap<>();

    private List<Row> rowsOf(String tableName) {
        if (tableName == null) {
            return null;
        }
        List<Row> rows = tables.get(tableName.toLowerCase());
        if (rows == null) {
            for (List<Row> l : tables.values()) {
                if (!l.isEmpty() && l.get(0).getTableName().equalsIgnoreCase(tableName)) {
                    return l;
                }
            }
        }
        return rows;
    }

    /** Adds a row read from the database. */
    void addStored(Row row) {
        tables.computeIfAbsent(row.getKey().toLowerCase(), k -> new ArrayList<>()).add(row);
    }

    void addTable(String tableName) {
        tables.computeIfAbsent(tableName.toLowerCase(), k -> new ArrayList<>());
    }

    private void change(Row row, int op) {
        // Rows compare by identity: a row added and then changed stays one insert.
        Integer before = changes.get(row);
        if (before != null && before == ADD) {
            if (op == DELETE) {
                changes.remove(row);
            }
            return;
        }
        changes.remove(row);
        changes.put(row, op);
        row.setOperationIndex(op);
    }

    /**
     * The changes not yet written, in order; each entry: the row and ADD, UPDATE or DELETE. A stored row
     * whose values were set without updateRow comes last, as an update.
     */
    List<Map.Entry<Row, Integer>> getChanges() {
        List<Map.Entry<Row, Integer>> out = new ArrayList<>();
        for (Map.Entry<Row, Integer> e : changes.entrySet()) {
            out.add(new java.util.AbstractMap.SimpleEntry<>(e.getKey(), e.getValue()));
        }
        for (List<Row> rows : tables.values()) {
            for (Row r : rows) {
                if (r.isStored() && r.getChangedColumnIndex().length > 0 && !changes.containsKey(r)) {
                    out.add(new java.util.AbstractMap.SimpleEntry<>(r, UPDATE));
                }
            }
        }
        return out;
    }

    void clearChanges() {
        changes.clear();
    }

    public void addRow(Row row) throws DataAccessException {
        tables.computeIfAbsent(row.getKey().toLowerCase(), k -> new ArrayList<>()).add(row);
        change(row, row.isStored() ? UPDATE : ADD);
    }

    /** A stored row that stands for the same one here (equal primary key, else equal values) is replaced by it. */
    public void updateRow(Row row) throws DataAccessException {
        List<Row> rows = tables.computeIfAbsent(row.getKey().toLowerCase(), k -> new ArrayList<>());
        if (!containsRow(rows, row)) {
            Row same = row.isStored() || row.holdsKey() ? twin(rows, row) : null;
            if (same != null) {
                if (!row.isStored()) {
                    row.standFor(same);
                }
                rows.set(rows.indexOf(same), row);
                changes.remove(same);
            } else {
                rows.add(row);
            }
        }
        change(row, row.isStored() ? UPDATE : ADD);
    }

    /** Deletes the row, or the one here that stands for the same stored row (as a clone of this DataObject holds). */
    public void deleteRow(Row row) throws DataAccessException {
        List<Row> rows = rowsOf(row.getKey());
        Row target = row;
        if (rows != null) {
            if (!containsRow(rows, row) && row.isStored() && twin(rows, row) != null) {
                target = twin(rows, row);
            }
            Row removed = target;
            rows.removeIf(r -> r == removed);
        }
        change(target, DELETE);
    }

    private static Row twin(List<Row> rows, Row row) {
        for (Row r : rows) {
            if (r.isStored() && r.matches(row)) {
                return r;
            }
        }
        return null;
    }

    public void deleteRows(String tableName, Criteria criteria) throws DataAccessException {
        for (Row r : select(tableName, criteria)) {
            deleteRow(r);
        }
    }

    public void deleteRows(String tableName, Row condition) throws DataAccessException {
        for (Row r : select(tableName, condition)) {
            deleteRow(r);
        }
    }

    private static boolean containsRow(List<Row> rows, Row row) {
        for (Row r : rows) {
            if (r == row) {
                return true;
            }
        }
        return false;
    }

    private List<Row> select(String tableName, Object condition) {
        List<Row> out = new ArrayList<>();
        List<Row> rows = rowsOf(tableName);
        if (rows == null) {
            return out;
        }
        for (Row r : rows) {
            if (condition == null || condition instanceof Row && r.matches((Row) condition)
                    || condition instanceof Criteria && ((Criteria) condition).matches((t, c) -> r.get(c))) {
                out.add(r);
            }
        }
        return out;
    }

    public Iterator getRows(String tableName) throws DataAccessException {
        return select(tableName, null).iterator();
    }

    public Iterator getRows(String tableName, Criteria criteria) throws DataAccessException {
        return select(tableName, criteria).iterator();
    }

    public Iterator getRows(String tableName, Row condition) throws DataAccessException {
        return select(tableName, condition).iterator();
    }

    public Row getRow(String tableName) throws DataAccessException {
        List<Row> rows = select(tableName, null);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public Row getRow(String tableName, Criteria criteria) throws DataAccessException {
        List<Row> rows = select(tableName, criteria);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public Row getRow(String tableName, Row condition) throws DataAccessException {
        List<Row> rows = select(tableName, condition);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public Row getFirstRow(String tableName) throws DataAccessException {
        Row r = getRow(tableName);
        if (r == null) {
            throw new DataAccessException("No row of table " + tableName + " in the DataObject");
        }
        return r;
    }

    public Object getFirstValue(String tableName, String columnName) throws DataAccessException {
        return getFirstRow(tableName).get(columnName);
    }

    public Object getFirstValue(String tableName, int columnIndex) throws DataAccessException {
        return getFirstRow(tableName).get(columnIndex);
    }

    public Object getValue(String tableName, String columnName, Criteria criteria) throws DataAccessException {
        Row r = getRow(tableName, criteria);
        return r == null ? null : r.get(columnName);
    }

    public Row getFirstRow(String tableName, Row condition) throws DataAccessException {
        Row r = getRow(tableName, condition);
        if (r == null) {
            throw new DataAccessException("No row of table " + tableName + " matches " + condition);
        }
        return r;
    }

    /** The row of the table that the join relates to the given row (the join's column pairs hold equal values). */
    public Row getRow(String tableName, Row related, Join join) throws DataAccessException {
        boolean relatedIsBase = join.getBaseTableName().equalsIgnoreCase(related.getTableName());
        for (Row r : select(tableName, null)) {
            boolean all = join.getNumberOfColumns() > 0;
            for (int i = 0; i < join.getNumberOfColumns(); i++) {
                Object a = related.get(relatedIsBase ? join.getBaseTableColumn(i) : join.getReferencedTableColumn(i));
                Object b = r.get(relatedIsBase ? join.getReferencedTableColumn(i) : join.getBaseTableColumn(i));
                all &= a != null && a.equals(b);
            }
            if (all) {
                return r;
            }
        }
        return null;
    }

    /** The row that stands for the given one here (same primary key, else same values), or null. */
    public Row findRow(Row condition) throws DataAccessException {
        return getRow(condition.getTableName(), condition);
    }

    /** Sets the column in every row of the table. */
    public void set(String tableName, String columnName, Object value) throws DataAccessException {
        for (Row r : select(tableName, null)) {
            r.set(columnName, value);
            updateRow(r);
        }
    }

    /** Orders the table's rows by the columns, as ORDER BY would (nulls last). */
    public void sortRows(String tableName, SortColumn... sortColumns) throws DataAccessException {
        List<Row> rows = rowsOf(tableName);
        if (rows == null) {
            return;
        }
        rows.sort((x, y) -> {
            for (SortColumn sc : sortColumns) {
                Object a = x.get(sc.getColumnName());
                Object b = y.get(sc.getColumnName());
                int c = a == null ? (b == null ? 0 : 1) : b == null ? -1 : compare(a, b);
                if (c != 0) {
                    return sc.isAscending() ? c : -c;
                }
            }
            return 0;
        });
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return new java.math.BigDecimal(a.toString()).compareTo(new java.math.BigDecimal(b.toString()));
        }
        if (a instanceof Comparable && a.getClass() == b.getClass()) {
            return ((Comparable) a).compareTo(b);
        }
        return a.toString().compareTo(b.toString());
    }

    /** A DataObject of the table's rows that the criteria selects. */
    public DataObject getDataObject(String tableName, Criteria criteria) throws DataAccessException {
        WritableDataObject d = new WritableDataObject();
        for (Row r : select(tableName, criteria)) {
            d.addStored(r);
        }
        return d;
    }

    /** A DataObject of the rows of the tables that hold the condition row's values in columns of the same names. */
    public DataObject getDataObject(List tableNames, Row condition) throws DataAccessException {
        WritableDataObject d = new WritableDataObject();
        for (Object t : tableNames) {
            for (Row r : select((String) t, null)) {
                boolean all = true;
                for (String c : condition.conditionColumns()) {
                    if (r.getTableDefinition().getColumnIndex(c) > 0) {
                        all &= condition.get(c).equals(r.get(c));
                    }
                }
                if (all) {
                    d.addStored(r);
                }
            }
        }
        return d;
    }

    /**
     * The changes that turn this DataObject's rows into the other's: rows of the other that match none
     * here are added, rows here that match none there are deleted, matched rows that differ are updated.
     * Rows match on their primary key where the other's row holds it, else on all its values.
     */
    public DataObject diff(DataObject otherObject) throws DataAccessException {
        WritableDataObject other = (WritableDataObject) otherObject;
        WritableDataObject d = new WritableDataObject();
        java.util.Set<Row> matched = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());
        for (List<Row> rows : other.tables.values()) {
            for (Row n : rows) {
                Row old = null;
                for (Row r : select(n.getKey(), null)) {
                    if (!matched.contains(r) && r.matches(n)) {
                        old = r;
                        break;
                    }
                }
                if (old == null) {
                    d.addRow(n);
                    continue;
                }
                matched.add(old);
                Row upd = (Row) old.clone();
                boolean differs = false;
                for (String c : n.getColumns()) {
                    Object v = n.get(c);
                    if (!(v instanceof com.adventnet.persistence.internal.UniqueValueHolder) && !java.util.Objects.equals(v, old.get(c))) {
                        upd.set(c, v);
                        differs = true;
                    }
                }
                if (differs) {
                    d.updateRow(upd);
                }
            }
        }
        for (List<Row> rows : tables.values()) {
            for (Row r : rows) {
                if (!matched.contains(r) && other.rowsOf(r.getKey()) != null) {
                    d.deleteRow(r);
                }
            }
        }
        return d;
    }

    public boolean isEmpty() {
        for (List<Row> rows : tables.values()) {
            if (!rows.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    public int size(String tableName) {
        List<Row> rows = rowsOf(tableName);
        return rows == null ? -1 : rows.size();
    }

    public int size() {
        int n = 0;
        for (List<Row> rows : tables.values()) {
            n += rows.size();
        }
        return n;
    }

    public boolean containsTable(String tableName) {
        List<Row> rows = rowsOf(tableName);
        return rows != null && !rows.isEmpty();
    }

    public List getTableNames() {
        List<String> names = new ArrayList<>();
        for (List<Row> rows : tables.values()) {
            if (!rows.isEmpty()) {
                names.add(rows.get(0).getKey());
            }
        }
        return names;
    }

    /** Takes in the other's rows and its pending changes. */
    public void merge(DataObject otherObject) throws DataAccessException {
        WritableDataObject other = (WritableDataObject) otherObject;
        for (List<Row> rows : other.tables.values()) {
            for (Row r : rows) {
                List<Row> mine = tables.computeIfAbsent(r.getKey().toLowerCase(), k -> new ArrayList<>());
                if (!containsRow(mine, r)) {
                    mine.add(r);
                }
            }
        }
        for (Map.Entry<Row, Integer> e : other.changes.entrySet()) {
            change(e.getKey(), e.getValue());
        }
    }

    public void append(DataObject other) throws DataAccessException {
        merge(other);
    }

    @Override
    public Object clone() {
        try {
            WritableDataObject d = (WritableDataObject) super.clone();
            d.tables = new LinkedHashMap<>();
            for (Map.Entry<String, List<Row>> e : tables.entrySet()) {
                List<Row> copy = new ArrayList<>();
                for (Row r : e.getValue()) {
                    copy.add((Row) r.clone());
                }
                d.tables.put(e.getKey(), copy);
            }
            d.changes = new LinkedHashMap<>();
            return d;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("<DataObject>");
        for (List<Row> rows : tables.values()) {
            for (Row r : rows) {
                sb.append("\n  ").append(r);
            }
        }
        return sb.append("\n</DataObject>").toString();
    }
}
