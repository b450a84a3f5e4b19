/*
 * Runs four CSV exports for one seeded AWS account and checks rows in each file. The test seeds an
 * EBS volume that fails policy 1001 with a severity 3 alert and an S3 bucket with no policy
 * mapping. The export helper posts each request and polls the export folder until a matching file
 * appears, then deletes it. The finally block removes the alerts, resources and account.
 */
package com.adventnet.sym.adsm.asa.inventory;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static testutil.HandlerCall.api;
import static testutil.HandlerCall.sql;

import com.adventnet.authentication.Credential;
import com.adventnet.authentication.util.AuthUtil;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;

/**
 * The inventory's CSV exports of one scanned AWS account: by resource type, with the alerts of each severity and the
 * coverage, all resources joined with their regions, the failed ones with their policies, and the policies.
 */
class InventoryExportTest {

    @Test
    void exportsByResourceTypeAllResourcesFailedPoliciesAndPolicies() throws Exception {
        DataLayerDb.start();
        // The export task is the signed-in user's.
        AuthUtil.setUserCredential(new Credential() {
            {
                loginId = 1L;
                userId = 1L;
            }
        });
        String name = "export" + System.nanoTime();
        String account = sql("INSERT INTO AsaAccountConfiguration (ACCOUNT_NAME, ACCOUNT_DISPLAY_NAME, CLOUD_PROVIDER_ID) VALUES ('" + name + "', '"
                + name + "', 1) RETURNING ACCOUNT_ID").get(0);
        // get(0) is the volume's UNIQUE_ID; the bucket is placed in region "aws-global".
        String volume = sql("INSERT INTO AsaResources (ACCOUNT_ID, CLOUD_PROVIDER_ID, TABLE_NAME, RESOURCE_ID, RESOURCE_NAME, REGION_CODE, RESOURCE_TYPE_ID)"
                + " VALUES (" + account + ", 1, 'AwsEBSVolume', 'vol-" + name + "', 'vol-" + name + "', 'eu-west-1', 2), (" + account
                + ", 1, 'AwsS3Buckets', '" + name + "', '" + name + "', 'aws-global', 1) RETURNING UNIQUE_ID").get(0);
        // The alert has severity 3, and the by-type row expects a 1 in the high column, so
        // severity 3 is counted as high.
        sql("INSERT INTO PolicyResourceMapping (POLICY_ID, RESOURCE_ID, CLOUD_PROVIDER_ID) VALUES (1001, " + volume + ", 1)",
                "INSERT INTO ASAAlerts (POLICY_ID, POLICY_SEVERITY, RESOURCE_ID, RESOURCE_NAME, ACCOUNT_ID, ACCOUNT_NAME, CLOUD_PROVIDER_ID, SERVICE_ID,"
                        + " RESOURCE_TYPE_ID, REGION_NAME) VALUES (1001, 3, " + volume + ", 'vol-" + name + "', " + account + ", '" + name + "', 1, 2, 2, 'eu-west-1')");
        try {
            // One account filter is shared by the three account-scoped exports.
            String filter = "\"filters\":[{\"COLUMN_NAME\":\"AsaResources.ACCOUNT_ID\",\"SELECTED_OPERATOR\":1,\"SELECTED_VALUE\":[\"" + account + "\"]}]";
            // The marker is ": " plus the account name and a closing quote, the text this export's
            // header carries.
            String byType = export("{\"crumbArgs\":[\"700002\",-1]," + filter + ",\"exportType\":\"csv\"}", ": " + name + "\"");
            // Type, total, passed, failed, critical, high, medium, low, informational alerts, coverage.
            assertTrue(byType.contains("EBS Volume,1,0,1,0,1,0,0,0,\"Policy Pass %: 0.0%, Policy Fail %: 100.0%\""), byType);
            // The bucket has no policy mapping, so it counts as passed: total 1, passed 1, 100.0%
            // pass.
            assertTrue(byType.contains("S3 Bucket,1,1,0,0,0,0,0,0,\"Policy Pass %: 100.0%, Policy Fail %: 0.0%\""), byType);
            String resources = export("{\"crumbArgs\":[\"700003\",-1]," + filter + ",\"exportType\":\"csv\"}", ": " + name + "\"");
            // The expected columns are the resource id, name, type, service, provider, account and
            // region.
            assertTrue(resources.contains("vol-" + name + ",vol-" + name + ",EBS Volume,EC2,aws," + name + ",eu-west-1,"), resources);
            assertTrue(resources.contains(name + "," + name + ",S3 Bucket,S3,aws," + name + ",aws-global,"), resources);
            String failed = export("{\"crumbArgs\":[\"700012\",-1]," + filter + ",\"exportType\":\"csv\"}", ": " + name + "\"");
            assertTrue(failed.contains(",eu-west-1,") && failed.contains(",EBS volume is not encrypted,"), failed);
            // The policies with their violating resources and alert counts (counted in a derived table).
            String policies = export("{\"crumbArgs\":[\"700121\",-1],\"filters\":[],\"exportType\":\"csv\"}", "vol-" + name);
            assertTrue(policies.contains("EBS volume is not encrypted,aws,HIGH,EBS Volume,EC2,"), policies);
            // The row ends in "t", the database's text for a true boolean.
            assertTrue(policies.contains(",vol-" + name + "," + name + ",eu-west-1,t"), policies);
        } finally {
            sql("DELETE FROM ASAAlerts WHERE ACCOUNT_ID = " + account, "DELETE FROM AsaResources WHERE ACCOUNT_ID = " + account,
                    "DELETE FROM AsaAccountConfiguration WHERE ACCOUNT_ID = " + account);
        }
    }

    /** Starts the export and waits for its file, found by a text of its own (the account name its header carries). */
    private static String export(String data, String marker) throws Exception {
        // The call must answer SUCCESS true before any polling starts.
        assertTrue(api("/Inventory/export", "data", data).contains("\"SUCCESS\":true"));
        // The export folder lies under the working directory, in adap/asa_export.
        Path folder = Path.of(System.getProperty("user.dir"), "adap", "asa_export");
        // At most 100 checks 200 ms apart, about 20 seconds in total.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(200);
            if (Files.isDirectory(folder)) {
                try (Stream<Path> files = Files.list(folder)) {
                    for (Path file : files.collect(Collectors.toList())) {
                        String text = Files.readString(file);
                        // The marker picks this export's file among others, and more than 8 lines
                        // skips a file whose header is written but whose rows are not yet.
                        if (text.contains(marker) && text.lines().count() > 8) {
                            // Deleting the file matters because three exports share the same
                            // marker; without it, the next call would return the previous export's
                            // file.
                            Files.delete(file);
                            return text;
                        }
                    }
                }
            }
        }
        // On timeout the helper returns "[]", so the caller's contains check fails with that text
        // as its message.
        return List.of().toString();
    }
}
