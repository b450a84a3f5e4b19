// Stands in for the framework's data layer (com.adventnet.ds.query): writes query objects as PostgreSQL text.
// Values go out as JDBC parameters, or as quoted literals where a caller asks for the SQL string itself.
package com.adventnet.ds.query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public final class SqlWriter {
    /** PostgreSQL's reserved words: a column of such a name (AZURECHECKPOINTSTORE.OFFSET) is written quoted. */
    private static final Set<String> RESERVED = Set.of("ALL", "ANALYSE", "ANALYZE", "AND", "ANY", "ARRAY", "AS", "ASC", "ASYMMETRIC", "BOTH",
            "CASE", "CAST", "CHECK", "COLLATE", "COLUMN", "CONSTRAINT", "CREATE", "CURRENT_CATALOG", "CURRENT_DATE", "CURRENT_ROLE",
            "CURRENT_TIME", "CURRENT_TIMESTAMP", "CURRENT_USER", "DEFAULT", "DEFERRABLE", "DESC", "DISTINCT", "DO", "ELSE", "END", "EXCEPT",
            "FALSE", "FETCH", "FOR", "FOREIGN", "FROM", "GRANT", "GROUP", "HAVING", "IN", "INITIALLY", "INTERSECT", "INTO", "LATERAL",
            "LEADING", "LIMIT", "LOCALTIME", "LOCALTIMESTAMP", "NOT", "NULL", "OFFSET", "ON", "ONLY", "OR", "ORDER", "PLACING", "PRIMARY",
            "REFERENCES", "RETURNING", "SELECT", "SESSION_USER", "SOME", "SYMMETRIC", "TABLE", "THEN", "TO", "TRAILING", "TRUE", "UNION",
            "UNIQUE", "USER", "USING", "VARIADIC", "WHEN", "WHERE", "WINDOW", "WITH");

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

    /** A column name as SQL: a reserved word quoted in the lower case that unquoted names fold to. */
    public static String name(String column) {
        return column != null && RESERVED.contains(column.toUpperCase(Locale.ROOT)) ? '"' + column.toLowerCase(Locale.ROOT) + '"' : column;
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
