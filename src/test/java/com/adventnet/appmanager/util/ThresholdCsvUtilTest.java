/*
 * Seeds a resource type, one monitor of that type, a threshold profile, an attribute and the
 * mapping that ties them together, all under fixed ids. It then asks ThresholdCsvUtil for REST
 * output covering only uncategorized monitors, finds thr-host in that section and checks how the
 * profile's three conditions are rendered.
 */
package com.adventnet.appmanager.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.adventnet.appmanager.db.AMConnectionPool;

import testutil.DataLayerDb;

/** The threshold report lists each monitor's configured attribute with its profile and conditions. */
class ThresholdCsvUtilTest
{
    @Test
    void monitorOutsideGroupsReportsItsThresholdConditions() throws Exception
    {
        DataLayerDb.start();
        // The deletes come first so that every run starts from the same rows; the fixed ids 7101
        // and 7102 must not be in use by other data.
        String[] sql = {"DELETE FROM AM_ManagedObject WHERE RESOURCEID=7101",
                "DELETE FROM AM_ManagedResourceType WHERE RESOURCETYPE='ThrTestOS'",
                "DELETE FROM AM_THRESHOLDCONFIG WHERE ID=7101",
                "DELETE FROM AM_ATTRIBUTETHRESHOLDMAPPER WHERE ID=7101",
                "DELETE FROM AM_ATTRIBUTES WHERE ATTRIBUTEID=7102",
                "INSERT INTO AM_ManagedResourceType (RESOURCETYPE, RESOURCEGROUP, SUBGROUP, DISPLAYNAME) VALUES ('ThrTestOS', 'SYS', 'Linux', 'Test OS')",
                "INSERT INTO AM_ManagedObject (RESOURCEID, RESOURCENAME, DISPLAYNAME, TYPE, CREATIONTIME) VALUES (7101, 'thr-host', 'thr-host', 'ThrTestOS', 0)",
                "INSERT INTO AM_THRESHOLDCONFIG (ID, TYPE, NAME, CRITICALTHRESHOLDCONDITION, CRITICALTHRESHOLDVALUE, WARNINGTHRESHOLDCONDITION, WARNINGTHRESHOLDVALUE, INFOTHRESHOLDCONDITION, INFOTHRESHOLDVALUE) VALUES (7101, 1, 'CPU high', 'GT', 90, 'GT', 80, 'LE', 80)",
                "INSERT INTO AM_ATTRIBUTETHRESHOLDMAPPER VALUES (7101, 7102, 7101)",
                "INSERT INTO AM_ATTRIBUTES (ATTRIBUTEID, RESOURCETYPE, ATTRIBUTE, TYPE, DISPLAYNAME) VALUES (7102, 'ThrTestOS', 'CPU', 0, 'CPU Utilization')"};
        for (String q : sql)
        {
            AMConnectionPool.executeUpdateStmt(q);
        }
        ThresholdCsvUtil report = new ThresholdCsvUtil();
        // With REST_API_OUTPUT set, the results are read from getRestAPIOutput, keyed by section.
        report.setOutputType(ThresholdCsvUtil.REST_API_OUTPUT);
        Map<String, Object> params = new HashMap<>();
        params.put("showConfiguredMonitors", false);
        // Only the uncategorized section is switched on; thr-host's type is put in no group.
        params.put("unCatMonitors", true);
        params.put("unAssociatedMonitors", false);
        report.createThresholdConfCSV(params);

        HashMap<String, String> row = null;
        // getOrDefault gives an empty list when the section is missing, which leaves row null.
        for (HashMap<String, String> r : report.getRestAPIOutput().getOrDefault("UnCategorizedMonitors", new ArrayList<>()))
        {
            if ("thr-host".equals(r.get("MonitorName")))
            {
                row = r;
            }
        }
        // If thr-host was not listed, row is null and this line throws NullPointerException
        // instead of failing an assertion.
        assertEquals("CPU high", row.get("ThresholdProfile"));
        assertEquals("Value > 90", row.get("CriticalIf"));
        assertEquals("Value > 80", row.get("WarningIf"));
        assertEquals("Value <= 80", row.get("ClearIf"));
    }
}
