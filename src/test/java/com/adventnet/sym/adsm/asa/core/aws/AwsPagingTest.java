/*
 * Checks that two discoverers follow AWS paging. Each test stores an account through
 * AwsRegionsTest.account and gives the discoverer an AwsHttpClient that builds its answers from
 * XML text with org.json's XML. The first answer has IsTruncated true and a value to continue
 * from; the second has IsTruncated false. The client picks the page by whether the request carries
 * the continuation parameter. Both pages' record sets must be stored in
 * AwsRoute53ResourceRecordSet, and both pages' users must end up in the returned group's UserSet.
 */
package com.adventnet.sym.adsm.asa.core.aws;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static testutil.HandlerCall.sql;

import com.adventnet.sym.adsm.asa.common.ASAAccounts;
import com.adventnet.sym.adsm.asa.core.BoundedExecutorService;
import com.adventnet.sym.adsm.asa.core.aws.discoverers.iam.GroupDiscoverer;
import com.adventnet.sym.adsm.asa.core.aws.discoverers.route53.ResourceRecordSetDiscoverer;
import com.adventnet.sym.adsm.asa.core.aws.http.AwsHttpClient;
import com.adventnet.sym.adsm.asa.core.aws.http.AwsHttpRequest;
import com.amazonaws.ClientConfiguration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.XML;
import org.junit.jupiter.api.Test;

/**
 * Answers spread over two pages (in AWS's XML, from a client standing in for the network) are read whole: a hosted zone's
 * record sets and a group's users.
 */
class AwsPagingTest {

    @Test
    void theRecordSetsOfBothPagesOfAZoneAreStored() throws Exception {
        // Always twelve digits: 100000000000 plus a remainder below 800000000000 gives a value
        // from 100000000000 to 899999999999.
        String owner = String.valueOf(100000000000L + System.nanoTime() % 800000000000L);
        long id = AwsRegionsTest.account(owner);
        AtomicInteger calls = new AtomicInteger();
        AwsHttpClient route53 = new AwsHttpClient() {
            @Override
            public JSONObject execute(AwsHttpRequest request) {
                // More than three calls fails the discovery with an exception, so the test ends
                // instead of fetching the first page forever.
                if (calls.incrementAndGet() > 3) {
                    throw new IllegalStateException("the first page again");
                }
                // The second request carries the name parameter taken from NextRecordName, so its
                // absence marks the first call.
                boolean first = !request.getQueryParameters().containsKey("name");
                return XML.toJSONObject("<ListResourceRecordSetsResponse><ResourceRecordSets><ResourceRecordSet><Name>" + (first ? "a" : "b")
                        + ".example.com.</Name><Type>CNAME</Type><TTL>300</TTL><ResourceRecords><ResourceRecord><Value>c.example.com</Value>"
                        + "</ResourceRecord></ResourceRecords></ResourceRecordSet></ResourceRecordSets><IsTruncated>" + first + "</IsTruncated>"
                        + (first ? "<NextRecordName>b.example.com.</NextRecordName><NextRecordType>CNAME</NextRecordType>" : "")
                        + "<MaxItems>1</MaxItems></ListResourceRecordSetsResponse>");
            }
        };
        // Wraps the stored account, read back by its id.
        AwsAccount account = new AwsAccount(ASAAccounts.getAccount(id));
        try {
            // The zone is given in the shape of a hosted zone listing entry, with its Id.
            new ResourceRecordSetDiscoverer().discoverResourceRecord(new AwsDiscovererContext(new BoundedExecutorService("route53"), route53,
                    new ClientConfiguration(), account), new JSONArray().put(new JSONObject().put("Id", "/hostedzone/Z" + owner)));
            // JSON_DATA holds each record set as JSON text, and both a and b must be there.
            assertEquals(List.of("a.example.com.", "b.example.com."), sql("SELECT JSON_DATA::json->>'Name' FROM AwsRoute53ResourceRecordSet"
                    + " WHERE ACCOUNT_UID = " + id + " ORDER BY 1"));
        } finally {
            sql("DELETE FROM AwsRoute53ResourceRecordSet WHERE ACCOUNT_UID = " + id, "DELETE FROM AsaResources WHERE ACCOUNT_ID = " + id,
                    "DELETE FROM AsaAccountConfiguration WHERE ACCOUNT_ID = " + id);
        }
    }

    @Test
    void theUsersOfBothPagesOfAGroupAreKept() throws Exception {
        String owner = String.valueOf(100000000000L + System.nanoTime() % 800000000000L);
        long id = AwsRegionsTest.account(owner);
        AwsHttpClient iam = new AwsHttpClient() {
            @Override
            public JSONObject execute(AwsHttpRequest request) {
                // Marker is sent only on the second request, carrying m1 from the first answer.
                boolean first = !request.getQueryParameters().containsKey("Marker");
                String user = first ? "u1" : "u2";
                return XML.toJSONObject("<GetGroupResponse><GetGroupResult><Group><Path>/</Path><GroupName>devs</GroupName><GroupId>AGPA1"
                        + "</GroupId><Arn>arn:aws:iam::" + owner + ":group/devs</Arn></Group><Users><member><UserName>" + user + "</UserName>"
                        + "<Arn>arn:aws:iam::" + owner + ":user/" + user + "</Arn></member></Users><IsTruncated>" + first + "</IsTruncated>"
                        + (first ? "<Marker>m1</Marker>" : "") + "</GetGroupResult></GetGroupResponse>");
            }
        };
        AwsAccount account = new AwsAccount(ASAAccounts.getAccount(id));
        try {
            JSONObject group = new GroupDiscoverer().discoverGroupDetail(new AwsDiscovererContext(new BoundedExecutorService("iam"), iam,
                    new ClientConfiguration(), account), "devs");
            List<String> users = new ArrayList<>();
            // Reading u1 and then u2 from UserSet.member shows that the second page's users follow
            // the first page's.
            group.getJSONObject("UserSet").getJSONArray("member").forEach(user -> users.add(((JSONObject) user).getString("UserName")));
            assertEquals(List.of("u1", "u2"), users);
        } finally {
            sql("DELETE FROM AsaAccountConfiguration WHERE ACCOUNT_ID = " + id);
        }
    }
}
