package com.adventnet.sym.adsm.asa.core.aws;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static testutil.HandlerCall.sql;

import com.adventnet.sym.adsm.asa.common.ASAAccounts;
import com.adventnet.sym.adsm.asa.core.BoundedExecutorService;
import com.adventnet.sym.adsm.asa.core.aws.http.AwsHttpClient;
import com.adventnet.sym.adsm.asa.core.aws.http.AwsHttpRequest;
import com.amazonaws.ClientConfiguration;
import java.util.List;
import org.json.JSONObject;
import org.json.XML;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;

/**
 * The first step of every AWS scan: EC2 DescribeRegions (here answered in AWS's XML by a client standing in for the network)
 * is stored by the region mapper, and the account's regions are those not "not-opted-in".
 */
class AwsRegionsTest {

    @Test
    void theDescribedRegionsAreStoredAndTheEnabledOnesScanned() throws Exception {
        DataLayerDb.start();
        DataLayerDb.home("aws-regions");
        String owner = String.valueOf(100000000000L + System.nanoTime() % 800000000000L);
        long id = Long.parseLong(sql("INSERT INTO AsaAccountConfiguration (ACCOUNT_NAME, ACCOUNT_DISPLAY_NAME, CLIENT_ID, CLIENT_SECRET,"
                + " CLOUD_PROVIDER_ID, IS_LICENSED) VALUES ('" + owner + "', 'regions', 'AKIAFAKE', 'secret', 1, true) RETURNING ACCOUNT_ID").get(0));
        String items = "<item><regionName>us-east-1</regionName><regionEndpoint>ec2.us-east-1.amazonaws.com</regionEndpoint><optInStatus>"
                + "opt-in-not-required</optInStatus></item><item><regionName>af-south-1</regionName><regionEndpoint>ec2.af-south-1.amazonaws.com"
                + "</regionEndpoint><optInStatus>not-opted-in</optInStatus></item>";
        AwsHttpClient ec2 = new AwsHttpClient() {
            @Override
            public JSONObject execute(AwsHttpRequest request) {
                return XML.toJSONObject("<?xml version=\"1.0\" encoding=\"UTF-8\"?><DescribeRegionsResponse xmlns=\"http://ec2.amazonaws.com/doc/"
                        + "2016-11-15/\"><requestId>r-1</requestId><regionInfo>" + items + "</regionInfo></DescribeRegionsResponse>");
            }
        };
        AwsAccount account = new AwsAccount(ASAAccounts.getAccount(id));
        try {
            new AwsAsaInitializer().loadConfiguredRegionsForAccount(account,
                    new AwsDiscovererContext(new BoundedExecutorService("regions"), ec2, new ClientConfiguration(), account));
            assertEquals(List.of("us-east-1"), account.getRegions());
            assertEquals(List.of("af-south-1 not-opted-in", "us-east-1 opt-in-not-required"), sql("SELECT RESOURCE_ID || ' ' || OPT_IN_STATUS"
                    + " FROM AwsEC2RegionsEndpoint WHERE OWNER_ID = '" + owner + "' ORDER BY 1"));
        } finally {
            sql("DELETE FROM AsaResources WHERE ACCOUNT_ID = " + id, "DELETE FROM AsaAccountConfiguration WHERE ACCOUNT_ID = " + id);
        }
    }
}
