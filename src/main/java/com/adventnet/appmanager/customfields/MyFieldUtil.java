package com.adventnet.appmanager.customfields;

import java.sql.PreparedStatement;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.util.Constants;

/**
 * Custom fields of monitors (AM_MYFIELDS_METADATA, values in AM_MYFIELDS_TEXTDATA).
 */
public class MyFieldUtil
{
    /** The column type that text fields are stored in. */
    public static String getDataTypeForTextFields()
    {
        return DBQueryUtil.isMssql() ? "NVARCHAR" : "TEXT";//No I18N
    }

    /** Stores the value of a personal-data field, encoded. */
    public static void updatePIIValue(long relationId, String value) throws Exception
    {
        PreparedStatement ps = AMConnectionPool.getPreparedStatement("UPDATE AM_MYFIELDS_TEXTDATA SET VALUE = " + DBQueryUtil.encode("?", Constants.ENCODEKEY, null, false, getDataTypeForTextFields()) + " WHERE RELATIONID = ?");//No I18N
        try
        {
            ps.setString(1, value);
            ps.setLong(2, relationId);
            AMConnectionPool.executeUpdateStmt(ps);
        }
        finally
        {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }
}
