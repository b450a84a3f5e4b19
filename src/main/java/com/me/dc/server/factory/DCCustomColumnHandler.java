package com.me.dc.server.factory;

/**
 * The custom columns that the administrator added to the custom-fields tables (such as
 * ManagedComputerCustomFields), for the views that show them.
 */
public interface DCCustomColumnHandler {

    /** The custom columns of managed computers as "Table.COLUMN,... " for a select list; "" when there are none. */
    String getManagedComputerCustomColumns() throws Exception;

    /** The custom columns of the table as "Table.COLUMN,..."; "" when there are none. */
    String getCustomColNames(String tableName) throws Exception;
}
