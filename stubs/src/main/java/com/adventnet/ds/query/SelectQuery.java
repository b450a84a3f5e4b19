// Stands in for the framework's data layer (com.adventnet.ds.query): a SELECT built from query objects.
package com.adventnet.ds.query;

import java.util.List;

public interface SelectQuery extends Query {
    void addSelectColumn(Column column);

    void addSelectColumns(List columns);

    List<Column> getSelectColumns();

    Column getSelectColumn(int index);

    void removeSelectColumn(int index);

    void addGroupByColumn(Column column);

    void removeSelectColumn(Column column);

    void setCriteria(Criteria criteria);

    Criteria getCriteria();

    void addJoin(Join join);

    List<Join> getJoins();

    List<Table> getTableList();

    void addSortColumn(SortColumn sortColumn);

    void addSortColumn(SortColumn sortColumn, int index);

    void addSortColumns(List sortColumns);

    List<SortColumn> getSortColumns();

    void removeSortColumn(int index);

    void setGroupByClause(GroupByClause groupByClause);

    GroupByClause getGroupByClause();

    void setRange(Range range);

    Range getRange();

    void setDistinct(boolean distinct);

    boolean isDistinct();
}
