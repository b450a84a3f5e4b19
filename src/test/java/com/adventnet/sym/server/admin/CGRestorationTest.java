/*
 * Seeds a domain, a group with no members, one user resource, and the group's CGMetaData row and
 * group file, then runs restoreDeletedUserCG. The group must end up holding exactly that one user.
 * The file spells the user's name with a capital letter and also lists a name no resource has, so
 * the test expects a match that ignores case and skips unknown names. Ids come from a per-run
 * base. All seeded rows are removed in finally, and server.home is put back to its earlier value
 * or cleared.
 */
package com.adventnet.sym.server.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;

import testutil.DataLayerDb;
import testutil.HandlerCall;

/** A manual user group that lost its members gets them back from its group file, users matched by name in its AD domain. */
class CGRestorationTest {

    @Test
    void emptiedUserGroupIsRefilledFromItsFile() throws Exception {
        DataLayerDb.start();
        Path home = Files.createTempDirectory("cgr-home");
        FileUtils.copyDirectory(new File("server/conf"), home.resolve("conf").toFile());
        // Kept so the finally can give the JVM-wide property back to other tests.
        String previousHome = System.getProperty("server.home");
        System.setProperty("server.home", home.toString());
        // base is 780000 plus ten times nanoTime mod 1000; for example 123 gives 781230. Domain,
        // group and user take base, base+1 and base+2, so one run's ids never reach the next
        // possible base.
        long base = 780000L + (System.nanoTime() % 1000L) * 10;
        long domain = base, group = base + 1, alice = base + 2;
        try {
            // The user gets a GUID row, and ManagedDomain ties the NetBIOS name RDOM to
            // rdom.local, the AD domain the user is looked up in.
            HandlerCall.sql("INSERT INTO Resource (RESOURCE_ID, NAME, DOMAIN_NETBIOS_NAME, CUSTOMER_ID, RESOURCE_TYPE) VALUES (" + domain + ", 'RDOM', 'RDOM', 78, 5), ("
                            + group + ", 'Finance users', 'RDOM', 78, 101), (" + alice + ", 'alice', 'RDOM', 78, 2)",
                    "INSERT INTO ManagedDomain (RESOURCE_ID, AD_DOMAIN_NAME, DOMAIN_NETBIOS_NAME) VALUES (" + domain + ", 'rdom.local', 'RDOM')",
                    "INSERT INTO ResourceToGUID (RESOURCE_ID, GUID) VALUES (" + alice + ", 'guid-alice')",
                    "INSERT INTO CustomGroup (RESOURCE_ID, GROUP_TYPE, GROUP_CATEGORY) VALUES (" + group + ", 2, 1)",
                    "INSERT INTO CGMetaData (GROUP_RESOURCE_ID, CUSTOMER_ID, CG_FILE_PATH, DOMAIN_NETBIOS_NAME) VALUES (" + group + ", 78, 'client-data/78/cg/cg" + group + ".json', 'RDOM')");
            Path file = home.resolve("webapps/DesktopCentral/client-data/78/cg/cg" + group + ".json");
            Files.createDirectories(file.getParent());
            // File layout: group id, then domain name, then the list of member names.
            Files.write(file, ("{\"" + group + "\":{\"RDOM\":[\"Alice\",\"nobody\"]}}").getBytes(StandardCharsets.UTF_8));

            new CGRestoration().restoreDeletedUserCG();

            // string_agg joins all member ids of the group with commas. Expecting a single id
            // therefore shows that exactly one member was added.
            assertEquals(String.valueOf(alice), HandlerCall.sql("SELECT string_agg(MEMBER_RESOURCE_ID::text, ',') FROM CustomGroupMemberRel WHERE GROUP_RESOURCE_ID = " + group).get(0));
        } finally {
            // Child rows go first and resources last.
            HandlerCall.sql("DELETE FROM CustomGroupMemberRel WHERE GROUP_RESOURCE_ID = " + group,
                    "DELETE FROM CGMetaData WHERE GROUP_RESOURCE_ID = " + group,
                    "DELETE FROM CustomGroup WHERE RESOURCE_ID = " + group,
                    "DELETE FROM ResourceToGUID WHERE RESOURCE_ID = " + alice,
                    "DELETE FROM ManagedDomain WHERE RESOURCE_ID = " + domain,
                    "DELETE FROM Resource WHERE RESOURCE_ID IN (" + domain + ", " + group + ", " + alice + ")");
            if (previousHome == null) {
                System.clearProperty("server.home");
            } else {
                System.setProperty("server.home", previousHome);
            }
        }
    }
}
