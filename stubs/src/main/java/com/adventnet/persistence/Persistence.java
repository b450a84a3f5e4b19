// Stands in for the framework's data layer (com.adventnet.persistence.Persistence): reads and writes rows of
// one data source. DataSourcePersistence is the implementation that the bean look-up hands out.
package com.adventnet.persistence;

import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.UpdateQuery;
import java.util.List;

public interface Persistence extends ReadOnlyPersistence {
    DataObject add(DataObject dataObject) throws DataAccessException;

    DataObject update(DataObject dataObject) throws DataAccessException;

    int update(UpdateQuery query) throws DataAccessException;

    int delete(Criteria criteria) throws DataAccessException;

    int delete(DeleteQuery query) throws DataAccessException;

    int delete(Row row) throws DataAccessException;

    int delete(String tableName, Criteria criteria) throws DataAccessException;

    void dropTable(String tableName) throws DataAccessException;

    DataObject constructDataObject() throws DataAccessException;

    void createTable(String moduleName, TableDefinition tableDefinition) throws DataAccessException;
}
