// Stands in for the framework's data layer (com.adventnet.persistence): reads rows of one data source into
// DataObjects and writes a DataObject's changes back, over JDBC.
package com.adventnet.persistence;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.ForeignKeyDefinition;
import com.adventnet.db.persistence.metadata.MetaDataException;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.Query;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.internal.UniqueValueHolder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class RowStore {
    static final RowStore DEFAULT = new RowStore(null);

    private final String dataSource;

    RowStore(String dataSource) {
        this.dataSource = dataSource;
    }

    Connection connection() throws SQLException {
        return RelationalAPI.getInstance().getConnection(dataSource);
    }

    static TableDefinition definition(String tableName) throws DataAccessException {
        try {
            TableDefinition td = MetaDataUtil.getTableDefinitionByName(tableName);
            if (td == null) {
                throw new DataAccessException("No table " + tableName + " in the database");
            }
            return td;
        } catch (MetaDataException e) {
            throw new DataAccessException(e.getMessage(), e);
        }
    }

    // ---------------------------------------------------------------- reading

    DataObject get(String tableName, Criteria criteria) throws DataAccessException {
        SelectQuery q = new SelectQueryImpl(Table.getTable(tableName));
        q.addSelectColumn(Column.getColumn(tableName, "*"));
        q.setCriteria(criteria);
        return get(q);
    }

    /** The rows of the table that match the condition row (all rows for null), as DataObject.getRows(table, row) picks them. */
    DataObject get(String tableName, Row condition) throws DataAccessException {
        Criteria criteria = null;
        if (condition != null) {
            for (String c : condition.conditionColumns()) {
                Criteria one = new Criteria(Column.getColumn(tableName, c), condition.get(c), com.adventnet.ds.query.QueryConstants.EQUAL);
                criteria = criteria == null ? one : criteria.and(one);
            }
        }
        return get(tableName, criteria);
    }

    /**
     * The rows of the tables, joined by the given joins; or, where the second list names tables, each table
     * joined by a foreign key to one before it: LEFT for the named ones, INNER for the others.
     */
    DataObject get(List<?> tableNames, List<?> joins, Criteria criteria) throws DataAccessException {
        if (!joins.isEmpty() && joins.get(0) instanceof String) {
            List<String> left = new ArrayList<>();
            for (Object t : joins) {
                left.add(((String) t).toLowerCase());
            }
            return fkJoined(tableNames, left, criteria);
        }
        SelectQuery q = new SelectQueryImpl(Table.getTable((String) tableNames.get(0)));
        for (Object t : tableNames) {
            q.addSelectColumn(Column.getColumn((String) t, "*"));
        }
        for (Object j : joins) {
            q.addJoin((Join) j);
        }
        q.setCriteria(criteria);
        return get(q);
    }

    int delete(String tableName, Criteria criteria) throws DataAccessException {
        com.adventnet.ds.query.DeleteQuery q = new com.adventnet.ds.query.DeleteQueryImpl(tableName);
        q.setCriteria(criteria);
        return execute(q);
    }

    void dropTable(String tableName) throws DataAccessException {
        try (Connection conn = connection(); java.sql.Statement s = conn.createStatement()) {
            s.execute("DROP TABLE IF EXISTS " + tableName);
        } catch (SQLException e) {
            throw new DataAccessException(e.getMessage(), e);
        }
        MetaDataUtil.removeTableDefinition(tableName);
    }

    /** The rows of the first table and of the others, each joined (LEFT) by a foreign key to one before it. */
    DataObject get(List<?> tableNames, Criteria criteria) throws DataAccessException {
        return fkJoined(tableNames, null, criteria);
    }

    /** As above; with leftTables given (lower case), only those are joined LEFT and the others INNER. */
    private DataObject fkJoined(List<?> tableNames, List<String> leftTables, Criteria criteria) throws DataAccessException {
        String base = (String) tableNames.get(0);
        SelectQuery q = new SelectQueryImpl(Table.getTable(base));
        q.addSelectColumn(Column.getColumn(base, "*"));
        List<String> done = new ArrayList<>();
        done.add(base);
        for (Object o : tableNames.subList(1, tableNames.size())) {
            String t = (String) o;
            Join join = null;
            for (String d : done) {
                join = fkJoin(d, t, leftTables == null || leftTables.contains(t.toLowerCase()) ? Join.LEFT_JOIN : Join.INNER_JOIN);
                if (join != null) {
                    break;
                }
            }
            if (join == null) {
                throw new DataAccessException("No foreign key joins " + t + " to " + done);
            }
            q.addJoin(join);
            q.addSelectColumn(Column.getColumn(t, "*"));
            done.add(t);
        }
        q.setCriteria(criteria);
        return get(q);
    }

    static Join fkJoin(String present, String added, int joinType) throws DataAccessException {
        for (ForeignKeyDefinition fk : definition(added).getForeignKeyList()) {
            if (fk.getMasterTableName().equalsIgnoreCase(present)) {
                return join(present, added, fk, true, joinType);
            }
        }
        for (ForeignKeyDefinition fk : definition(present).getForeignKeyList()) {
            if (fk.getMasterTableName().equalsIgnoreCase(added)) {
                return join(present, added, fk, false, joinType);
            }
        }
        return null;
    }

    private static Join join(String present, String added, ForeignKeyDefinition fk, boolean addedIsSlave, int joinType) {
        int n = fk.getForeignKeyColumns().size();
        String[] master = new String[n];
        String[] slave = new String[n];
        for (int i = 0; i < n; i++) {
            slave[i] = fk.getForeignKeyColumns().get(i).getLocalColumnDefinition().getColumnName();
            master[i] = fk.getForeignKeyColumns().get(i).getReferencedColumnDefinition().getColumnName();
        }
        return new Join(present, added, addedIsSlave ? master : slave, addedIsSlave ? slave : master, joinType);
    }

    /**
     * Runs the query and gives its rows, each table's rows apart (a row that several result lines hold is
     * taken once). Columns of a table that the query doesn't select stay null in its rows.
     */
    DataObject get(SelectQuery query) throws DataAccessException {
        List<Table> tables = new ArrayList<>();
        Map<String, TableDefinition> defs = new LinkedHashMap<>();
        for (Object o : query.getTableList()) {
            Table t = (Table) o;
            tables.add(t);
            if (!(t instanceof DerivedTable)) {
                defs.put(t.getTableAlias().toLowerCase(), definition(t.getTableName()));
            }
        }
        String baseAlias = tables.get(0).getTableAlias();
        SelectQuery q = (SelectQuery) query.clone();
        q.getSelectColumns().clear();
        // For each result column that fills a row: the table alias and the 1-based column in its definition.
        List<Object[]> targets = new ArrayList<>();
        List<Column> selected = new ArrayList<>(query.getSelectColumns());
        boolean all = selected.removeIf(c -> c.getClass() == Column.class && c.getTableAlias() == null && "*".equals(c.getColumnName()));
        if (selected.isEmpty() || all) {
            // No columns named, or "*" of no table: all columns of every table.
            for (String alias : defs.keySet()) {
                selected.add(Column.getColumn(tableOf(tables, alias).getTableAlias(), "*"));
            }
        }
        for (Object o : selected) {
            Column c = (Column) o;
            String alias = c.getTableAlias() == null ? baseAlias : c.getTableAlias();
            TableDefinition td = c.getClass() == Column.class ? defs.get(alias.toLowerCase()) : null;
            if (td != null && "*".equals(c.getColumnName())) {
                for (ColumnDefinition cd : td.getColumnList()) {
                    targets.add(new Object[] {alias, td.getColumnIndex(cd.getColumnName())});
                    q.addSelectColumn(Column.getColumn(alias, cd.getColumnName(), "c" + targets.size()));
                }
            } else if (td != null && c.getColumnName() != null && td.getColumnIndex(c.getColumnName()) > 0
                    && !c.toString().contains("(")) {
                targets.add(new Object[] {alias, td.getColumnIndex(c.getColumnName())});
                q.addSelectColumn(Column.getColumn(alias, c.getColumnName(), "c" + targets.size()));
            } else {
                targets.add(null);
                q.addSelectColumn(c);
            }
        }
        WritableDataObject d = new WritableDataObject();
        Map<String, Row> seen = new LinkedHashMap<>();
        try (Connection conn = connection(); DataSet ds = RelationalAPI.getInstance().executeQuery(q, conn)) {
            ResultSet rs = ds.getResultSet();
            while (rs.next()) {
                Map<String, Object[]> lineValues = new LinkedHashMap<>();
                Map<String, Boolean> anyValue = new LinkedHashMap<>();
                for (int i = 0; i < targets.size(); i++) {
                    Object[] target = targets.get(i);
                    if (target == null) {
                        continue;
                    }
                    String alias = ((String) target[0]).toLowerCase();
                    Object[] values = lineValues.computeIfAbsent(alias, a -> new Object[defs.get(a).getColumnList().size()]);
                    Object v = rs.getObject(i + 1);
                    values[(Integer) target[1] - 1] = v;
                    anyValue.merge(alias, v != null, Boolean::logicalOr);
                }
                for (Map.Entry<String, Object[]> e : lineValues.entrySet()) {
                    if (!anyValue.get(e.getKey())) {
                        continue;
                    }
                    Table t = tableOf(tables, e.getKey());
                    TableDefinition td = defs.get(e.getKey());
                    String key = e.getKey() + "|" + identity(td, e.getValue());
                    if (!seen.containsKey(key)) {
                        String name = t.getTableAlias().equalsIgnoreCase(t.getTableName()) ? t.getTableName() : t.getTableAlias();
                        Row r = Row.stored(name, td, e.getValue());
                        seen.put(key, r);
                        d.addStored(r);
                    }
                }
            }
        } catch (SQLException | QueryConstructionException e) {
            throw new DataAccessException(e.getMessage(), e);
        }
        return d;
    }

    private static Table tableOf(List<Table> tables, String alias) {
        for (Table t : tables) {
            if (t.getTableAlias().equalsIgnoreCase(alias)) {
                return t;
            }
        }
        throw new IllegalStateException(alias);
    }

    /** The primary key's values where the line holds them all, else all the values. */
    private static String identity(TableDefinition td, Object[] values) {
        if (td.getPrimaryKey() != null) {
            List<Object> key = new ArrayList<>();
            for (String c : td.getPrimaryKey().getColumnList()) {
                Object v = values[td.getColumnIndex(c) - 1];
                if (v == null) {
                    return Arrays.deepToString(values);
                }
                key.add(v);
            }
            return key.toString();
        }
        return Arrays.deepToString(values);
    }

    // ---------------------------------------------------------------- writing

    /** Writes the DataObject's changes in one transaction, in the order they were made (added rows after their parents', parentsFirst). */
    DataObject write(DataObject dataObject) throws DataAccessException {
        WritableDataObject d = (WritableDataObject) dataObject;
        List<Map.Entry<Row, Integer>> changes = parentsFirst(d.getChanges());
        if (changes.isEmpty()) {
            return d;
        }
        Row current = null;
        try (Connection conn = connection()) {
            conn.setAutoCommit(false);
            try {
                for (Map.Entry<Row, Integer> e : changes) {
                    current = e.getKey();
                    if (e.getValue() == WritableDataObject.ADD) {
                        insert(conn, e.getKey());
                    } else if (e.getValue() == WritableDataObject.UPDATE) {
                        update(conn, e.getKey());
                    } else {
                        delete(conn, e.getKey());
                    }
                }
                conn.commit();
            } catch (SQLException | RuntimeException e) {
                conn.rollback();
                throw e;
            }
        } catch (SQLException e) {
            DataAccessException de = new DataAccessException(e.getMessage(), e);
            if (current != null) {
                de.addErrRow(current);
            }
            throw de;
        }
        for (Map.Entry<Row, Integer> e : changes) {
            if (e.getValue() != WritableDataObject.DELETE) {
                e.getKey().markStored();
            }
        }
        d.clearChanges();
        return d;
    }

    /**
     * The changes in their order, but the added rows each after the added rows of the tables that its table's foreign
     * keys name, as the framework writes a DataObject whatever order its rows were added in.
     */
    private static List<Map.Entry<Row, Integer>> parentsFirst(List<Map.Entry<Row, Integer>> changes) throws DataAccessException {
        List<Integer> slots = new ArrayList<>();
        List<Map.Entry<Row, Integer>> added = new ArrayList<>();
        Map<String, Integer> depths = new HashMap<>();
        for (int i = 0; i < changes.size(); i++) {
            if (changes.get(i).getValue() == WritableDataObject.ADD) {
                slots.add(i);
                added.add(changes.get(i));
                depth(changes.get(i).getKey().getTableName(), depths);
            }
        }
        added.sort(java.util.Comparator.comparingInt(e -> depths.get(e.getKey().getTableName().toLowerCase())));
        List<Map.Entry<Row, Integer>> ordered = new ArrayList<>(changes);
        for (int i = 0; i < slots.size(); i++) {
            ordered.set(slots.get(i), added.get(i));
        }
        return ordered;
    }

    /** How many foreign keys lead from the table to a table that names none (a table met again counts 0). */
    private static int depth(String table, Map<String, Integer> depths) throws DataAccessException {
        String key = table.toLowerCase();
        if (depths.containsKey(key)) {
            return depths.get(key);
        }
        depths.put(key, 0);
        int depth = 0;
        for (ForeignKeyDefinition fk : definition(table).getForeignKeyList()) {
            if (!fk.getMasterTableName().equalsIgnoreCase(table)) {
                depth = Math.max(depth, depth(fk.getMasterTableName(), depths) + 1);
            }
        }
        depths.put(key, depth);
        return depth;
    }

    /** Inserts the row's non-null values; the database fills the rest (defaults, generated keys) and gives them back. */
    static void insert(Connection conn, Row row) throws SQLException {
        TableDefinition td = row.getTableDefinition();
        List<String> cols = new ArrayList<>();
        List<Object> params = new ArrayList<>();
        for (String c : td.getColumnNames()) {
            Object v = row.get(c);
            if (v != null) {
                cols.add(com.adventnet.ds.query.SqlWriter.name(c));
                params.add(com.adventnet.ds.query.ColumnValues.coerce(td.getColumnType(c),
                        v instanceof UniqueValueHolder ? ((UniqueValueHolder) v).getValue() : v));
            }
        }
        StringBuilder sql = new StringBuilder("INSERT INTO ").append(td.getTableName());
        if (cols.isEmpty()) {
            // "DEFAULT VALUES" and the "RETURNING *" added below are PostgreSQL syntax, so this
            // stub writes rows only to a PostgreSQL database; the framework builds its statements
            // through the SQL generator of the data source's database adapter.
            sql.append(" DEFAULT VALUES");
        } else {
            sql.append(" (").append(String.join(", ", cols)).append(") VALUES (");
            sql.append(String.join(", ", java.util.Collections.nCopies(cols.size(), "?"))).append(')');
        }
        sql.append(" RETURNING *");
        try (PreparedStatement ps = RelationalAPI.prepare(conn, sql.toString(), params); ResultSet rs = ps.executeQuery()) {
            rs.next();
            ResultSetMetaData md = rs.getMetaData();
            for (int i = 1; i <= md.getColumnCount(); i++) {
                int index = td.getColumnIndex(md.getColumnName(i));
                if (index > 0) {
                    row.setStoredValue(index, rs.getObject(i));
                }
            }
        }
    }

    static int update(Connection conn, Row row) throws SQLException {
        TableDefinition td = row.getTableDefinition();
        List<String> cols = td.getColumnNames();
        StringBuilder sql = new StringBuilder("UPDATE ").append(td.getTableName()).append(" SET ");
        List<Object> params = new ArrayList<>();
        int n = 0;
        for (int i = 0; i < cols.size(); i++) {
            if (row.isChanged(i)) {
                sql.append(n++ > 0 ? ", " : "").append(com.adventnet.ds.query.SqlWriter.name(cols.get(i))).append(" = ?");
                params.add(com.adventnet.ds.query.ColumnValues.coerce(td.getColumnType(cols.get(i)), row.get(i + 1)));
            }
        }
        if (n == 0) {
            return 0;
        }
        where(sql, params, row);
        try (PreparedStatement ps = RelationalAPI.prepare(conn, sql.toString(), params)) {
            return ps.executeUpdate();
        }
    }

    static int delete(Connection conn, Row row) throws SQLException {
        TableDefinition td = row.getTableDefinition();
        StringBuilder sql = new StringBuilder("DELETE FROM ").append(td.getTableName());
        List<Object> params = new ArrayList<>();
        where(sql, params, row);
        try (PreparedStatement ps = RelationalAPI.prepare(conn, sql.toString(), params)) {
            return ps.executeUpdate();
        }
    }

    /** The stored row: by its primary key where the table has one, else by all its stored values. */
    private static void where(StringBuilder sql, List<Object> params, Row row) {
        TableDefinition td = row.getTableDefinition();
        Object[] original = row.originalValues();
        List<String> cols = td.getPrimaryKey() != null ? td.getPrimaryKey().getColumnList() : td.getColumnNames();
        sql.append(" WHERE ");
        for (int i = 0; i < cols.size(); i++) {
            int index = td.getColumnIndex(cols.get(i));
            Object v = original != null ? original[index - 1] : row.get(index);
            sql.append(i > 0 ? " AND " : "").append(com.adventnet.ds.query.SqlWriter.name(cols.get(i)));
            if (v == null) {
                sql.append(" IS NULL");
            } else {
                sql.append(" = ?");
                params.add(v);
            }
        }
    }

    int execute(Query query) throws DataAccessException {
        try (Connection conn = connection()) {
            return RelationalAPI.getInstance().executeUpdate(query, conn);
        } catch (SQLException e) {
            throw new DataAccessException(e.getMessage(), e);
        }
    }

    /** Deletes the rows that the criteria selects, from the table of its first column. */
    int delete(Criteria criteria) throws DataAccessException {
        List<Column> cols = new ArrayList<>();
        criteria.collectColumns(cols);
        com.adventnet.ds.query.DeleteQuery q = new com.adventnet.ds.query.DeleteQueryImpl(cols.get(0).getTableAlias());
        q.setCriteria(criteria);
        return execute(q);
    }

    int delete(Row row) throws DataAccessException {
        try (Connection conn = connection()) {
            return delete(conn, row);
        } catch (SQLException e) {
            throw new DataAccessException(e.getMessage(), e);
        }
    }

    static void generateValues(Row row) {
        List<String> columns = row.getColumns();
        for (int i = 1; i <= columns.size(); i++) {
            if (row.get(i) instanceof UniqueValueHolder) {
                row.setStoredValue(i, ((UniqueValueHolder) row.get(i)).getValue());
            }
        }
    }

    /** Creates the table (if missing) from the definition that the code built. */
    void createTable(TableDefinition td) throws DataAccessException {
        // The DDL built here uses PostgreSQL types only, through sqlType; the framework creates
        // tables with the column types of the database adapter in use.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(td.getTableName()).append(" (");
        Set<String> seenCols = new HashSet<>();
        for (ColumnDefinition cd : td.getColumnList()) {
            if (!seenCols.add(cd.getColumnName().toLowerCase())) {
                continue;
            }
            sql.append(seenCols.size() > 1 ? ", " : "").append(com.adventnet.ds.query.SqlWriter.name(cd.getColumnName())).append(' ').append(sqlType(cd));
            if (cd.getDefaultValue() != null && cd.getUniqueValueGeneration() == null) {
                sql.append(" DEFAULT ").append(com.adventnet.ds.query.SqlWriter.literal(
                        MetaDataUtil.convert(cd.getDefaultValue().toString(), cd.getDataType())));
            }
            if (!cd.isNullable()) {
                sql.append(" NOT NULL");
            }
        }
        if (td.getPrimaryKey() != null && !td.getPrimaryKey().getColumnList().isEmpty()) {
            sql.append(", PRIMARY KEY (").append(String.join(", ", td.getPrimaryKey().getColumnList())).append(')');
        }
        sql.append(')');
        try (Connection conn = connection(); java.sql.Statement s = conn.createStatement()) {
            s.execute(sql.toString());
        } catch (SQLException e) {
            throw new DataAccessException(e.getMessage(), e);
        }
        MetaDataUtil.registerNames(sql.toString());
        MetaDataUtil.removeTableDefinition(td.getTableName());
    }

    /**
     * The names returned (SERIAL, BIGSERIAL, BYTEA, DOUBLE PRECISION, TEXT) are PostgreSQL types,
     * whatever database the URL names.
     */
    private static String sqlType(ColumnDefinition cd) {
        String t = cd.getDataType() == null ? "CHAR" : cd.getDataType().toUpperCase();
        if (cd.getUniqueValueGeneration() != null) {
            return t.equals("INTEGER") ? "SERIAL" : "BIGSERIAL";
        }
        switch (t) {
            case "CHAR":
            case "NCHAR":
            case "SCHAR":
            case "VARCHAR":
                return cd.getMaxLength() > 0 ? "VARCHAR(" + cd.getMaxLength() + ")" : "TEXT";
            case "INTEGER":
            case "TINYINT":
                return "INTEGER";
            case "BIGINT":
                return "BIGINT";
            case "BOOLEAN":
                return "BOOLEAN";
            case "DOUBLE":
                return "DOUBLE PRECISION";
            case "FLOAT":
                return "REAL";
            case "DECIMAL":
                return "NUMERIC";
            case "TIMESTAMP":
            case "DATETIME":
                return "TIMESTAMP";
            case "DATE":
                return "DATE";
            case "BLOB":
            case "SBLOB":
                return "BYTEA";
            default:
                return "TEXT";
        }
    }
}
