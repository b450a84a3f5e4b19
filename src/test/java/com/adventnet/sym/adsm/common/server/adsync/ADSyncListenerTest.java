/*
 * Runs the computer AD sync twice against an in-memory LDAP server holding a domain, an OU, one
 * computer and one user, and checks the computer's stored row after each run. Setup registers a
 * unique domain, its domain controller and six attribute-to-column mappings, then sets the
 * computer object's attribute id range to just those mappings after saving the old range. sync
 * overrides doAction so the listener connects to the test server's port. The second run finds the
 * computer only under CN=Deleted Objects and must turn IS_DELETED from 0 to 1 while the other
 * columns keep their values. The finally block restores the range and removes every inserted row.
 */
package com.adventnet.sym.adsm.common.server.adsync;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.sym.adsm.common.server.DomainHandler;
import com.adventnet.sym.adsm.common.server.model.NativeListener;
import com.calvodex.ads.fw.adsync.ADSyncHandler;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.Entry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import testutil.DataLayerDb;
import testutil.HandlerCall;

/**
 * The AD sync of the computers (ADSyncUtil.runADSync's executeTask, behind the native server check) stores each computer of the
 * domain in the computers' report table through the report's attributes; a computer found again under CN=Deleted Objects is
 * marked deleted.
 */
class ADSyncListenerTest {

    /**
     * Raw binary objectGUID and objectSid values; the first assertion checks the string forms the
     * sync stores for them.
     */
    private static final byte[] GUID = {0x33, 0x22, 0x11, 0x00, 0x55, 0x44, 0x77, 0x66, (byte) 0x88, (byte) 0x99, 0x0a, 0x0b, 0x0c, 0x0d, 0x0e, 0x0f};
    private static final byte[] SID = {1, 5, 0, 0, 0, 0, 0, 5, 21, 0, 0, 0, 1, 0, 0, 0, 2, 0, 0, 0, 3, 0, 0, 0, (byte) 0xe9, 3, 0, 0};

    /**
     * Builds a listener whose doAction skips the native server lookup and synchronizes the
     * computer class from the domain's configured values.
     */
    private static void sync(String domain, String root, int port) {
        ADSyncListener listener = new ADSyncListener() {
            @Override
            public void doAction(String domainName, Long loginId, String dn, ArrayList<String> attributes, boolean allMembers, NativeListener l)
                    throws Exception {
                // what doAction goes on to once the native server check has found the server (here the test server's port)
                Properties props = DomainHandler.getConfiguredValues(domainName, loginId);
                // The in-memory server listens on a port chosen when it starts, so that port
                // replaces the configured one before synchronizing.
                props.put("LDAP_PORT", String.valueOf(port));
                ADSyncHandler.synchronizeData(props, new String[]{"computer"}, false, false, this);
            }
        };
        // One naming context, mapped to its domain name; the remaining arguments are empty or
        // null.
        listener.executeTask(new ArrayList<>(Arrays.asList(root)), new Hashtable<>(Map.of(root, domain)), new ArrayList<>(), null, root, false);
    }

    @Test
    void storesTheComputersAndMarksTheDeletedOnes() throws Exception {
        DataLayerDb.start();
        // A five-digit id from the clock gives each run a fresh domain name, naming context and
        // block of attribute ids. For example, id 12345 gives ids 2146123450 to 2146123455; the
        // largest id, 99999, gives 2146999995, still below Integer.MAX_VALUE.
        int id = (int) (System.nanoTime() % 100000);
        String domain = "sy" + id + ".local";
        String root = "DC=sy" + id + ",DC=local";
        int first = 2146000000 + id * 10;
        // The current range is read as text, with NULL kept as the word, so the finally block can
        // write it back unchanged as a SQL tuple; exactly one computer row is assumed.
        List<String> range = HandlerCall.sql("SELECT coalesce(ATTRIB_START_RANGE::text, 'NULL') || ', ' || coalesce(ATTRIB_END_RANGE::text, 'NULL')"
                + " FROM ADMPObjects WHERE OBJECT_CLASS = 'computer'");
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(root);
        // A null schema lets the server accept the AD class and attribute names without schema
        // definitions.
        config.setSchema(null);
        InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
        server.startListening();
        String query = "SELECT OBJECT_GUID || '|' || SID_STRING || '|' || NAME || '|' || DISTINGUISHED_NAME || '|' || CANONICAL_NAME || '|' || IS_DELETED"
                + " FROM ADSMComputerGeneralDetails WHERE DOMAIN_NAME = '" + domain + "'";
        String run = "Report generated for the domain(s) " + domain;
        try {
            // The six mappings tie LDAP names to report columns, and the range update at the end
            // sets the computer object's range to exactly these ids.
            HandlerCall.sql("INSERT INTO ADSMDomainConfiguration (DOMAIN_NAME, DOMAIN_DNS_NAME, DOMAIN_FLAT_NAME, DEFAULT_NAMING_CONTEXT) VALUES ('" + domain
                    + "', '" + domain + "', 'SY', '" + root + "')",
                    "INSERT INTO ADSMDCConfiguration (DOMAIN_CONTROLLER_NAME, DOMAIN_NAME, PRIORITY_ID) VALUES ('127.0.0.1', '" + domain + "', 1)",
                    "INSERT INTO ADSMAttributeDetails (ATTRIB_ID, ATTRIB_LDAP_NAME, ATTRIB_COLUMN_NAME, TABLE_NAME) VALUES (" + first
                    + ", 'name', 'NAME', 'ADSMComputerGeneralDetails'), (" + (first + 1) + ", 'distinguishedName', 'DISTINGUISHED_NAME', 'ADSMComputerGeneralDetails'), ("
                    + (first + 2) + ", 'canonicalName', 'CANONICAL_NAME', 'ADSMComputerGeneralDetails'), (" + (first + 3)
                    + ", 'isDeleted', 'IS_DELETED', 'ADSMComputerGeneralDetails'), (" + (first + 4) + ", 'domain', 'DOMAIN_NAME', 'ADSMComputerGeneralDetails'), ("
                    + (first + 5) + ", 'objectSid', 'SID_STRING', 'ADSMComputerGeneralDetails')",
                    "UPDATE ADMPObjects SET ATTRIB_START_RANGE = " + first + ", ATTRIB_END_RANGE = " + (first + 5) + " WHERE OBJECT_CLASS = 'computer'");
            // The tree holds the domain root, an OU, the computer and a user; the single-row
            // assertions show the user stays out of the computers' table.
            server.add(new Entry(root, new Attribute("objectClass", "domain")));
            server.add("dn: OU=Servers," + root, "objectClass: organizationalUnit");
            Entry pc = new Entry("CN=PC1,OU=Servers," + root, new Attribute("objectClass", "computer"),
                    new Attribute("name", "PC1"), new Attribute("objectGUID", GUID),
                    new Attribute("objectSid", SID));
            server.add(pc);
            server.add("dn: CN=ann,OU=Servers," + root, "objectClass: user", "name: ann");

            // The expected canonical name is built from the DN read from domain down: the domain,
            // then Servers, then PC1.
            sync(domain, root, server.getListenPort());
            assertEquals(Arrays.asList("{00112233-4455-6677-8899-0A0B0C0D0E0F}|S-1-5-21-1-2-3-1001|PC1|CN=PC1,OU=Servers," + root + "|sy" + id + ".local/Servers/PC1|0"),
                    HandlerCall.sql(query));
            // the run is the computers' report (210), finished
            assertEquals(Arrays.asList("210|1"), HandlerCall.sql("SELECT REPORT_ID || '|' || STATUS FROM ADSMReportGeneration WHERE DESCRIPTION = '" + run + "'"));

            // The same entry, GUID included, reappears under CN=Deleted Objects with a renamed
            // RDN, while its old DN is gone.
            server.delete(pc.getDN());
            server.add("dn: CN=Deleted Objects," + root, "objectClass: container");
            pc.setDN("CN=PC1\\0ADEL,CN=Deleted Objects," + root);
            server.add(pc);
            sync(domain, root, server.getListenPort());
            // Still a single row: the deleted copy updates the existing row and keeps the first
            // run's DN and canonical name, with only IS_DELETED now 1.
            assertEquals(Arrays.asList("{00112233-4455-6677-8899-0A0B0C0D0E0F}|S-1-5-21-1-2-3-1001|PC1|CN=PC1,OU=Servers," + root + "|sy" + id + ".local/Servers/PC1|1"),
                    HandlerCall.sql(query));
        } finally {
            // Passing true also closes connections still open to the server.
            server.shutDown(true);
            // Restores the saved range first, then deletes the run's rows, with the domain
            // configuration last.
            HandlerCall.sql("UPDATE ADMPObjects SET (ATTRIB_START_RANGE, ATTRIB_END_RANGE) = (" + range.get(0) + ") WHERE OBJECT_CLASS = 'computer'",
                    "DELETE FROM ADSMAttributeDetails WHERE ATTRIB_ID BETWEEN " + first + " AND " + (first + 5),
                    "DELETE FROM ADSMReportGeneration WHERE DESCRIPTION = '" + run + "'",
                    "DELETE FROM ADSMComputerGeneralDetails WHERE DOMAIN_NAME = '" + domain + "'",
                    "DELETE FROM ADSMDCConfiguration WHERE DOMAIN_NAME = '" + domain + "'",
                    "DELETE FROM ADSMDomainConfiguration WHERE DOMAIN_NAME = '" + domain + "'");
        }
    }
}
