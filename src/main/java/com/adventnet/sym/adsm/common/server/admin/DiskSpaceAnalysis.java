/*
 * Reads the database's present size with a query suited to its server and appends it, with the
 * time, to AUDDBSizeHistory. getCurrentDBSize chooses the query from the server name and wraps the
 * result in a DBSize. updateDBSizeHistory adds one new row per call, and updateSizeHistory only
 * delegates to it. Errors are logged, and a size that cannot be read becomes 0.
 */
package com.adventnet.sym.adsm.common.server.admin;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The size of the product's database, and its history (AUDDBSizeHistory: RECORDED_TIME,
 * SIZE_IN_BYTES) taken after archiving and when the usage page is built.
 */
public class DiskSpaceAnalysis
{
    private static final Logger LOGGER = Logger.getLogger(DiskSpaceAnalysis.class.getName());
    private static final String HISTORY = "AUDDBSizeHistory";

    private DiskSpaceAnalysis()
    {
    }

    /** A database size. */
    public static class DBSize
    {
        private final long sizeInBytes;

        public DBSize(long sizeInBytes)
        {
            this.sizeInBytes = sizeInBytes;
        }

        public Long getSizeINBytes()
        {
            return sizeInBytes;
        }
    }

    /** The present size of the database (0 when the database can't tell it). */
    public static DBSize getCurrentDBSize()
    {
        String dbName = CommonUtil.getDBServerName();
        String sql;
        // Matching is case-insensitive on a substring of the server name. A null name, or any name
        // that is neither MySQL nor SQL Server, uses the PostgreSQL query.
        if (dbName != null && dbName.toLowerCase().contains("mysql"))
        {
            sql = "SELECT SUM(data_length + index_length) FROM information_schema.tables WHERE table_schema = DATABASE()";
        }
        else if (dbName != null && dbName.toLowerCase().contains("mssql"))
        {
            // size in sys.database_files counts 8 KB pages, so 1000 pages give 8,192,000 bytes.
            // The CAST to BIGINT comes before the SUM so that a large total does not overflow int.
            sql = "SELECT SUM(CAST(size AS BIGINT)) * 8192 FROM sys.database_files";
        }
        else
        {
            sql = "SELECT pg_database_size(current_database())";
        }
        // try-with-resources closes the result set, the statement and the connection, in that
        // order, even when the query fails.
        try (Connection connection = RelationalAPI.getInstance().getConnection();
             Statement statement = connection.createStatement();
             ResultSet rs = statement.executeQuery(sql))
        {
            // A SUM over no rows is SQL NULL, which getLong reads as 0.
            return new DBSize(rs.next() ? rs.getLong(1) : 0L);
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "Unable to read the database size", e);
            return new DBSize(0L);
        }
    }

    /** Records the present database size. */
    public static void updateDBSizeHistory()
    {
        try
        {
            DataObject dobj = DataAccess.constructDataObject();
            Row row = new Row(HISTORY);
            row.set("RECORDED_TIME", System.currentTimeMillis());
            // getCurrentDBSize handles its own errors, so a failed measurement still adds a row,
            // with a size of 0.
            row.set("SIZE_IN_BYTES", getCurrentDBSize().getSizeINBytes());
            dobj.addRow(row);
            DataAccess.add(dobj);
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "Unable to record the database size", e);
        }
    }

    /** Records the sizes after an archive run. */
    public static void updateSizeHistory()
    {
        updateDBSizeHistory();
    }
}
