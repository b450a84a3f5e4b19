/*
 * Seeds three resources and a report building block whose SQL holds a device-criterion
 * placeholder. It then runs the table tag against a mock page whose session carries a device list
 * and whose request carries a range. Finally it checks the one row the tag puts in the page
 * attribute named by setAttribute. All seeded rows carry the per-run id in their names and are
 * deleted in the finally block.
 */
package com.adventnet.la;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.apache.struts.mock.MockHttpServletRequest;
import org.apache.struts.mock.MockHttpSession;
import org.apache.struts.mock.MockPageContext;

import org.junit.jupiter.api.Test;

import testutil.DataLayerDb;
import testutil.HandlerCall;

/** The report table tag runs its block's SQL with the user's devices and the page range, and hands the rows to the page. */
class TableTagTest {

    @Test
    void tableShowsThePageOfTheUsersDevices() throws Exception {
        DataLayerDb.start();
        // Folds the nanosecond clock into a billion-wide window and shifts it up by four billion,
        // so repeated runs get distinct ids. For example, a remainder of 123456789 gives
        // 4123456789, 4123456790 and 4123456791 for the three resources.
        long id = System.nanoTime() % 1000000000L + 4000000000L;
        try {
            HandlerCall.sql("INSERT INTO Resources (RESOURCEID, RESOURCENAME) VALUES (" + id + ", 'tt" + id + "a'), (" + (id + 1) + ", 'tt" + id + "b'), ("
                    + (id + 2) + ", 'tt" + id + "c')",
                    "INSERT INTO ReportBuildingBlock (RBBNAME, SQLSTRING) VALUES ('rbb" + id + "', 'SELECT RESOURCENAME FROM Resources WHERE $P!{devCrit}"
                    + " AND RESOURCENAME LIKE ''tt" + id + "%'' ORDER BY RESOURCENAME DESC')");
            MockHttpSession session = new MockHttpSession();
            // Only the first two ids are in the device list. With names sorted descending they
            // come out as "b" then "a", and the assertions below expect a single row holding "b".
            session.setAttribute("deviceList", id + "," + (id + 1));
            MockHttpServletRequest request = new MockHttpServletRequest(session);
            request.addParameter("RANGE", "1");
            MockPageContext page = new MockPageContext(null, request, null);
            TableTag tag = new TableTag();
            tag.setPageContext(page);
            tag.setRbbname("rbb" + id);
            tag.setAttribute("rows");

            tag.doStartTag();

            TableDatasetModel rows = (TableDatasetModel) page.getAttribute("rows");
            assertEquals(1, rows.getRowCount());
            assertEquals("tt" + id + "b", rows.getResultSetAsJSON().getJSONArray("Results").getJSONObject(0).get("RESOURCENAME"));
        } finally {
            HandlerCall.sql("DELETE FROM ReportBuildingBlock WHERE RBBNAME = 'rbb" + id + "'", "DELETE FROM Resources WHERE RESOURCENAME LIKE 'tt" + id + "%'");
        }
    }
}
