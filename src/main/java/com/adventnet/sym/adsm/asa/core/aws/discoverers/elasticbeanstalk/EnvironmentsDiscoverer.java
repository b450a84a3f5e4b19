/*
 * Discovers Elastic Beanstalk environments in every region of the account, following
 * DescribeEnvironments paging, and then runs configuration settings discovery. Each pass of the
 * outer loop sends one signed request per region still in regionsMap and awaits the futures in the
 * same order. Each response is parsed into tagged environment objects for an
 * EnvironmentsProcessor. The region then either keeps its NextToken for the next pass or is
 * retired. Configuration settings discovery starts only after every region has finished paging,
 * and only if no exception reached the outer catch.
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
import com.adventnet.sym.adsm.asa.core.aws.processors.elasticbeanstalk.EnvironmentsProcessor;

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

public class EnvironmentsDiscoverer extends AwsResourceDiscoverer {

    /**
     * These paths go to processJSONByPath before member is read with getJSONArray, which throws
     * unless member is then an array.
     */
    public final List<String> keyPathsToCheck = Arrays.asList(
            "member",
            "member.EnvironmentLinks.member",
            "member.Resources.LoadBalancer.Listeners.member"
    );

    /**
     * Created once per EnvironmentsDiscoverer and reused on every run with that run's context and
     * queue.
     */
    ConfigSettingDiscoverer configSettingDiscoverer = new ConfigSettingDiscoverer();

    @Override
    public void discoverResources(AwsDiscovererContext context, DataQueue dataQueue) {
        logger.info("Discovery Started: Describe Environments");
        String serviceEndpoint = BeanstalkConstants.ENDPOINT;
        List<Future<JSONObject>> responseFutures = new ArrayList<>();
        AwsResourceProcessor processor = new EnvironmentsProcessor();
        try {
            HashMap<String, String> regionsMap = new HashMap<>();
            context.getAccount().getRegions().forEach(region -> regionsMap.put(region, null));

            ArrayList<String> regionToRemove = new ArrayList<>();

            ArrayList<String> statusMessages = new ArrayList<>(context.getAccount().getRegions().size());

            // Each region's value holds its next page token; regions leave the map once paging ends or fails.
            while (!regionsMap.isEmpty()) {
                for (Map.Entry<String, String> regionEntry : regionsMap.entrySet()) {
                    String endpoint = serviceEndpoint.replace("${REGION}", regionEntry.getKey());
                    AwsHttpRequest request = new AwsHttpRequest(endpoint, "POST");
                    request.setQueryParameter("Action", BeanstalkConstants.Actions.DescribeEnvironments.name());
                    request.setQueryParameter("Version", BeanstalkConstants.API_VERSION);
                    // Asks for up to 1000 environments per page; a region with more returns a
                    // NextToken and takes further passes.
                    request.setQueryParameter("MaxRecords", String.valueOf(1000));

                    // On the first pass the value is null, so no token is sent; later passes send
                    // the token saved from the previous page.
                    if(regionEntry.getValue() != null && !regionEntry.getValue().isEmpty()){
                        request.setQueryParameter("NextToken", regionEntry.getValue());
                    }

                    request.setAuthorizationPolicy(new AwsAuthorizationPolicy(BeanstalkConstants.SERVICE_SIGNING_NAME, regionEntry.getKey(), context.getAccount().getCredential()));

                    Future<JSONObject> responseFuture = context.getExecutorService().submitTask(new AwsGetResourceTask(request, context.getHttpClient()));
                    responseFutures.add(responseFuture);
                }
                // Pairing futures with regions by position holds because setValue below does not
                // change the map's structure, so entry order matches the submit loop.
                int idx = 0;
                for (Map.Entry<String, String> regionMap : regionsMap.entrySet()) {
                    JSONObject result;
                    try {
                        result = Objects.requireNonNull(responseFutures.get(idx++).get());
                    } catch (InterruptedException | ExecutionException | RuntimeException e) {
                        ErrorUtil.printExceptionMessage(e, BeanstalkConstants.SERVICE_SIGNING_NAME, regionMap.getKey(), BeanstalkConstants.Actions.DescribeEnvironments.name());
                        // A failed page drops its region: pages already processed stay, and later
                        // pages are not fetched.
                        regionToRemove.add(regionMap.getKey());
                        continue;
                    }

                    JSONArray environmentList = parseResult(result, regionMap.getKey(), context.getAccount().getAccountId());

                    for (int i = 0; i < environmentList.length(); i++) {
                        JSONObject resource = environmentList.getJSONObject(i);
                        addAwsParams(resource, AwsResources.ENVIRONMENTS, context.getAccount().getId());

                        processor.processResource(resource);
                    }

                    // optString gives an empty string when NextToken is absent, which ends paging
                    // for this region. E.g. 2300 environments in full pages take three passes:
                    // 1000, 1000, then 300 with no token.
                    String nextToken = result.optJSONObject("DescribeEnvironmentsResponse").optJSONObject("DescribeEnvironmentsResult").optString("NextToken");
                    if(!nextToken.isEmpty()){
                        regionMap.setValue(nextToken);
                    }else{
                        regionToRemove.add(regionMap.getKey());
                    }
                    // Logged per page, so a region paged three times appears three times.
                    statusMessages.add("Region: " + regionMap.getKey() + " Count: " + environmentList.length());
                }
                responseFutures.clear();
                // Regions are removed only after the entry loop because the entrySet iterator
                // fails fast on structural changes; iterator.remove also empties the list for the
                // next pass.
                Iterator<String> iterator = regionToRemove.iterator();
                while (iterator.hasNext()) {
                    regionsMap.remove(iterator.next());
                    iterator.remove();
                }
            }

            logger.info("Describe Environments: " + statusMessages);
            logger.info("Discovery Ended: Describe Environments");
            // Runs inside the same try, so any exception raised earlier in this method skips it.
            configSettingDiscoverer.discoverResources(context, dataQueue);
        } catch (Exception e) {
            logger.error("Failure while discovering resources.", e);
        }
    }


    /**
     * An absent Environments object yields an empty array. Each environment needs EnvironmentId
     * and EnvironmentName as strings, or get throws; a missing ARN becomes an empty string.
     */
    public JSONArray parseResult(JSONObject result, String region, String accountId) {
        JSONArray environmentList = new JSONArray();
        JSONObject environmentSet = result.getJSONObject("DescribeEnvironmentsResponse")
                .getJSONObject("DescribeEnvironmentsResult")
                .optJSONObject("Environments");


        if(null == environmentSet) {
            return environmentList;
        }
        processJSONByPath(environmentSet, keyPathsToCheck);

        JSONArray environmentSetList = environmentSet.getJSONArray("member");

        for (Object temp : environmentSetList) {
            JSONObject environmentObj = (JSONObject) temp;

            environmentObj.put("region", region);

            String environmentId = (String) environmentObj.get("EnvironmentId");
            String environmentName = (String) environmentObj.get("EnvironmentName");
            String environmentArn = environmentObj.optString("EnvironmentArn");

            // The resource id is EnvironmentId and the name is kept separately; the ARN, possibly
            // empty, becomes awsGenId.
            environmentObj.put("resourceId", environmentId);
            environmentObj.put("resourceName", environmentName);
            environmentObj.put("awsGenId", environmentArn);
            environmentObj.put("ownerId", accountId);

            environmentList.put(environmentObj);
        }

        return environmentList;
    }
}
