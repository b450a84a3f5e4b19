/*
 * Checks that Config rule discovery reads both pages of rules and both pages of the first rule's
 * compliance results. An overriding client reads the JSON request body and the X-Amz-Target
 * header. DescribeConfigRules returns rule a with NextToken rules-2 when no token is sent, and
 * rule b with no token otherwise. Compliance requests for a return COMPLIANT with NextToken
 * results-2 and then NON_COMPLIANT, while other rules get an empty list. A queue subclass records
 * only each added record's resourceName, and the test checks that a and b were each added once and
 * both compliance types were stored.
 */
package com.adventnet.sym.adsm.asa.core.aws;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static testutil.HandlerCall.sql;

import com.adventnet.sym.adsm.asa.common.ASAAccounts;
import com.adventnet.sym.adsm.asa.core.BoundedExecutorService;
import com.adventnet.sym.adsm.asa.core.DataQueue;
import com.adventnet.sym.adsm.asa.core.aws.discoverers.config.ConfigRuleDiscoverer;
import com.adventnet.sym.adsm.asa.core.aws.http.AwsHttpClient;
import com.adventnet.sym.adsm.asa.core.aws.http.AwsHttpRequest;
import com.amazonaws.ClientConfiguration;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * Config rules listed over two pages, the first rule's compliance results over two pages too (AWS's JSON protocol: the
 * NextToken goes in the request body): both rules are queued once and both results stored.
 */
class ConfigRulePagesTest {

    @Test
    void rulesAndComplianceResultsOnSecondPagesAreRead() throws Exception {
        String owner = String.valueOf(100000000000L + System.nanoTime() % 800000000000L);
        long id = AwsRegionsTest.account(owner);
        AwsHttpClient config = new AwsHttpClient() {
            @Override
            public JSONObject execute(AwsHttpRequest request) {
                JSONObject body = new JSONObject(request.getEncodedPayload());
                // optString yields an empty string when NextToken is absent, which marks a first
                // page.
                String token = body.optString("NextToken");
                if (request.getHeaders().get("X-Amz-Target").endsWith("DescribeConfigRules")) {
                    // No token gives rule a; any token gives rule b.
                    String rule = token.isEmpty() ? "a" : "b";
                    JSONObject page = new JSONObject().put("ConfigRules", new JSONArray().put(new JSONObject().put("ConfigRuleName", rule)
                            .put("ConfigRuleId", "id-" + rule).put("ConfigRuleArn", "arn:aws:config:us-east-1:" + owner + ":config-rule/" + rule)));
                    // Only the first rule page carries a NextToken, so the list ends after b.
                    return token.isEmpty() ? page.put("NextToken", "rules-2") : page;
                }
                // Every other target is answered as a compliance request, keyed by the
                // ConfigRuleName in the body; rule b has no results.
                if (!body.getString("ConfigRuleName").equals("a")) {
                    return new JSONObject().put("EvaluationResults", new JSONArray());
                }
                JSONObject page = new JSONObject().put("EvaluationResults", new JSONArray().put(new JSONObject()
                        .put("ComplianceType", token.isEmpty() ? "COMPLIANT" : "NON_COMPLIANT")));
                // The first result page points to results-2; the second page has no token, which
                // ends the results.
                return token.isEmpty() ? page.put("NextToken", "results-2") : page;
            }
        };
        AwsAccount account = new AwsAccount(ASAAccounts.getAccount(id));
        // One region, so each answer above is served for a single region and the names can be
        // compared to exactly a and b.
        account.setRegions(List.of("us-east-1"));
        List<String> queued = new ArrayList<>();
        // add is overridden to record the name only; nothing is actually queued.
        DataQueue queue = new DataQueue("config-" + owner, 10) {
            @Override
            public void add(JSONObject data) {
                queued.add(data.getString("resourceName"));
            }
        };
        try {
            // Discovery is cut off after 30 seconds, so a paging loop that never ends fails the
            // test instead of hanging it.
            assertTimeoutPreemptively(Duration.ofSeconds(30), () -> new ConfigRuleDiscoverer().discoverResources(
                    new AwsDiscovererContext(new BoundedExecutorService("config"), config, new ClientConfiguration(), account), queue));
            // The list order shows a was added before b, and each only once.
            assertEquals(List.of("a", "b"), queued);
            // JSON_DATA is cast to json to read ComplianceType; rows are found by the owner number
            // inside GEN_ID.
            assertEquals(List.of("COMPLIANT", "NON_COMPLIANT"), sql("SELECT JSON_DATA::json->>'ComplianceType' FROM AwsConfigRuleCompliance"
                    + " WHERE GEN_ID LIKE '%:" + owner + ":%' ORDER BY 1"));
        } finally {
            // Compliance rows are removed by GEN_ID, matching the owner number the same way the
            // assertion found them.
            sql("DELETE FROM AwsConfigRuleCompliance WHERE GEN_ID LIKE '%:" + owner + ":%'", "DELETE FROM AsaResources WHERE ACCOUNT_ID = " + id,
                    "DELETE FROM AsaAccountConfiguration WHERE ACCOUNT_ID = " + id);
        }
    }
}
