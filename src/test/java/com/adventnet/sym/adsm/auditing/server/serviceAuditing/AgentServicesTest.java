/*
 * Seeds a domain, a managed service account in it and an audited computer, all keyed by a guid
 * unique to this run. Five service entries are passed to ServiceCollector.addRow as an agent would
 * post them, and the test checks what AUDADUserServices then holds and that the computer is marked
 * read. service builds each entry's JSON text. Cleanup deletes by guid and by domain.
 */
package com.adventnet.sym.adsm.auditing.server.serviceAuditing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static testutil.HandlerCall.sql;

import java.util.List;
import org.json.JSONArray;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;

/**
 * The services an agent posts for its computer of a configured domain (AgentData/getServices) are stored with their
 * start account's type: a managed service account of the domain, a domain account, a local account; drivers and
 * services with no start account are left out.
 */
class AgentServicesTest {

    @Test
    void agentServicesAreStoredWithTheirAccountType() throws Exception {
        DataLayerDb.start();
        String guid = "svcagent-" + System.nanoTime();
        String domain = guid + ".test";
        sql("INSERT INTO ADSMDomainConfiguration (DOMAIN_NAME, DOMAIN_DNS_NAME, DOMAIN_FLAT_NAME) VALUES ('" + domain + "', '" + domain + "', 'SVCAGENT')",
                "INSERT INTO ADSMMsaDetails (OBJECT_GUID, MSA_NAME, DOMAIN_NAME) VALUES ('" + guid + "', 'SVCAGENT\\gmsa_web$', '" + domain + "')",
                "INSERT INTO AUDServiceAuditComputers (OBJECT_GUID, MACHINE_NAME, DOMAIN_NAME) VALUES ('" + guid + "', 'SRV1', '" + domain + "')");
        try {
            // In Java source, \\\\ yields two backslashes in the JSON text, which JSON reads as
            // one, so SVCAGENT\gmsa_web$ matches the ADSMMsaDetails name. The disk.sys driver
            // under LocalSystem and Idle, whose account is empty, are expected to be dropped.
            new ServiceCollector().addRow(new JSONArray("[" + service("W3SVC", "SVCAGENT\\\\gmsa_web$", "w3.exe") + "," + service("SQLAgent", "SVCAGENT\\\\svc_sql", "agent.exe")
                    + "," + service("Backup", ".\\\\backup", "bk.exe") + "," + service("disk", "LocalSystem", "disk.sys") + "," + service("Idle", "", "idle.exe") + "]"),
                    "SRV1", domain, true, guid);
            // Rows are ordered by the joined text. Usernames are stored without their SVCAGENT\ or
            // .\ prefix.
            assertEquals(List.of("Backup|Local Account|backup", "SQLAgent|Service Account|svc_sql", "W3SVC|MSA Account|gmsa_web$"),
                    sql("SELECT SERVICE_NAME || '|' || ACCOUNT_TYPE || '|' || USERNAME FROM AUDADUserServices WHERE OBJECT_GUID = '" + guid + "' ORDER BY 1"));
            // No row for the computer may still have TIME_READ 0 once its services are stored.
            assertEquals(List.of("0"), sql("SELECT COUNT(*) FROM AUDServiceAuditComputers WHERE OBJECT_GUID = '" + guid + "' AND TIME_READ = 0"));
        } finally {
            sql("DELETE FROM AUDADUserServices WHERE OBJECT_GUID = '" + guid + "'", "DELETE FROM AUDServiceAuditComputers WHERE OBJECT_GUID = '" + guid + "'",
                    "DELETE FROM ADSMMsaDetails WHERE OBJECT_GUID = '" + guid + "'", "DELETE FROM ADSMDomainConfiguration WHERE DOMAIN_NAME = '" + domain + "'");
        }
    }

    /**
     * The name fills both serviceName and displayName. Paths are escaped twice, so C:\\\\bin\\\\
     * here becomes C:\bin\ after JSON parsing.
     */
    private static String service(String name, String account, String binary) {
        return "{\"serviceName\":\"" + name + "\",\"displayName\":\"" + name + "\",\"binaryPath\":\"C:\\\\bin\\\\" + binary
                + "\",\"startType\":\"Auto\",\"serviceStatus\":\"Running\",\"serviceStartName\":\"" + account + "\"}";
    }
}
