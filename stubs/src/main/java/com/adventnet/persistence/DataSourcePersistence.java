// Stands in for the framework's data layer (com.adventnet.persistence): the Persistence of one data source
// ("asasource" ...; null for the main one), which the bean look-ups ("Persistence", "PersistenceLite",
// "CachedPersistence", ...) hand out. Reads go to the database each time.
package com.adventnet.persistence;

import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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

    /**
     * A personality is a named group of tables: its main table and the tables joined to it (or to one before
     * them) on their keys. The first entry names the main table; each other: table, the table it joins to,
     * the join columns.
     */
    private static final Map<String, String[][]> PERSONALITIES = new HashMap<>();

    static {
        String[][] schedule = {{"Schedule"},
            {"Periodic", "Schedule", "SCHEDULE_ID"}, {"Calendar", "Schedule", "SCHEDULE_ID"},
            {"Task_Input", "Schedule", "SCHEDULE_ID"}, {"Scheduled_Task", "Schedule", "SCHEDULE_ID"}};
        PERSONALITIES.put("scheduledreports", withSchedule(schedule, new String[][] {
            {"AUDScheduler", "Schedule", "SCHEDULE_ID"}, {"AUDReportSchedulerMap", "Schedule", "SCHEDULE_ID"},
            {"AUDSchedulerInputMap", "AUDReportSchedulerMap", "SCHEDULE_ID", "AUDIT_REPORT_ID"}}));
        PERSONALITIES.put("scheduledstatus", withSchedule(schedule, new String[][] {{"AUDAlertMeScheduler", "Schedule", "SCHEDULE_ID"}}));
    }

    private static String[][] withSchedule(String[][] schedule, String[][] own) {
        String[][] all = new String[schedule.length + own.length][];
        System.arraycopy(schedule, 0, all, 0, schedule.length);
        System.arraycopy(own, 0, all, schedule.length, own.length);
        return all;
    }

    /** The rows of each of the personality's tables that belong to the main-table rows the criteria selects. */
    @Override
    public DataObject getForPersonality(String personalityName, Criteria criteria) throws DataAccessException {
        // Only the personalities listed in PERSONALITIES are known to this stub, and any other
        // name throws DataAccessException; the framework takes personality definitions from the
        // modules' data dictionaries instead.
        String[][] members = PERSONALITIES.get(personalityName.toLowerCase());
        if (members == null) {
            throw new DataAccessException("No personality " + personalityName);
        }
        SelectQuery q = new SelectQueryImpl(Table.getTable(members[0][0]));
        q.addSelectColumn(Column.getColumn(members[0][0], "*"));
        for (String[] m : Arrays.copyOfRange(members, 1, members.length)) {
            String[] columns = Arrays.copyOfRange(m, 2, m.length);
            q.addJoin(new Join(m[1], m[0], columns, columns, Join.LEFT_JOIN));
            q.addSelectColumn(Column.getColumn(m[0], "*"));
        }
        q.setCriteria(criteria);
        return store.get(q);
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
