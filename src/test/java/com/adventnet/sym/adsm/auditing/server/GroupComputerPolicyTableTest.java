/*
 * Posts three events of one WorkGroup machine to EventDataAdapter: a group member addition, a
 * computer account change and a domain policy change, each with the same Subject block. Each event
 * is read back from its own table using the machine name as source. Rows for that source are
 * deleted before and after the run.
 */
package com.adventnet.sym.adsm.auditing.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static testutil.HandlerCall.poll;
import static testutil.HandlerCall.sql;

import com.adventnet.sym.adsm.common.server.util.JSONUtil;
import java.util.HashMap;
import java.util.List;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;

/**
 * A WorkGroup computer's group member addition (4728), computer account change (4742) and domain policy change (4739), as
 * its agent posts them, land with the shipped listeners in the group, computer management and policy change tables, the
 * accounts of the WorkGroup.
 */
class GroupComputerPolicyTableTest {

    private static final String MACHINE = "WS900931";
    /**
     * The Subject account admin is what the policy change row is expected to record as its caller.
     */
    private static final String SUBJECT = "Subject:\r\n\tSecurity ID:\tS-1-5-21-9-500\r\n\tAccount Name:\tadmin\r\n\tAccount Domain:\t" + MACHINE + "\r\n\r\n";

    @Test
    void workGroupGroupComputerAndPolicyEventsLand() throws Exception {
        DataLayerDb.start();
        DataLayerDb.home("group-table-home", "eventdata/processed");
        cleanUp();
        try {
            long time = System.currentTimeMillis() / 1000;
            EventDataAdapter.notify(event(4728, time, "A member was added to a security-enabled global group.\r\n\r\n" + SUBJECT + "Member:\r\n"
                    + "\tSecurity ID:\tS-1-5-21-9-1106\r\n\tAccount Name:\tCN=carol,CN=Users,DC=corp,DC=test\r\n\r\nGroup:\r\n"
                    + "\tSecurity ID:\tS-1-5-21-9-1200\r\n\tGroup Name:\tSales\r\n\tGroup Domain:\t" + MACHINE + "\r\n"));
            EventDataAdapter.notify(event(4742, time, "A computer account was changed.\r\n\r\n" + SUBJECT + "Computer Account That Was Changed:\r\n"
                    + "\tSecurity ID:\tS-1-5-21-9-1300\r\n\tAccount Name:\tPC7$\r\n\tAccount Domain:\t" + MACHINE + "\r\n"));
            // The 4739 message puts the Subject block after the change type instead of before it.
            EventDataAdapter.notify(event(4739, time, "Domain Policy was changed.\r\n\r\nChange Type:\tPassword Policy modified\r\n\r\n" + SUBJECT));

            // ACCOUNT_DOMAIN is expected as WorkGroup, the event's DomainName, even though the
            // message's Group Domain is the machine name. MEMBER_NAME keeps the full distinguished
            // name.
            assertEquals(List.of("Sales|WorkGroup|CN=carol,CN=Users,DC=corp,DC=test|adap.DefaultAccountMgmtListener.Member_Added"), poll(
                    "SELECT ACCOUNT_NAME || '|' || ACCOUNT_DOMAIN || '|' || MEMBER_NAME || '|' || USER_MGMT_TYPE FROM AUDGroupMgmt WHERE SOURCE = '" + MACHINE + "'"));
            assertEquals(List.of("PC7$|WorkGroup|adap.DefaultAccountMgmtListener.Account_Modified"), poll(
                    "SELECT ACCOUNT_NAME || '|' || ACCOUNT_DOMAIN || '|' || USER_MGMT_TYPE FROM AUDComputerMgmt WHERE SOURCE = '" + MACHINE + "'"));
            // REMARKS takes the Change Type text and CALLER_USER_NAME takes the Subject's account
            // name.
            assertEquals(List.of("Password Policy modified|admin"), poll("SELECT REMARKS || '|' || CALLER_USER_NAME FROM AUDPolicyChange WHERE SOURCE = '" + MACHINE + "'"));
        } finally {
            cleanUp();
        }
    }

    private static HashMap<String, Object> event(int eventCode, long time, String message) {
        // Every event carries MachineType 16 and the machine as both MachineName and
        // DomainController, which the assertions expect as SOURCE in all three tables.
        return JSONUtil.JSONObjectToMap(new JSONObject().put("EventCode", eventCode).put("TimeGenerated", time).put("MachineName", MACHINE)
                .put("DomainController", MACHINE).put("DomainName", "WorkGroup").put("MachineType", 16).put("EventType", 8).put("Message", message));
    }

    private static void cleanUp() throws Exception {
        // All three tables are cleared by SOURCE, the same key the assertions query.
        sql("DELETE FROM AUDGroupMgmt WHERE SOURCE = '" + MACHINE + "'", "DELETE FROM AUDComputerMgmt WHERE SOURCE = '" + MACHINE + "'",
                "DELETE FROM AUDPolicyChange WHERE SOURCE = '" + MACHINE + "'");
    }
}
