// Stands in for the framework's data layer (com.adventnet.persistence): the Persistence of one data source
// ("asasource" ...; null for the main one), which the bean look-ups ("Persistence", "PersistenceLite",
// "CachedPersistence", ...) hand out. Reads go to the database each time.
package com.adventnet.persistence;

import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.UpdateQuery;
import java.util.List;

public class DataSourcePersistence implements Persistence {
    private final RowStore store;

    public DataSourcePersistence(String dataSourceName) {
        store = dataSourceName == null ? RowStore.DEFAULT : new RowStore(dataSourceName);
    }

    @Override
    public DataObject get(SelectQuery query) throws DataAccessException {
        return store.get(query);
    }

    @Override
    public DataObject get(String tableName, Criteria criteria) throws DataAccessException {
        return store.get(tableName, criteria);
    }

    @Override
    public DataObject get(List tableNames, Criteria criteria) throws DataAccessException {
        return store.get(tableNames, criteria);
    }

    @Override
    public DataObject get(String tableName, Row condition) throws DataAccessException {
        return store.get(tableName, condition);
    }

    @Override
    public DataObject get(List tableNames, List joins, Criteria criteria) throws DataAccessException {
        return store.get(tableNames, joins, criteria);
    }

    @Override
    public int delete(String tableName, Criteria criteria) throws DataAccessException {
        return store.delete(tableName, criteria);
    }

    @Override
    public void dropTable(String tableName) throws DataAccessException {
        store.dropTable(tableName);
    }

    /** A personality is taken to be its main table. */
    @Override
    public DataObject getForPersonality(String personalityName, Criteria criteria) throws DataAccessException {
        return store.get(personalityName, criteria);
    }

    @Override
    public DataObject add(DataObject dataObject) throws DataAccessException {
        return store.write(dataObject);
    }

    @Override
    public DataObject update(DataObject dataObject) throws DataAccessException {
        return store.write(dataObject);
    }

    @Override
    public int update(UpdateQuery query) throws DataAccessException {
        return store.execute(query);
    }

    @Override
    public int delete(Criteria criteria) throws DataAccessException {
        return store.delete(criteria);
    }

    @Override
    public int delete(DeleteQuery query) throws DataAccessException {
        return store.execute(query);
    }

    @Override
    public int delete(Row row) throws DataAccessException {
        return store.delete(row);
    }

    @Override
    public DataObject constructDataObject() throws DataAccessException {
        return new WritableDataObject();
    }

    @Override
    public void createTable(String moduleName, TableDefinition tableDefinition) throws DataAccessException {
        store.createTable(tableDefinition);
    }
}
