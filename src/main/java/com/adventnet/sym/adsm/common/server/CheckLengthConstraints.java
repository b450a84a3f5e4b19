package com.adventnet.sym.adsm.common.server;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Checks a value given for a column against the column's length in the database (the shortest where
 * several tables hold a column of that name), before the value is stored.
 */
public class CheckLengthConstraints
{
    private static final CheckLengthConstraints INSTANCE = new CheckLengthConstraints();

    private CheckLengthConstraints()
    {
    }

    public static CheckLengthConstraints getInstance()
    {
        return INSTANCE;
    }

    /** Throws when the value is longer than the column takes; a column without a length takes any. */
    public void checkLength(String columnName, String value) throws Exception
    {
        if (value == null)
        {
            return;
        }
        try (Connection c = RelationalAPI.getInstance().getConnection();
                PreparedStatement ps = c.prepareStatement("SELECT MIN(character_maximum_length) FROM information_schema.columns"
                        + " WHERE table_schema = current_schema() AND upper(column_name) = upper(?)"))
        {
            ps.setString(1, columnName);
            try (ResultSet rs = ps.executeQuery())
            {
                if (rs.next() && rs.getObject(1) != null && value.length() > rs.getInt(1))
                {
                    throw new Exception(columnName + " is longer than " + rs.getInt(1) + " characters: " + value);
                }
            }
        }
    }
}
