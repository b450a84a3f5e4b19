/*
 * Exports an account's alert profiles to CSV through the alerts handler and checks the written
 * file for the two default profiles. The test starts the data layer, sets a signed-in credential,
 * and inserts an account under a name made unique by the nanosecond clock. It then creates the
 * account's default profiles, calls the export and polls the export folder for a file whose text
 * carries that name. The finally block clears the credential and deletes the account row whether
 * or not the assertion passes.
 */
package com.adventnet.sym.adsm.asa.alerts;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static testutil.HandlerCall.api;
import static testutil.HandlerCall.sql;

import com.adventnet.authentication.Credential;
import com.adventnet.authentication.util.AuthUtil;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;

/** The alert profiles of an account exported to CSV from the alert profiles page: its two default profiles. */
class AlertProfileExportTest {

    @Test
    void theAccountsDefaultProfilesAreExported() throws Exception {
        // The data layer must be up before any SQL or handler call below.
        DataLayerDb.start();
        // The export task is the signed-in user's.
        AuthUtil.setUserCredential(new Credential() {
            {
                loginId = 1L;
                userId = 1L;
            }
        });
        // The unique name keeps this run's rows and its export file apart from those of earlier or
        // parallel runs.
        String name = "profiles" + System.nanoTime();
        // sql answers result rows as strings, so RETURNING puts the generated ACCOUNT_ID in the
        // first element.
        long account = Long.parseLong(sql("INSERT INTO AsaAccountConfiguration (ACCOUNT_NAME, ACCOUNT_DISPLAY_NAME, CLOUD_PROVIDER_ID) VALUES ('" + name
                + "', '" + name + "', 1) RETURNING ACCOUNT_ID").get(0));
        try {
            // As an added account gets them.
            ASAAlerts.getInstance().createAlertProfiles(account, "aws");
            // The search data limits the view to this account's rows, sorted by alert name
            // ascending; exportType picks the CSV format.
            api("/ASAAlerts/exportData", "data", "{\"tabInputParams\":{\"cvId\":700200,\"sortColumn\":\"ALERT_NAME\",\"sortOrder\":\"ASC\","
                    + "\"searchData\":{\"ACCOUNT_ID\":" + account + "}},\"accountId\":" + account + ",\"exportType\":\"csv\"}");
            // The marker ends in a closing quote, so a name that is only a prefix of another run's
            // name does not match.
            String csv = exported(": " + name + "\"");
            // Name, severity, alert count, status.
            assertTrue(csv.contains("count : 2") && csv.contains("Critical misconfigurations,adap.asa.PolicyParams.severity.critical,0,t,")
                    && csv.contains("High severity misconfigurations,adap.asa.PolicyParams.severity.high,0,t,"), csv);
        } finally {
            AuthUtil.setUserCredential(null);
            sql("DELETE FROM AsaAccountConfiguration WHERE ACCOUNT_ID = " + account);
        }
    }

    /** The export's file, found by a text of its own (the account name its header carries). */
    private static String exported(String marker) throws Exception {
        Path folder = Path.of(System.getProperty("user.dir"), "adap", "asa_export");
        // The file can appear after the call returns, so the folder is checked up to 100 times at
        // 200 ms, about 20 seconds in all.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(200);
            if (Files.isDirectory(folder)) {
                try (Stream<Path> files = Files.list(folder)) {
                    for (Path file : files.collect(Collectors.toList())) {
                        String text = Files.readString(file);
                        if (text.contains(marker)) {
                            // The file is deleted once read, so exports do not pile up in the
                            // shared folder.
                            Files.delete(file);
                            return text;
                        }
                    }
                }
            }
        }
        // An empty answer makes every contains check fail, and the assertion message shows the
        // empty text.
        return "";
    }
}
