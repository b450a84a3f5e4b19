// Stands in for the framework's data layer (com.adventnet.ds.query): writes query objects as PostgreSQL text.
// Values go out as JDBC parameters, or as quoted literals where a caller asks for the SQL string itself.
package com.adventnet.ds.query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class SqlWriter {
    final StringBuilder sb = new StringBuilder();
    private final List<Object> params = new ArrayList<>();
    private final boolean inline;
    /** The spaced form of a WHERE clause that the adapter's formWhereClause gives: "( ((1)) = 'v' )". */
    boolean spaced;

    public SqlWriter(boolean inline) {
        this.inline = inline;
    }

    public String sql() {
        return sb.toString();
    }

    public List<Object> params() {
        return params;
    }

    SqlWriter append(String s) {
        sb.append(s);
        return this;
    }

    /** A value: a Column or query is written as SQL, anything else as a parameter or literal. */
    void value(Object v) {
        if (v instanceof Column) {
            ((Column) v).appendTo(this);
        } else if (v instanceof Query) {
            sb.append('(');
            ((Query) v).appendTo(this);
            sb.append(')');
        } else if (v instanceof Enum) {
            value(v.toString());
        } else if (v instanceof Character) {
            value(v.toString());
        } else if (inline) {
            sb.append(literal(v));
        } else {
            sb.append('?');
            params.add(v);
        }
    }

    /** A constant of the select list: always written as a literal, since a bare parameter there has no type. */
    void constant(Object v) {
        if (v instanceof Column || v instanceof Query) {
            value(v);
        } else {
            sb.append(literal(v));
        }
    }

    /** A comma separated list of the elements of an array or collection. */
    void values(Object v) {
        List<Object> list = toList(v);
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                sb.append(", ");
            }
            value(list.get(i));
        }
    }

    static List<Object> toList(Object v) {
        List<Object> list = new ArrayList<>();
        if (v instanceof Collection) {
            list.addAll((Collection<?>) v);
        } else if (v != null && v.getClass().isArray()) {
            int n = java.lang.reflect.Array.getLength(v);
            for (int i = 0; i < n; i++) {
                list.add(java.lang.reflect.Array.get(v, i));
            }
        } else {
            list.add(v);
        }
        return list;
    }

    public static String whereText(Criteria criteria) {
        SqlWriter w = new SqlWriter(true);
        w.spaced = true;
        criteria.appendTo(w);
        return w.sql();
    }

    public static String literal(Object v) {
        if (v == null) {
            return "NULL";
        }
        if (v instanceof Number) {
            return v.toString();
        }
        if (v instanceof Boolean) {
            return ((Boolean) v) ? "TRUE" : "FALSE";
        }
        return "'" + v.toString().replace("'", "''") + "'";
    }
}
