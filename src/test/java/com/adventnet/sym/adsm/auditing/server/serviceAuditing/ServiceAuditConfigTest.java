/*
 * Drives ServiceHandler through enabling service auditing, adding and removing a computer, and
 * setting the status mail, checking the schedule tables after each step. The schedule is found by
 * its UVH pattern through a subquery reused in every query. finally sets its ADMIN_STATUS to 4 and
 * deletes the mail and computer rows.
 */
package com.adventnet.sym.adsm.auditing.server.serviceAuditing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static testutil.HandlerCall.sql;

import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import java.util.List;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;

/**
 * Service account auditing switched on: its collection schedule is enabled to run again after the failure interval,
 * the chosen computers are audited and taken out again, and the status mails go to the given address.
 */
class ServiceAuditConfigTest {

    @Test
    void enableScheduleAuditComputersAndMailStatus() throws Exception {
        DataLayerDb.start();
        String schedule = "(SELECT GENVALUES FROM UVHValues WHERE PATTERN = 'Schedule:schedule_id:UVH@3576')";
        String guid = "svc-" + System.nanoTime();
        try {
            // The check below expects these arguments to give admin status 3, period 6, schedule
            // time 09:00 and failure interval 6.
            ServiceHandler.save("09:00", true, false, "6");
            assertEquals(ServiceHandler.getServiceScheduleId(), ServiceHandler.checkScheduleStatus());
            assertEquals(List.of("3|6|09:00|6"), sql("SELECT t.ADMIN_STATUS || '|' || p.TIME_PERIOD || '|' || s.SCHEDULE_TIME || '|'"
                    + " || s.FAILURE_SCHEDULE_INTERVAL FROM Task_Input t JOIN Periodic p USING (SCHEDULE_ID) JOIN AudADUserServicesInfo s USING (SCHEDULE_ID)"
                    + " WHERE SCHEDULE_ID = " + schedule));
            // The next run must be about 6 hours away; the tolerance of 0.1 h is 6 minutes.
            double hours = Double.parseDouble(sql("SELECT EXTRACT(EPOCH FROM SCHEDULE_TIME - LOCALTIMESTAMP) / 3600 FROM Task_Input WHERE SCHEDULE_ID = " + schedule).get(0));
            assertTrue(Math.abs(hours - 6) < 0.1, String.valueOf(hours));

            // The Row exists only in memory and is passed to addComputers as an iterator.
            Row computer = new Row("ADSMComputerGeneralDetails");
            computer.set("OBJECT_GUID", guid);
            computer.set("NAME", "SRV1");
            computer.set("DOMAIN_NAME", "corp.test");
            ServiceHandler.addComputers(List.of(computer).iterator());
            assertTrue(ServiceHandler.isComputerExist(guid));
            ServiceHandler.deleteComputers(guid);
            // After deleteComputers, no AUDServiceAuditComputers row is left for the guid.
            assertEquals(List.of(), sql("SELECT MACHINE_NAME FROM AUDServiceAuditComputers WHERE OBJECT_GUID = '" + guid + "'"));

            ServiceHandler.updateAlertMeScheduler("ops@corp.test", true, ResourceBundleMgr.getInstance().getBundle());
            // IS_ZIP_FILE reads true, matching the second argument.
            assertEquals(List.of("ops@corp.test|true"), sql("SELECT TO_MAIL_ADDRESS || '|' || IS_ZIP_FILE FROM AUDAlertMeScheduler WHERE SCHEDULE_ID = " + schedule));
        } finally {
            sql("UPDATE Task_Input SET ADMIN_STATUS = 4 WHERE SCHEDULE_ID = " + schedule, "DELETE FROM AUDAlertMeScheduler WHERE SCHEDULE_ID = " + schedule,
                    "DELETE FROM AUDServiceAuditComputers WHERE OBJECT_GUID = '" + guid + "'");
        }
    }
}
