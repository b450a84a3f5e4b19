/*
 * Checks that ELBv2 target health discovery asks only about the scanned account's target groups.
 * Two accounts are created, one target group is stored for each, and both groups are set to
 * us-east-1. The overriding client answers every request with the same single healthy target. The
 * discoverer runs for the first account and puts its records on a queue. The test drains the
 * queue, keeps the awsGenId_TG values that name either group, and expects only the first account's
 * group.
 */
package com.adventnet.sym.adsm.asa.core.aws;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static testutil.HandlerCall.sql;

import com.adventnet.sym.adsm.asa.common.ASAAccounts;
import com.adventnet.sym.adsm.asa.core.BoundedExecutorService;
import com.adventnet.sym.adsm.asa.core.DataQueue;
import com.adventnet.sym.adsm.asa.core.aws.discoverers.elb.elbV2.LBTargetHealthV2Discoverer;
import com.adventnet.sym.adsm.asa.core.aws.http.AwsHttpClient;
import com.adventnet.sym.adsm.asa.core.aws.http.AwsHttpRequest;
import com.adventnet.sym.adsm.asa.core.aws.processors.elb.elbV2.LBTargetGroupV2Processor;
import com.amazonaws.ClientConfiguration;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.json.XML;
import org.junit.jupiter.api.Test;

/**
 * Target health is asked (of a client standing in for the network, answering in AWS's XML) only for the scanned account's
 * stored target groups, not for another account's.
 */
class TargetHealthTest {

    @Test
    void onlyTheAccountsOwnTargetGroupsAreAsked() throws Exception {
        String owner = String.valueOf(100000000000L + System.nanoTime() % 800000000000L);
        // Replaces the first digit with 9. Because owner's first digit is always 1 to 8, the
        // second number always differs; for example, 123456789012 becomes 923456789012.
        String otherOwner = "9" + owner.substring(1);
        long id = AwsRegionsTest.account(owner);
        long otherId = AwsRegionsTest.account(otherOwner);
        // The account number sits in the ARN's fifth field, which is what tells the two groups
        // apart.
        String own = "arn:aws:elasticloadbalancing:us-east-1:" + owner + ":targetgroup/web/1";
        String other = "arn:aws:elasticloadbalancing:us-east-1:" + otherOwner + ":targetgroup/web/2";
        for (String group : List.of(own, other)) {
            // Stores each group under its own owner number and account id.
            new LBTargetGroupV2Processor().processResource(new JSONObject().put("awsGenId", group).put("resourceId", group)
                    .put("resourceName", "web").put("ownerId", group.equals(own) ? owner : otherOwner).put("region", "us-east-1")
                    .put("accountUID", group.equals(own) ? id : otherId));
        }
        // Sets a concrete region on just these two groups.
        sql("UPDATE AwsELBTargetGroupV2 SET REGION_NAME = 'us-east-1' WHERE GEN_ID IN ('" + own + "', '" + other + "')");
        AwsHttpClient elb = new AwsHttpClient() {
            @Override
            public JSONObject execute(AwsHttpRequest request) {
                // Every request gets the same answer, so which groups were asked about shows only
                // in the queued records.
                return XML.toJSONObject("<DescribeTargetHealthResponse><DescribeTargetHealthResult><TargetHealthDescriptions><member><Target>"
                        + "<Id>i-1</Id><Port>80</Port></Target><TargetHealth><State>healthy</State></TargetHealth></member>"
                        + "</TargetHealthDescriptions></DescribeTargetHealthResult></DescribeTargetHealthResponse>");
            }
        };
        AwsAccount account = new AwsAccount(ASAAccounts.getAccount(id));
        DataQueue queue = new DataQueue("health-" + owner, 100);
        try {
            new LBTargetHealthV2Discoverer().discoverResources(new AwsDiscovererContext(new BoundedExecutorService("elb"), elb,
                    new ClientConfiguration(), account), queue);
            List<String> asked = new ArrayList<>();
            // Drains every record the discoverer queued, with capacity 100.
            while (!queue.isEmpty()) {
                String group = queue.remove().getString("awsGenId_TG");
                // Records for groups from other tests or runs are ignored; only these two ARNs
                // count.
                if (group.equals(own) || group.equals(other)) {
                    asked.add(group);
                }
            }
            // The own group must appear exactly once and the other account's group not at all.
            assertEquals(List.of(own), asked);
        } finally {
            // Removes the resources and configuration rows of both accounts.
            sql("DELETE FROM AsaResources WHERE ACCOUNT_ID IN (" + id + ", " + otherId + ")",
                    "DELETE FROM AsaAccountConfiguration WHERE ACCOUNT_ID IN (" + id + ", " + otherId + ")");
        }
    }
}
