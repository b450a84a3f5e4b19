/*
 * Seeds a Resource row for one computer and wraps its id in a one-row DisServerResource data
 * object. DSUtil then writes the distribution server XML for customer 88 under a temporary
 * server.home. The test reads the computer's XML from the customer's domain folder and checks the
 * customer's master metadata file. The seeded row and the customer's metadata rows are removed in
 * finally, and server.home is restored or cleared.
 */
package com.adventnet.sym.server.distributionserver;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;

import testutil.DataLayerDb;
import testutil.HandlerCall;

/** A distribution server's computer gets its resource XML (id, not deleted) and the customer's metadata is stamped. */
class DSUtilTest {

    @Test
    void distributionServerXmlIsWritten() throws Exception {
        DataLayerDb.start();
        Path home = Files.createTempDirectory("ds-home");
        FileUtils.copyDirectory(new File("server/conf"), home.resolve("conf").toFile());
        String previousHome = System.getProperty("server.home");
        System.setProperty("server.home", home.toString());
        // 880000 plus nanoTime mod 10000, so the id falls between 880000 and 889999 and rarely
        // repeats between runs.
        long resourceId = 880000L + System.nanoTime() % 10000L;
        long customerId = 88L;
        try {
            HandlerCall.sql("INSERT INTO Resource (RESOURCE_ID, NAME, DOMAIN_NETBIOS_NAME) VALUES (" + resourceId + ", 'DS-PC1', 'BRANCH')");
            DataObject ds = new WritableDataObject();
            // The row carries only the id. The name DS-PC1 and the domain BRANCH that shape the
            // expected path come from the Resource row inserted above.
            Row row = new Row("DisServerResource");
            row.set("RESOURCE_ID", resourceId);
            ds.addRow(row);

            new DSUtil().generateDSComputerXML(ds, false, customerId);

            Path client = home.resolve("webapps/DesktopCentral/client-data/" + customerId);
            // The expected file is the lower-cased resource name plus .xml, inside the domain's
            // resources/ds folder.
            String xml = new String(Files.readAllBytes(client.resolve("BRANCH/resources/ds/ds-pc1.xml")), StandardCharsets.UTF_8);
            // Two parameters are looked for: one whose value is the resource id, and one whose
            // value is false.
            assertTrue(xml.contains("PARAM_VALUE=\"" + resourceId + "\""), xml);
            assertTrue(xml.contains("PARAM_VALUE=\"false\""), xml);
            assertTrue(new String(Files.readAllBytes(client.resolve("master-meta-data.xml")), StandardCharsets.UTF_8).contains("DSServerDeleted"));
        } finally {
            // The run writes MasterMetaDataParams rows for the customer, so they are cleared along
            // with the resource.
            HandlerCall.sql("DELETE FROM Resource WHERE RESOURCE_ID = " + resourceId,
                    "DELETE FROM MasterMetaDataParams WHERE CUSTOMER_ID = " + customerId);
            if (previousHome == null) {
                System.clearProperty("server.home");
            } else {
                System.setProperty("server.home", previousHome);
            }
        }
    }
}
