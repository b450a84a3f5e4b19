package com.adventnet.sym.adsm.asa.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static testutil.HandlerCall.api;
import static testutil.HandlerCall.poll;
import static testutil.HandlerCall.sql;

import com.adventnet.sym.adsm.asa.alerts.ASAAlerts;
import com.adventnet.sym.adsm.asa.tasks.CloudDiscoveryTask;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.apache.commons.io.FileUtils;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * A scan of an AWS account in the analyser's test mode with the shipped seed: the account's files hold an S3 bucket, with no
 * public access block, and an unencrypted EBS volume; both are stored in their tables, the shipped policies find both, the account's default
 * alert profiles of critical and high severity raise their alerts and the asset trends count both types; the asset's policy page, the
 * account's alert profile page and its inventory by resource type show them. The account is enabled here,
 * behind the licence check that the free edition keeps.
 */
class AccountRunnerFileScanTest {

    @Test
    void aBucketWithNoBlockAndAnUnencryptedVolumeReadFromFilesGiveTheirViolationsAndAlerts() throws Exception {
        testutil.DataLayerDb.start();
        Path home = Files.createTempDirectory("adap-home");
        FileUtils.copyDirectory(new File("server"), home.toFile());
        // The start makes the bin folder, which the alert profiles' path goes through.
        Files.createDirectories(home.resolve("bin"));
        System.setProperty("server.home", home.toString());
        System.setProperty("server.dir", home.toString());
        String account = "filescan" + System.nanoTime();
        // The test mode reads server.home/<TEST_DATA_FOLDER_PATH>/<account name>/resources.
        Path resources = Files.createDirectories(home.resolve("asa-test-data").resolve(account).resolve("resources"));
        Files.writeString(resources.resolve("buckets.json"), "[{\"CLOUD_TYPE\":\"aws\",\"awsResType\":\"BUCKETS\",\"awsGenId\":\"arn:aws:s3:::"
                + account + "\",\"resourceId\":\"" + account + "\",\"resourceName\":\"" + account + "\",\"region\":\"aws-global\"}]");
        Files.writeString(resources.resolve("volumes.json"), "[{\"CLOUD_TYPE\":\"aws\",\"awsResType\":\"VOLUME\",\"awsGenId\":\"arn:aws:ec2:us-east-1:"
                + account + ":volume/vol-1\",\"resourceId\":\"vol-1\",\"resourceName\":\"vol-1\",\"region\":\"us-east-1\",\"encrypted\":false}]");
        long accountId = Long.parseLong(sql("UPDATE AsaParams SET PARAM_VALUE = 'true' WHERE PARAM_NAME = 'RUN_TESTS'",
                "INSERT INTO AsaAccountConfiguration (ACCOUNT_NAME, ACCOUNT_DISPLAY_NAME, CLOUD_PROVIDER_ID, IS_LICENSED)"
                        + " VALUES ('" + account + "', '" + account + "', 1, true) RETURNING ACCOUNT_ID").get(0));
        // As an added account gets them.
        ASAAlerts.getInstance().createAlertProfiles(accountId, "aws");
        CloudDiscoveryTask.isAsaStartupProcedureOver = true;
        try {
            new AccountRunner().runAccount(accountId);
            String byAccount = " r ON r.UNIQUE_ID = t.UNIQUE_ID WHERE r.ACCOUNT_ID = " + accountId;
            assertEquals(List.of(account), sql("SELECT t.RESOURCE_NAME FROM AwsS3Buckets t JOIN AsaResources" + byAccount));
            assertEquals(List.of("false"), sql("SELECT t.ENCRYPTION_ENABLED FROM AwsEBSVolume t JOIN AsaResources" + byAccount));
            // The policy results, their alerts and the trends are written by the policy writer's own thread.
            assertEquals(List.of("1001 vol-1,1002 " + account), poll("SELECT string_agg(m.POLICY_ID || ' ' || r.RESOURCE_NAME, ',' ORDER BY m.POLICY_ID)"
                    + " FROM PolicyResourceMapping m JOIN AsaResources r ON r.UNIQUE_ID = m.RESOURCE_ID WHERE r.ACCOUNT_ID = " + accountId + " HAVING COUNT(*) = 2"));
            assertEquals(List.of("Critical misconfigurations " + account + " 4,High severity misconfigurations vol-1 3"), poll("SELECT string_agg(ALERT_NAME"
                    + " || ' ' || RESOURCE_NAME || ' ' || POLICY_SEVERITY, ',' ORDER BY ALERT_NAME) FROM ASAAlerts WHERE ACCOUNT_ID = " + accountId + " HAVING COUNT(*) = 2"));
            assertEquals(List.of("1 1 1", "2 1 1"), poll("SELECT RESOURCE_TYPE_ID || ' ' || TOTAL_ASSETS || ' ' || FAILED_ASSETS FROM"
                    + " AsaResourceTypeAssetTrends t JOIN AsaAssetTrends a ON a.TREND_ID = t.TREND_ID WHERE a.ACCOUNT_ID = " + accountId
                    + " ORDER BY 1"));
            String volume = sql("SELECT UNIQUE_ID FROM AsaResources WHERE RESOURCE_NAME = 'vol-1' AND ACCOUNT_ID = " + accountId).get(0);
            assertTrue(api("/AssetDetails/getAssetPolicies", "data", "{\"assetId\":" + volume + "}").contains("\"POLICY_NAME\":\"EBS volume is not encrypted\""));
            List<Object> profiles = new JSONObject(api("/ASAAlertProfiles/viewAlertProfiles", "data", "{\"accountId\":" + accountId + "}"))
                    .getJSONObject("tableData").getJSONArray("tableDataList").toList();
            assertEquals(List.of("Critical misconfigurations 1", "High severity misconfigurations 1"), profiles.stream()
                    .map(p -> ((Map<?, ?>) p).get("ALERT_NAME") + " " + ((Map<?, ?>) p).get("ALERT_COUNT")).sorted().collect(Collectors.toList()));
            List<Object> types = new JSONObject(api("/Inventory/getTableData", "data", "{\"crumbArgs\":[\"700002\",-1],\"filters\":[{\"COLUMN_NAME\":"
                    + "\"AsaResources.ACCOUNT_ID\",\"SELECTED_OPERATOR\":1,\"SELECTED_VALUE\":[" + accountId + "]}]}")).getJSONObject("RESULT")
                    .getJSONObject("tableData").getJSONArray("tableDataList").toList();
            assertEquals(List.of("EBS Volume 1 1 1", "S3 Bucket 1 1 0"), types.stream().map(t -> (Map<?, ?>) t).map(t -> t.get("RESOURCE_TYPE_NAME")
                    + " " + t.get("TOTAL_COUNT") + " " + t.get("FAIL_COUNT") + " " + t.get("HIGH")).sorted().collect(Collectors.toList()));
            // A scan without the volume drops it as stale; when it comes back, it is stored again.
            String volumes = Files.readString(resources.resolve("volumes.json"));
            Files.delete(resources.resolve("volumes.json"));
            Thread.sleep(1000);
            awaitIdle(accountId);
            new AccountRunner().runAccount(accountId);
            assertEquals(List.of(), sql("SELECT GEN_ID FROM AwsEBSVolume WHERE GEN_ID LIKE '%" + account + "%'"));
            Files.writeString(resources.resolve("volumes.json"), volumes);
            awaitIdle(accountId);
            new AccountRunner().runAccount(accountId);
            assertEquals(List.of("vol-1"), sql("SELECT RESOURCE_NAME FROM AsaResources WHERE TABLE_NAME = 'AwsEBSVolume' AND ACCOUNT_ID = " + accountId));
        } finally {
            // the bucket, stored with no region, would stop the public access step of another test's scan
            awaitIdle(accountId);
            sql("UPDATE AsaParams SET PARAM_VALUE = 'false' WHERE PARAM_NAME = 'RUN_TESTS'", "DELETE FROM AsaResources WHERE ACCOUNT_ID = " + accountId);
        }
    }

    /** Waits (30 s at most) for the account's last scan to end: a scan of an account whose policy writer still runs is skipped. */
    private static void awaitIdle(long accountId) throws InterruptedException {
        for (int i = 0; i < 300 && AccountRunner.isAccountRunning(accountId); i++) {
            Thread.sleep(100);
        }
    }
}
