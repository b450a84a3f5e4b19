package com.adventnet.la;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;

import com.adventnet.db.api.RelationalAPI;

/**
 * The colours a report gives its data values: each value of a column of a table mapped to the
 * colour kept in another column of the same row (as set up in the report's colour settings).
 */
public class ColorProducer
{
    /** value of columnName to value of colorColumn, for every row of tableName. */
    public static HashMap getColorMap(String tableName, String columnName, String colorColumn)
    {
        HashMap colorMap = new HashMap();
        String sql = "SELECT " + columnName + ", " + colorColumn + " FROM " + tableName;
        try (Connection con = RelationalAPI.getInstance().getConnection();
             Statement stmt = con.createStatement();
             ResultSet rs = stmt.executeQuery(sql))
        {
            while (rs.next())
            {
                Object value = rs.getObject(1);
                Object color = rs.getObject(2);
                if (value != null && color != null)
                {
                    colorMap.put(value.toString(), color.toString());
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return colorMap;
    }
}
