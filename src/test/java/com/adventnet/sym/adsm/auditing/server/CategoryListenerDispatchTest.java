package com.adventnet.sym.adsm.auditing.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static testutil.HandlerCall.poll;
import static testutil.HandlerCall.sql;

import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;
import java.util.HashMap;
import java.util.List;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;

/**
 * A matched event of the shipped user management category (pattern 3) is turned into its row of the category's table by
 * the listener that the category names (UserMgmtListener, which adds the management text of the event), as ProcessMonitor
 * dispatches it.
 */
class CategoryListenerDispatchTest {

    private static final String ID = "900911";
    private static final String TABLE = "AUDUserMgmt";

    @Test
    void userManagementEventGetsItsListenersRow() throws Exception {
        DataLayerDb.start();
        DataLayerDb.home("category-dispatch-home", "eventdata/processed");
        Long category = DBObjectUtil.getUVHValues("AUDCategories", "AUDCategories:category_id:3");
        cleanUp();
        try {
            long time = System.currentTimeMillis() / 1000;
            HashMap<String, Object> event = new HashMap<>();
            event.put("EventCode", 4720);
            event.put("TimeGenerated", time);
            event.put("MachineName", "DC1");
            event.put("Account Name", "bob");
            event.put("EventType", 8);
            event.put("DomainName", "corp.test");
            event.put("DomainController", "DC1");
            event.put("CategoryId", category);
            event.put("MonitorId", Long.valueOf(ID));
            event.put("monitorDomainName", "corp.test");
            ProcessMonitor.addEventRows(event);

            assertEquals(List.of("bob|adap.DefaultAccountMgmtListener.Account_Created"),
                    poll("SELECT ACCOUNT_NAME || '|' || USER_MGMT_TYPE FROM " + TABLE + " WHERE MONITOR_ID = " + ID));
        } finally {
            cleanUp();
        }
    }

    private static void cleanUp() throws Exception {
        sql("DELETE FROM " + TABLE + " WHERE MONITOR_ID = " + ID);
    }
}
