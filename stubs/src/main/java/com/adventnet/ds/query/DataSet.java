// Stands in for the framework's data layer (com.adventnet.ds.query): the rows of an executed query, read
// one at a time; closing it closes the statement and result set, not the connection.
package com.adventnet.ds.query;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

public class DataSet implements AutoCloseable {
    private final Statement statement;
    private final ResultSet resultSet;
    private final List<Column> columns;

    /** columns: the select columns of the query, in order, whose declared types shape the values; may be null. */
    public DataSet(Statement statement, ResultSet resultSet, List<Column> columns) {
        this.statement = statement;
        this.resultSet = resultSet;
        this.columns = columns;
    }

    public boolean next() throws SQLException {
        return resultSet.next();
    }

    public Object getValue(int index) throws SQLException {
        return convert(index, resultSet.getObject(index));
    }

    public Object getValue(String columnAlias) throws SQLException {
        int index = resultSet.findColumn(columnAlias);
        return convert(index, resultSet.getObject(index));
    }

    private Object convert(int index, Object v) {
        if (v instanceof java.sql.Array) {
            try {
                return ((java.sql.Array) v).getArray();
            } catch (SQLException e) {
                return v;
            }
        }
        if (columns != null && index <= columns.size()) {
            return columns.get(index - 1).convert(v);
        }
        return v;
    }

    /** The 1-based index of the column of that name, -1 where the result has none. */
    public int indexOf(String columnAlias) throws SQLException {
        try {
            return resultSet.findColumn(columnAlias);
        } catch (SQLException e) {
            return -1;
        }
    }

    public String getAsString(String columnAlias) throws SQLException {
        Object v = getValue(columnAlias);
        return v == null ? null : v.toString();
    }

    public String getAsString(int index) throws SQLException {
        Object v = getValue(index);
        return v == null ? null : v.toString();
    }

    public Long getAsLong(String columnAlias) throws SQLException {
        Object v = getValue(columnAlias);
        return v == null ? null : v instanceof Number ? ((Number) v).longValue() : Long.valueOf(v.toString().trim());
    }

    public Long getAsLong(int index) throws SQLException {
        Object v = getValue(index);
        return v == null ? null : v instanceof Number ? ((Number) v).longValue() : Long.valueOf(v.toString().trim());
    }

    public String getString(String columnAlias) throws SQLException {
        return getAsString(columnAlias);
    }

    public String getString(int index) throws SQLException {
        return getAsString(index);
    }

    public int getInt(String columnAlias) throws SQLException {
        return resultSet.getInt(columnAlias);
    }

    public int getInt(int index) throws SQLException {
        return resultSet.getInt(index);
    }

    public long getLong(String columnAlias) throws SQLException {
        return resultSet.getLong(columnAlias);
    }

    public int getColumnCount() throws SQLException {
        return resultSet.getMetaData().getColumnCount();
    }

    /** The select column's alias as the query named it (the database gives labels in lower case). */
    public String getColumnName(int index) throws SQLException {
        if (columns != null && index <= columns.size() && columns.get(index - 1).getColumnAlias() != null
                && !"*".equals(columns.get(index - 1).getColumnName())) {
            return columns.get(index - 1).getColumnAlias();
        }
        return resultSet.getMetaData().getColumnLabel(index);
    }

    public ResultSet getResultSet() {
        return resultSet;
    }

    @Override
    public void close() throws SQLException {
        try {
            resultSet.close();
        } finally {
            statement.close();
        }
    }
}
