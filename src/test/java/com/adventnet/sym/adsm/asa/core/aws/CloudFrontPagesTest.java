/*
 * Checks that CloudFront distribution discovery follows the list's pages. An overriding client
 * answers list requests, whose path ends in /distribution, with one DistributionSummary per page.
 * Without a Marker query parameter it returns E1 with IsTruncated true and NextMarker E2; with a
 * Marker it returns E2 with IsTruncated false. Any other path is answered as a request for the
 * single distribution named by the path's last segment. After discovery, both E1 and E2 must be
 * stored for the account.
 */
package com.adventnet.sym.adsm.asa.core.aws;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static testutil.HandlerCall.sql;

import com.adventnet.sym.adsm.asa.common.ASAAccounts;
import com.adventnet.sym.adsm.asa.core.BoundedExecutorService;
import com.adventnet.sym.adsm.asa.core.aws.discoverers.cloudfront.DistributionDiscoverer;
import com.adventnet.sym.adsm.asa.core.aws.http.AwsHttpClient;
import com.adventnet.sym.adsm.asa.core.aws.http.AwsHttpRequest;
import com.amazonaws.ClientConfiguration;
import java.util.List;
import org.json.JSONObject;
import org.json.XML;
import org.junit.jupiter.api.Test;

/**
 * CloudFront lists the distributions a page at a time (AWS's XML, the truncation flag and next marker inside the
 * DistributionList): the distribution on the second page is stored too.
 */
class CloudFrontPagesTest {

    @Test
    void theDistributionOnTheSecondPageIsStored() throws Exception {
        // A 12-digit account number that changes from run to run; it goes into every ARN the
        // client returns.
        String owner = String.valueOf(100000000000L + System.nanoTime() % 800000000000L);
        long id = AwsRegionsTest.account(owner);
        AwsHttpClient cloudfront = new AwsHttpClient() {
            @Override
            public JSONObject execute(AwsHttpRequest request) {
                String path = request.getEndpoint().getPath();
                // Any path not ending in /distribution gets the one distribution named by its last
                // segment; for example, .../distribution/E2 is answered for E2.
                if (!path.endsWith("/distribution")) {
                    String dist = path.substring(path.lastIndexOf('/') + 1);
                    return XML.toJSONObject("<Distribution><Id>" + dist + "</Id><ARN>arn:aws:cloudfront::" + owner + ":distribution/" + dist
                            + "</ARN></Distribution>");
                }
                // A request without Marker is the first page; the second page is requested with
                // Marker taken from NextMarker.
                boolean first = !request.getQueryParameters().containsKey("Marker");
                String dist = first ? "E1" : "E2";
                // XML.toJSONObject turns AWS's XML into JSON. The first page has an empty Marker
                // and a NextMarker; the second has Marker E2, no NextMarker and IsTruncated false.
                return XML.toJSONObject("<DistributionList><Marker>" + (first ? "" : "E2") + "</Marker>" + (first ? "<NextMarker>E2</NextMarker>" : "")
                        + "<MaxItems>1</MaxItems><IsTruncated>" + first + "</IsTruncated><Quantity>1</Quantity><Items><DistributionSummary><Id>" + dist
                        + "</Id><ARN>arn:aws:cloudfront::" + owner + ":distribution/" + dist + "</ARN></DistributionSummary></Items></DistributionList>");
            }
        };
        AwsAccount account = new AwsAccount(ASAAccounts.getAccount(id));
        try {
            new DistributionDiscoverer().discoverResources(new AwsDiscovererContext(new BoundedExecutorService("cloudfront"), cloudfront,
                    new ClientConfiguration(), account), null);
            // The join keeps only this account's resources; sorted, E1 comes before E2.
            assertEquals(List.of("E1", "E2"), sql("SELECT t.RESOURCE_NAME FROM AwsCloudFrontDistribution t JOIN AsaResources r"
                    + " ON r.UNIQUE_ID = t.UNIQUE_ID WHERE r.ACCOUNT_ID = " + id + " ORDER BY 1"));
        } finally {
            sql("DELETE FROM AsaResources WHERE ACCOUNT_ID = " + id, "DELETE FROM AsaAccountConfiguration WHERE ACCOUNT_ID = " + id);
        }
    }
}
