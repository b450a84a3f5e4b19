// Stands in for the framework's data layer (com.adventnet.ds.query): a condition on columns, joined with
// and/or, written as SQL for queries and also tested in memory against the rows of a DataObject.
package com.adventnet.ds.query;

import java.io.Serializable;
import java.util.List;
import java.util.function.BiFunction;

public class Criteria implements Serializable, Cloneable {
    private Column column;
    private Object value;
    private int comparator;
    private boolean caseSensitive = true;
    private Criteria left;
    private Criteria right;
    private String operator;
    private boolean negated;

    public Criteria(Column column, Object value, int comparator) {
        this(column, value, comparator, true);
    }

    public Criteria(Column column, Object value, int comparator, boolean caseSensitive) {
        this.column = column;
        this.value = value;
        this.comparator = comparator;
        this.caseSensitive = caseSensitive;
    }

    private Criteria(Criteria left, String operator, Criteria right) {
        this.left = left;
        this.operator = operator;
        this.right = right;
    }

    public Criteria and(Criteria other) {
        return other == null ? this : new Criteria(this, "AND", other);
    }

    public Criteria or(Criteria other) {
        return other == null ? this : new Criteria(this, "OR", other);
    }

    public Criteria and(Column column, Object value, int comparator) {
        return and(new Criteria(column, value, comparator));
    }

    public Criteria or(Column column, Object value, int comparator) {
        return or(new Criteria(column, value, comparator));
    }

    public Criteria and(Column column, Object value, int comparator, boolean caseSensitive) {
        return and(new Criteria(column, value, comparator, caseSensitive));
    }

    public Criteria or(Column column, Object value, int comparator, boolean caseSensitive) {
        return or(new Criteria(column, value, comparator, caseSensitive));
    }

    /** Turns a text value into the type that the column's data type names. */
    public void transformValue() {
        if (left != null) {
            left.transformValue();
            right.transformValue();
        } else if (value instanceof String && column.getDataType() != null) {
            value = com.adventnet.db.persistence.metadata.util.MetaDataUtil.convert((String) value, column.getDataType());
        }
    }

    /** Refuses a comparator that no query can be written for. */
    public void validateInput() {
        if (left != null) {
            left.validateInput();
            right.validateInput();
        } else if (comparator < 0 || comparator > 18 && comparator != 22) {
            throw new IllegalArgumentException("Unknown comparator " + comparator + " for " + column);
        }
    }

    public Criteria negate() {
        Criteria c = (Criteria) clone();
        c.negated = !negated;
        return c;
    }

    public Column getColumn() {
        return column != null ? column : left.getColumn();
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public int getComparator() {
        return comparator;
    }

    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    public Criteria getLeftCriteria() {
        return left;
    }

    public Criteria getRightCriteria() {
        return right;
    }

    public String getOperator() {
        return operator;
    }

    /** Every column that the condition compares, left to right. */
    public void collectColumns(List<Column> out) {
        if (left != null) {
            left.collectColumns(out);
            right.collectColumns(out);
        } else {
            out.add(column);
            if (value instanceof Column) {
                out.add((Column) value);
            }
        }
    }

    void appendTo(SqlWriter w) {
        if (negated) {
            w.sb.append("NOT ");
        }
        w.sb.append(w.spaced ? "( " : "(");
        if (left != null) {
            left.appendTo(w);
            w.sb.append(' ').append(operator).append(' ');
            right.appendTo(w);
        } else {
            appendLeaf(w);
        }
        w.sb.append(w.spaced ? " )" : ")");
    }

    /** Case is ignored only where text is compared: a String value, a list of them, or another column. */
    private boolean folds(Object v) {
        if (caseSensitive || v == null) {
            return false;
        }
        if (v.getClass().isArray() || v instanceof java.util.Collection) {
            for (Object o : SqlWriter.toList(v)) {
                if (o instanceof String) {
                    return true;
                }
            }
            return false;
        }
        return v instanceof String || v instanceof Column;
    }

    private void col(SqlWriter w, boolean fold) {
        if (fold) {
            w.sb.append("LOWER(");
            column.appendTo(w);
            w.sb.append("::text)");
        } else {
            column.appendTo(w);
        }
    }

    private void val(SqlWriter w, Object v, boolean fold) {
        if (fold && (v instanceof String || v instanceof Column)) {
            w.sb.append("LOWER(");
            w.value(v);
            w.sb.append(v instanceof Column ? "::text)" : ")");
        } else {
            w.value(v);
        }
    }

    /** The value in the column's type: each element of a list, a bound of a range. */
    private Object typedValue() {
        if (value == null || value instanceof Column || value instanceof Query || column.getTableAlias() == null
                || column.isFunction() || comparator == QueryConstants.LIKE || comparator == QueryConstants.NOT_LIKE
                || comparator >= QueryConstants.STARTS_WITH && comparator <= QueryConstants.NOT_CONTAINS || comparator >= 16 && comparator <= 18) {
            return value;
        }
        String type = ColumnValues.typeOf(column.getTableAlias(), column.getColumnName());
        if (type == null) {
            return value;
        }
        if (value.getClass().isArray() || value instanceof java.util.Collection) {
            java.util.List<Object> out = new java.util.ArrayList<>();
            for (Object o : SqlWriter.toList(value)) {
                out.add(ColumnValues.coerce(type, o));
            }
            return out;
        }
        return ColumnValues.coerce(type, value);
    }

    private void appendLeaf(SqlWriter w) {
        Object v = typedValue();
        boolean fold = folds(v);
        boolean many = v != null && (v.getClass().isArray() || v instanceof java.util.Collection);
        switch (comparator) {
            case QueryConstants.EQUAL:
            case QueryConstants.NOT_EQUAL:
            case 22:
                boolean eq = comparator != QueryConstants.NOT_EQUAL;
                if (v == null) {
                    column.appendTo(w);
                    w.sb.append(eq ? " IS NULL" : " IS NOT NULL");
                } else if (many || v instanceof Query || v instanceof DerivedColumn) {
                    in(w, v, !eq);
                } else {
                    col(w, fold);
                    w.sb.append(eq ? " = " : " <> ");
                    val(w, v, fold);
                }
                return;
            case QueryConstants.IN:
            case QueryConstants.NOT_IN:
                in(w, v, comparator == QueryConstants.NOT_IN);
                return;
            case QueryConstants.GREATER_EQUAL:
            case QueryConstants.GREATER_THAN:
            case QueryConstants.LESS_EQUAL:
            case QueryConstants.LESS_THAN:
                col(w, fold);
                w.sb.append(new String[] {" >= ", " > ", " <= ", " < "}[comparator - 4]);
                val(w, v, fold);
                return;
            case QueryConstants.BETWEEN:
            case QueryConstants.NOT_BETWEEN:
                List<Object> bounds = SqlWriter.toList(v);
                col(w, fold);
                w.sb.append(comparator == QueryConstants.BETWEEN ? " BETWEEN " : " NOT BETWEEN ");
                val(w, bounds.get(0), fold);
                w.sb.append(" AND ");
                val(w, bounds.get(1), fold);
                return;
            default:
                like(w, v);
        }
    }

    private void in(SqlWriter w, Object v, boolean not) {
        if (!(v instanceof Query) && !(v instanceof Column) && (v == null || SqlWriter.toList(v).isEmpty())) {
            w.sb.append(not ? "1 = 1" : "1 = 0");
            return;
        }
        boolean fold = folds(v);
        col(w, fold);
        w.sb.append(not ? " NOT IN (" : " IN (");
        if (v instanceof DerivedColumn) {
            ((DerivedColumn) v).getSubQuery().appendTo(w);
        } else if (v instanceof Query) {
            ((Query) v).appendTo(w);
        } else if (!fold) {
            w.values(v);
        } else {
            List<Object> list = SqlWriter.toList(v);
            for (int i = 0; i < list.size(); i++) {
                w.sb.append(i > 0 ? ", " : "");
                val(w, list.get(i), true);
            }
        }
        w.sb.append(')');
    }

    /** LIKE family: '*' in a LIKE pattern matches any text; the others match the value as it is. */
    private void like(SqlWriter w, Object v) {
        boolean not = comparator == QueryConstants.NOT_LIKE || comparator == QueryConstants.NOT_CONTAINS;
        String op = (not ? " NOT " : " ") + (caseSensitive ? "LIKE " : "ILIKE ");
        column.appendTo(w);
        if (v instanceof Column) {
            w.sb.append(op);
            String pre = comparator == 11 || comparator == 17 || comparator >= 12 && comparator != 16 ? "'%' || " : "";
            String post = comparator == 10 || comparator == 16 || comparator >= 12 && comparator != 17 ? " || '%'" : "";
            w.sb.append(pre);
            w.value(v);
            w.sb.append(post);
            return;
        }
        w.sb.append("::text").append(op);
        w.value(pattern(String.valueOf(v)));
        w.sb.append(" ESCAPE '\\'");
    }

    private String pattern(String s) {
        String e = s.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_").replace("\\\\*", "\u0000");
        if (comparator == QueryConstants.LIKE || comparator == QueryConstants.NOT_LIKE) {
            e = e.replace('*', '%'); // a bare "*" is the LIKE wildcard, "\*" (QueryUtil.mickeyCriteriaEscape) a star
        }
        e = e.replace('\u0000', '*');
        switch (comparator) {
            case QueryConstants.LIKE:
            case QueryConstants.NOT_LIKE:
                return e;
            case QueryConstants.STARTS_WITH:
            case 16:
                return e + "%";
            case QueryConstants.ENDS_WITH:
            case 17:
                return "%" + e;
            default:
                return "%" + e + "%";
        }
    }

    /** Tests the condition on values that the getter gives for (table alias, column name). */
    public boolean matches(BiFunction<String, String, Object> getter) {
        boolean r;
        if (left != null) {
            r = "AND".equals(operator) ? left.matches(getter) && right.matches(getter)
                    : left.matches(getter) || right.matches(getter);
        } else {
            Object a = getter.apply(column.getTableAlias(), column.getColumnName());
            Object v = value instanceof Column
                    ? getter.apply(((Column) value).getTableAlias(), ((Column) value).getColumnName()) : value;
            r = test(a, v);
        }
        return negated != r;
    }

    private boolean test(Object a, Object v) {
        switch (comparator) {
            case QueryConstants.EQUAL:
            case 22:
                return v != null && (v.getClass().isArray() || v instanceof java.util.Collection) ? inList(a, v) : same(a, v);
            case QueryConstants.NOT_EQUAL:
                if (v == null) {
                    return a != null;
                }
                return a != null && (v.getClass().isArray() || v instanceof java.util.Collection ? !inList(a, v) : !same(a, v));
            case QueryConstants.IN:
                return inList(a, v);
            case QueryConstants.NOT_IN:
                return a != null && !inList(a, v);
            case QueryConstants.GREATER_EQUAL:
                return a != null && compare(a, v) >= 0;
            case QueryConstants.GREATER_THAN:
                return a != null && compare(a, v) > 0;
            case QueryConstants.LESS_EQUAL:
                return a != null && compare(a, v) <= 0;
            case QueryConstants.LESS_THAN:
                return a != null && compare(a, v) < 0;
            case QueryConstants.BETWEEN:
            case QueryConstants.NOT_BETWEEN:
                List<Object> b = SqlWriter.toList(v);
                boolean in = a != null && compare(a, b.get(0)) >= 0 && compare(a, b.get(1)) <= 0;
                return comparator == QueryConstants.BETWEEN ? in : a != null && !in;
            default:
                if (a == null) {
                    return false;
                }
                String regex = pattern(String.valueOf(v)).replace("\\%", "\u0001").replace("\\_", "\u0002").replace("\\\\", "\u0003");
                StringBuilder re = new StringBuilder();
                for (char ch : regex.toCharArray()) {
                    re.append(ch == '%' ? ".*" : ch == '\u0001' ? "%" : ch == '\u0002' ? "_" : ch == '\u0003' ? "\\\\"
                            : java.util.regex.Pattern.quote(String.valueOf(ch)));
                }
                int flags = caseSensitive ? java.util.regex.Pattern.DOTALL : java.util.regex.Pattern.DOTALL | java.util.regex.Pattern.CASE_INSENSITIVE;
                boolean m = java.util.regex.Pattern.compile(re.toString(), flags).matcher(String.valueOf(a)).matches();
                boolean not = comparator == QueryConstants.NOT_LIKE || comparator == QueryConstants.NOT_CONTAINS;
                return not != m;
        }
    }

    private boolean inList(Object a, Object v) {
        for (Object o : SqlWriter.toList(v)) {
            if (same(a, o)) {
                return true;
            }
        }
        return false;
    }

    private boolean same(Object a, Object v) {
        if (a == null || v == null) {
            return a == null && v == null;
        }
        if (a instanceof Boolean && v instanceof Number) {
            return ((Boolean) a ? 1 : 0) == ((Number) v).intValue();
        }
        if (a instanceof Number && v instanceof Number || a instanceof Number && v instanceof String || a instanceof String && v instanceof Number) {
            try {
                return compare(a, v) == 0;
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return caseSensitive ? a.toString().equals(v.toString()) : a.toString().equalsIgnoreCase(v.toString());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private int compare(Object a, Object v) {
        if (a instanceof Number || v instanceof Number) {
            return new java.math.BigDecimal(a.toString()).compareTo(new java.math.BigDecimal(v.toString()));
        }
        if (a instanceof Comparable && a.getClass().isInstance(v)) {
            return ((Comparable) a).compareTo(v);
        }
        return caseSensitive ? a.toString().compareTo(String.valueOf(v)) : a.toString().compareToIgnoreCase(String.valueOf(v));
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
        return o instanceof Criteria && o.toString().equals(toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        SqlWriter w = new SqlWriter(true);
        appendTo(w);
        return w.sql();
    }
}
