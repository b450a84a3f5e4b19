/*
 * Checks region loading and VPC discovery using AwsHttpClient instances that build answers from
 * fixed XML. The first test runs the initializer's region loading with a two-region
 * DescribeRegions answer. It checks that the account keeps only us-east-1 and that both regions
 * are stored with their opt-in status. The second test gives the account one region and runs the
 * route table and network ACL discoverers into a DataQueue. It passes each queued record to the
 * processor registered for its awsResType, then checks the stored resources and their route and
 * rule rows. The static account helper is shared with AwsPagingTest.
 */
package com.adventnet.sym.adsm.asa.core.aws;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static testutil.HandlerCall.sql;

import com.adventnet.sym.adsm.asa.common.ASAAccounts;
import com.adventnet.sym.adsm.asa.core.BoundedExecutorService;
import com.adventnet.sym.adsm.asa.core.DataQueue;
import com.adventnet.sym.adsm.asa.core.aws.discoverers.vpc.NACLDiscoverer;
import com.adventnet.sym.adsm.asa.core.aws.discoverers.vpc.RouteTableDiscoverer;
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
 * is stored by the region mapper, and the account's regions are those not "not-opted-in". A region's route tables and network
 * ACLs, discovered the same way and handed from the scan's queue to their processors, are stored with their routes and rules.
 */
class AwsRegionsTest {

    @Test
    void theDescribedRegionsAreStoredAndTheEnabledOnesScanned() throws Exception {
        // A twelve-digit owner, as in AwsPagingTest, with the clock keeping runs apart.
        String owner = String.valueOf(100000000000L + System.nanoTime() % 800000000000L);
        long id = account(owner);
        // af-south-1 is "not-opted-in", so it is the region the account must leave out.
        String items = "<item><regionName>us-east-1</regionName><regionEndpoint>ec2.us-east-1.amazonaws.com</regionEndpoint><optInStatus>"
                + "opt-in-not-required</optInStatus></item><item><regionName>af-south-1</regionName><regionEndpoint>ec2.af-south-1.amazonaws.com"
                + "</regionEndpoint><optInStatus>not-opted-in</optInStatus></item>";
        AwsHttpClient ec2 = new AwsHttpClient() {
            @Override
            public JSONObject execute(AwsHttpRequest request) {
                // Every request gets this same answer, whatever it asks for.
                return XML.toJSONObject("<?xml version=\"1.0\" encoding=\"UTF-8\"?><DescribeRegionsResponse xmlns=\"http://ec2.amazonaws.com/doc/"
                        + "2016-11-15/\"><requestId>r-1</requestId><regionInfo>" + items + "</regionInfo></DescribeRegionsResponse>");
            }
        };
        AwsAccount account = new AwsAccount(ASAAccounts.getAccount(id));
        try {
            // The context bundles the executor, the client, the client configuration and the
            // account.
            new AwsAsaInitializer().loadConfiguredRegionsForAccount(account,
                    new AwsDiscovererContext(new BoundedExecutorService("regions"), ec2, new ClientConfiguration(), account));
            // The load call fills the account's regions with only the enabled one.
            assertEquals(List.of("us-east-1"), account.getRegions());
            // Both regions are stored, including the one not opted in, with RESOURCE_ID holding
            // the region name.
            assertEquals(List.of("af-south-1 not-opted-in", "us-east-1 opt-in-not-required"), sql("SELECT RESOURCE_ID || ' ' || OPT_IN_STATUS"
                    + " FROM AwsEC2RegionsEndpoint WHERE OWNER_ID = '" + owner + "' ORDER BY 1"));
        } finally {
            sql("DELETE FROM AsaResources WHERE ACCOUNT_ID = " + id, "DELETE FROM AsaAccountConfiguration WHERE ACCOUNT_ID = " + id);
        }
    }

    @Test
    void aRouteTableWithItsRouteAndANaclWithItsRuleAreStored() throws Exception {
        String owner = String.valueOf(100000000000L + System.nanoTime() % 800000000000L);
        long id = account(owner);
        AwsHttpClient ec2 = new AwsHttpClient() {
            @Override
            public JSONObject execute(AwsHttpRequest request) {
                // The Action query parameter picks the answer; any action other than
                // DescribeRouteTables gets the network ACL answer.
                String action = request.getQueryParameters().get("Action").get(0);
                String set = action.equals("DescribeRouteTables") ? "<routeTableSet><item><routeTableId>rtb-1</routeTableId><vpcId>vpc-1"
                        + "</vpcId><ownerId>" + owner + "</ownerId><routeSet><item><destinationCidrBlock>10.0.0.0/16</destinationCidrBlock>"
                        + "<gatewayId>local</gatewayId></item></routeSet></item></routeTableSet>"
                        : "<networkAclSet><item><networkAclId>acl-1</networkAclId><vpcId>vpc-1</vpcId><ownerId>" + owner + "</ownerId>"
                        + "<entrySet><item><ruleNumber>100</ruleNumber><protocol>-1</protocol><ruleAction>allow</ruleAction><egress>false"
                        + "</egress><cidrBlock>0.0.0.0/0</cidrBlock></item></entrySet></item></networkAclSet>";
                return XML.toJSONObject("<" + action + "Response><requestId>r-1</requestId>" + set + "</" + action + "Response>");
            }
        };
        AwsAccount account = new AwsAccount(ASAAccounts.getAccount(id));
        // With one region set, the discoverers query only us-east-1.
        account.setRegions(List.of("us-east-1"));
        AwsDiscovererContext context = new AwsDiscovererContext(new BoundedExecutorService("vpc"), ec2, new ClientConfiguration(), account);
        // The discoverers put their records on this queue, and only the loop below takes them off.
        DataQueue queue = new DataQueue("vpc-" + owner, 10);
        try {
            new RouteTableDiscoverer().discoverResources(context, queue);
            new NACLDiscoverer().discoverResources(context, queue);
            while (!queue.isEmpty()) {
                JSONObject record = queue.remove();
                // The processor is looked up by the record's awsResType key in PROCESSORS and
                // stores the record.
                AwsResourceProcessorManager.PROCESSORS.get(record.getString("awsResType")).processResource(record);
            }
            // The unions collect four values, sorted as one list: the route table's and the ACL's
            // resource names, the route's gatewayId and the rule's ruleAction.
            assertEquals(List.of("acl-1", "allow", "local", "rtb-1"), sql("SELECT r.RESOURCE_NAME FROM AsaResources r WHERE r.ACCOUNT_ID = " + id
                    + " AND r.UNIQUE_ID IN (SELECT UNIQUE_ID FROM AwsVpcRouteTable UNION SELECT UNIQUE_ID FROM AwsVpcNACL) UNION ALL SELECT JSON_DATA::json->>'gatewayId' FROM"
                    + " AwsVpcRouteTableRoute WHERE ACCOUNT_UID = " + id + " UNION ALL SELECT JSON_DATA::json->>'ruleAction' FROM AwsVpcNACLRule"
                    + " WHERE ACCOUNT_UID = " + id + " ORDER BY 1"));
        } finally {
            // The route and rule rows are keyed by ACCOUNT_UID, so they are deleted apart from
            // AsaResources.
            sql("DELETE FROM AsaResources WHERE ACCOUNT_ID = " + id, "DELETE FROM AwsVpcRouteTableRoute WHERE ACCOUNT_UID = " + id,
                    "DELETE FROM AwsVpcNACLRule WHERE ACCOUNT_UID = " + id, "DELETE FROM AsaAccountConfiguration WHERE ACCOUNT_ID = " + id);
        }
    }

    /** Stores an AWS account numbered owner (its keys made up) on the started data layer; answers its ACCOUNT_ID. */
    static long account(String owner) throws Exception {
        DataLayerDb.start();
        DataLayerDb.home("aws-scan");
        // The owner number becomes the account name, and IS_LICENSED is set to true; RETURNING
        // gives the new ACCOUNT_ID.
        return Long.parseLong(sql("INSERT INTO AsaAccountConfiguration (ACCOUNT_NAME, ACCOUNT_DISPLAY_NAME, CLIENT_ID, CLIENT_SECRET,"
                + " CLOUD_PROVIDER_ID, IS_LICENSED) VALUES ('" + owner + "', 'aws', 'AKIAFAKE', 'secret', 1, true) RETURNING ACCOUNT_ID").get(0));
    }
}
