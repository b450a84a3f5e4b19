/*
 * Discovers Elastic Beanstalk applications in each region of the account. For every region, one
 * signed DescribeApplications POST goes to the context's executor. The futures are then awaited in
 * the same order, and parseResult turns each response into JSON objects tagged with region, ids
 * and owner. Each object goes through addAwsParams and then to an ApplicationsProcessor created
 * for this run. A region leaves the work map whether its request succeeded or failed, so the outer
 * loop makes one pass; an exception escaping parseResult ends the whole run in the outer catch.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.elasticbeanstalk;

import com.adventnet.sym.adsm.asa.core.DataQueue;
import com.adventnet.sym.adsm.asa.core.aws.AwsDiscovererContext;
import com.adventnet.sym.adsm.asa.core.aws.AwsGetResourceTask;
import com.adventnet.sym.adsm.asa.core.aws.AwsResources;
import com.adventnet.sym.adsm.asa.core.aws.ErrorUtil;
import com.adventnet.sym.adsm.asa.core.aws.authorization.AwsAuthorizationPolicy;
import com.adventnet.sym.adsm.asa.core.aws.discoverers.AwsResourceDiscoverer;
import com.adventnet.sym.adsm.asa.core.aws.http.AwsHttpRequest;
import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.core.aws.processors.elasticbeanstalk.ApplicationsProcessor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApplicationsDiscoverer extends AwsResourceDiscoverer {

    /**
     * These paths go to processJSONByPath before "member" is read with getJSONArray, which throws
     * unless member is an array at that point.
     */
    public final List<String> keyPathsToCheck = Arrays.asList(
            "member",
            "member.ConfigurationTemplates.member",
            "member.Versions.member"
    );

    @Override
    public void discoverResources(AwsDiscovererContext context, DataQueue dataQueue) {
        logger.info("Discovery Started: Describe Applications");
        String serviceEndpoint = BeanstalkConstants.ENDPOINT;
        List<Future<JSONObject>> responseFutures = new ArrayList<>();
        AwsResourceProcessor processor = new ApplicationsProcessor();
        try {
            HashMap<String, String> regionsMap = new HashMap<>();
            // Values stay null because no page token is sent for applications; the map only tracks
            // which regions still await a request.
            context.getAccount().getRegions().forEach(region -> regionsMap.put(region, null));

            ArrayList<String> regionToRemove = new ArrayList<>();

            ArrayList<String> statusMessages = new ArrayList<>(context.getAccount().getRegions().size());

            while (!regionsMap.isEmpty()) {
                for (Map.Entry<String, String> regionEntry : regionsMap.entrySet()) {
                    String endpoint = serviceEndpoint.replace("${REGION}", regionEntry.getKey());
                    AwsHttpRequest request = new AwsHttpRequest(endpoint, "POST");
                    request.setQueryParameter("Action", BeanstalkConstants.Actions.DescribeApplications.name());
                    request.setQueryParameter("Version", BeanstalkConstants.API_VERSION);

                    request.setAuthorizationPolicy(new AwsAuthorizationPolicy(BeanstalkConstants.SERVICE_SIGNING_NAME, regionEntry.getKey(), context.getAccount().getCredential()));

                    Future<JSONObject> responseFuture = context.getExecutorService().submitTask(new AwsGetResourceTask(request, context.getHttpClient()));
                    responseFutures.add(responseFuture);
                }
                // Futures are paired with regions by position: regionsMap is not changed between
                // the submit loop and this loop, so the HashMap yields its entries in the same
                // order and idx lines up.
                int idx = 0;
                for (Map.Entry<String, String> regionMap : regionsMap.entrySet()) {
                    JSONObject result;
                    try {
                        // requireNonNull turns a null response into a NullPointerException, so the
                        // RuntimeException branch handles it like a failed request.
                        result = Objects.requireNonNull(responseFutures.get(idx++).get());
                    } catch (InterruptedException | ExecutionException | RuntimeException e) {
                        ErrorUtil.printExceptionMessage(e, BeanstalkConstants.SERVICE_SIGNING_NAME, regionMap.getKey(), BeanstalkConstants.Actions.DescribeApplications.name());
                        // A failed region is dropped, not retried, so one error costs only that
                        // region's applications.
                        regionToRemove.add(regionMap.getKey());
                        continue;
                    }

                    JSONArray applicationList = parseResult(result, regionMap.getKey(), context.getAccount().getAccountId());

                    for (int i = 0; i < applicationList.length(); i++) {
                        JSONObject resource = applicationList.getJSONObject(i);
                        addAwsParams(resource, AwsResources.APPLICATIONS, context.getAccount().getId());

                        processor.processResource(resource);
                    }

                    // Successful regions are dropped too, since no page token is carried to a
                    // later pass.
                    regionToRemove.add(regionMap.getKey());
                    statusMessages.add("Region: " + regionMap.getKey() + " Count: " + applicationList.length());
                }
                responseFutures.clear();
                // Removal waits until the entry loop ends because the entrySet iterator fails fast
                // on structural changes; iterator.remove also empties regionToRemove for any next
                // pass.
                Iterator<String> iterator = regionToRemove.iterator();
                while (iterator.hasNext()) {
                    regionsMap.remove(iterator.next());
                    iterator.remove();
                }
            }

            logger.info("Applications: " + statusMessages);
            logger.info("Discovery Ended: Describe Application");
        } catch (Exception e) {
            logger.error("Failure while discovering resources.", e);
        }
    }


    /**
     * Returns an empty array when the response has no Applications object. If
     * DescribeApplicationsResponse or DescribeApplicationsResult is missing, getJSONObject throws
     * JSONException to the caller. Member objects are changed in place, and those same instances
     * are returned.
     */
    public JSONArray parseResult(JSONObject result, String region, String accountId) {
        JSONArray applicationList = new JSONArray();
        JSONObject applicationSet = result.getJSONObject("DescribeApplicationsResponse")
                .getJSONObject("DescribeApplicationsResult")
                .optJSONObject("Applications");


        if(null == applicationSet) {
            return applicationList;
        }
        processJSONByPath(applicationSet, keyPathsToCheck);

        JSONArray applicationSetItems = applicationSet.getJSONArray("member");

        for (Object temp : applicationSetItems) {
            JSONObject applicationObj = (JSONObject) temp;

            applicationObj.put("region", region);

            // get throws JSONException when ApplicationName is absent, and the cast fails if it is
            // not a string, so every application needs a name; optString turns a missing ARN into
            // an empty string.
            String applicationName = (String) applicationObj.get("ApplicationName");
            String applicationArn = applicationObj.optString("ApplicationArn");

            // The application name is both id and display name, while the ARN becomes awsGenId.
            applicationObj.put("resourceId", applicationName);
            applicationObj.put("resourceName", applicationName);
            applicationObj.put("awsGenId", applicationArn);
            applicationObj.put("ownerId", accountId);

            applicationList.put(applicationObj);
        }

        return applicationList;
    }
}
