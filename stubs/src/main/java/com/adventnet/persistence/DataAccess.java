// Stands in for the framework's data layer (com.adventnet.persistence.DataAccess): reads and writes rows of
// the main data source.
package com.adventnet.persistence;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.UpdateQuery;
import java.util.List;

public class DataAccess {
    private static final RowStore STORE = RowStore.DEFAULT;

    public static DataObject get(SelectQuery query) throws DataAccessException {
        return STORE.get(query);
    }

    public static DataObject get(String tableName, Criteria criteria) throws DataAccessException {
        return STORE.get(tableName, criteria);
    }

    public static DataObject get(List tableNames, Criteria criteria) throws DataAccessException {
        return STORE.get(tableNames, criteria);
    }

    public static DataObject get(String tableName, Row condition) throws DataAccessException {
        return STORE.get(tableName, condition);
    }

    public static DataObject get(List tableNames, List joins, Criteria criteria) throws DataAccessException {
        return STORE.get(tableNames, joins, criteria);
    }

    public static int delete(String tableName, Criteria criteria) throws DataAccessException {
        return STORE.delete(tableName, criteria);
    }

    /** Drops the instance "<template>_<instance>" of a template table. */
    public static void dropTableInstance(String templateTableName, String instance) throws DataAccessException {
        STORE.dropTable(templateTableName + "_" + instance);
    }

    /** Inserts the DataObject's new rows (and writes its other changes). */
    public static DataObject add(DataObject dataObject) throws DataAccessException {
        return STORE.write(dataObject);
    }

    public static DataObject update(DataObject dataObject) throws DataAccessException {
        return STORE.write(dataObject);
    }

    public static int update(UpdateQuery query) throws DataAccessException {
        return STORE.execute(query);
    }

    public static int delete(Criteria criteria) throws DataAccessException {
        return STORE.delete(criteria);
    }

    public static int delete(DeleteQuery query) throws DataAccessException {
        return STORE.execute(query);
    }

    public static int delete(Row row) throws DataAccessException {
        return STORE.delete(row);
    }

    public static DataObject constructDataObject() throws DataAccessException {
        return new WritableDataObject();
    }

    /** Gives each generated key column of the row its value now, from the database's sequence. */
    public static void generateValues(Row row) throws DataAccessException {
        try {
            RowStore.generateValues(row);
        } catch (IllegalStateException e) {
            throw new DataAccessException(e.getMessage(), e.getCause());
        }
    }
}
