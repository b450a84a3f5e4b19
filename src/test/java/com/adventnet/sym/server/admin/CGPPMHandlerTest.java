/*
 * Seeds one custom group with two computer members, runs the full rebuild of group files, and
 * checks both results: the JSON file of member names under the customer's client-data folder, and
 * the group's CGMetaData row. A temporary home holding a copy of server/conf is set as server.home
 * first, and the test looks for the output file under that home. The fixed ids from 770100 upward
 * are deleted before they are inserted, so a rerun starts clean.
 */
package com.adventnet.sym.server.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.adventnet.db.api.RelationalAPI;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashSet;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import testutil.DataLayerDb;

/** Rebuilding the custom-group files: each group with members gets its file of member names and its CGMetaData row. */
class CGPPMHandlerTest {

    @Test
    void groupFileListsTheMembersByDomain() throws Exception {
        DataLayerDb.start();
        Path home = Files.createTempDirectory("cg-home");
        FileUtils.copyDirectory(new File("server/conf"), home.resolve("conf").toFile());
        // server.home is not restored afterwards, so later tests in the same JVM see this temp
        // home.
        System.setProperty("server.home", home.toString());
        try (Connection c = RelationalAPI.getInstance().getConnection(); Statement s = c.createStatement()) {
            // Counts the three tables by lower-cased name in information_schema. assumeTrue skips
            // the test, rather than failing it, when any of them is missing.
            try (ResultSet rs = s.executeQuery("SELECT count(*) FROM information_schema.tables WHERE lower(table_name) IN ('cgmetadata','customgroup','customgroupmemberrel')")) {
                rs.next();
                assumeTrue(rs.getInt(1) == 3, "custom group tables are not in the schema yet");
            }
            // Children are deleted before parents: member links and metadata first, then the
            // group, then the resources.
            s.execute("DELETE FROM CustomGroupMemberRel WHERE GROUP_RESOURCE_ID = 770100");
            s.execute("DELETE FROM CGMetaData WHERE GROUP_RESOURCE_ID = 770100");
            s.execute("DELETE FROM CustomGroup WHERE RESOURCE_ID = 770100");
            s.execute("DELETE FROM Resource WHERE RESOURCE_ID IN (770100, 770201, 770202)");
            // A group resource and two members, all in domain CGDOM for customer 77. The customer
            // id and the group id together give the expected path client-data/77/cg/cg770100.json.
            s.execute("INSERT INTO Resource (RESOURCE_ID, NAME, DOMAIN_NETBIOS_NAME, CUSTOMER_ID, RESOURCE_TYPE) VALUES "
                    + "(770100, 'Sales PCs', 'CGDOM', 77, 101), (770201, 'pc1', 'CGDOM', 77, 1), (770202, 'pc2', 'CGDOM', 77, 1)");
            s.execute("INSERT INTO CustomGroup (RESOURCE_ID, GROUP_TYPE, GROUP_CATEGORY) VALUES (770100, 1, 1)");
            s.execute("INSERT INTO CustomGroupMemberRel (GROUP_RESOURCE_ID, MEMBER_RESOURCE_ID) VALUES (770100, 770201), (770100, 770202)");
        }

        new CGPPMHandler().deleteOldCGAndCreateNewFiles();

        Path file = home.resolve("webapps/DesktopCentral/client-data/77/cg/cg770100.json");
        // The file's top key is the group id. Under it, each domain name maps to an array of
        // member names. The array is compared as a set, so member order does not matter.
        JSONObject members = new JSONObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getJSONObject("770100");
        assertEquals(new HashSet<>(Arrays.asList("pc1", "pc2")), new HashSet<>(members.getJSONArray("CGDOM").toList()));
        try (Connection c = RelationalAPI.getInstance().getConnection(); Statement s = c.createStatement();
                ResultSet rs = s.executeQuery("SELECT CG_FILE_PATH, DOMAIN_NETBIOS_NAME FROM CGMetaData WHERE GROUP_RESOURCE_ID = 770100")) {
            rs.next();
            // Backslashes are turned into slashes, so a path stored with Windows separators still
            // matches.
            assertEquals("client-data/77/cg/cg770100.json", rs.getString(1).replace('\\', '/'));
            assertEquals("CGDOM", rs.getString(2));
        }
    }
}
