/*
 * Drives the file server configuration API end to end against the test database. Each test inserts
 * a computer row, or for the cluster a syslog server row, keyed by a GUID or name built from
 * System.nanoTime. It then calls the add or parse handler and reads back either the stored device
 * rows or the settings page JSON. The private helpers build the add request and the computer row,
 * and remove the two rows keyed by the GUID. The tests that call drop do so last in finally, after
 * deleting their own device rows.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api.fileaudit;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;
import testutil.HandlerCall;

/**
 * NAS devices added from the file server wizard store their details, which their settings pages read; the NetApp conf
 * parse stores a vserver's volumes; an Isilon cluster's page lists its configured access zones.
 */
class NasDeviceConfigTest {

    /**
     * Posts the add-file-server request with one selected object. machineType is spliced in
     * unquoted, so it must be a JSON number literal. extra must be one or more JSON members
     * without a trailing comma, since the closing braces follow it directly.
     */
    private static String add(String name, String id, String machineType, String extra) throws Exception {
        return HandlerCall.api("/FileServerConfig/addFileServer", "JSONString", "{\"domainName\":\"test.local\",\"fileSummaryInputParams\":{"
                + "\"selectedObjectNameList\":[\"" + name + "\"],\"selectedObjectIdList\":[\"" + id + "\"],\"action\":\"new\",\"selectedShares\":[],"
                + "\"machineType\":" + machineType + ",\"isSACL\":false,\"isAuditPolicy\":false," + extra + "}}");
    }

    /**
     * Builds, but does not run, the insert for a test.local computer whose DNS name is the
     * lowercased name plus .test.local. For a name F123 that is f123.test.local, which the first
     * test passes as its object id.
     */
    private static String computer(String guid, String name) throws Exception {
        return "INSERT INTO ADSMComputerGeneralDetails (OBJECT_GUID, NAME, DOMAIN_NAME, DNS_NAME) VALUES ('" + guid + "', '" + name + "', 'test.local', '"
                + name.toLowerCase() + ".test.local')";
    }

    /**
     * Removes the event-read row, which the add handler creates for the GUID as later lookups by
     * OBJECT_GUID show, and then the general details row from computer().
     */
    private static void drop(String guid) throws Exception {
        HandlerCall.sql("DELETE FROM AUDComputerEventRead WHERE OBJECT_GUID = '" + guid + "'", "DELETE FROM ADSMComputerGeneralDetails WHERE OBJECT_GUID = '" + guid + "'");
    }

    @Test
    void amazonFSxAddStoresItsFileSystem() throws Exception {
        DataLayerDb.start();
        // Braces around the nanosecond clock give a GUID of this run, so every cleanup below can
        // delete by it.
        String g = "{fsx" + System.nanoTime() + "}";
        try {
            HandlerCall.sql(computer(g, "F" + g.hashCode()));
            // The object id is the computer's DNS name exactly as computer() wrote it. The object
            // name is fs- plus the GUID, the file system name the query below expects.
            add("fs-" + g, "f" + g.hashCode() + ".test.local", "274877906944", "\"AmazonAcesskeyid\":\"AK\",\"AmazonSecretaccesskey\":\"s\","
                    + "\"AmazonFileSystemTypes\":\"1\",\"AmazonRegion\":\"us-east-1\"");
            assertEquals(List.of("fs-" + g), HandlerCall.sql("SELECT FILESYSTEM_NAME FROM AUDAmazonServerDetails WHERE OBJECT_GUID = '" + g + "'"));
        } finally {
            HandlerCall.sql("DELETE FROM AUDAmazonServerDetails WHERE OBJECT_GUID = '" + g + "'");
            drop(g);
        }
    }

    @Test
    void huaweiVStoreAddAndItsSettingsPage() throws Exception {
        DataLayerDb.start();
        String g = "{hw" + System.nanoTime() + "}";
        String name = "H" + g.hashCode();
        try {
            HandlerCall.sql(computer(g, name));
            // The Java literal yields JSON text with four backslashes before the name and two
            // before audit, which decodes to \\name\audit. The assertion below writes that same
            // value with half as many backslashes in Java. The object id 3 comes back as vstoreId.
            add(name, "3", "17179869184", "\"deviceName\":\"dev\",\"evtFileSharePath\":\"\\\\\\\\" + name + "\\\\audit\",\"selectedVersion\":\"HUAWEI_V5\","
                    + "\"selectedScope\":\"LOCAL\"");
            // One query returns both ids joined by a space. split gives the computer id at index 0
            // and the server id at index 1; both are numeric, so they go into the JSON below
            // unquoted.
            String[] ids = HandlerCall.sql("SELECT c.COMPUTER_ID || ' ' || s.HUAWEI_SERVER_ID FROM AUDComputerEventRead c JOIN AUDHuaweiServerDetails s"
                    + " ON s.OBJECT_GUID = c.OBJECT_GUID WHERE c.OBJECT_GUID = '" + g + "'").get(0).split(" ");
            // Adds a mirror entry named m1 under the server id; the settings page shows it in the
            // second column of its first table row.
            HandlerCall.api("/HuaweiConfig/addHuaweiHMServer", "data", "{\"domainName\":\"test.local\",\"serverId\":" + ids[1] + ",\"hm_path\":\"hm\",\"hm_name\":\"m1\"}");
            JSONObject page = new JSONObject(HandlerCall.api("/HuaweiConfig/getHuaweiNASDetails", "data", "{\"domainName\":\"test.local\",\"computerID\":" + ids[0] + "}"));
            assertEquals("\\\\" + name + "\\audit", page.get("evtFileSharePath"));
            assertEquals(3, page.get("vstoreId"));
            assertEquals("m1", page.getJSONObject("tableData").getJSONArray("tableDataList").getJSONObject(0).getJSONArray("columnValues").getJSONObject(1).get("columnValue"));
        } finally {
            // The first delete finds the mirror rows through the server rows, so it must run
            // before the server rows go. Vstore rows are removed by the vstore name.
            HandlerCall.sql("DELETE FROM AUDHuaweiHyperMetroDetails WHERE HUAWEI_SERVER_ID IN (SELECT HUAWEI_SERVER_ID FROM AUDHuaweiServerDetails WHERE OBJECT_GUID = '" + g + "')",
                    "DELETE FROM AUDHuaweiVstoreDetails WHERE VSTORE_NAME = '" + name + "'", "DELETE FROM AUDHuaweiServerDetails WHERE OBJECT_GUID = '" + g + "'");
            drop(g);
        }
    }

    @Test
    void netAppCifsVserverAddAndItsAuditSettings() throws Exception {
        DataLayerDb.start();
        String g = "{na" + System.nanoTime() + "}";
        try {
            HandlerCall.sql(computer(g, "N" + g.hashCode()));
            // Here the object id is the GUID itself, not a DNS name.
            add("N" + g.hashCode(), g, "256", "\"isNetAppCifsVserver\":true,\"userName\":\"vsadmin\",\"password\":\"p\",\"portNo\":1,\"mgntIp\":\"127.0.0.1\"");
            String id = HandlerCall.sql("SELECT COMPUTER_ID FROM AUDComputerEventRead WHERE OBJECT_GUID = '" + g + "'").get(0);
            // The settings are requested by the computer id the add created.
            JSONArray rows = new JSONObject(HandlerCall.api("/FileServerConfig/getNetAppAuditSettings", "JSONString", "{\"domainName\":\"test.local\",\"inputParams\":{"
                    + "\"selectedObjectIdList\":[\"" + id + "\"],\"selectedObjectNameList\":[\"n\"],\"isNetAppCifsVserver\":true,\"machineType\":256}}"))
                    .getJSONArray("netappAuditSettingsList").getJSONObject(0).getJSONObject("tabData").getJSONArray("tableDataList");
            assertEquals("CLUSTER MODE(VSERVER)", rows.getJSONObject(0).getJSONArray("columnValues").getJSONObject(1).get("columnValue"));
        } finally {
            HandlerCall.sql("DELETE FROM AUDNetAppVserverDetails WHERE OBJECT_GUID = '" + g + "'");
            drop(g);
        }
    }

    @Test
    void netAppConfParseStoresTheVolumes() throws Exception {
        DataLayerDb.start();
        String g = "{nv" + System.nanoTime() + "}";
        // Math.abs drops the minus sign that a negative hash would put into the vserver name the
        // conf lines below refer to.
        String name = "v" + Math.abs(g.hashCode());
        File home = DataLayerDb.home("netappconf");
        try {
            // No add call here: the computer and its event-read row are inserted directly, with
            // the machine type given as a number.
            HandlerCall.sql(computer(g, name), "INSERT INTO AUDComputerEventRead (OBJECT_GUID, MACHINE_TYPE_LONG) VALUES ('" + g + "', 524288)");
            // Two tab-separated lines, each a keyword, the vserver name, a volume name and its
            // junction path, so the parse should store two volumes for this GUID.
            Files.writeString(new File(home, "conf/netapp.conf").toPath(), "volume_junction_path\t" + name + "\tvol1\t/vol1\nvolume_junction_path\t" + name + "\tvol2\t/v/vol2\n");
            HandlerCall.api("/RunQuery/parseNetappConfFile");
            // ORDER BY 1 sorts the joined strings, which fixes the expected order as vol1 then
            // vol2.
            assertEquals(List.of("vol1 /vol1", "vol2 /v/vol2"), HandlerCall.sql("SELECT VOLUME_NAME || ' ' || JUNCTION_PATH FROM AUDNetappVolumeDetails"
                    + " WHERE OBJECT_GUID = '" + g + "' ORDER BY 1"));
        } finally {
            HandlerCall.sql("DELETE FROM AUDNetappVolumeDetails WHERE OBJECT_GUID = '" + g + "'");
            drop(g);
        }
    }

    @Test
    void isilonPageListsItsConfiguredZones() throws Exception {
        DataLayerDb.start();
        String c = "isi" + System.nanoTime();
        try {
            // The zone insert copies SERVER_ID from the syslog row just added, found by its unique
            // name, so the two statements must run in this order.
            HandlerCall.sql("INSERT INTO AUDSyslogServerDetails (SERVER_NAME, SERVER_TYPE, DOMAIN_NAME, IS_CONFIGURED, USERNAME) VALUES ('" + c + "', 16777216, 'test.local', 1, 'root')",
                    "INSERT INTO AUDIsilonZoneDetails (SERVER_ID, ZONE_ID, ZONE_NAME, ZONE_FQDN, IS_CONFIGURED) SELECT SERVER_ID, 1, 'System', 'system." + c + "', TRUE"
                    + " FROM AUDSyslogServerDetails WHERE SERVER_NAME = '" + c + "'");
            // The cluster is picked by name, and its zones are read from the table under
            // selectedCluster's clusterCAPData.
            JSONArray zones = new JSONObject(HandlerCall.api("/FileClusterConfig/getClusters", "JSONString", "{\"domainName\":\"test.local\",\"selectedClusterName\":\"" + c
                    + "\",\"clusterDataInputParams\":{\"machineType\":\"16777216\"}}")).getJSONObject("selectedCluster").getJSONObject("clusterCAPData").getJSONArray("tableDataList");
            // The third column of the first zone row holds its FQDN, system. followed by the
            // cluster name.
            assertEquals("system." + c, zones.getJSONObject(0).getJSONArray("columnValues").getJSONObject(2).get("columnValue"));
        } finally {
            HandlerCall.sql("DELETE FROM AUDSyslogServerDetails WHERE SERVER_NAME = '" + c + "'");
        }
    }
}
