/*
 * Inserts a computer row under a unique GUID and passes it to the member-server handler as a
 * one-entry host list with machine type 16. It then checks that the stored event-read row has
 * MACHINE_TYPE_LONG 32 and that the returned message equals the licence-upgrade text from the
 * resource bundle. The finally block clears four tables and deletes from Task_Input first, because
 * its rows are found through AUDComputerEventRead.
 */
package com.adventnet.sym.adsm.common.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;

import testutil.DataLayerDb;
import testutil.HandlerCall;

/** Without a licence, a member server is added disabled (its type bit doubled) and the admin is told to upgrade. */
class MSHandlerTest {

    @Test
    void unlicensedMemberServerIsAddedDisabled() throws Exception {
        DataLayerDb.start();
        String guid = "jobtest-" + System.nanoTime();
        try {
            HandlerCall.sql("INSERT INTO ADSMComputerGeneralDetails (OBJECT_GUID, NAME, DOMAIN_NAME, OPERATING_SYSTEM, VERSION) VALUES ('"
                    + guid + "', 'MS1', 'corp.local', 'Windows Server 2019', '10.0')");
            HashMap<String, Object> host = new HashMap<>();
            host.put("OBJECT_GUID", guid);
            ArrayList<Object> hosts = new ArrayList<>();
            hosts.add(host);

            // 16L is the requested machine type; the assertion below expects 32, that is 16
            // doubled, to be stored on the unlicensed path.
            String message = MSHandler.addORUpdateServers("corp.local", hosts, "no", 16L, false);

            // The helper returns column values as strings, so the expected value is "32" rather
            // than a number.
            List<String> stored = HandlerCall.sql("SELECT MACHINE_TYPE_LONG FROM AUDComputerEventRead WHERE OBJECT_GUID = '" + guid + "'");
            assertEquals(List.of("32"), stored);
            assertEquals(ResourceBundleMgr.getInstance().getBundle().getString("adap.LicenseUpgradeAction.You_are_using__licenseType"), message);
        } finally {
            HandlerCall.sql("DELETE FROM Task_Input WHERE INSTANCE_ID IN (SELECT INSTANCE_ID FROM AUDComputerEventRead WHERE OBJECT_GUID = '" + guid + "')",
                    "DELETE FROM AUDComputerEventRead WHERE OBJECT_GUID = '" + guid + "'",
                    "DELETE FROM AUDNonSecurityLogComputers WHERE OBJECT_GUID = '" + guid + "'",
                    "DELETE FROM ADSMComputerGeneralDetails WHERE OBJECT_GUID = '" + guid + "'");
        }
    }
}
