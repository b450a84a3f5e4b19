/*
 * Lists every record set of each hosted zone given to discoverResourceRecord, paging
 * ListResourceRecordSets with signed GET requests to the zone's rrset path, 100 per page. The next
 * page is asked for with name, type and identifier query parameters taken from the previous
 * response's NextRecordName, NextRecordType and NextRecordIdentifier. Each parsed record is tagged
 * with addAwsParams and handed to a new ResourceRecordSetProcessor; nothing is queued, and
 * discoverResources does nothing. A failure ends paging for that zone only, except interruption,
 * which restores the thread's interrupt flag and returns at once, skipping any remaining zones.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.route53;

import com.adventnet.sym.adsm.asa.core.DataQueue;
import com.adventnet.sym.adsm.asa.core.aws.AwsDiscovererContext;
import com.adventnet.sym.adsm.asa.core.aws.AwsResources;
import com.adventnet.sym.adsm.asa.core.aws.AwsUniqueIdBuilder;
import com.adventnet.sym.adsm.asa.core.aws.ErrorUtil;
import com.adventnet.sym.adsm.asa.core.aws.authorization.AwsAuthorizationPolicy;
import com.adventnet.sym.adsm.asa.core.aws.discoverers.AwsResourceDiscoverer;
import com.adventnet.sym.adsm.asa.core.aws.http.AwsHttpRequest;
import com.adventnet.sym.adsm.asa.core.aws.processors.route53.ResourceRecordSetProcessor;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResourceRecordSetDiscoverer extends AwsResourceDiscoverer {

    /**
     * The record list path is normalized first, then the nested ResourceRecord path inside each
     * record set.
     */
    private final List<String> keyPathsToCheck = Arrays.asList("ResourceRecordSet", "ResourceRecordSet.ResourceRecords.ResourceRecord");

    public static AwsHttpRequest buildRequest(AwsDiscovererContext context, String serviceEndpoint, String marker, String zoneId) throws URISyntaxException {
        String endPoint = serviceEndpoint.replace("${VERSION}", Route53Constants.API_VERSION)
                .replace("${METHOD}", zoneId) + "/rrset";

        AwsHttpRequest request = new AwsHttpRequest(endPoint, "GET");
        request.setQueryParameter("MaxItems", String.valueOf(100));

        // discoverResourceRecord always passes a null marker, so this parameter is never set by
        // it; paging uses name, type and identifier instead.
        if (marker != null && !marker.isEmpty()) {
            request.setQueryParameter("Marker", marker);
        }

        AwsAuthorizationPolicy policy = new AwsAuthorizationPolicy(Route53Constants.SERVICE_SIGNING_NAME,
                "us-east-1",
                context.getAccount().getCredential());

        request.setAuthorizationPolicy(policy);
        return request;
    }

    @Override
    public void discoverResources(AwsDiscovererContext context, DataQueue dataQueue) {
        // NO-OP
    }

    public void discoverResourceRecord(AwsDiscovererContext context, JSONArray hostedZoneList) {
        logger.info("Discovery Started: Route53 Resource Record Set");

        String serviceEndpoint = Route53Constants.ENDPOINT;

        // Each zone has its own paging state and status list, and its own try block, so one zone's
        // failure does not stop the others.
        for (Object temp : hostedZoneList) {
            JSONObject zone = (JSONObject) temp;

            try {
                ArrayList<String> statusMessages = new ArrayList<>();
                boolean hasMarker = true;
                String nextName = null;
                String nextType = null;
                String nextIdentifier = null;
                while (hasMarker) {
                    // zone.getString throws when a zone has no Id; the catch at the end of the
                    // zone's block logs it and moves on.
                    AwsHttpRequest request = buildRequest(context, serviceEndpoint, null, zone.getString("Id"));
                    // Type and identifier are sent only together with a name; a first request
                    // carries none of them.
                    if (nextName != null) {
                        request.setQueryParameter("name", nextName);
                        if (nextType != null) {
                            request.setQueryParameter("type", nextType);
                        }
                        if (nextIdentifier != null) {
                            request.setQueryParameter("identifier", nextIdentifier);
                        }
                    }

                    JSONObject result;

                    try {
                        // Runs on the calling thread, not through the executor service.
                        result = context.getHttpClient().execute(request);
                        Objects.requireNonNull(result);
                    } catch (InterruptedException | RuntimeException e) {
                        ErrorUtil.printExceptionMessage(e, "route53", "us-east-1", Route53Constants.Actions.ResourceRecordSet.name());
                        if (e instanceof InterruptedException) {
                            Thread.currentThread().interrupt();
                            return;
                        }
                        // Any other failed call ends paging for this zone only. Sets that were already
                        // processed stay processed.
                        hasMarker = false;
                        continue;
                    }

                    JSONArray resourceRecordList = parseResult(result, context.getAccount().getAccountId(), zone.getString("Id"));

                    // Records are processed as each page arrives, so records from pages before a
                    // failure stay processed.
                    for (int i = 0; i < resourceRecordList.length(); i++) {
                        JSONObject resource = resourceRecordList.getJSONObject(i);
                        addAwsParams(resource, AwsResources.ROUTE53_RESOURCE_RECORD_SET, context.getAccount().getId());
                        new ResourceRecordSetProcessor().processResource(resource);
                    }

                    if (result.getJSONObject("ListResourceRecordSetsResponse").optBoolean("IsTruncated")) {
                        JSONObject response = result.getJSONObject("ListResourceRecordSetsResponse");
                        // The null default makes a missing field come back as null, so the next
                        // request leaves that parameter out.
                        nextName = response.optString("NextRecordName", null);
                        nextType = response.optString("NextRecordType", null);
                        nextIdentifier = response.optString("NextRecordIdentifier", null);
                        // A truncated page with no NextRecordName stops paging, so the loop never
                        // falls back to asking for the first page again.
                        hasMarker = nextName != null;
                    } else {
                        hasMarker = false;
                    }
                    statusMessages.add("Count: " + resourceRecordList.length());
                }

                logger.info("Route53 Resource Record Set: " + statusMessages);
                logger.info("Discovery Ended: Route53 Resource Record Set");
            } catch (Exception e) {
                logger.error("Failure while discovering resources.", e);
            }
        }
    }

    /**
     * Unlike the hosted zone parser, there is no guard for a missing ResourceRecordSets object.
     * Any exception here ends the zone's paging through the catch in discoverResourceRecord.
     */
    public JSONArray parseResult(JSONObject result, String ownerId, String zoneId) {
        JSONArray resourceList = new JSONArray();
        JSONObject resourceRecordSet = result.getJSONObject("ListResourceRecordSetsResponse").optJSONObject("ResourceRecordSets");

        processJSONByPath(resourceRecordSet, keyPathsToCheck);

        JSONArray resourceRecordItems = resourceRecordSet.getJSONArray("ResourceRecordSet");

        for (Object temp : resourceRecordItems) {
            JSONObject recordObj = (JSONObject) temp;

            // Name plus Type as qualifier keeps, for example, the A and MX records of one name
            // apart.
            String awsGenId = new AwsUniqueIdBuilder()
                    .withService("route53")
                    .withRegion("us-east-1")
                    .withAccountId(ownerId)
                    .withResourceType("ResourceRecord")
                    .withResourceName(recordObj.getString("Name"))
                    .withQualifier(recordObj.getString("Type"))
                    .build();

            recordObj.put("awsGenId", awsGenId);
            recordObj.put("ownerId", ownerId);
            // zoneId comes from the caller, not the response, linking each record to its hosted
            // zone.
            recordObj.put("zoneId", zoneId);
            recordObj.put("region", "aws-global");
            resourceList.put(recordObj);
        }

        return resourceList;
    }
}
