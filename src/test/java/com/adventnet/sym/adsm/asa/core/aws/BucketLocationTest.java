/*
 * Checks that the S3 bucket location step gives each bucket the region named in S3's reply. Two
 * buckets are first stored through the bucket processor with region aws-global. An overriding HTTP
 * client then builds a 200 reply for the east bucket and a 301 reply for the west one, each with
 * an x-amz-bucket-region header, and passes them through the real response handler and redirect
 * strategy. After the discoverer runs, the test joins the bucket and resource tables to check both
 * region columns, then deletes the account's rows.
 */
package com.adventnet.sym.adsm.asa.core.aws;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static testutil.HandlerCall.sql;

import com.adventnet.sym.adsm.asa.common.ASAAccounts;
import com.adventnet.sym.adsm.asa.core.BoundedExecutorService;
import com.adventnet.sym.adsm.asa.core.aws.discoverers.s3.LocationDiscoverer;
import com.adventnet.sym.adsm.asa.core.aws.http.AwsHttpClient;
import com.adventnet.sym.adsm.asa.core.aws.http.AwsHttpRequest;
import com.adventnet.sym.adsm.asa.core.aws.http.AwsHttpResponseHandler;
import com.adventnet.sym.adsm.asa.core.aws.http.AwsRedirectStrategy;
import com.adventnet.sym.adsm.asa.core.aws.processors.s3.BucketsProcessor;
import com.amazonaws.ClientConfiguration;
import java.io.IOException;
import java.util.List;
import org.apache.http.HttpVersion;
import org.apache.http.ProtocolException;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.protocol.BasicHttpContext;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * The bucket location step: S3 answers the HEAD sent to us-east-1 with 200 and no body for a bucket there, and with a
 * redirect naming the region for a bucket elsewhere (the client's own response handler and redirect strategy read the
 * answers, as over the network); both buckets get their region.
 */
class BucketLocationTest {

    @Test
    void aBucketInUsEast1AndOneElsewhereGetTheirRegions() throws Exception {
        // A 12-digit number: 100000000000 plus a remainder below 800000000000, so it lies between
        // 100000000000 and 899999999999 and changes from run to run. Bucket names carry it, so
        // only this run's buckets match.
        String owner = String.valueOf(100000000000L + System.nanoTime() % 800000000000L);
        long id = AwsRegionsTest.account(owner);
        for (String bucket : List.of("east-" + owner, "west-" + owner)) {
            // Each bucket is stored with region aws-global, so any concrete region the assertion
            // finds must come from the location step.
            new BucketsProcessor().processResource(new JSONObject().put("awsGenId", "arn:aws:s3:::" + bucket).put("resourceId", bucket)
                    .put("resourceName", bucket).put("ownerId", owner).put("region", "aws-global").put("accountUID", id));
        }
        AwsHttpClient s3 = new AwsHttpClient() {
            @Override
            public JSONObject execute(AwsHttpRequest request) {
                String path = request.getEndpoint().getPath();
                // Any bucket whose name lacks this run's number makes the client throw rather than
                // answer.
                if (!path.endsWith(owner)) {
                    throw new IllegalStateException("not this test's bucket");
                }
                boolean east = path.startsWith("/east-");
                // The east bucket gets 200 OK and the west bucket gets 301 Moved Permanently, both
                // with the region header that S3 sends.
                BasicHttpResponse answer = new BasicHttpResponse(HttpVersion.HTTP_1_1, east ? 200 : 301, east ? "OK" : "Moved Permanently");
                answer.addHeader("Server", "AmazonS3");
                answer.addHeader("x-amz-bucket-region", east ? "us-east-1" : "eu-west-1");
                try {
                    // The 200 goes through the response handler as an ordinary reply. The 301 goes
                    // to the redirect strategy's getRedirect with a HEAD to the same endpoint, and
                    // its result is returned under the key redirect.
                    return east ? new AwsHttpResponseHandler().handleResponse(answer)
                            : new JSONObject().put("redirect", new AwsRedirectStrategy().getRedirect(new HttpHead(request.getEndpoint()), answer,
                                    new BasicHttpContext()));
                } catch (IOException | ProtocolException e) {
                    // The checked exceptions are rethrown unchecked because this execute override
                    // declares none.
                    throw new IllegalStateException(e);
                }
            }
        };
        // Reads back the account row created above; AwsAccount wraps it for the discoverer
        // context.
        AwsAccount account = new AwsAccount(ASAAccounts.getAccount(id));
        try {
            // No data queue is passed (null), so the outcome is checked in the database tables
            // rather than in queued records.
            new LocationDiscoverer().discoverResources(new AwsDiscovererContext(new BoundedExecutorService("location"), s3,
                    new ClientConfiguration(), account), null);
            // Each row is name, stored region and resource region code; ORDER BY 1 puts east
            // before west, which fixes the list order.
            assertEquals(List.of("east-" + owner + " us-east-1 us-east-1", "west-" + owner + " eu-west-1 eu-west-1"), sql("SELECT b.RESOURCE_NAME"
                    + " || ' ' || b.REGION_NAME || ' ' || r.REGION_CODE FROM AwsS3Buckets b JOIN AsaResources r ON r.UNIQUE_ID = b.UNIQUE_ID"
                    + " WHERE r.ACCOUNT_ID = " + id + " ORDER BY 1"));
        } finally {
            // Removes this account's resources and configuration row even when the assertion
            // fails.
            sql("DELETE FROM AsaResources WHERE ACCOUNT_ID = " + id, "DELETE FROM AsaAccountConfiguration WHERE ACCOUNT_ID = " + id);
        }
    }
}
