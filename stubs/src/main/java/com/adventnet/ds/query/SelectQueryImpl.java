// Stands in for the framework's data layer (com.adventnet.ds.query): a SELECT with joins, criteria, grouping,
// ordering and a range, written as one PostgreSQL statement.
package com.adventnet.ds.query;

import java.util.ArrayList;
import java.util.List;

public class SelectQueryImpl implements SelectQuery {
    private Table baseTable;
    private List<Column> selectColumns = new ArrayList<>();
    private List<Join> joins = new ArrayList<>();
    private List<SortColumn> sortColumns = new ArrayList<>();
    private Criteria criteria;
    private GroupByClause groupBy;
    private Range range;
    private boolean distinct;

    public SelectQueryImpl(Table baseTable) {
        this.baseTable = baseTable;
    }

    public Table getBaseTable() {
        return baseTable;
    }

    @Override
    public void addSelectColumn(Column column) {
        selectColumns.add(column);
    }

    @Override
    public void addSelectColumns(List columns) {
        for (Object c : columns) {
            selectColumns.add((Column) c);
        }
    }

    @Override
    public List<Column> getSelectColumns() {
        return selectColumns;
    }

    @Override
    public Column getSelectColumn(int index) {
        return selectColumns.get(index);
    }

    @Override
    public void removeSelectColumn(int index) {
        selectColumns.remove(index);
    }

    /** Adds the column to GROUP BY, keeping the HAVING criteria of the clause so far. */
    @Override
    public void addGroupByColumn(Column column) {
        List<Object> cols = new ArrayList<>();
        Criteria having = null;
        if (groupBy != null) {
            cols.addAll(groupBy.getGroupByColumns());
            having = groupBy.getCriteriaForHavingClause();
        }
        cols.add(column);
        groupBy = new GroupByClause(cols, having);
    }

    @Override
    public void removeSelectColumn(Column column) {
        selectColumns.remove(column);
    }

    @Override
    public void setCriteria(Criteria criteria) {
        this.criteria = criteria;
    }

    @Override
    public Criteria getCriteria() {
        return criteria;
    }

    @Override
    public void addJoin(Join join) {
        joins.add(join);
    }

    @Override
    public List<Join> getJoins() {
        return joins;
    }

    /** The base table, then each table that a join brings in. */
    @Override
    public List<Table> getTableList() {
        List<Table> tables = new ArrayList<>();
        tables.add(baseTable);
        for (Join j : joins) {
            tables.add(joined(tables, j));
        }
        return tables;
    }

    private static boolean has(List<Table> tables, Table t) {
        for (Table x : tables) {
            if (x.getTableAlias().equalsIgnoreCase(t.getTableAlias())) {
                return true;
            }
        }
        return false;
    }

    /** The side of the join that is not yet in the query (the referenced table, unless only the base is new). */
    private static Table joined(List<Table> tables, Join j) {
        return has(tables, j.getReferencedTable()) && !has(tables, j.getBaseTable()) ? j.getBaseTable() : j.getReferencedTable();
    }

    @Override
    public void addSortColumn(SortColumn sortColumn) {
        sortColumns.add(sortColumn);
    }

    @Override
    public void addSortColumn(SortColumn sortColumn, int index) {
        sortColumns.add(Math.min(index, sortColumns.size()), sortColumn);
    }

    @Override
    public void addSortColumns(List sortColumns) {
        for (Object s : sortColumns) {
            this.sortColumns.add((SortColumn) s);
        }
    }

    @Override
    public List<SortColumn> getSortColumns() {
        return sortColumns;
    }

    @Override
    public void removeSortColumn(int index) {
        sortColumns.remove(index);
    }

    @Override
    public void setGroupByClause(GroupByClause groupByClause) {
        this.groupBy = groupByClause;
    }

    @Override
    public GroupByClause getGroupByClause() {
        return groupBy;
    }

    @Override
    public void setRange(Range range) {
        this.range = range;
    }

    @Override
    public Range getRange() {
        return range;
    }

    @Override
    public void setDistinct(boolean distinct) {
        this.distinct = distinct;
    }

    @Override
    public boolean isDistinct() {
        return distinct;
    }

    @Override
    public void appendTo(SqlWriter w) {
        w.sb.append(distinct ? "SELECT DISTINCT " : "SELECT ");
        if (selectColumns.isEmpty()) {
            w.sb.append('*');
        }
        for (int i = 0; i < selectColumns.size(); i++) {
            if (i > 0) {
                w.sb.append(", ");
            }
            Column c = selectColumns.get(i);
            c.appendTo(w);
            String alias = c.getColumnAlias();
            // A function of all columns (COUNT(*)) takes its alias too.
            if (alias != null && !"*".equals(alias) && (c.isFunction() || !"*".equals(c.getColumnName())
                    && (c instanceof DerivedColumn || c.getTableAlias() == null || !alias.equalsIgnoreCase(c.getColumnName())))) {
                w.sb.append(" AS ").append(alias);
            }
        }
        w.sb.append(" FROM ");
        baseTable.appendTo(w);
        List<Table> tables = new ArrayList<>();
        tables.add(baseTable);
        for (Join j : joins) {
            Table t = joined(tables, j);
            j.appendTo(w, t);
            tables.add(t);
        }
        if (criteria != null) {
            w.sb.append(" WHERE ");
            criteria.appendTo(w);
        }
        if (groupBy != null) {
            groupBy.appendTo(w);
        }
        for (int i = 0; i < sortColumns.size(); i++) {
            w.sb.append(i == 0 ? " ORDER BY " : ", ");
            sortColumns.get(i).appendTo(w, this);
        }
        if (range != null) {
            range.appendTo(w);
        }
    }

    @Override
    public Object clone() {
        SelectQueryImpl q = new SelectQueryImpl(baseTable);
        q.selectColumns = new ArrayList<>(selectColumns);
        q.joins = new ArrayList<>(joins);
        q.sortColumns = new ArrayList<>(sortColumns);
        q.criteria = criteria;
        q.groupBy = groupBy;
        q.range = range;
        q.distinct = distinct;
        return q;
    }

    @Override
    public String toString() {
        SqlWriter w = new SqlWriter(true);
        appendTo(w);
        return w.sql();
    }
}
