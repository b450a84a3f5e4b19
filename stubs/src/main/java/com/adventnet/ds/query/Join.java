// Stands in for the framework's data layer (com.adventnet.ds.query): a join of two tables, on pairs of
// columns or on a criteria.
package com.adventnet.ds.query;

import java.io.Serializable;

public class Join implements Serializable, Cloneable {
    public static final int LEFT_JOIN = 1;
    public static final int INNER_JOIN = 2;

    private final Table baseTable;
    private final Table referencedTable;
    private final String[] baseColumns;
    private final String[] referencedColumns;
    private Criteria criteria;
    private final int joinType;

    public Join(Table baseTable, Table referencedTable, String[] baseColumns, String[] referencedColumns, int joinType) {
        this.baseTable = baseTable;
        this.referencedTable = referencedTable;
        this.baseColumns = baseColumns;
        this.referencedColumns = referencedColumns;
        this.criteria = null;
        this.joinType = joinType;
    }

    public Join(String baseTable, String referencedTable, String[] baseColumns, String[] referencedColumns, int joinType) {
        this(Table.getTable(baseTable), Table.getTable(referencedTable), baseColumns, referencedColumns, joinType);
    }

    public Join(Table baseTable, Table referencedTable, String baseColumn, String referencedColumn, int joinType) {
        this(baseTable, referencedTable, new String[] {baseColumn}, new String[] {referencedColumn}, joinType);
    }

    public Join(String baseTable, String referencedTable, String[] baseColumns, String[] referencedColumns,
            String baseTableAlias, String referencedTableAlias, int joinType) {
        this(Table.getTable(baseTable, baseTableAlias), Table.getTable(referencedTable, referencedTableAlias),
                baseColumns, referencedColumns, joinType);
    }

    public Join(Table baseTable, Table referencedTable, Criteria criteria, int joinType) {
        this.baseTable = baseTable;
        this.referencedTable = referencedTable;
        this.baseColumns = null;
        this.referencedColumns = null;
        this.criteria = criteria;
        this.joinType = joinType;
    }

    public Join(String baseTable, String referencedTable, Criteria criteria, int joinType) {
        this(Table.getTable(baseTable), Table.getTable(referencedTable), criteria, joinType);
    }

    public Table getBaseTable() {
        return baseTable;
    }

    public Table getReferencedTable() {
        return referencedTable;
    }

    public String getBaseTableName() {
        return baseTable.getTableName();
    }

    public String getReferencedTableName() {
        return referencedTable.getTableName();
    }

    public String getBaseTableAlias() {
        return baseTable.getTableAlias();
    }

    public String getReferencedTableAlias() {
        return referencedTable.getTableAlias();
    }

    public int getJoinType() {
        return joinType;
    }

    public void setCriteria(Criteria criteria) {
        this.criteria = criteria;
    }

    public Criteria getCriterion() {
        return criteria;
    }

    public String getBaseTableColumn(int i) {
        return baseColumns[i];
    }

    public String getReferencedTableColumn(int i) {
        return referencedColumns[i];
    }

    public int getNumberOfColumns() {
        return baseColumns == null ? 0 : Math.min(baseColumns.length, referencedColumns.length);
    }

    /** Writes " INNER JOIN t ON (...)"; joined is the table that the join brings in. */
    void appendTo(SqlWriter w, Table joined) {
        w.sb.append(joinType == LEFT_JOIN ? " LEFT JOIN " : " INNER JOIN ");
        joined.appendTo(w);
        w.sb.append(" ON ");
        if (criteria != null) {
            criteria.appendTo(w);
            return;
        }
        w.sb.append('(');
        for (int i = 0; i < getNumberOfColumns(); i++) {
            if (i > 0) {
                w.sb.append(" AND ");
            }
            w.sb.append(baseTable.getTableAlias()).append('.').append(baseColumns[i]).append(" = ")
                    .append(referencedTable.getTableAlias()).append('.').append(referencedColumns[i]);
        }
        w.sb.append(')');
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
    public String toString() {
        SqlWriter w = new SqlWriter(true);
        appendTo(w, referencedTable);
        return w.sql().trim();
    }
}
