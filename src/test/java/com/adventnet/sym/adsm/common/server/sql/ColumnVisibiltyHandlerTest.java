package com.adventnet.sym.adsm.common.server.sql;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import java.sql.Types;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;

/** The column lookup joins ColumnDetails to TableDetails and selects by the criteria on both. */
class ColumnVisibiltyHandlerTest {
    private static final String TABLE = "Secrets" + System.nanoTime();

    @BeforeAll
    static void rows() throws Exception {
        DataLayerDb.start();
        DataObject d = new WritableDataObject();
        Row table = new Row("TableDetails");
        table.set("TABLE_NAME", TABLE);
        d.addRow(table);
        // The new columns take the table's key before the database has given it.
        for (String[] c : new String[][] {{"API_KEY", "SCHAR"}, {"HOST_NAME", "CHAR"}}) {
            Row column = new Row("ColumnDetails");
            column.set("TABLE_ID", table.get("TABLE_ID"));
            column.set("COLUMN_NAME", c[0]);
            column.set("DATA_TYPE", c[1]);
            d.addRow(column);
        }
        DataAccess.add(d);
    }

    @Test
    void secretColumnsOfTheNamedTableAreHidden() throws Exception {
        assertTrue(ColumnVisibiltyHandler.shouldHideValue("API_KEY", TABLE, Types.INTEGER));
        assertFalse(ColumnVisibiltyHandler.shouldHideValue("HOST_NAME", TABLE, Types.INTEGER));
        // Another table's name: no joined row is selected and the JDBC type decides.
        assertFalse(ColumnVisibiltyHandler.shouldHideValue("API_KEY", "Other" + TABLE, Types.INTEGER));
        assertTrue(ColumnVisibiltyHandler.shouldHideValue("API_KEY", "Other" + TABLE, Types.VARCHAR));
    }
}
