/*
 * Saves the stored working hours, then makes sure a row exists. It sets overlapping ranges and
 * checks the merged string, the work and non-work hour lists derived from it, and that a reversed
 * range is refused. The finally block puts back the saved value, or deletes the row if there was
 * none.
 */
package com.adventnet.la.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import testutil.DataLayerDb;
import testutil.HandlerCall;

/** Working hours are set as hour ranges: merged, stored, and split into work and non-work hours for the reports; a bad range changes nothing. */
class DepartmentUtilTest {

    @Test
    void workingHoursAreMergedAndStored() throws Exception {
        DataLayerDb.start();
        List<String> before = HandlerCall.sql("SELECT CONF_VALUE FROM SystemConfigurations WHERE CONF_NAME = 'workingHours'");
        // Adds a row only when none exists and keeps any existing value, so the setter always
        // finds a row.
        HandlerCall.sql("INSERT INTO SystemConfigurations (CONF_NAME, CONF_VALUE) VALUES ('workingHours', '9-17') ON CONFLICT (CONF_NAME) DO NOTHING");
        try {
            // Worked case: 9-11 and 10-12 overlap and merge into 9-12, while 14-16 stays separate,
            // giving "9-12,14-16" ordered by start hour.
            assertTrue(DepartmentUtil.setWorkingHourDetails("14-16,9-11,10-12"));

            assertEquals("9-12,14-16", HandlerCall.sql("SELECT CONF_VALUE FROM SystemConfigurations WHERE CONF_NAME = 'workingHours'").get(0));
            // Range ends are inclusive: 9-12 yields four hours and 14-16 yields three, seven in
            // all.
            assertEquals(List.of(9, 10, 11, 12, 14, 15, 16), DepartmentUtil.getWorkHourList());
            // 24 hours of the day minus the seven work hours leaves 17 non-work hours.
            assertEquals(17, DepartmentUtil.getNonWorkHourList().size());

            // A start hour after the end hour returns false, and the stored value read back next
            // is unchanged.
            assertFalse(DepartmentUtil.setWorkingHourDetails("17-9"));
            assertEquals("9-12,14-16", DepartmentUtil.getWorkingHours());
        } finally {
            if (before.isEmpty()) {
                HandlerCall.sql("DELETE FROM SystemConfigurations WHERE CONF_NAME = 'workingHours'");
            } else {
                HandlerCall.sql("UPDATE SystemConfigurations SET CONF_VALUE = '" + before.get(0) + "' WHERE CONF_NAME = 'workingHours'");
            }
        }
    }
}
