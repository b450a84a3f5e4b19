/*
 * Checks the S3 public access block step together with policy 1002 as it is stored in AsaPolicy.
 * Three buckets are stored and set to us-east-1. An overriding client answers each
 * GetPublicAccessBlock: a 404 NoSuchPublicAccessBlockConfiguration error for the none- bucket, and
 * a block whose four flags are all false for off- and all true for on-. The discoverer's records
 * go into a queue, and each is handed to the processor registered for its awsResType. The policy
 * engine then runs the stored policy for this account, and the buckets it reports must be exactly
 * none- and off-.
 */
package com.adventnet.sym.adsm.asa.core.aws;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static testutil.HandlerCall.sql;

import com.adventnet.sym.adsm.asa.common.ASAAccounts;
import com.adventnet.sym.adsm.asa.core.BoundedExecutorService;
import com.adventnet.sym.adsm.asa.core.DataQueue;
import com.adventnet.sym.adsm.asa.core.aws.discoverers.s3.PublicAccessDiscoverer;
import com.adventnet.sym.adsm.asa.core.aws.http.AwsHttpClient;
import com.adventnet.sym.adsm.asa.core.aws.http.AwsHttpRequest;
import com.adventnet.sym.adsm.asa.core.aws.http.AwsHttpResponseHandler;
import com.adventnet.sym.adsm.asa.core.aws.processors.s3.BucketsProcessor;
import com.adventnet.sym.adsm.asa.policyengine.PolicyEngine;
import com.adventnet.sym.adsm.asa.policyengine.PolicyEngineRequest;
import com.amazonaws.ClientConfiguration;
import java.io.IOException;
import java.util.List;
import org.apache.http.HttpVersion;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * The public access step and the shipped policy 1002: S3 answers GetPublicAccessBlock with NoSuchPublicAccessBlockConfiguration
 * (404) for a bucket that has no block, and with the block's four flags for the others (the client's own response handler reads
 * the answers); the policy, run by the policy engine, names the bucket with no block and the one whose flags are all false.
 */
class BucketPublicAccessPolicyTest {

    @Test
    void aBucketWithNoBlockAndOneWithItsBlockOffBreakThePolicy() throws Exception {
        // A 12-digit number between 100000000000 and 899999999999 that changes from run to run;
        // every bucket name ends with it.
        String owner = String.valueOf(100000000000L + System.nanoTime() % 800000000000L);
        long id = AwsRegionsTest.account(owner);
        for (String bucket : List.of("none-" + owner, "off-" + owner, "on-" + owner)) {
            new BucketsProcessor().processResource(new JSONObject().put("awsGenId", "arn:aws:s3:::" + bucket).put("resourceId", bucket)
                    .put("resourceName", bucket).put("ownerId", owner).put("region", "aws-global").put("accountUID", id));
        }
        // Gives the three buckets a concrete region; the LIKE on this run's number keeps other
        // buckets untouched.
        sql("UPDATE AwsS3Buckets SET REGION_NAME = 'us-east-1' WHERE RESOURCE_ID LIKE '%-" + owner + "'");
        AwsHttpClient s3 = new AwsHttpClient() {
            @Override
            public JSONObject execute(AwsHttpRequest request) {
                // The endpoint path is /bucket, so dropping its first character leaves the bucket
                // name.
                String bucket = request.getEndpoint().getPath().substring(1);
                if (!bucket.endsWith(owner)) {
                    throw new IllegalStateException("not this test's bucket");
                }
                // The text true only for the on- bucket and false for off-; the none- bucket does
                // not use it.
                String flag = String.valueOf(bucket.startsWith("on-"));
                // The none- bucket gets 404 Not Found and the others get 200 OK.
                BasicHttpResponse answer = bucket.startsWith("none-") ? new BasicHttpResponse(HttpVersion.HTTP_1_1, 404, "Not Found")
                        : new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
                // The 404 carries S3's error XML naming NoSuchPublicAccessBlockConfiguration. The
                // 200 carries the block with all four flags set to flag, sent as application/xml.
                answer.setEntity(new StringEntity(bucket.startsWith("none-") ? "<Error><Code>NoSuchPublicAccessBlockConfiguration</Code><Message>The"
                        + " public access block configuration was not found</Message><BucketName>" + bucket + "</BucketName></Error>"
                        : "<PublicAccessBlockConfiguration><BlockPublicAcls>" + flag + "</BlockPublicAcls><IgnorePublicAcls>" + flag
                        + "</IgnorePublicAcls><BlockPublicPolicy>" + flag + "</BlockPublicPolicy><RestrictPublicBuckets>" + flag
                        + "</RestrictPublicBuckets></PublicAccessBlockConfiguration>", ContentType.APPLICATION_XML));
                try {
                    // The real response handler turns each reply into the JSON the discoverer
                    // receives.
                    return new AwsHttpResponseHandler().handleResponse(answer);
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
        };
        AwsAccount account = new AwsAccount(ASAAccounts.getAccount(id));
        // Holds the discoverer's records, with capacity 10, until the loop below processes them.
        DataQueue queue = new DataQueue("pab-" + owner, 10);
        try {
            new PublicAccessDiscoverer().discoverResources(new AwsDiscovererContext(new BoundedExecutorService("pab"), s3,
                    new ClientConfiguration(), account), queue);
            // Drains the queue on this thread. Each record goes to the processor that
            // AwsResourceProcessorManager maps for its awsResType, so the stored data the policy
            // reads is in place before the policy runs.
            while (!queue.isEmpty()) {
                JSONObject record = queue.remove();
                AwsResourceProcessorManager.PROCESSORS.get(record.getString("awsResType")).processResource(record);
            }
            // Loads the policy's JSON query from AsaPolicy, builds an engine request from it and
            // runs it for this account's id alone.
            JSONObject found = PolicyEngine.run(PolicyEngineRequest.build(new JSONObject(sql("SELECT JSON_QUERY FROM AsaPolicy WHERE POLICY_ID = 1002")
                    .get(0))), List.of(id));
            // The reported resource ids are joined with commas to form the IN list below.
            String ids = found.getJSONArray("resources").join(",");
            // An empty result would leave IN () with nothing inside, so 0 takes its place and the
            // query still runs.
            assertEquals(List.of("none-" + owner, "off-" + owner), sql("SELECT RESOURCE_ID FROM AwsS3Buckets WHERE UNIQUE_ID IN (" + (ids.isEmpty()
                    ? "0" : ids) + ") ORDER BY 1"));
        } finally {
            // Removes the buckets and account row, whether or not the assertion passed.
            sql("DELETE FROM AsaResources WHERE ACCOUNT_ID = " + id, "DELETE FROM AsaAccountConfiguration WHERE ACCOUNT_ID = " + id);
        }
    }
}
