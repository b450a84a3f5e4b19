package com.adventnet.sym.adsm.asa.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static testutil.HandlerCall.sql;

import com.adventnet.sym.adsm.asa.alerts.ASAAlertProfileManager;
import com.adventnet.sym.adsm.asa.tasks.CloudDiscoveryTask;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;

/**
 * A scan of an account in the analyser's test mode: the resources come from the account's files, are
 * stored through the mappers, the policies run over them and the alert profile of the policy raises alerts.
 */
class AccountRunnerFileScanTest {

    @Test
    void bucketsReadFromFilesAreStoredAndTheOpenOneRaisesAnAlert() throws Exception {
        DataLayerDb.start();
        Path home = Files.createTempDirectory("adap-home");
        FileUtils.copyDirectory(new File("server"), home.toFile());
        System.setProperty("server.home", home.toString());
        System.setProperty("server.dir", home.toString());
        String account = "filescan" + System.nanoTime();
        // The test mode reads server.home/<TEST_DATA_FOLDER_PATH>/<account name>/resources.
        Path resources = home.resolve("asa-test-data").resolve(account).resolve("resources");
        Files.createDirectories(resources);
        Files.writeString(resources.resolve("buckets.json"), "["
                + bucket(account + "-open", false) + "," + bucket(account + "-closed", true) + "]");
        long accountId = Long.parseLong(sql(
                "UPDATE AsaParams SET PARAM_VALUE = 'true' WHERE PARAM_NAME = 'RUN_TESTS'",
                "INSERT INTO AsaResourceType (RESOURCE_TYPE_ID, RESOURCE_TYPE_NAME, SERVICE_ID) VALUES (1, 'S3 Bucket', 1) ON CONFLICT DO NOTHING",
                "INSERT INTO AsaDataMapper (MAPPER_NAME, CLOUD_PROVIDER_ID, TABLE_NAME, UNIQUE_COLUMN, UNIQUE_PROPERTY, DATA_TYPE, RESOURCE_TYPE_ID)"
                        + " VALUES ('AwsS3BucketsMapper', 1, 'AwsS3Buckets', 'GEN_ID', '$.awsGenId', 'JSON', 1) ON CONFLICT DO NOTHING",
                "INSERT INTO AsaLocalMapping (MAPPER_ID, COLUMN_NAME, PROPERTY_PATH, PROPERTY_TYPE) SELECT MAPPER_ID, c, p, t FROM AsaDataMapper,"
                        + " (VALUES ('GEN_ID', '$.awsGenId', 'STRING'), ('RESOURCE_NAME', '$.resourceName', 'STRING'),"
                        + " ('PUBLIC_ACCESS_BLOCK_ENABLED', '$.publicAccessBlockEnabled', 'BOOLEAN')) AS m (c, p, t)"
                        + " WHERE MAPPER_NAME = 'AwsS3BucketsMapper' AND NOT EXISTS (SELECT 1 FROM AsaLocalMapping l WHERE l.MAPPER_ID = AsaDataMapper.MAPPER_ID)",
                "INSERT INTO AsaApiListing (API_NAME, TABLE_NAME, CLOUD_PROVIDER_ID) SELECT 's3buckets', 'AwsS3Buckets', 1"
                        + " WHERE NOT EXISTS (SELECT 1 FROM AsaApiListing WHERE TABLE_NAME = 'AwsS3Buckets')",
                "INSERT INTO AsaPropertyColumnMapping (API_NAME, PROPERTY_NAME, COLUMN_NAME, PROPERTY_TYPE) SELECT 's3buckets',"
                        + " 'publicAccessBlockEnabled', 'PUBLIC_ACCESS_BLOCK_ENABLED', 'boolean'"
                        + " WHERE NOT EXISTS (SELECT 1 FROM AsaPropertyColumnMapping WHERE API_NAME = 's3buckets')",
                "INSERT INTO AsaPolicy (POLICY_NAME, CLOUD_PROVIDER_ID, POLICY_SEVERITY, POLICY_TYPE, JSON_QUERY, RESOURCE_TYPE_ID)"
                        + " VALUES ('Public access of " + account + "', 1, 1, 1,"
                        + " '{\"queries\":[{\"query\":\"#.publicAccessBlockEnabled = false\",\"alias\":\"b\",\"tablename\":\"AwsS3Buckets\"}],\"show\":\"b\"}', 1)",
                "INSERT INTO AsaAccountConfiguration (ACCOUNT_NAME, ACCOUNT_DISPLAY_NAME, CLOUD_PROVIDER_ID, IS_LICENSED)"
                        + " VALUES ('" + account + "', '" + account + "', 1, true) RETURNING ACCOUNT_ID").get(0));
        sql("INSERT INTO ASAAlertProfiles (ALERT_NAME, ACCOUNT_ID, IS_ENABLED, POLICY_SEVERITY) VALUES ('" + account + "', " + accountId + ", true, 1)",
                "INSERT INTO ASAAlertPolicyMap SELECT a.ALERT_PROFILE_ID, p.POLICY_ID FROM ASAAlertProfiles a, AsaPolicy p"
                        + " WHERE a.ALERT_NAME = '" + account + "' AND p.POLICY_NAME = 'Public access of " + account + "'");
        // The profile was written here, not through the alert profile API: the cached profiles are read again.
        ASAAlertProfileManager.getInstance().refreshAlertProfilesMap();
        CloudDiscoveryTask.isAsaStartupProcedureOver = true;
        String policy = "(SELECT POLICY_ID FROM AsaPolicy WHERE POLICY_NAME = 'Public access of " + account + "')";
        try {
            new AccountRunner().runAccount(accountId);
            assertEquals(List.of(account + "-closed", account + "-open"), sql("SELECT RESOURCE_NAME FROM AsaResources WHERE ACCOUNT_ID = "
                    + accountId + " ORDER BY RESOURCE_NAME"));
            // The policy results and their alerts are written by the policy writer's own thread.
            assertEquals(List.of(account + "-open"), awaitRows("SELECT r.RESOURCE_NAME FROM PolicyResourceMapping m JOIN AsaResources r"
                    + " ON r.UNIQUE_ID = m.RESOURCE_ID WHERE m.POLICY_ID = " + policy));
            assertEquals(List.of(account + "-open"), awaitRows("SELECT RESOURCE_NAME FROM ASAAlerts WHERE ACCOUNT_ID = " + accountId));
        } finally {
            sql("UPDATE AsaParams SET PARAM_VALUE = 'false' WHERE PARAM_NAME = 'RUN_TESTS'",
                    "DELETE FROM ASAAlertPolicyMap WHERE POLICY_ID = " + policy, "DELETE FROM AsaPolicy WHERE POLICY_ID = " + policy);
        }
    }

    private static String bucket(String name, boolean blocked) {
        return "{\"CLOUD_TYPE\":\"aws\",\"awsResType\":\"BUCKETS\",\"awsGenId\":\"arn:aws:s3:::" + name + "\",\"resourceName\":\"" + name
                + "\",\"region\":\"us-east-1\",\"publicAccessBlockEnabled\":" + blocked + "}";
    }

    private static List<String> awaitRows(String query) throws Exception {
        List<String> rows = sql(query);
        for (int i = 0; i < 60 && rows.isEmpty(); i++) {
            Thread.sleep(500);
            rows = sql(query);
        }
        return rows;
    }
}
