/*
 * Tests creating a program action through the v3 controller as the admin user. One-time setup
 * empties the action, user group, resource type and related tables. It then seeds action profile
 * 5, used as the success notification, an ADMIN group row for admin, and one Linux server with id
 * 8001. It also deletes any server 8002. Each test builds its request with the restart helper and
 * then checks either the stored rows or the error code the controller throws.
 */
package com.me.apm.actions.program.api.v3.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;

import javax.ws.rs.core.Response;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.util.DBUtil;
import com.me.apm.actions.program.model.ProgramActionDTO;
import com.me.apm.actions.program.model.ProgramActionRequestParams;
import com.me.apm.common.api.response.APMAPIResponseDTO;
import com.me.apm.common.api.utils.APMAPIException;
import com.me.apm.usermanagement.api.v3.model.APMUser;

import testutil.ApiUser;
import testutil.DataLayerDb;

/** POST /execute-program stores a program action; its prerequisites are checked first. */
class ProgramActionControllerTest
{
    @BeforeAll
    static void data() throws Exception
    {
        DataLayerDb.start();
        // Emptying these tables leaves the setup rows as the only data, so each read by action id
        // sees only what a test created.
        for (String table : new String[] {"AM_ACTIONPROFILE", "AM_SMSACTION", "AM_WEBHOOKACTION", "AM_SERVERCMDACTION", "AM_ACTIONHOST_MAPPER", "AM_EXECUTE_ACTION_STATUS", "AM_UserGroupTable", "AM_ManagedResourceType"})
        {
            AMConnectionPool.executeUpdateStmt("DELETE FROM " + table);
        }
        // Deleting 8002 makes sure the refused-host test names a server that does not exist.
        AMConnectionPool.executeUpdateStmt("DELETE FROM AM_ManagedObject WHERE RESOURCEID IN (8001, 8002)");
        AMConnectionPool.executeUpdateStmt("INSERT INTO AM_ActionProfile (ID, NAME, TYPE) VALUES (5, 'mail ops', 1)");
        // Listing admin in the ADMIN group goes with server 8001 being accepted for that user,
        // while 8002, which has no row, is refused.
        AMConnectionPool.executeUpdateStmt("INSERT INTO AM_UserGroupTable VALUES ('admin', 'ADMIN')");
        AMConnectionPool.executeUpdateStmt("INSERT INTO AM_ManagedResourceType VALUES ('Linux', 'SYS', 'Linux')");
        AMConnectionPool.executeUpdateStmt("INSERT INTO AM_ManagedObject (RESOURCEID, RESOURCENAME, DISPLAYNAME, TYPE) VALUES (8001, 'h1', 'h1', 'Linux')");
    }

    /**
     * Builds a request to run a remote script on custom hosts. Long varargs let one or more host
     * ids be passed, and success notification 5 refers to the profile inserted in setup.
     */
    private static ProgramActionRequestParams restart(String name, Long... hosts)
    {
        ProgramActionRequestParams params = new ProgramActionRequestParams();
        params.setDisplayName(name);
        params.setCommand("/opt/app/restart.sh");
        params.setScriptLocation("remote");
        params.setTargetHosts("custom");
        params.setHostId(Arrays.asList(hosts));
        params.setSuccessNotificationId(5L);
        return params;
    }

    @Test
    void createStoresTheActionWithItsHosts() throws Exception
    {
        Response response = new ProgramActionController().createProgramAction(restart("restart app", 8001L), ApiUser.of(new APMUser("admin", null)), null);
        // A 201 status means the action was created; the entity's data carries the new id, which
        // keys the three table reads below.
        assertEquals(201, response.getStatus());
        ProgramActionDTO action = (ProgramActionDTO) ((APMAPIResponseDTO) response.getEntity()).getData();
        assertEquals("restart app", DBUtil.getSingleDataFromDB("SELECT NAME FROM AM_ACTIONPROFILE WHERE ID=" + action.getActionId()));
        assertEquals("/opt/app/restart.sh", DBUtil.getSingleDataFromDB("SELECT COMMAND FROM AM_SERVERCMDACTION WHERE ID=" + action.getActionId()));
        // HOSTID is read back as text, so the expected value is the string 8001.
        assertEquals("8001", DBUtil.getSingleDataFromDB("SELECT HOSTID FROM AM_ACTIONHOST_MAPPER WHERE ACTIONID=" + action.getActionId()));
    }

    @Test
    void hostOutsideTheUsersServersIsRefused()
    {
        // Server 8002 was deleted in setup, so asking for it must be refused with INVALID_HOST_ID.
        APMAPIException e = assertThrows(APMAPIException.class, () -> new ProgramActionController().createProgramAction(restart("bad host", 8002L), ApiUser.of(new APMUser("admin", null)), null));
        assertEquals("INVALID_HOST_ID", e.getErrorCode());
    }

    @Test
    void missingCommandIsRefused()
    {
        ProgramActionRequestParams params = restart("no command", 8001L);
        // Only the command is removed from an otherwise valid request, which ties
        // MANDATORY_FIELD_MISSING to that one field.
        params.setCommand(null);
        APMAPIException e = assertThrows(APMAPIException.class, () -> new ProgramActionController().createProgramAction(params, ApiUser.of(new APMUser("admin", null)), null));
        assertEquals("MANDATORY_FIELD_MISSING", e.getErrorCode());
    }
}
