// Stands in for the framework's data layer (com.adventnet.ds.query): a column of a query, a function over
// columns (COUNT, MAX, AND ...), an arithmetic operation, or a dummy value.
package com.adventnet.ds.query;

import java.io.Serializable;
import java.sql.Types;

public class Column implements Serializable, Cloneable {
    private String tableAlias;
    private String columnName;
    private String columnAlias;
    private int type = Types.OTHER;
    private String dataType;
    private int columnIndex = -1;
    /** Set for a function column: its name and arguments. */
    String function;
    Object[] args;

    public Column(String tableAlias, String columnName) {
        this(tableAlias, columnName, null);
    }

    public Column(String tableAlias, String columnName, String columnAlias) {
        this.tableAlias = tableAlias;
        this.columnName = columnName;
        this.columnAlias = columnAlias == null ? columnName : columnAlias;
    }

    /** The column at the 1-based position in the table's definition. */
    public Column(String tableAlias, int columnIndex) {
        this(tableAlias, nameAt(tableAlias, columnIndex));
        this.columnIndex = columnIndex;
    }

    private static String nameAt(String tableName, int columnIndex) {
        try {
            com.adventnet.db.persistence.metadata.TableDefinition td =
                    com.adventnet.db.persistence.metadata.util.MetaDataUtil.getTableDefinitionByName(tableName);
            if (td == null || columnIndex < 1 || columnIndex > td.getColumnList().size()) {
                throw new IllegalArgumentException("No column " + columnIndex + " in table " + tableName);
            }
            return td.getColumnList().get(columnIndex - 1).getColumnName();
        } catch (com.adventnet.db.persistence.metadata.MetaDataException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    protected Column() {
    }

    public static Column getColumn(String tableAlias, String columnName) {
        return new Column(tableAlias, columnName);
    }

    public static Column getColumn(String tableAlias, String columnName, String columnAlias) {
        return new Column(tableAlias, columnName, columnAlias);
    }

    /**
     * A function column. AND / AND_OPERATOR give a bitwise and, CAST_AS_BIGINT a cast, DUMMY_COL the
     * value itself, DISTINCT the distinct values; other names are called as SQL functions. A String
     * argument of COUNT names a column ("*" for all rows); elsewhere it is a value.
     */
    public static Column createFunction(String name, Object... args) {
        Column c = new Column();
        c.function = name;
        c.args = args == null ? new Object[0] : args;
        c.columnName = name;
        c.columnAlias = name;
        if ("COUNT".equalsIgnoreCase(name)) {
            c.type = Types.INTEGER;
        }
        return c;
    }

    public static Column createOperation(Operation.operationType op, Object left, Object right) {
        return createFunction(op.symbol, left, right);
    }

    public String getTableAlias() {
        return tableAlias;
    }

    public String getColumnName() {
        return columnName;
    }

    public String getColumnAlias() {
        return columnAlias;
    }

    public void setColumnAlias(String columnAlias) {
        this.columnAlias = columnAlias;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public int getColumnIndex() {
        return columnIndex;
    }

    public void setColumnIndex(int columnIndex) {
        this.columnIndex = columnIndex;
    }

    /** A value read for this column, in the Java type that setType/setDataType asked for. */
    public Object convert(Object v) {
        if (!(v instanceof Number)) {
            return v;
        }
        if (type == Types.INTEGER || "INTEGER".equalsIgnoreCase(dataType)) {
            return ((Number) v).intValue();
        }
        if (type == Types.BIGINT || "BIGINT".equalsIgnoreCase(dataType)) {
            return ((Number) v).longValue();
        }
        return v;
    }

    boolean isFunction() {
        return function != null;
    }

    private Column wrap(String name) {
        Column c = createFunction(name, this);
        c.tableAlias = tableAlias;
        c.columnName = columnName;
        c.columnAlias = columnAlias;
        return c;
    }

    public Column count() {
        Column c = wrap("COUNT");
        c.type = Types.INTEGER;
        return c;
    }

    public Column maximum() {
        return wrap("MAX");
    }

    public Column minimum() {
        return wrap("MIN");
    }

    public Column summation() {
        return wrap("SUM");
    }

    public Column average() {
        return wrap("AVG");
    }

    public Column distinct() {
        return wrap("DISTINCT");
    }

    void appendTo(SqlWriter w) {
        if (function == null) {
            if ("*".equals(columnName)) {
                w.sb.append(tableAlias == null ? "*" : tableAlias + ".*");
            } else if (tableAlias == null) {
                w.sb.append(SqlWriter.name(columnName));
            } else {
                w.sb.append(tableAlias).append('.').append(SqlWriter.name(columnName));
            }
            return;
        }
        String f = function.toUpperCase();
        switch (f) {
            case "DUMMY_COL":
                if (w.spaced) {
                    w.sb.append("((").append(SqlWriter.literal(args.length > 0 ? args[0] : null)).append("))");
                } else {
                    w.constant(args.length > 0 ? args[0] : null);
                }
                return;
            case "DISTINCT":
                w.sb.append("DISTINCT ");
                w.value(args[0]);
                return;
            case "CAST_AS_BIGINT":
                w.sb.append("CAST(");
                w.value(args[0]);
                w.sb.append(" AS BIGINT)");
                return;
            case "AND":
            case "AND_OPERATOR":
            case "+":
            case "-":
            case "*":
            case "/":
            case "%":
                String op = f.startsWith("AND") ? "&" : f;
                w.sb.append('(');
                w.value(args[0]);
                w.sb.append(' ').append(op).append(' ');
                w.value(args[1]);
                w.sb.append(')');
                return;
            default:
                w.sb.append(function).append('(');
                for (int i = 0; i < args.length; i++) {
                    if (i > 0) {
                        w.sb.append(", ");
                    }
                    Object a = args[i];
                    if (a instanceof String && ("COUNT".equals(f) || "*".equals(a))) {
                        w.sb.append((String) a);
                    } else {
                        w.value(a);
                    }
                }
                w.sb.append(')');
        }
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Column)) {
            return false;
        }
        Column c = (Column) o;
        return toString().equalsIgnoreCase(c.toString())
                && String.valueOf(columnAlias).equalsIgnoreCase(String.valueOf(c.columnAlias));
    }

    @Override
    public int hashCode() {
        return toString().toLowerCase().hashCode();
    }

    @Override
    public String toString() {
        SqlWriter w = new SqlWriter(true);
        appendTo(w);
        return w.sql();
    }
}
