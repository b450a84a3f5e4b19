/*
 * Checks that a monitor gets only the group-0 threshold templates of its own type. It inserts a
 * Linux monitor and two group-0 templates, one for Linux (configuration 11) and one for Windows
 * (configuration 12), then calls updateThreshold(id, 0). Only the Linux template may reach
 * AM_ATTRIBUTETHRESHOLDMAPPER. The template attribute ids reuse id and id + 1 so that cleanup can
 * find them.
 */
package com.adventnet.appmanager.server.framework;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import testutil.DataLayerDb;
import testutil.HandlerCall;

/** A monitor taken out of a group gets the type-wide (group 0) templates of its own type only. */
class AMPredefinedThresholdConfigurationTest
{
    @Test
    void onlyTemplatesOfTheMonitorsTypeAreApplied() throws Exception
    {
        DataLayerDb.start();
        // 960000000 plus a remainder between -999999 and 999999 stays well below
        // Integer.MAX_VALUE, so the int arithmetic cannot overflow.
        int id = 960000000 + (int) (System.nanoTime() % 1000000);
        HandlerCall.sql("INSERT INTO AM_ManagedObject (RESOURCEID, RESOURCENAME, DISPLAYNAME, TYPE) VALUES (" + id + ", 'lin1', 'lin1', 'Linux')",
                "INSERT INTO AM_PredefinedThreshold (ID, RESOURCETYPE, ATTRIBUTEID, THRESHOLDCONFIGURATIONID) VALUES (0, 'Linux', " + id + ", 11), (0, 'Windows', " + (id + 1) + ", 12)");
        try
        {
            AMPredefinedThresholdConfiguration.updateThreshold(id, 0);

            // The expected row is the Linux template's attribute and configuration, for example
            // 960123456|11.
            assertEquals(List.of(id + "|11"), HandlerCall.sql("SELECT ATTRIBUTE || '|' || THRESHOLDCONFIGURATIONID FROM AM_ATTRIBUTETHRESHOLDMAPPER WHERE ID=" + id));
        }
        finally
        {
            HandlerCall.sql("DELETE FROM AM_ATTRIBUTETHRESHOLDMAPPER WHERE ID=" + id, "DELETE FROM AM_PredefinedThreshold WHERE ATTRIBUTEID IN (" + id + ", " + (id + 1) + ")",
                    "DELETE FROM AM_ManagedObject WHERE RESOURCEID=" + id);
        }
    }
}
