/*
 * Inserts a computer, then saves one printer for it through savePrinters. The UPDATE that follows
 * relies on that save having written the computer's AUDComputerEventRead row; otherwise it changes
 * nothing and the list lacks the server. The row is set to the print server machine type with
 * status 3, getComputerDetails is called, and listPrintServers for the domain must return the
 * computer by name. The GUID and domain are fixed, so the finally block clears every table the
 * save touches. Task_Input rows are found through the event-read row's INSTANCE_ID, so they are
 * removed before that row.
 */
package com.adventnet.sym.adsm.auditing.server.printAudit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static testutil.HandlerCall.api;
import static testutil.HandlerCall.sql;

import com.adventnet.sym.adsm.auditing.server.util.EventDataUtil;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;

/**
 * A computer whose printers are saved gets the print server row that PrintHandler writes (not inherited); once enabled,
 * as a licence that allows it would leave it, the print servers list shows it.
 */
class PrintServerListTest {

    private static final String GUID = "{print-list-971}";
    private static final String DOMAIN = "print971.test";

    @Test
    void savedPrintServerIsListed() throws Exception {
        DataLayerDb.start();
        try {
            sql("INSERT INTO ADSMComputerGeneralDetails (OBJECT_GUID, NAME, DOMAIN_NAME, OPERATING_SYSTEM) VALUES ('" + GUID + "', 'PRINT971', '"
                    + DOMAIN + "', 'Windows Server 2019 Standard')");
            api("/PrintServerConfig/savePrinters", "JSONString", "{\"domainName\":\"" + DOMAIN + "\",\"inputParams\":{},\"printerInputParams\":{\"serverGuid\":\""
                    + GUID + "\",\"action\":\"all\",\"selectedObjectIdList\":[\"HP\"],\"selectedObjectNameList\":[\"IP_192.0.2.9\"]}}");
            // This uses the same print server machine type value and status 3 that
            // PrintJobAuditTest inserts for its audited print server.
            sql("UPDATE AUDComputerEventRead SET MACHINE_TYPE_LONG = 68719476736, STATUS = 3 WHERE OBJECT_GUID = '" + GUID + "'");
            // The call is made for its effect only; its return value is not used.
            EventDataUtil.getComputerDetails(DOMAIN, "PRINT971");

            JSONObject list = new JSONObject(api("/PrintServerConfig/listPrintServers", "JSONString", "{\"domainName\":\"" + DOMAIN + "\",\"inputParams\":{}}"));
            // Only the first server of the list is checked, so the domain has to be one no other
            // data uses.
            assertEquals("PRINT971", list.getJSONArray("serverData").getJSONObject(0).get("SERVER_NAME"));
        } finally {
            sql("DELETE FROM AudPrinterDetails WHERE OBJECT_GUID = '" + GUID + "'", "DELETE FROM AUDNonSecurityLogComputers WHERE OBJECT_GUID = '" + GUID + "'",
                    "DELETE FROM Task_Input WHERE INSTANCE_ID IN (SELECT INSTANCE_ID FROM AUDComputerEventRead WHERE OBJECT_GUID = '" + GUID + "')",
                    "DELETE FROM AUDComputerEventRead WHERE OBJECT_GUID = '" + GUID + "'", "DELETE FROM ADSMComputerGeneralDetails WHERE OBJECT_GUID = '" + GUID + "'");
        }
    }
}
