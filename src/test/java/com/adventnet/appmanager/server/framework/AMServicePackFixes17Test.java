/*
 * Checks the migration of ticket action ids on an admin server. It inserts ticket profiles 7201
 * and 7202, each with a row in three dependent tables, sets the static admin-server flag and runs
 * the migration. Both profiles must then have ids of 10000 or more and still join to all three
 * tables. The requester mapping foreign key must exist under its expected name. The finally block
 * resets the flag and removes the data.
 */
package com.adventnet.appmanager.server.framework;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.adventnet.appmanager.util.EnterpriseUtil;

import testutil.DataLayerDb;
import testutil.HandlerCall;

/** The central server moves its ticket actions to ids from 10000 on, with their ticket details, work orders and requesters. */
class AMServicePackFixes17Test {

    @Test
    void centralServerMovesTicketProfilesToNewIds() throws Exception {
        DataLayerDb.start();
        // Dependent rows whose profile id no longer exists are removed, along with the migration's
        // AM_GLOBALCONFIG row, so each run starts without any of them.
        String[] cleanup = {"DELETE FROM AM_ACTIONPROFILE WHERE NAME LIKE 'ticket-%'", "DELETE FROM AM_SDESK_TICKET_DETAILS WHERE ID NOT IN (SELECT ID FROM AM_ACTIONPROFILE)",
                "DELETE FROM SDP_WORKORDERID WHERE ACTIONID NOT IN (SELECT ID FROM AM_ACTIONPROFILE)", "DELETE FROM AM_GLOBALCONFIG WHERE NAME='am.admin.ticket.action.migration'"};
        HandlerCall.sql(cleanup);
        HandlerCall.sql("INSERT INTO AM_ACTIONPROFILE (ID, NAME, TYPE) VALUES (7201, 'ticket-a', 6), (7202, 'ticket-b', 17)",
                "INSERT INTO AM_SDESK_TICKET_DETAILS VALUES (7201), (7202)", "INSERT INTO SDP_WORKORDERID VALUES (7201), (7202)",
                "INSERT INTO TicketProfileRequesterMapping VALUES (7201), (7202)");
        // The flag is a static shared by the whole JVM, so the finally block sets it back to false
        // for the tests that follow.
        EnterpriseUtil.isAdminServer = true;
        try {
            new AMServicePackFixes17().idMigrationforTicketActionsCreatedinAdmin();

            assertEquals(List.of("ticket-a", "ticket-b"), HandlerCall.sql("SELECT p.NAME FROM AM_ACTIONPROFILE p JOIN AM_SDESK_TICKET_DETAILS d ON d.ID=p.ID"
                    + " JOIN SDP_WORKORDERID w ON w.ACTIONID=p.ID JOIN TicketProfileRequesterMapping m ON m.PROFILEID=p.ID WHERE p.ID >= 10000 ORDER BY p.NAME"));
            // pg_constraint is the PostgreSQL catalog of constraints. A count of 1 means the
            // foreign key exists under this name after the migration.
            assertEquals(List.of("1"), HandlerCall.sql("SELECT COUNT(*) FROM pg_constraint WHERE conname='ticketprofilerequestermapping_profileid_fkey'"));
        } finally {
            EnterpriseUtil.isAdminServer = false;
            HandlerCall.sql(cleanup);
        }
    }
}
