/*
 * Seeds three managed computers, a technician's mapping to two of them, a stored criteria query
 * for group 7501 and one custom-field value. It then asks the controller for its SQL, passing a
 * fake request and a technician credential, and runs that SQL. Only ws-a passes both filters. ws-b
 * is in CORP but not mapped to the technician, and ws-c is mapped but lies in OTHER. The name
 * criterion matches all three. The custom column is added for the test and dropped in finally,
 * along with all seeded rows and the credential.
 */
package com.adventnet.sym.webclient.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.Test;

import com.adventnet.authentication.internal.WritableCredential;
import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.DataSet;

import testutil.DataLayerDb;

/** The criteria group's member view: its stored query, filtered to the domain and to a technician's computers, with the custom fields. */
class CriteriaGroupMemberViewControllerTest {

    @Test
    void technicianSeesTheGroupsComputersOfTheDomainThatTheyManage() throws Exception {
        DataLayerDb.start();
        RelationalAPI db = RelationalAPI.getInstance();
        String ids = "(7301, 7302, 7303)";
        // Leftovers from an earlier run are removed before the fixed ids are inserted.
        db.execute("DELETE FROM Resource WHERE RESOURCE_ID IN " + ids);
        db.execute("DELETE FROM ManagedComputer WHERE RESOURCE_ID IN " + ids);
        db.execute("DELETE FROM UserResourceMapping WHERE RESOURCE_ID IN " + ids);
        db.execute("DELETE FROM CustomGroupFilter WHERE GROUP_RESOURCE_ID = 7501");
        db.execute("INSERT INTO Resource (RESOURCE_ID, NAME, DOMAIN_NETBIOS_NAME, RESOURCE_TYPE) VALUES (7301, 'ws-a', 'CORP', 1), (7302, 'ws-b', 'CORP', 1), (7303, 'ws-c', 'OTHER', 1)");
        db.execute("INSERT INTO ManagedComputer (RESOURCE_ID, MANAGED_STATUS) VALUES (7301, 61), (7302, 61), (7303, 61)");
        db.execute("INSERT INTO UserResourceMapping (LOGIN_ID, RESOURCE_ID) VALUES (7401, 7301), (7401, 7303)");
        // The stored query filters only on the status value and has no domain or technician
        // condition. Those two filters must therefore come from the controller.
        db.execute("INSERT INTO CustomGroupFilter (GROUP_RESOURCE_ID, SQL_QUERY) VALUES (7501, 'SELECT Resource.RESOURCE_ID, Resource.NAME FROM ManagedComputer "
                + "INNER JOIN Resource ON ManagedComputer.RESOURCE_ID = Resource.RESOURCE_ID WHERE ManagedComputer.MANAGED_STATUS = 61 GROUP BY Resource.RESOURCE_ID, Resource.NAME')");
        // A custom column exists only for this test. The expected TEST_ASSET_TAG in the result
        // shows that the controller adds the table's custom fields to the query.
        db.execute("ALTER TABLE ManagedComputerCustomFields ADD COLUMN IF NOT EXISTS TEST_ASSET_TAG VARCHAR(50)");
        db.execute("INSERT INTO ManagedComputerCustomFields (RESOURCE_ID, TEST_ASSET_TAG) VALUES (7301, 'T-1')");
        Map<String, String> params = Map.of("customGroupId", "7501", "domainName", "CORP", "SCRITERIA", "Resource.NAME LIKE 'ws%'");
        // The proxy answers getParameter from the map and returns null for every other method.
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{HttpServletRequest.class},
                (p, m, a) -> m.getName().equals("getParameter") ? params.get(a[0]) : null);
        // Login id 7401 is the one UserResourceMapping ties to ws-a and ws-c.
        WritableCredential user = new WritableCredential();
        user.setLoginName("tech");
        user.setLoginId(7401L);
        user.setUserId(7401L);
        AuthUtil.setUserCredential(user);
        try (Connection connection = db.getConnection()) {
            String sql = new CriteriaGroupMemberViewController().getSQLString(new ViewContext("CriteriaGroupComputers", request));
            try (DataSet rows = db.executeQuery(sql, connection)) {
                // The result of the first next is not checked. The assertions then read the first
                // row.
                rows.next();
                assertEquals("ws-a", rows.getAsString("NAME"));
                assertEquals("T-1", rows.getAsString("TEST_ASSET_TAG"));
                // Exactly one row is allowed.
                assertFalse(rows.next());
            }
        } finally {
            // The credential is cleared first, so no later code on this thread runs as the
            // technician.
            AuthUtil.setUserCredential(null);
            db.execute("DELETE FROM ManagedComputerCustomFields WHERE RESOURCE_ID IN " + ids);
            db.execute("ALTER TABLE ManagedComputerCustomFields DROP COLUMN IF EXISTS TEST_ASSET_TAG");
            db.execute("DELETE FROM CustomGroupFilter WHERE GROUP_RESOURCE_ID = 7501");
            db.execute("DELETE FROM UserResourceMapping WHERE RESOURCE_ID IN " + ids);
            db.execute("DELETE FROM ManagedComputer WHERE RESOURCE_ID IN " + ids);
            db.execute("DELETE FROM Resource WHERE RESOURCE_ID IN " + ids);
        }
    }
}
