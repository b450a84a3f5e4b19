// Stands in for the framework's data layer (com.adventnet.persistence.DataObject): the rows of one or more
// tables, as a query read them or as the code builds them. WritableDataObject implements it.
package com.adventnet.persistence;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SortColumn;
import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

public interface DataObject extends Serializable, Cloneable {
    void addRow(Row row) throws DataAccessException;

    void updateRow(Row row) throws DataAccessException;

    void deleteRow(Row row) throws DataAccessException;

    void deleteRows(String tableName, Criteria criteria) throws DataAccessException;

    void deleteRows(String tableName, Row condition) throws DataAccessException;

    Iterator getRows(String tableName) throws DataAccessException;

    Iterator getRows(String tableName, Criteria criteria) throws DataAccessException;

    Iterator getRows(String tableName, Row condition) throws DataAccessException;

    Row getRow(String tableName) throws DataAccessException;

    Row getRow(String tableName, Criteria criteria) throws DataAccessException;

    Row getRow(String tableName, Row condition) throws DataAccessException;

    Row getFirstRow(String tableName) throws DataAccessException;

    Object getFirstValue(String tableName, String columnName) throws DataAccessException;

    Object getFirstValue(String tableName, int columnIndex) throws DataAccessException;

    Object getValue(String tableName, String columnName, Criteria criteria) throws DataAccessException;

    Row getFirstRow(String tableName, Row condition) throws DataAccessException;

    Row getRow(String tableName, Row related, Join join) throws DataAccessException;

    Row findRow(Row condition) throws DataAccessException;

    void set(String tableName, String columnName, Object value) throws DataAccessException;

    void sortRows(String tableName, SortColumn... sortColumns) throws DataAccessException;

    DataObject getDataObject(String tableName, Criteria criteria) throws DataAccessException;

    DataObject getDataObject(List tableNames, Row condition) throws DataAccessException;

    DataObject diff(DataObject other) throws DataAccessException;

    boolean isEmpty();

    int size(String tableName);

    int size();

    boolean containsTable(String tableName);

    List getTableNames();

    void merge(DataObject otherObject) throws DataAccessException;

    void append(DataObject other) throws DataAccessException;

    Object clone();
}
