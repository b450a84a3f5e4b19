/*
 * Discovers the parameters of each DocumentDB cluster parameter group already stored in the
 * AwsDocumentdbParameterGroup table by paging DescribeDBClusterParameters. Every parameter is
 * enriched and queued. Work is keyed by "region,groupName". Each round submits one request per
 * pending key, then reads the futures back in map order. The Marker is kept as the map value until
 * a key's last page is read or its call fails.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.documentdb;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.asa.core.DataQueue;
import com.adventnet.sym.adsm.asa.core.aws.AwsDiscovererContext;
import com.adventnet.sym.adsm.asa.core.aws.AwsGetResourceTask;
import com.adventnet.sym.adsm.asa.core.aws.AwsResources;
import com.adventnet.sym.adsm.asa.core.aws.AwsUniqueIdBuilder;
import com.adventnet.sym.adsm.asa.core.aws.ErrorUtil;
import com.adventnet.sym.adsm.asa.core.aws.authorization.AwsAuthorizationPolicy;
import com.adventnet.sym.adsm.asa.core.aws.discoverers.AwsResourceDiscoverer;
import com.adventnet.sym.adsm.asa.core.aws.http.AwsHttpRequest;
import com.adventnet.sym.adsm.asa.utils.AsaDOUtil;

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

import org.json.JSONObject;

public class ParameterDiscoverer extends AwsResourceDiscoverer {

	/**
	 * An empty result, when Marker is missing, marks the last page.
	 */
	private static String getPaginationToken(JSONObject result) {
		String token = result.optString("Marker");
		return token;
	}

	/**
	 * Like the cluster request, but DBClusterParameterGroupName limits each call to a single
	 * group's parameters.
	 */
	private static AwsHttpRequest buildRequest(AwsDiscovererContext context, String region, String paraGroupName, String action,
			String marker) throws URISyntaxException {
		String endpoint = DocumentDBConstants.ENDPOINT.replace("${REGION}", region);
		AwsHttpRequest request = new AwsHttpRequest(endpoint, "GET");
		request.setQueryParameter("Action", action);
		request.setQueryParameter("Version", DocumentDBConstants.VERSION);
		request.setQueryParameter("DBClusterParameterGroupName", paraGroupName);
		request.setQueryParameter("MaxRecords", "100");

		if (marker != null && !marker.isEmpty()) {
			request.setQueryParameter("Marker", marker);
		}
		AwsAuthorizationPolicy policy = new AwsAuthorizationPolicy(DocumentDBConstants.SERVICE_SIGNING_NAME, region,
				context.getAccount().getCredential());
		request.setAuthorizationPolicy(policy);
		return request;
	}

	/**
	 * Reads every stored row and keys it as region,groupName with a null first-page marker.
	 * Duplicate rows collapse into one key, and a null column becomes the text "null" through
	 * concatenation.
	 */
	private static HashMap<String, String> getRegionsAndParaGroups() throws DataAccessException {

		// get region and para GroupNames	
		HashMap<String, String> regionsParaGroupMap = new HashMap<String, String>();
		DataObject dataObject = AsaDOUtil.getDataObjectFromCriteria("AwsDocumentdbParameterGroup", null);
		Iterator<?> rows = dataObject.getRows("AwsDocumentdbParameterGroup");
		
		while (rows.hasNext()) {
			Row r = (Row) rows.next();
			String paraGroupName=(String)r.get("RESOURCE_NAME");
			String region=(String) r.get("REGION_NAME");
			regionsParaGroupMap.put(region+","+paraGroupName, null);
		}

		return regionsParaGroupMap;
	}

	@Override
	public void discoverResources(AwsDiscovererContext context, DataQueue dataQueue) {
		logger.info("Discovery Started: DocumentDB Parameter");
		final List<Future<JSONObject>> totalregionsFuturesList = new ArrayList<>();
		try {

			ArrayList<String> statusMessages = new ArrayList<String>();
			ArrayList<String> paraGroupToRemove = new ArrayList<String>();
			// An empty table leaves the map empty, so no request is sent and only the log lines
			// are written.
			Map<String, String> paraGroupMap = getRegionsAndParaGroups();
			while (!paraGroupMap.isEmpty()) {
				for (Map.Entry<String, String> paramGroupEntry : paraGroupMap.entrySet()) {
					// The key is split on commas; for example, "us-east-1,default.docdb4.0" gives
					// region us-east-1 and group default.docdb4.0. Only the first segment after
					// the region is used as the group.
					String region=paramGroupEntry.getKey().split(",")[0];
					String paraGroup=paramGroupEntry.getKey().split(",")[1];
					AwsHttpRequest request = buildRequest(context, region,paraGroup,DocumentDBConstants.Actions.DescribeDBClusterParameters.name(),paramGroupEntry.getValue());
					Future<JSONObject> resultFuture = context.getExecutorService()
							.submitTask(new AwsGetResourceTask(request, context.getHttpClient()));
					totalregionsFuturesList.add(resultFuture);
				}
				JSONObject parametersList;
				// idx matches futures to entries because both loops walk the same map in the same
				// order, and setValue does not restructure it.
				int idx = 0;
				for (Map.Entry<String, String> paramGroupEntry : paraGroupMap.entrySet()) {
					String region=paramGroupEntry.getKey().split(",")[0];
					String paraGroup=paramGroupEntry.getKey().split(",")[1];
					try {
						parametersList = totalregionsFuturesList.get(idx++).get();
						Objects.requireNonNull(parametersList);
					} catch (InterruptedException | ExecutionException | RuntimeException e) {
						ErrorUtil.printExceptionMessage(e, "rds", region,
								DocumentDBConstants.Actions.DescribeDBClusterParameters.name());
						// A failed or null result drops the group; idx has already advanced.
						paraGroupToRemove.add(paramGroupEntry.getKey());
						continue;
					}
				
					// These lookups are outside the inner try, so a response without these keys
					// throws to the outer catch and ends the run for every group.
					parametersList = parametersList.getJSONObject("DescribeDBClusterParametersResponse")
							.getJSONObject("DescribeDBClusterParametersResult");
					// optJSONObject returns null when Parameters is absent or not an object. The
					// group is then logged with zero, and the Marker is still checked.
					if (parametersList.optJSONObject("Parameters") != null) {
						this.processJSONByPath(parametersList.getJSONObject("Parameters"), keyPathsToCheck);
						for (Object param : parametersList.getJSONObject("Parameters")
								.getJSONArray("Parameter")) {
							JSONObject parameter = parseResult((JSONObject) param,region,paraGroup,context);
							this.addAwsParams(parameter, AwsResources.DOCDB_PARAMETER, context.getAccount().getId());
							dataQueue.add(parameter);
						}
						statusMessages.add("Region & ParameterGroup : " + paramGroupEntry.getKey() + " : FetchCount : " + parametersList.getJSONObject("Parameters")
						.getJSONArray("Parameter").length());
					} else {
						statusMessages.add("Region & ParameterGroup : " + paramGroupEntry.getKey() + " : FetchCount : " + 0);
					}
					String token = getPaginationToken(parametersList);
					if (!token.isEmpty()) {
						paramGroupEntry.setValue(token);
					} else {
						paraGroupToRemove.add(paramGroupEntry.getKey());
					}
				}

				// Futures are cleared so idx starts from 0 again in the next round.
				totalregionsFuturesList.clear();
				// Groups are removed only after the round, so the entrySet is never changed while
				// it is being iterated.
				Iterator<String> iterator = paraGroupToRemove.iterator();
				while (iterator.hasNext()) {
					paraGroupMap.remove(iterator.next());
					iterator.remove();
				}

			}

			logger.info("DocumentDB Parameter discovery :: " + statusMessages);
			logger.info("Discovery Ended : DocumentDB Parameter");
		} catch (Exception e) {
			logger.error("Failure while discovering DocumentDB Parameter resources.", e);
		}
	}
	
	/**
	 * Builds two ids. One is for the parameter, with the group as resource name and the parameter
	 * as qualifier. The other is for the group itself, built the same way as ClustersDiscoverer's
	 * parameterGroupArn. The fields are added to the given object, which is returned; getString
	 * throws if ParameterName is missing.
	 */
	public JSONObject parseResult(JSONObject result, String region,String groupName,AwsDiscovererContext context) {
		String parameterName=result.getString("ParameterName");
		//ARN
		String awsGenId = new AwsUniqueIdBuilder().withAccountId(context.getAccount().getAccountId())
				.withRegion(region).withService("rds").withResourceType("parameter")
				.withResourceName(groupName).withQualifier(parameterName).build();
		
		String awsGenId_PG = new AwsUniqueIdBuilder().withAccountId(context.getAccount().getAccountId())
				.withRegion(region).withService("rds").withResourceType("cluster-pg")
				.withResourceName(groupName).build();
		//required values from cluster PG
		result.put("groupName", groupName);
		result.put("region", region);
		result.put("ownerId", (context.getAccount().getAccountId()));
		// The parameter name alone repeats across groups, so only awsGenId, which includes the
		// group, tells them apart.
		result.put("resourceId", parameterName);
		result.put("resourceName", parameterName);
		result.put("awsGenId", awsGenId);
		result.put("awsGenId_PG", awsGenId_PG);
		
		return result;
	}

	/**
	 * These paths are relative to the Parameters object passed to processJSONByPath.
	 */
	public final List<String> keyPathsToCheck = Arrays
			.asList("Parameter", "Parameter.SupportedEngineModes.member");
}
