/*
 * Pages through the Route 53 ListHostedZones operation with signed GET requests to the global
 * endpoint, 100 zones per page, following IsTruncated and NextMarker in ListHostedZonesResponse.
 * For each page, parseResult adds identity fields to every zone. The page's zones are then passed
 * to a ResourceRecordSetDiscoverer, which fetches and processes their record sets synchronously.
 * Only after that is each zone tagged with addAwsParams and added to the data queue. A failed
 * request stops paging, while a malformed response ends the whole run through the outer catch.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.route53;

import com.adventnet.sym.adsm.asa.core.DataQueue;
import com.adventnet.sym.adsm.asa.core.aws.AwsDiscovererContext;
import com.adventnet.sym.adsm.asa.core.aws.AwsGetResourceTask;
import com.adventnet.sym.adsm.asa.core.aws.AwsResources;
import com.adventnet.sym.adsm.asa.core.aws.AwsUniqueIdBuilder;
import com.adventnet.sym.adsm.asa.core.aws.ErrorUtil;
import com.adventnet.sym.adsm.asa.core.aws.authorization.AwsAuthorizationPolicy;
import com.adventnet.sym.adsm.asa.core.aws.discoverers.AwsResourceDiscoverer;
import com.adventnet.sym.adsm.asa.core.aws.http.AwsHttpRequest;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

public class HostedZoneDiscoverer extends AwsResourceDiscoverer {

    private final List<String> keyPathsToCheck = Collections.singletonList("HostedZone");

    public static AwsHttpRequest buildRequest(AwsDiscovererContext context, String serviceEndpoint, String marker) throws URISyntaxException {
        String endPoint = serviceEndpoint.replace("${VERSION}", Route53Constants.API_VERSION)
                .replace("${METHOD}", Route53Constants.Actions.hostedzone.name());

        AwsHttpRequest request = new AwsHttpRequest(endPoint, "GET");
        // The page size is sent as the string "100"; a null or empty marker leaves out Marker and
        // asks for the first page.
        request.setQueryParameter("MaxItems", String.valueOf(100));

        if (marker != null && !marker.isEmpty()) {
            request.setQueryParameter("Marker", marker);
        }

        // Signs for the route53 service in us-east-1, whatever regions the account lists.
        AwsAuthorizationPolicy policy = new AwsAuthorizationPolicy(Route53Constants.SERVICE_SIGNING_NAME,
                "us-east-1",
                context.getAccount().getCredential());

        request.setAuthorizationPolicy(policy);
        return request;
    }

    @Override
    public void discoverResources(AwsDiscovererContext context, DataQueue dataQueue) {
        logger.info("Discovery Started: Route53 Hosted Zones");

        // A fresh record-set discoverer is created for each run.
        ResourceRecordSetDiscoverer resourceRecordSetDiscoverer = new ResourceRecordSetDiscoverer();
        String serviceEndpoint = Route53Constants.ENDPOINT;

        try {
            ArrayList<String> statusMessages = new ArrayList<>();
            boolean hasMarker = true;
            String marker = null;
            while (hasMarker) {
                AwsHttpRequest request = buildRequest(context, serviceEndpoint, marker);

                Future<JSONObject> resultFuture = context.getExecutorService().submitTask(new AwsGetResourceTask(request, context.getHttpClient()));
                JSONObject result;

                try {
                    result = resultFuture.get();
                    Objects.requireNonNull(result);
                } catch (InterruptedException | ExecutionException | RuntimeException e) {
                    // Stops paging after the first failed page. Zones from earlier pages are
                    // already queued.
                    ErrorUtil.printExceptionMessage(e, "route53", "us-east-1", Route53Constants.Actions.hostedzone.name());
                    hasMarker = false;
                    continue;
                }

                JSONArray zoneList = parseResult(result, context.getAccount().getAccountId());

                // Getting resource Record
                resourceRecordSetDiscoverer.discoverResourceRecord(context, zoneList);

                for (int i = 0; i < zoneList.length(); i++) {
                    JSONObject resource = zoneList.getJSONObject(i);
                    addAwsParams(resource, AwsResources.ROUTE53_HOSTED_ZONES, context.getAccount().getId());
                    dataQueue.add(resource);
                }

                // getJSONObject throws if the response wrapper is missing, which ends discovery
                // through the outer catch; a missing IsTruncated counts as false.
                if (result.getJSONObject("ListHostedZonesResponse").optBoolean("IsTruncated")) {
                    marker = result.getJSONObject("ListHostedZonesResponse").optString("NextMarker");
                } else {
                    marker = null;
                    hasMarker = false;
                }
                statusMessages.add("Count: " + zoneList.length());
            }

            logger.info("Route53 Hosted Zones: " + statusMessages);
            logger.info("Discovery Ended: Route53 Hosted Zones");
        } catch (Exception e) {
            logger.error("Failure while discovering resources.", e);
        }
    }

    /**
     * Returns an empty array when the response has no HostedZones object. Otherwise HostedZone
     * must be an array once processJSONByPath has run, or getJSONArray throws.
     */
    public JSONArray parseResult(JSONObject result, String ownerId) {
        JSONArray hostedZoneList = new JSONArray();
        JSONObject hostedZoneSet = result.getJSONObject("ListHostedZonesResponse").optJSONObject("HostedZones");

        if (null == hostedZoneSet) {
            return hostedZoneList;
        }

        processJSONByPath(hostedZoneSet, keyPathsToCheck);

        JSONArray hostedZoneItems = hostedZoneSet.getJSONArray("HostedZone");

        for (Object temp : hostedZoneItems) {
            JSONObject zoneObj = (JSONObject) temp;

            // The id is keyed on the zone Name, while resourceId below uses the zone Id.
            String awsGenId = new AwsUniqueIdBuilder()
                    .withService("route53")
                    .withRegion("us-east-1")
                    .withAccountId(ownerId)
                    .withResourceType("hostedzone")
                    .withResourceName(zoneObj.getString("Name"))
                    .build();

            zoneObj.put("awsGenId", awsGenId);
            zoneObj.put("resourceId", zoneObj.getString("Id"));
            zoneObj.put("resourceName", zoneObj.getString("Name"));
            zoneObj.put("ownerId", ownerId);
            zoneObj.put("region", "aws-global");
            hostedZoneList.put(zoneObj);
        }

        return hostedZoneList;
    }
}
