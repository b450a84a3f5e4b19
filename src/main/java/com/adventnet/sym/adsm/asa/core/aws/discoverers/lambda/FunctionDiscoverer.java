/*
 * Lists Lambda functions in every region of the account, paging through results and queuing each
 * function as a resource. discoverResources works in rounds: each round submits one ListFunctions
 * request per active region to the context's executor, then waits on the futures in map order.
 * parseResult builds each page and fetches each function's tags. The page's list goes to the
 * policy and URL-config discoverers before its entries are queued. A region leaves the loop once
 * its last page is read or its call fails.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.lambda;

import com.adventnet.sym.adsm.asa.core.DataQueue;
import com.adventnet.sym.adsm.asa.core.aws.AwsDiscovererContext;
import com.adventnet.sym.adsm.asa.core.aws.AwsGetResourceTask;
import com.adventnet.sym.adsm.asa.core.aws.AwsResources;
import com.adventnet.sym.adsm.asa.core.aws.ErrorUtil;
import com.adventnet.sym.adsm.asa.core.aws.authorization.AwsAuthorizationPolicy;
import com.adventnet.sym.adsm.asa.core.aws.discoverers.AwsResourceDiscoverer;
import com.adventnet.sym.adsm.asa.core.aws.http.AwsHttpRequest;

import java.net.URISyntaxException;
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

public class FunctionDiscoverer extends AwsResourceDiscoverer {

	/**
	 * Paths handed to processJSONByPath before the Functions array is read.
	 */
	private final List<String> keyPathsToCheck = Arrays.asList("Functions", "Functions.FileSystemConfigs", "Functions.Layers", "Functions.VpcConfig.SecurityGroupIds", "Functions.VpcConfig.SubnetIds");
    /**
     * Shared across calls; parseResult issues one tag request per function, one after another,
     * inside the page loop.
     */
    FunctionTagsDiscoverer functionTagsDiscoverer = new FunctionTagsDiscoverer();

	private static AwsHttpRequest buildRequest(AwsDiscovererContext context, String serviceEndpoint, String region, String nextToken) throws URISyntaxException {
		String endPoint = serviceEndpoint.replace("${REGION}", region).replace("${METHOD}", "2015-03-31/functions");
		AwsHttpRequest request = new AwsHttpRequest(endPoint, "GET");
		request.setQueryParameter("Action", LambdaConstants.Actions.ListFunctions.name());
		request.setQueryParameter("MaxItems", String.valueOf(100));
		if (nextToken != null && !nextToken.isEmpty()) {
			request.setQueryParameter("Marker", nextToken);
		}

		request.setAuthorizationPolicy(new AwsAuthorizationPolicy("lambda", region, context.getAccount().getCredential()));
		return request;
	}

	@Override
	public void discoverResources(AwsDiscovererContext context, DataQueue dataQueue) {
		FunctionPolicyDiscoverer functionPolicyDiscoverer = new FunctionPolicyDiscoverer();
		FunctionUrlConfigDiscoverer functionUrlConfigDiscoverer = new FunctionUrlConfigDiscoverer();
		logger.info("Discovery Started: Lambda Functions");

		String serviceEndpoint = "https://lambda.${REGION}.amazonaws.com/${METHOD}";
        List<Future<JSONObject>> resultFuturesList = new ArrayList<>();
		try {
			// Region -> pagination marker; a region is dropped once its last page is read or it fails
			HashMap<String, String> regionsMap = new HashMap<>();
            context.getAccount().getRegions().forEach(region -> {
                String s = regionsMap.put(region, null);
            });
            ArrayList<String> regionToRemove = new ArrayList<>();
            ArrayList<String> statusMessages = new ArrayList<>(context.getAccount().getRegions().size());
			while (!regionsMap.isEmpty()) {
                // One request per region is submitted for this round, so regions are fetched
                // concurrently; a null value means the first page.
                for (Map.Entry<String, String> regionEntry : regionsMap.entrySet()) {
                    AwsHttpRequest request = buildRequest(context, serviceEndpoint, regionEntry.getKey(), regionEntry.getValue());
                    Future<JSONObject> resultFuture = context.getExecutorService().submitTask(new AwsGetResourceTask(request, context.getHttpClient()));
                    resultFuturesList.add(resultFuture);
                }
                // Futures were added in the map's iteration order, and the map is not structurally
                // changed until after this loop (setValue does not count), so idx pairs each
                // future with its region.
                int idx = 0;
                for (Map.Entry<String, String> regionEntry : regionsMap.entrySet()) {
                    JSONObject result;
					try {
						// Blocks until that region's page arrives; a failed task surfaces as
						// ExecutionException and drops the region.
						result = resultFuturesList.get(idx++).get();
						result.put("region", regionEntry.getKey());
                        Objects.requireNonNull(result);
                    } catch (InterruptedException | ExecutionException | RuntimeException e) {
						ErrorUtil.printExceptionMessage(e, "lambda", regionEntry.getKey(), LambdaConstants.Actions.ListFunctions.name());
                        regionToRemove.add(regionEntry.getKey());
						continue;
					}
					// parseResult sits outside the inner try, so an exception from it, e.g. on a
					// page without a Functions array, goes to the outer catch and ends discovery
					// for all regions.
					JSONArray functionList = parseResult(context, result, regionEntry.getKey(), context.getAccount().getAccountId());
                    functionPolicyDiscoverer.discoverFunctionPolicy(context, functionList, regionEntry.getKey());
                    functionUrlConfigDiscoverer.discoverUrlConfig(context,functionList, regionEntry.getKey());
					for (int i = 0; i < functionList.length(); i++) {
						JSONObject resource = functionList.getJSONObject(i);
						addAwsParams(resource, AwsResources.LAMBDA_FUNCTION, context.getAccount().getId());
						dataQueue.add(resource);
					}
					// An empty NextMarker means the last page was read; otherwise the marker is
					// stored for the region's next round.
					String nextToken = result.optString("NextMarker");
					if (!nextToken.isEmpty()) {
						regionEntry.setValue(nextToken);
					} else {
						regionToRemove.add(regionEntry.getKey());
					}
					statusMessages.add("Region: " + regionEntry.getKey() + " Count: " + functionList.length());
                }
                // Removal waits until here so the map is not modified while its entry set is being
                // iterated.
                resultFuturesList.clear();
                Iterator<String> iterator = regionToRemove.iterator();
                while (iterator.hasNext()) {
                    regionsMap.remove(iterator.next());
                    iterator.remove();
                }
			}

			logger.info("Lambda Functions: " + statusMessages);
			logger.info("Discovery Ended: Lambda Functions");
		} catch (Exception e) {
			logger.error("Failure while discovering resources.", e);
		}
	}

    /**
     * Adds ids, names, owner, region, IsEncrypted set to false and the tag list to each function
     * object in place; a null result gives an empty array.
     */
    public JSONArray parseResult(AwsDiscovererContext context, JSONObject result, String region, String accountId) {
		JSONArray functionList = new JSONArray();
		if (null == result) {
			return functionList;
		}

		AwsResourceDiscoverer.processJSONByPath(result, keyPathsToCheck);
		JSONArray functionSetItems = result.optJSONArray("Functions");

		for (int i = 0; i < functionSetItems.length(); i++) {
			JSONObject functionObj = functionSetItems.getJSONObject(i);
			boolean isEncrypted = false;
			functionObj.put("IsEncrypted", isEncrypted);
			// The function ARN serves as the unique id, and the function name as both resourceName
			// and resourceId.
			functionObj.put("awsGenId", functionObj.getString("FunctionArn"));

			functionObj.put("resourceName", functionObj.getString("FunctionName"));
			functionObj.put("resourceId", functionObj.getString("FunctionName"));
			JSONArray tagSet = functionTagsDiscoverer.discoverResources(context, region, functionObj.getString("FunctionArn"));
			functionObj.put("tagSet", tagSet);

			functionObj.put("ownerId", accountId);
			functionObj.put("region", region);
			functionList.put(functionObj);
		}
		return functionList;
	}
}
