// Stands in for the framework's data layer (com.adventnet.persistence.ReadOnlyPersistence): reads rows.
package com.adventnet.persistence;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import java.util.List;

public interface ReadOnlyPersistence {
    DataObject get(SelectQuery query) throws DataAccessException;

    DataObject get(String tableName, Criteria criteria) throws DataAccessException;

    DataObject get(List tableNames, Criteria criteria) throws DataAccessException;

    DataObject get(String tableName, Row condition) throws DataAccessException;

    DataObject get(List tableNames, List joins, Criteria criteria) throws DataAccessException;

    DataObject getForPersonality(String personalityName, Criteria criteria) throws DataAccessException;
}
