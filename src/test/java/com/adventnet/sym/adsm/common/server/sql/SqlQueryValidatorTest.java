/*
 * Checks isValidColumn against the real schema. A table-qualified column in lower case and a bare
 * column found in one of the listed tables both pass. An unknown column throws, and so does a
 * known column checked against a table that doesn't exist. The last case passes the table as a
 * single string instead of a list.
 */
package com.adventnet.sym.adsm.common.server.sql;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;

/** A column of a user's query is checked against the columns that the database describes for the listed tables. */
class SqlQueryValidatorTest {
    @Test
    void columnsAreCheckedAgainstTheTablesInTheDatabase() throws Exception {
        DataLayerDb.start();
        List<String> tables = Arrays.asList("ColumnDetails", "TableDetails");
        // The TableDetails qualifier and the lower-case column name are both accepted.
        assertDoesNotThrow(() -> SqlQueryValidator.isValidColumn("TableDetails.table_name", tables));
        assertDoesNotThrow(() -> SqlQueryValidator.isValidColumn("DATA_TYPE", tables));
        assertThrows(QueryValidationException.class, () -> SqlQueryValidator.isValidColumn("PASSWORD", tables));
        // DATA_TYPE exists in ColumnDetails, so the exception comes from the table name alone.
        assertThrows(QueryValidationException.class, () -> SqlQueryValidator.isValidColumn("DATA_TYPE", "NoSuchTable"));
    }
}
