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
 * A matched event of the shipped user management category (pattern 3) is turned into its report row by the listener
 * that the category names (UserMgmtListener, which adds the management text of the event), as ProcessMonitor dispatches it.
 */
class CategoryListenerDispatchTest {

    private static final String ID = "900911";
    private static final String TABLE = "AUDUserMgmtDispatchTest";

    @Test
    void userManagementEventGetsItsListenersRow() throws Exception {
        DataLayerDb.start();
        DataLayerDb.home("category-dispatch-home", "eventdata/processed");
        Long category = DBObjectUtil.getUVHValues("AUDCategories", "AUDCategories:category_id:3");
        cleanUp(category);
        StringBuilder columns = new StringBuilder("UNIQUE_ID BIGINT, MONITOR_ID BIGINT, EVENT_NUMBER INTEGER, TIME_GENERATED BIGINT, EVENT_TYPE INTEGER,"
                + " ATTRIBUTE_CATEGORY_ID BIGINT");
        // the text columns that the user management listener reads and fills
        for (String column : ("SOURCE ACCOUNT_NAME ACCOUNT_SID ACCOUNT_DOMAIN ACCOUNT_DISPLAY_NAME SAM_ACCOUNT_NAME USER_MGMT_TYPE USER_PARAMETERS"
                + " ATTRIBUTES_TEXT ATTRIBUTES_OLD_VALUE ATTRIBUTES_NEW_VALUE CALLER_MACHINE_NAME CALLER_USER_DOMAIN CALLER_USER_NAME CALLER_USER_SID"
                + " DOMAIN EVENT_TYPE_TEXT FORMAT_MESSAGE REMARKS EXTRA_COLUMN1 EXTRA_COLUMN4 EXTRA_COLUMN5 EXTRA_COLUMN6 EXTRA_COLUMN7").split(" ")) {
            columns.append(", ").append(column).append(" TEXT");
        }
        sql("CREATE TABLE " + TABLE + " (" + columns + ")",
                "INSERT INTO AUDRuleVariables (VARIABLE_ID, VARIABLE_NAME) VALUES (" + ID + "1, 'EventCode'), (" + ID + "2, 'TimeGenerated'),"
                        + " (" + ID + "3, 'MachineName'), (" + ID + "4, 'Account Name')",
                "INSERT INTO AUDEvtVarActionMapping SELECT 4720, " + category + ", v, '" + TABLE + "', c FROM (VALUES (" + ID + "1, 'EVENT_NUMBER'),"
                        + " (" + ID + "2, 'TIME_GENERATED'), (" + ID + "3, 'SOURCE'), (" + ID + "4, 'ACCOUNT_NAME')) AS m (v, c)");
        try {
            long time = System.currentTimeMillis() / 1000;
            HashMap<String, Object> event = new HashMap<>();
            event.put("EventCode", 4720);
            event.put("TimeGenerated", time);
            event.put("MachineName", "DC1");
            event.put("Account Name", "bob");
            event.put("DomainName", "corp.test");
            event.put("DomainController", "DC1");
            event.put("CategoryId", category);
            event.put("MonitorId", Long.valueOf(ID));
            event.put("monitorDomainName", "corp.test");
            ProcessMonitor.addEventRows(event);

            assertEquals(List.of("bob|adap.DefaultAccountMgmtListener.Account_Created"),
                    poll("SELECT ACCOUNT_NAME || '|' || USER_MGMT_TYPE FROM " + TABLE + " WHERE MONITOR_ID = " + ID));
        } finally {
            cleanUp(category);
        }
    }

    private static void cleanUp(Long category) throws Exception {
        sql("DELETE FROM AUDRuleVariables WHERE VARIABLE_ID / 10 = " + ID,
                "DELETE FROM AUDEvtVarActionMapping WHERE CATEGORY_ID = " + category + " AND TABLE_NAME = '" + TABLE + "'",
                "DROP TABLE IF EXISTS " + TABLE);
    }
}
