// Stands in for the framework's data layer (com.adventnet.ds.query): DELETE of the rows that a criteria selects.
package com.adventnet.ds.query;

import java.util.List;

public interface DeleteQuery extends Query {
    void setCriteria(Criteria criteria);

    Criteria getCriteria();

    String getTableName();

    void addJoin(Join join);

    List getJoins();
}
