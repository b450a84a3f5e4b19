/*
 * Adds a table-details row with four column rows through DataAccess, then applies two updates. One
 * uses a LIKE criteria on names starting with A_, the other an IN list of A_3 and B_1. Reading the
 * columns back by table id shows each update reached only its rows, and that the second overwrote
 * the first for A_3.
 */
package com.adventnet.sym.adsm.common.server.db.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;

/** An UPDATE reaches exactly the rows that its criteria selects, through the persistence the program looks up. */
class CommonUtillTest {
    @Test
    void updatesReachOnlyTheSelectedRows() throws Exception {
        DataLayerDb.start();
        DataObject d = new WritableDataObject();
        Row table = new Row("TableDetails");
        // The clock in the name gives each run its own table.
        table.set("TABLE_NAME", "Updated" + System.nanoTime());
        d.addRow(table);
        for (String name : new String[] {"A_1", "A_2", "A_3", "B_1"}) {
            Row column = new Row("ColumnDetails");
            column.set("TABLE_ID", table.get("TABLE_ID"));
            column.set("COLUMN_NAME", name);
            column.set("DATA_TYPE", "CHAR");
            d.addRow(column);
        }
        DataAccess.add(d);
        // Restricts both the first update and the final read to this run's table.
        Criteria ofTable = new Criteria(Column.getColumn("ColumnDetails", "TABLE_ID"), table.get("TABLE_ID"), QueryConstants.EQUAL);

        // A_* matches A_1, A_2 and A_3, which get SCHAR, while B_1 keeps CHAR.
        CommonUtill.updateQueryCritBased("ColumnDetails",
                ofTable.and(new Criteria(Column.getColumn("ColumnDetails", "COLUMN_NAME"), "A_*", QueryConstants.LIKE)),
                new String[] {"DATA_TYPE"}, new Object[] {"SCHAR"});
        // Runs second, so A_3 ends as BIGINT over the SCHAR of the first update, and B_1 changes
        // from CHAR to BIGINT.
        CommonUtill.updateQuery("ColumnDetails", "COLUMN_NAME", new String[] {"A_3", "B_1"}, QueryConstants.IN,
                new String[] {"DATA_TYPE"}, new Object[] {"BIGINT"});

        // A TreeMap sorts by column name, so its string form has a fixed order for the comparison.
        Map<String, Object> types = new TreeMap<>();
        for (Iterator<?> it = DataAccess.get("ColumnDetails", ofTable).getRows("ColumnDetails"); it.hasNext();) {
            Row r = (Row) it.next();
            types.put((String) r.get("COLUMN_NAME"), r.get("DATA_TYPE"));
        }
        assertEquals("{A_1=SCHAR, A_2=SCHAR, A_3=BIGINT, B_1=BIGINT}", types.toString());
    }
}
