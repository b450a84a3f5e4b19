package com.adventnet.sym.adsm.asa.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static testutil.HandlerCall.sql;

import com.adventnet.sym.adsm.auditing.server.cloudaudit.CDSAccountsAPI;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;
import testutil.FakeTls;

/**
 * An Azure account of the cloud analyser that Azure AD auditing lacks is added there: the app's secret is traded for a token
 * at the sign-in URL of AUDCDSTypes, the tenant's domains are read from the URLs of AUDCdsUrlDetails (here an HTTPS server on
 * this machine, as the code opens only HTTPS), and the tenant gets its schedule, API listing and the monitors of
 * NonDomainMonitor.xml.
 */
class AccountSchedulerTaskTest {

    @Test
    void analyserTenantAddedToAzureAdAuditing() throws Exception {
        DataLayerDb.start();
        new File("server/bin").mkdirs();
        HttpsServer cloud = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        cloud.setHttpsConfigurator(new HttpsConfigurator(FakeTls.context()));
        cloud.createContext("/", x -> {
            String path = x.getRequestURI().getPath();
            String out = path.endsWith("/token") ? "{\"access_token\":\"tok\"}" : path.endsWith("/domains")
                    ? "{\"value\":[{\"id\":\"contoso.example\",\"isVerified\":true}]}" : "{\"value\":[]}";
            byte[] body = out.getBytes(StandardCharsets.UTF_8);
            x.sendResponseHeaders(path.endsWith("/token") || "Bearer tok".equals(x.getRequestHeaders().getFirst("Authorization")) ? 200 : 401, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        cloud.start();
        String base = "https://127.0.0.1:" + cloud.getAddress().getPort();
        String tenant = "tenant" + System.nanoTime();
        sql("UPDATE AUDCDSTypes SET CDS_LOGIN_URL = '" + base + "/${CDS_NAME}/token' WHERE CDSTYPE_ID = 3",
                "INSERT INTO AUDCdsUrlDetails (URL_NAME, PLAN_ID, URL, URL_API_TYPE) VALUES ('default', 1, '" + base + "/.default', 'AUDCDSTypes:CDSTYPE_ID:0003'),"
                        + " ('domains', 1, '" + base + "/domains', 'AUDCDSTypes:CDSTYPE_ID:0003'), ('users', 1, '" + base + "/users?', 'AUDCDSTypes:CDSTYPE_ID:0003')",
                "INSERT INTO AsaAccountConfiguration (ACCOUNT_NAME, ACCOUNT_DISPLAY_NAME, SUBSCRIPTION_ID, CLIENT_ID, CLIENT_SECRET, CLOUD_PROVIDER_ID,"
                        + " CLOUD_LOCATION_ID) VALUES ('" + tenant + "', 'Dev', 'sub-1', 'app', 'secret', 2, 3)");
        try {
            new AccountSchedulerTask().syncASAAccountWithAzureAD();

            assertEquals(List.of("3|1|contoso.example  :true     "), sql("SELECT CDSTYPE_ID || '|' || PLAN_ID || '|' || DOMAIN_NAMES FROM AUDCDSConfiguration"
                    + " WHERE CDS_NAME = '" + tenant + "'"));
            // The Microsoft API's audit, sign-in and risk events of the default plan.
            assertEquals(List.of("6,7,9"), sql("SELECT STRING_AGG(m.API_ID::TEXT, ',' ORDER BY m.API_ID) FROM AUDCDSAPIMapping m"
                    + " JOIN AUDCDSConfiguration c ON c.CDS_ID = m.CDS_ID WHERE c.CDS_NAME = '" + tenant + "'"));
            assertEquals(List.of("CLOUD"), sql("SELECT DOMAIN_TYPE FROM ADSMDomainConfiguration WHERE DOMAIN_NAME = '" + tenant + "'"));
            // The Azure AD categories' monitors only.
            assertEquals(List.of("21,22"), sql("SELECT STRING_AGG(CATEGORY_ID::TEXT, ',' ORDER BY CATEGORY_ID) FROM AUDMonitor WHERE DOMAIN_NAME = '" + tenant + "'"));
            // The licence stand-in grants no cloud directory: the tenant's event fetch is switched off.
            assertEquals(List.of("4"), sql("SELECT t.ADMIN_STATUS FROM Scheduled_Task t JOIN AUDCDSConfiguration c ON c.SCHEDULE_ID = t.SCHEDULE_ID"
                    + " WHERE c.CDS_NAME = '" + tenant + "'"));
            // The tenants' list shows it, its APIs not yet read.
            assertTrue(((List<?>) CDSAccountsAPI.getInstance().getCDSAccounts()).stream().anyMatch(t -> tenant.equals(((Map<?, ?>) t).get("CDS_NAME"))));
        } finally {
            cloud.stop(0);
            for (String schedule : sql("SELECT SCHEDULE_ID FROM AUDCDSConfiguration WHERE CDS_NAME = '" + tenant + "'")) {
                CDSAccountsAPI.deleteTenants(Long.valueOf(schedule));
            }
            sql("DELETE FROM AsaAccountConfiguration WHERE ACCOUNT_NAME = '" + tenant + "'", "DELETE FROM AUDCdsUrlDetails WHERE URL LIKE '" + base + "%'",
                    "UPDATE AUDCDSTypes SET CDS_LOGIN_URL = NULL WHERE CDSTYPE_ID = 3");
        }
    }
}
