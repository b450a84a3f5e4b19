// Stands in for the framework's data layer (com.adventnet.ds.DataSourcePlugIn): a data source made from
// connection properties (url, username, password).
package com.adventnet.ds;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;
import java.util.logging.Logger;
import javax.sql.DataSource;

public class DataSourcePlugIn {
    private final Properties props;

    public DataSourcePlugIn(Properties props) {
        this.props = props;
    }

    public DataSource getDataSource() {
        return new DataSource() {
            @Override
            public Connection getConnection() throws SQLException {
                return getConnection(props.getProperty("username"), props.getProperty("password"));
            }

            @Override
            public Connection getConnection(String user, String password) throws SQLException {
                Properties info = new Properties();
                if (user != null) {
                    info.setProperty("user", user);
                }
                if (password != null) {
                    info.setProperty("password", password);
                }
                return DriverManager.getConnection(props.getProperty("url"), info);
            }

            @Override
            public PrintWriter getLogWriter() {
                return null;
            }

            // The writer passed in here is dropped, so getLogWriter keeps returning null, whereas
            // the javax.sql.DataSource contract has getLogWriter return the writer last set.
            @Override
            public void setLogWriter(PrintWriter out) {
            }

            @Override
            public void setLoginTimeout(int seconds) {
                DriverManager.setLoginTimeout(seconds);
            }

            @Override
            public int getLoginTimeout() {
                return DriverManager.getLoginTimeout();
            }

            @Override
            public Logger getParentLogger() {
                return Logger.getLogger(DataSourcePlugIn.class.getName());
            }

            @Override
            public <T> T unwrap(Class<T> iface) throws SQLException {
                throw new SQLException("not a wrapper");
            }

            @Override
            public boolean isWrapperFor(Class<?> iface) {
                return false;
            }
        };
    }
}
