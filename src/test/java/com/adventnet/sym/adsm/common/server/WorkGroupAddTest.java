package com.adventnet.sym.adsm.common.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.sym.adsm.auditing.server.eventcollection.util.EventSchedulerUtil;
import com.adventnet.sym.adsm.auditing.server.util.EventDataUtil;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;
import testutil.HandlerCall;

/**
 * A workgroup computer added a second time is refused as already configured and keeps its one row and log rows; its
 * event schedule, when due, reads the computer (here the native stand-in, which reports nothing) and marks it read.
 */
class WorkGroupAddTest {

    private static final String NAME = "WG-ADD-T1";

    @Test
    void aComputerAddedTwiceKeepsOneRowAndItsScheduleReadsIt() throws Exception {
        DataLayerDb.start();
        JSONObject add = new JSONObject().put("domainName", "WorkGroup").put("action", "create").put("eventfetchhour", "0")
                .put("eventfetchminutes", "30").put("workgroupName", new JSONArray().put(NAME)).put("wgUserName", "admin")
                .put("wgPassword", "pw").put("isPolicyNeed", false).put("machineType", 16).put("isSACLSet", false).put("inputParams", new JSONObject());
        try {
            HandlerCall.api("/ServerConfig/addWGServers", "JSONString", add.toString());
            HandlerCall.api("/ServerConfig/addWGServers", "JSONString", add.toString());
            assertEquals(List.of("1"), HandlerCall.sql("SELECT COUNT(*) FROM AUDWorkGroupEventRead WHERE NAME = '" + NAME + "'"));
            assertEquals(List.of("1"), HandlerCall.sql("SELECT COUNT(*) FROM AUDNonSecurityLogComputers WHERE COMPUTER_NAME = '" + NAME + "'"));

            // the member server as a licence that allows one would leave it (the free edition keeps it disabled, 0x20)
            HandlerCall.sql("UPDATE AUDWorkGroupEventRead SET MACHINE_TYPE_LONG = 16, STATUS = 3 WHERE NAME = '" + NAME + "'");
            EventDataUtil.getWorkgroupComputerDetails(null);
            EventSchedulerUtil.fetchData(Long.valueOf(HandlerCall.sql("SELECT SCHEDULE_ID FROM AUDWorkGroupEventRead WHERE NAME = '" + NAME + "'").get(0)));
            assertEquals(List.of("true"), HandlerCall.sql("SELECT (TIME_READ > 0)::TEXT FROM AUDWorkGroupEventRead WHERE NAME = '" + NAME + "'"));
        } finally {
            HandlerCall.sql("DELETE FROM AUDNonSecurityLogComputers WHERE COMPUTER_NAME = '" + NAME + "'",
                    "DELETE FROM AUDWorkGroupEventRead WHERE NAME = '" + NAME + "'",
                    "DELETE FROM Schedule WHERE SCHEDULE_NAME = 'WorkGroup_" + NAME + "_WorkGroup_Scheduler'");
        }
    }
}
