/*
 * Pages through the Route 53 Domains ListDomains operation, 100 domains per page, following
 * NextPageMarker until a response has none. Each request is submitted to the context's executor
 * service and awaited right away, so pages are fetched one at a time. The domains of each page are
 * handed to a shared DomainDetailDiscoverer, which fetches and processes their details before the
 * next page is requested. Nothing is added to the data queue; only a per-page count is logged at
 * the end.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.route53;

import com.adventnet.sym.adsm.asa.core.DataQueue;
import com.adventnet.sym.adsm.asa.core.aws.AwsDiscovererContext;
import com.adventnet.sym.adsm.asa.core.aws.AwsGetResourceTask;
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

public class DomainDiscoverer extends AwsResourceDiscoverer {

    private final List<String> keyPathsToCheck = Collections.singletonList("Domains");
    /**
     * One detail discoverer is reused for every page of every run.
     */
    DomainDetailDiscoverer domainDetailDiscoverer = new DomainDetailDiscoverer();

    private static AwsHttpRequest buildRequest(AwsDiscovererContext context, String serviceEndpoint, String marker) throws URISyntaxException {
        serviceEndpoint = serviceEndpoint.replace("${REGION}", "us-east-1");
        AwsHttpRequest request = new AwsHttpRequest(serviceEndpoint, "POST");
        request.setHeader("X-Amz-Target", "Route53Domains_v20140515." + Route53Constants.Actions.ListDomains.name());
        request.setHeader("Content-Type", "application/x-amz-json-1.1");

        JSONObject body = new JSONObject();
        // Fixes the page size at 100. A null or empty marker leaves out Marker, which asks for the
        // first page.
        body.put("MaxItems", 100);

        if (marker != null && !marker.isEmpty()) {
            body.put("Marker", marker);
        }

        request.setJsonStringAsPayload(body.toString());

        AwsAuthorizationPolicy policy = new AwsAuthorizationPolicy(Route53Constants.DOMAIN_SERVICE_SIGNING_NAME,
                "us-east-1",
                context.getAccount().getCredential());

        request.setAuthorizationPolicy(policy);
        return request;
    }

    @Override
    public void discoverResources(AwsDiscovererContext context, DataQueue dataQueue) {
        logger.info("Discovery Started: Route53 Domains");

        String serviceEndpoint = Route53Constants.DOMAIN_ENDPOINT;

        try {
            // The region count only sets the starting capacity; the list gets one entry per page
            // fetched.
            ArrayList<String> statusMessages = new ArrayList<>(context.getAccount().getRegions().size());
            boolean hasMarker = true;
            String marker = null;

            while (hasMarker) {
                AwsHttpRequest request = buildRequest(context, serviceEndpoint, marker);

                Future<JSONObject> resultFuture = context.getExecutorService().submitTask(new AwsGetResourceTask(request, context.getHttpClient()));
                JSONObject result;

                try {
                    // get blocks until the task finishes. A failure stops paging, but pages
                    // already handed to the detail discoverer stay processed.
                    result = resultFuture.get();
                    Objects.requireNonNull(result);
                } catch (InterruptedException | ExecutionException | RuntimeException e) {
                    ErrorUtil.printExceptionMessage(e, "route53domains", "us-east-1", Route53Constants.Actions.ListDomains.name());
                    hasMarker = false;
                    continue;
                }

                JSONArray domainList = parseResult(result);

                // Getting Domain Details
                domainDetailDiscoverer.discoverDomainDetails(context, domainList);

                // Paging ends only when the response has no NextPageMarker key at all.
                if (result.has("NextPageMarker")) {
                    marker = result.optString("NextPageMarker");
                } else {
                    marker = null;
                    hasMarker = false;
                }
                statusMessages.add("Count: " + domainList.length());
            }

            logger.info("Route53 Domains: " + statusMessages);
            logger.info("Discovery Ended: Route53 Domains");
        } catch (Exception e) {
            logger.error("Failure while discovering resources.", e);
        }
    }

    /**
     * Returns a new array that holds the same domain objects as the response, or an empty array
     * when Domains is absent or is not an array after processPath normalization.
     */
    public JSONArray parseResult(JSONObject result) {
        JSONArray domainList = new JSONArray();

        processJSONByPath(result, keyPathsToCheck);

        JSONArray keySetItems = result.optJSONArray("Domains");
        if (null == keySetItems) {
            return domainList;
        }

        for (Object temp : keySetItems) {
            JSONObject keyObj = (JSONObject) temp;
            domainList.put(keyObj);
        }

        return domainList;
    }
}
