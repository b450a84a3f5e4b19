/*
 * Checks CloudTrail activity log collection for one region across two runs. It starts the data
 * layer database and the data engine on a temporary copy of the server directory. A local HTTP
 * server, reached by the AWS SDK as its HTTP proxy, answers LookupEvents: it records each
 * StartTime and returns the events at or after it. An event source, name and resource path row for
 * CreateBucket are inserted, along with an account that has audit logging on, and the collection
 * manager runs twice. The test then checks the two activity rows, the stored read position and
 * running flag, and the second run's StartTime.
 */
package com.adventnet.sym.adsm.asa.core.aws.activitylogs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static testutil.HandlerCall.poll;
import static testutil.HandlerCall.sql;

import com.adventnet.sym.adsm.asa.common.ASAAccounts;
import com.adventnet.sym.adsm.asa.core.BoundedExecutorService;
import com.adventnet.sym.adsm.asa.core.aws.AwsAccount;
import com.adventnet.sym.adsm.asa.core.aws.AwsDiscovererContext;
import com.adventnet.sym.adsm.asa.core.aws.http.AwsHttpClient;
import com.adventnet.sym.adsm.service.DataEngineService;
import com.amazonaws.ClientConfiguration;
import com.amazonaws.Protocol;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;

/**
 * An AWS account's CloudTrail read of a region (LookupEvents answered by a stand-in on this machine, reached as the
 * client's proxy) stores its two write events in the activity log, one named by its configured resource path, and
 * keeps the region's read position, from which the next read starts.
 */
class CloudTrailCollectionTest {

    @Test
    void twoEventsAreStoredAndTheRegionsReadPositionKept() throws Exception {
        DataLayerDb.start();
        // Works on a temporary copy of the server directory, with server.home and server.dir
        // pointing at it, so the data engine's files live in the copy.
        Path home = Files.createTempDirectory("adap-home");
        FileUtils.copyDirectory(new File("server"), home.toFile());
        System.setProperty("server.home", home.toString());
        System.setProperty("server.dir", home.toString());
        // The data engine is created and started before any collection runs.
        DataEngineService dataEngine = new DataEngineService();
        dataEngine.create(null);
        dataEngine.start();
        // Ten minutes ago in whole seconds, kept in milliseconds, because integer division drops
        // the sub-second part: 5000123 ms gives (5000 - 600) * 1000 = 4400000.
        long newest = (System.currentTimeMillis() / 1000 - 600) * 1000;
        // ev-2 is the newest, a CreateBucket with no Resources entry; ev-1, one minute older, is a
        // RunInstances naming instance i-0abc.
        JSONArray events = new JSONArray().put(event("ev-2", "CreateBucket", "s3.amazonaws.com", newest, new JSONArray()))
                .put(event("ev-1", "RunInstances", "ec2.amazonaws.com", newest - 60000,
                        new JSONArray().put(new JSONObject().put("ResourceType", "AWS::EC2::Instance").put("ResourceName", "i-0abc"))));
        // Copy-on-write, because the server thread adds entries while the test thread reads them.
        List<Double> starts = new CopyOnWriteArrayList<>();
        // Port 0 lets the system choose a free port, which is read back below for the proxy
        // setting.
        HttpServer cloudTrail = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        cloudTrail.createContext("/", x -> {
            // StartTime from the JSON body is in seconds, the same unit event() uses for
            // EventTime.
            double start = new JSONObject(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getDouble("StartTime");
            starts.add(start);
            JSONArray answer = new JSONArray();
            for (int i = 0; i < events.length(); i++) {
                // Returns only events at or after the start. A second run starting at newest minus
                // 5 seconds gets ev-2 again but not ev-1, which is 60 seconds older.
                if (events.getJSONObject(i).getDouble("EventTime") >= start) {
                    answer.put(events.get(i));
                }
            }
            byte[] out = new JSONObject().put("Events", answer).toString().getBytes(StandardCharsets.UTF_8);
            // The content type of AWS's JSON 1.1 protocol, which the SDK reads the reply as.
            x.getResponseHeaders().add("Content-Type", "application/x-amz-json-1.1");
            x.sendResponseHeaders(200, out.length);
            x.getResponseBody().write(out);
            x.close();
        });
        cloudTrail.start();
        // A per-run account name: 1234 followed by up to eight digits.
        String number = "1234" + System.nanoTime() % 100000000;
        // The three event rows let the CreateBucket event be matched to a resource path. The value
        // read with get(0) is parsed as the account id, which the last insert returns.
        long accountId = Long.parseLong(sql("INSERT INTO AwsEventSource VALUES (9901, 's3.amazonaws.com', NULL)",
                "INSERT INTO AwsEventName VALUES (9901, 'CreateBucket', 9901)",
                "INSERT INTO AwsEventResourcePath (EVENT_ID, PATH, IS_ARN, RESOURCE_TYPES) VALUES (9901, 'event.requestParameters.bucketName', false, 'AWS::S3::Bucket')",
                "INSERT INTO AsaAccountConfiguration (ACCOUNT_NAME, ACCOUNT_DISPLAY_NAME, CLIENT_ID, CLIENT_SECRET, CLOUD_PROVIDER_ID, IS_AUDITLOG_ENABLED)"
                        + " VALUES ('" + number + "', 'trail', 'AKIDEXAMPLE', 'secret', 1, true) RETURNING ACCOUNT_ID").get(0));
        // Plain HTTP through a proxy at the local server, so the SDK's CloudTrail requests reach
        // the handler above.
        ClientConfiguration sdk = new ClientConfiguration().withProtocol(Protocol.HTTP).withProxyHost("127.0.0.1")
                .withProxyPort(cloudTrail.getAddress().getPort());
        try {
            // Two runs, each with a fresh AwsAccount read from the database, so the second run
            // sees the read position the first one stored.
            for (int run = 0; run < 2; run++) {
                AwsAccount account = new AwsAccount(ASAAccounts.getAccount(accountId));
                account.setRegions(List.of("us-east-1"));
                new ActivityLogCollectionManager(new AwsDiscovererContext(new BoundedExecutorService("trail", 2, 10), new AwsHttpClient(), sdk, account))
                        .startActivityLogCollection();
            }
            // DISTINCT keeps one row per combination even if ev-2 is stored again. CreateBucket is
            // named trail-logs through the configured requestParameters.bucketName path, while
            // RunInstances takes its name and type from its Resources entry.
            assertEquals(List.of("CreateBucket|trail-logs|AWS::S3::Bucket", "RunInstances|i-0abc|AWS::EC2::Instance"), poll("SELECT DISTINCT OPERATION"
                    + " || '|' || TARGET_OBJECT_NAME || '|' || TARGET_OBJECT_TYPE FROM AsaActivityLog WHERE ACCOUNT_UID = " + accountId + " ORDER BY 1"));
            // The stored position equals newest in milliseconds, and IS_RUNNING is false
            // afterwards. This table's ACCOUNT_ID holds the account name, not the numeric id.
            assertEquals(List.of("us-east-1|" + newest + "|false"), sql("SELECT REGION_NAME || '|' || LAST_READ_EVENT_TIME || '|' || IS_RUNNING"
                    + " FROM AwsActivityLogReadStatus WHERE ACCOUNT_ID = '" + number + "'"));
            // The second run asked from 5 seconds before the stored position: StartTime seconds
            // times 1000 must equal newest minus 5000.
            assertEquals(newest - 5000, (long) (starts.get(1) * 1000));
        } finally {
            cloudTrail.stop(0);
            // Stops the server at once and deletes every row this test inserted, by account and by
            // event id 9901.
            sql("DELETE FROM AsaActivityLog WHERE ACCOUNT_UID = " + accountId, "DELETE FROM AwsActivityLogReadStatus WHERE ACCOUNT_ID = '" + number + "'",
                    "DELETE FROM AsaAccountConfiguration WHERE ACCOUNT_ID = " + accountId, "DELETE FROM AwsEventResourcePath WHERE EVENT_ID = 9901",
                    "DELETE FROM AwsEventName WHERE EVENT_ID = 9901", "DELETE FROM AwsEventSource WHERE SOURCE_ID = 9901");
        }
    }

    /**
     * Builds one LookupEvents entry. EventTime is in seconds (time / 1000.0), and CloudTrailEvent
     * carries the full record as a JSON string whose requestParameters.bucketName is trail-logs.
     */
    private static JSONObject event(String id, String name, String source, long time, JSONArray resources) {
        JSONObject detail = new JSONObject().put("eventID", id).put("eventName", name).put("eventSource", source).put("awsRegion", "us-east-1")
                .put("sourceIPAddress", "198.51.100.7").put("userAgent", "aws-cli/2.15").put("userIdentity", new JSONObject().put("type", "IAMUser")
                        .put("userName", "alice").put("arn", "arn:aws:iam::111122223333:user/alice"))
                .put("requestParameters", new JSONObject().put("bucketName", "trail-logs"));
        return new JSONObject().put("EventId", id).put("EventName", name).put("EventSource", source).put("EventTime", time / 1000.0)
                .put("ReadOnly", "false").put("Username", "alice").put("Resources", resources).put("CloudTrailEvent", detail.toString());
    }
}
