// Stands in for the framework's data layer (com.adventnet.ds.query): UPDATE of the rows that a criteria selects.
package com.adventnet.ds.query;

import java.util.List;

public interface UpdateQuery extends Query {
    void setUpdateColumn(String columnName, Object value);

    void setCriteria(Criteria criteria);

    Criteria getCriteria();

    String getTableName();

    void addJoin(Join join);

    List getJoins();
}
