package com.adventnet.sym.adsm.common.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;
import testutil.HandlerCall;

/** A workgroup computer added a second time is refused as already configured and keeps its one row and log rows. */
class WorkGroupAddTest {

    private static final String NAME = "WG-ADD-T1";

    @Test
    void aComputerAddedTwiceKeepsOneRow() throws Exception {
        DataLayerDb.start();
        JSONObject add = new JSONObject().put("domainName", "WorkGroup").put("action", "create").put("eventfetchhour", "0")
                .put("eventfetchminutes", "30").put("workgroupName", new JSONArray().put(NAME)).put("wgUserName", "admin")
                .put("wgPassword", "pw").put("isPolicyNeed", false).put("machineType", 16).put("isSACLSet", false).put("inputParams", new JSONObject());
        try {
            HandlerCall.api("/ServerConfig/addWGServers", "JSONString", add.toString());
            HandlerCall.api("/ServerConfig/addWGServers", "JSONString", add.toString());
            assertEquals(List.of("1"), HandlerCall.sql("SELECT COUNT(*) FROM AUDWorkGroupEventRead WHERE NAME = '" + NAME + "'"));
            assertEquals(List.of("1"), HandlerCall.sql("SELECT COUNT(*) FROM AUDNonSecurityLogComputers WHERE COMPUTER_NAME = '" + NAME + "'"));
        } finally {
            HandlerCall.sql("DELETE FROM AUDNonSecurityLogComputers WHERE COMPUTER_NAME = '" + NAME + "'",
                    "DELETE FROM AUDWorkGroupEventRead WHERE NAME = '" + NAME + "'",
                    "DELETE FROM Schedule WHERE SCHEDULE_NAME = 'WorkGroup_" + NAME + "_WorkGroup_Scheduler'");
        }
    }
}
