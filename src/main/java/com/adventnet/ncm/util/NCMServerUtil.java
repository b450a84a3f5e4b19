package com.adventnet.ncm.util;

import java.sql.Connection;

public class NCMServerUtil
{
    /** Closes a connection taken from the data layer; a failure to close is printed. */
    public static void closeConnection(Connection conn)
    {
        try
        {
            if (conn != null && !conn.isClosed())
            {
                conn.close();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
