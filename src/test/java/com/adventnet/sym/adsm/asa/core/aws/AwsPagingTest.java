package com.adventnet.sym.adsm.asa.core.aws;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static testutil.HandlerCall.sql;

import com.adventnet.sym.adsm.asa.common.ASAAccounts;
import com.adventnet.sym.adsm.asa.core.BoundedExecutorService;
import com.adventnet.sym.adsm.asa.core.aws.discoverers.iam.GroupDiscoverer;
import com.adventnet.sym.adsm.asa.core.aws.http.AwsHttpClient;
import com.adventnet.sym.adsm.asa.core.aws.http.AwsHttpRequest;
import com.amazonaws.ClientConfiguration;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.json.XML;
import org.junit.jupiter.api.Test;

/**
 * Answers spread over two pages (in AWS's XML, from a client standing in for the network) are read whole: a group's users.
 */
class AwsPagingTest {

    @Test
    void theUsersOfBothPagesOfAGroupAreKept() throws Exception {
        String owner = String.valueOf(100000000000L + System.nanoTime() % 800000000000L);
        long id = AwsRegionsTest.account(owner);
        AwsHttpClient iam = new AwsHttpClient() {
            @Override
            public JSONObject execute(AwsHttpRequest request) {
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
            group.getJSONObject("UserSet").getJSONArray("member").forEach(user -> users.add(((JSONObject) user).getString("UserName")));
            assertEquals(List.of("u1", "u2"), users);
        } finally {
            sql("DELETE FROM AsaAccountConfiguration WHERE ACCOUNT_ID = " + id);
        }
    }
}
