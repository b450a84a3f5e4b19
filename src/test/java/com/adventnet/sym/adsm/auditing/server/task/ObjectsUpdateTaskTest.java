/*
 * Finds the id of the seeded schedule from its UVH pattern through DBObjectUtil. It then reads the
 * reports scheduled on it through SchedulerUtil and expects one entry whose report_id is 210.
 */
package com.adventnet.sym.adsm.auditing.server.task;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;
import com.adventnet.sym.adsm.common.server.util.SchedulerUtil;
import java.util.ArrayList;
import java.util.Hashtable;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;

/** The seeded objects update schedule names the directory reports it runs, the computers' report among them. */
class ObjectsUpdateTaskTest {

    @Test
    void seededScheduleRunsTheShippedReports() throws Exception {
        DataLayerDb.start();
        Long schedule = DBObjectUtil.getUVHValues("Schedule", "Schedule:schedule_id:UVH@3568");
        ArrayList<?> reports = (ArrayList<?>) SchedulerUtil.getScheduledReportsDetails(schedule).get("reportIDS");
        // Each entry is a Hashtable whose report_id holds an Integer, so the comparison goes
        // through Integer.valueOf.
        assertTrue(reports.stream().anyMatch(r -> Integer.valueOf(210).equals(((Hashtable<?, ?>) r).get("report_id"))), reports.toString());
    }
}
