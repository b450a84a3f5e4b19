package com.adventnet.sym.adsm.common.server.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.SelectQuery;

import java.sql.Connection;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Query helpers of the self-service side, on top of the self-service product's DB helpers.
 */
public class DBUtil extends com.calvodex.adssp.server.db.util.DBUtil
{
    private static Logger logger = Logger.getLogger(DBUtil.class.getName());

    /** The value of a count query (its first column of the first row); 0 when it gives none. */
    public static Integer getCount(SelectQuery countQuery) throws Exception
    {
        Connection connection = null;
        DataSet dataSet = null;
        try {
            connection = RelationalAPI.getInstance().getConnection();
            dataSet = RelationalAPI.getInstance().executeQuery(countQuery, connection);
            if (dataSet.next() && dataSet.getValue(1) != null) {
                return ((Number) dataSet.getValue(1)).intValue();
            }
            return 0;
        } finally {
            closeDataSetAndConnection(dataSet, connection);
        }
    }

    /**
     * The search text for a LIKE criteria. The data layer escapes LIKE's own wildcards (% and _)
     * when it builds the pattern, so the text is given back as it is.
     */
    public static String escapeDBWildChars(String searchText)
    {
        return searchText;
    }

    public static void closeDataSetAndConnection(DataSet dataSet, Connection connection)
    {
        try {
            if (dataSet != null) {
                dataSet.close();
            }
        } catch (Exception e) {
            logger.log(Level.FINE, "DataSet not closed", e);
        }
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (Exception e) {
            logger.log(Level.FINE, "Connection not closed", e);
        }
    }

    public static void closeStmtAndConnection(Statement stmt, Connection connection)
    {
        try {
            if (stmt != null) {
                stmt.close();
            }
        } catch (Exception e) {
            logger.log(Level.FINE, "Statement not closed", e);
        }
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (Exception e) {
            logger.log(Level.FINE, "Connection not closed", e);
        }
    }
}
