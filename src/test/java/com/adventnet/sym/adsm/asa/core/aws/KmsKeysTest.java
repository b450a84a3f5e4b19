/*
 * Checks that KMS key discovery describes each key of a two-page ListKeys exactly once. The
 * overriding client records every DescribeKey's KeyId, then throws for any call that is not
 * ListKeys, and for ListKeys once three pages have been served. ListKeys returns k1 with Truncated
 * true and NextMarker m1 when the body has no Marker, and k2 with Truncated false otherwise. The
 * recorded descriptions must be exactly k1 then k2.
 */
package com.adventnet.sym.adsm.asa.core.aws;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static testutil.HandlerCall.sql;

import com.adventnet.sym.adsm.asa.common.ASAAccounts;
import com.adventnet.sym.adsm.asa.core.BoundedExecutorService;
import com.adventnet.sym.adsm.asa.core.aws.discoverers.kms.KeyDiscoverer;
import com.adventnet.sym.adsm.asa.core.aws.http.AwsHttpClient;
import com.adventnet.sym.adsm.asa.core.aws.http.AwsHttpRequest;
import com.amazonaws.ClientConfiguration;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * The keys of a region listed over two pages (in KMS's JSON, from a client standing in for the network) are each described
 * once; the other key calls are refused and skipped.
 */
class KmsKeysTest {

    @Test
    void theKeysOfBothPagesAreDescribedOnce() throws Exception {
        String owner = String.valueOf(100000000000L + System.nanoTime() % 800000000000L);
        long id = AwsRegionsTest.account(owner);
        List<String> listed = new ArrayList<>();
        List<String> described = new ArrayList<>();
        AwsHttpClient kms = new AwsHttpClient() {
            @Override
            public JSONObject execute(AwsHttpRequest request) {
                String target = request.getHeaders().get("X-Amz-Target");
                JSONObject body = new JSONObject(request.getEncodedPayload());
                // DescribeKey calls are recorded before the throw below, so they count even though
                // every one is refused.
                if (target.endsWith("DescribeKey")) {
                    described.add(body.getString("KeyId"));
                }
                // After three ListKeys answers, every further call throws as well, which ends a
                // discoverer that keeps asking for pages.
                if (!target.endsWith("ListKeys") || listed.size() == 3) {
                    throw new IllegalStateException("refused");
                }
                // A body with Marker asks for the second page.
                String key = body.has("Marker") ? "k2" : "k1";
                listed.add(key);
                // k1's page is truncated with NextMarker m1; k2's page is the last one, with an
                // empty NextMarker.
                return new JSONObject().put("Keys", new JSONArray().put(new JSONObject().put("KeyId", key)
                        .put("KeyArn", "arn:aws:kms:us-east-1:" + owner + ":key/" + key))).put("Truncated", key.equals("k1"))
                        .put("NextMarker", key.equals("k1") ? "m1" : "");
            }
        };
        AwsAccount account = new AwsAccount(ASAAccounts.getAccount(id));
        // A single region, so the key list is read for one region only.
        account.setRegions(List.of("us-east-1"));
        try {
            new KeyDiscoverer().discoverResources(new AwsDiscovererContext(new BoundedExecutorService("kms"), kms, new ClientConfiguration(),
                    account), null);
            assertEquals(List.of("k1", "k2"), described);
        } finally {
            // Only the account configuration row is removed here.
            sql("DELETE FROM AsaAccountConfiguration WHERE ACCOUNT_ID = " + id);
        }
    }
}
