package com.adventnet.sym.adsm.common.server.mysql.tools;

import com.adventnet.sym.adsm.common.server.util.CommonUtil;

/**
 * Statements for restoring archived event tables.
 */
public class RestoreBackup
{
    /**
     * The statement that creates the lookup table of a restored archive with the columns of its
     * event table, in the product database's dialect.
     */
    public String constructQuery(String lookupTableName, String tableName)
    {
        String dbName = CommonUtil.getDBServerName();
        if (dbName != null && dbName.toLowerCase().contains("mysql"))
        {
            return "CREATE TABLE " + lookupTableName + " LIKE " + tableName;
        }
        if (dbName != null && dbName.toLowerCase().contains("mssql"))
        {
            return "SELECT * INTO " + lookupTableName + " FROM " + tableName + " WHERE 1 = 0";
        }
        return "CREATE TABLE " + lookupTableName + " (LIKE " + tableName + " INCLUDING DEFAULTS INCLUDING INDEXES)";
    }
}
