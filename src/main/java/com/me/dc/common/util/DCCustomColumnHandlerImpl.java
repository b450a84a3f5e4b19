package com.me.dc.common.util;

import com.adventnet.db.api.RelationalAPI;
import com.me.dc.server.factory.DCCustomColumnHandler;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * The custom columns of a custom-fields table are the columns that it has beside RESOURCE_ID, read
 * from the database's own description of the table.
 */
public class DCCustomColumnHandlerImpl implements DCCustomColumnHandler {

    /** Ends with a space when there are columns, since the view puts them just before its FROM. */
    @Override
    public String getManagedComputerCustomColumns() throws Exception {
        String columns = getCustomColNames("ManagedComputerCustomFields");
        return columns.isEmpty() ? columns : columns + " ";
    }

    @Override
    public String getCustomColNames(String tableName) throws Exception {
        List<String> columns = new ArrayList<>();
        try (Connection connection = RelationalAPI.getInstance().getConnection();
             ResultSet rs = connection.getMetaData().getColumns(null, null, tableName.toLowerCase(), null)) {
            while (rs.next()) {
                String column = rs.getString("COLUMN_NAME").toUpperCase();
                if (!column.equals("RESOURCE_ID")) {
                    columns.add(tableName + "." + column);
                }
            }
        }
        return String.join(",", columns);
    }
}
