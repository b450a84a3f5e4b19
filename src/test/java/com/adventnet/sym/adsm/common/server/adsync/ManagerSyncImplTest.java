/*
 * Seeds two user rows of a fresh domain, a user and its manager, and feeds ManagerSyncImpl one AD
 * object per run. The first run sends the user's GUID with a manager DN. It must fill MANAGER and
 * MANAGER_DN and create one link row. The second run sends the manager's GUID flagged isDeleted.
 * It must reset the user's columns to "-" and drop the link. sync builds a new instance for each
 * run, so only the database carries state between runs.
 */
package com.adventnet.sym.adsm.common.server.adsync;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import testutil.DataLayerDb;
import testutil.HandlerCall;

/**
 * A manager sync links each user to its manager and mirrors the manager's name and DN into the user's row; when the manager is
 * deleted in a later sync, the link goes and the user's manager columns are reset to "-".
 */
class ManagerSyncImplTest {

    /**
     * Shapes one object as the sync reads it: each attribute maps to a list of values, with
     * objectGUID set in every object this helper builds.
     */
    private static Properties object(String guid, String attribute, Object value) {
        Properties prop = new Properties();
        prop.put("objectGUID", new ArrayList<>(Arrays.asList(guid)));
        prop.put(attribute, value);
        return prop;
    }

    private static void sync(String domain, Properties object) {
        ManagerSyncImpl sync = new ManagerSyncImpl();
        // The link table named here is the one the query below counts for the user.
        sync.setProperties(domain, "ADSMLinkedAttrManagerDetails", "user", 0L, false, null, null, null, null, null, new Hashtable(), null);
        sync.addRow(object);
        // The object is added before initialize, and waitForCompletion blocks until that run ends,
        // so the assertions see its writes.
        sync.waitForCompletion(sync.initialize("user", false, null));
    }

    @Test
    void linksUsersToTheirManagerAndResetsThemWhenTheManagerIsDeleted() throws Exception {
        DataLayerDb.start();
        long id = System.nanoTime() % 1000000000L;
        String domain = "ms" + id + ".local";
        String bossDN = "CN=Boss " + id + ",DC=ms" + id + ",DC=local";
        // One string per user row: manager name, manager DN and the number of link rows that start
        // at that user.
        String query = "SELECT u.MANAGER || '|' || u.MANAGER_DN || '|' || (SELECT count(*) FROM ADSMLinkedAttrManagerDetails l WHERE l.FRONTLINK_OBJECT_ID = u.UNIQUE_ID)"
                + " FROM ADSMUserGeneralDetails u WHERE u.OBJECT_GUID = '{" + id + "A}'";
        try {
            // Stored GUIDs are braced with an upper-case suffix, while the sync gets unbraced
            // lower-case ones, so the lookup must ignore both differences.
            HandlerCall.sql("INSERT INTO ADSMUserGeneralDetails (OBJECT_GUID, NAME, DISTINGUISHED_NAME, DOMAIN_NAME) VALUES ('{" + id + "A}', 'ann', 'CN=ann,DC=ms"
                    + id + ",DC=local', '" + domain + "'), ('{" + id + "B}', 'Boss', '" + bossDN + "', '" + domain + "')");

            sync(domain, object(id + "a", "manager", new ArrayList<>(Arrays.asList(bossDN))));
            // The manager name comes from the DN, not the NAME column: "CN=Boss 42,DC=..." gives
            // "Boss 42", while the stored NAME is just "Boss".
            assertEquals(Arrays.asList("Boss " + id + "|" + bossDN + "|1"), HandlerCall.sql(query));

            sync(domain, object(id + "b", "isDeleted", new ArrayList<>(Arrays.asList(1))));
            assertEquals(Arrays.asList("-|-|0"), HandlerCall.sql(query));
        } finally {
            // Link rows go first because they point at the user rows through UNIQUE_ID.
            HandlerCall.sql("DELETE FROM ADSMLinkedAttrManagerDetails WHERE FRONTLINK_OBJECT_ID IN (SELECT UNIQUE_ID FROM ADSMUserGeneralDetails WHERE DOMAIN_NAME = '"
                    + domain + "')", "DELETE FROM ADSMUserGeneralDetails WHERE DOMAIN_NAME = '" + domain + "'");
        }
    }
}
