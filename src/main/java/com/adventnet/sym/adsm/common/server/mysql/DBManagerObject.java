package com.adventnet.sym.adsm.common.server.mysql;

import com.adventnet.db.adapter.DBAdapter;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

/**
 * The data source of one database with its adapter, from which connections are taken.
 */
public class DBManagerObject
{
    private final DBAdapter dbAdapter;
    private final DataSource dataSource;

    public DBManagerObject(DBAdapter dbAdapter, DataSource dataSource)
    {
        this.dbAdapter = dbAdapter;
        this.dataSource = dataSource;
    }

    public DBAdapter getDBAdapter()
    {
        return dbAdapter;
    }

    public Connection getConnection() throws SQLException
    {
        if (dataSource == null) {
            throw new SQLException("No data source is registered"); // NO I18N
        }
        return dataSource.getConnection();
    }
}
