/*
 * Discovers CodeBuild projects and their sources in every region of the account, paging through
 * project names one round at a time. Each round submits one ListProjects request per remaining
 * region to the executor, then waits on the futures in the same map order. For each page it
 * describes the returned names with one blocking BatchGetProjects call and queues a record for
 * each source and for each project. regionsMap holds each region's next page token, and a region
 * leaves the map when a call fails, a page has no names or no further token comes back. Any
 * exception not caught per region ends discovery for all regions and is logged.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.codebuild;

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
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONObject;

public class ProjectDiscoverer extends AwsResourceDiscoverer {

    /**
     * optString gives an empty string when nextToken is absent, so callers test isEmpty rather
     * than null.
     */
    private static String getPaginationToken(JSONObject result) {
        return result.optString("nextToken");
    }

    private static AwsHttpRequest buildRequest(AwsDiscovererContext context, String region, String action, String payLoad) throws URISyntaxException {
        String endpoint = CodeBuildConstants.ENDPOINT.replace("${REGION}", region);
        AwsHttpRequest request = new AwsHttpRequest(endpoint, "POST");
        // Callers pass APIVERSION + "." + action, such as "CodeBuild_20161006.ListProjects", which
        // selects the operation.
        request.setHeader("X-Amz-Target", action);
        request.setJsonStringAsPayload(payLoad);
        request.setAuthorizationPolicy(new AwsAuthorizationPolicy(CodeBuildConstants.SERVICE_SIGNING_NAME, region, context.getAccount().getCredential()));
        return request;
    }

    @Override
    public void discoverResources(AwsDiscovererContext context, DataQueue dataQueue) {

        logger.info("Discovery Started : Codebuild Project");

        // Futures are added in the order regionsMap is iterated, and the second loop reads them
        // back by index, so the map must not change between the two loops.
        List<Future<JSONObject>> totalregionsFuturesList = new ArrayList<>();

        try {
            HashMap<String, String> regionsMap = new HashMap<>();
            // A null token means the first page, so no nextToken is sent.
            context.getAccount().getRegions().forEach(region -> regionsMap.put(region, null));

            // Regions to drop are collected and removed after the loop, because removing from
            // regionsMap while iterating its entrySet would throw ConcurrentModificationException.
            ArrayList<String> regionToRemove = new ArrayList<>();
            // Gets one entry per region per fetched page, so a region with three pages contributes
            // three entries.
            ArrayList<String> statusMessages = new ArrayList<>(context.getAccount().getRegions().size());

            while (!regionsMap.isEmpty()) {
                JSONObject payLoad;
                AwsHttpRequest request;
                //List API Call for each Instance Regions

                for (Map.Entry<String, String> regionEntry : regionsMap.entrySet()) {
                    payLoad = new JSONObject();
                    if (regionEntry.getValue() != null) {
                        payLoad.put("nextToken", regionEntry.getValue());
                    }

                    request = buildRequest(context, regionEntry.getKey(), CodeBuildConstants.APIVERSION + "." + CodeBuildConstants.Actions.ListProjects.name(), payLoad.toString());

                    Future<JSONObject> resultFuture = context.getExecutorService().submitTask(new AwsGetResourceTask(request, context.getHttpClient()));

                    totalregionsFuturesList.add(resultFuture);
                }

                int idx = 0;

                JSONObject projectsList;
                Iterator<String> iterator;

                for (Map.Entry<String, String> regionEntry : regionsMap.entrySet()) {
                    try {
                        // idx follows the same entry order as the submit loop, so future n belongs
                        // to region n.
                        projectsList = totalregionsFuturesList.get(idx++).get();
                        // A null result becomes a NullPointerException, which the RuntimeException
                        // branch treats as a failed region.
                        Objects.requireNonNull(projectsList);

                    } catch (InterruptedException | ExecutionException | RuntimeException e) {
                        ErrorUtil.printExceptionMessage(e, CodeBuildConstants.SERVICE_SIGNING_NAME, regionEntry.getKey(), CodeBuildConstants.Actions.ListProjects.name());
                        regionToRemove.add(regionEntry.getKey());
                        continue;
                    }

                    statusMessages.add("Region : " + regionEntry.getKey() + " : FetchCount : " + projectsList.getJSONArray("projects").length());

                    // An empty page ends the region even if a token came back.
                    if (projectsList.getJSONArray("projects").isEmpty()) {
                        regionToRemove.add(regionEntry.getKey());
                        continue;
                    }

                    // Describe Api Call for the Projects returned by the List Project API Call
                    payLoad = new JSONObject();
                    // BatchGetProjects gets exactly the names from this one list page.
                    payLoad.put("names", projectsList.getJSONArray("projects") );
                    request = buildRequest(context, regionEntry.getKey(), CodeBuildConstants.APIVERSION+ "." + CodeBuildConstants.Actions.BatchGetProjects.name(), payLoad.toString());

                    JSONObject describeProjects;

                    try {
                        // Runs on this thread, unlike the list calls. A checked exception from
                        // execute, such as InterruptedException, is not caught here and reaches
                        // the outer handler, which ends discovery for all regions.
                        describeProjects = context.getHttpClient().execute(request);
                        Objects.requireNonNull(describeProjects);
                    }
                    catch (RuntimeException  e) {
                        ErrorUtil.printExceptionMessage(e, CodeBuildConstants.SERVICE_SIGNING_NAME, regionEntry.getKey(), CodeBuildConstants.Actions.BatchGetProjects.name());
                        regionToRemove.add(regionEntry.getKey());
                        continue;
                    }

                    for (Object pjt : describeProjects.getJSONArray("projects")) {
                        // JSONObject.append adds the primary source to the secondarySources array,
                        // creating the array if it is absent. The loop below therefore also emits
                        // the primary source, and the project record keeps it in secondarySources.
                        JSONObject project = (JSONObject) pjt;
                        // Adding Primary Source to Secondary Source
                        project.append("secondarySources", project.getJSONObject("source"));
                        // Iterating SecondarySource
                        for (Object srce : project.getJSONArray("secondarySources")) {
                            // Each source record carries its project's ARN and name.
                            JSONObject source = parseResultSource((JSONObject) srce, regionEntry.getKey(), context, project.getString("arn"), project.getString("name"));
                            addAwsParams(source, AwsResources.CODEBUILD_SOURCE, context.getAccount().getId());
                            dataQueue.add(source);
                        }
                        project = parseResult(project, regionEntry.getKey(), context);
                        addAwsParams(project, AwsResources.CODEBUILD_PROJECT, context.getAccount().getId());
                        dataQueue.add(project);
                    }

                    // The stored token is sent on the next round. An empty token removes the
                    // region.
                    String token = getPaginationToken(projectsList);
                    if (!token.isEmpty()) {
                        regionEntry.setValue(token);
                    } else {
                        regionToRemove.add(regionEntry.getKey());
                    }
                }

                // Cleared so that the next round's futures start again at index 0.
                totalregionsFuturesList.clear();
                // iterator.remove also empties regionToRemove, so regions are not removed twice in
                // later rounds.
                iterator = regionToRemove.iterator();
                while (iterator.hasNext()) {
                    regionsMap.remove(iterator.next());
                    iterator.remove();
                }
            }

            logger.info("Codebuild Project discovery :: " + statusMessages);
            logger.info("Discovery Ended : Codebuild Project");

        } catch (Exception e) {
            logger.error("Failure while discovering Codebuild Project resources.", e);
        }
    }

    /**
     * Adds the region, the owner and resource fields to the described project in place and returns
     * the same object.
     */
    public JSONObject parseResult(JSONObject result, String region, AwsDiscovererContext context) {

        result.put("region",region);
        result.put("ownerId", context.getAccount().getAccountId());
        // getString throws JSONException when encryptionKey is missing. Keys containing
        // "alias/aws/s3" get no keyId. Otherwise keyId is the text after the last "/", so
        // "arn:aws:kms:r:a:key/k1" gives "k1".
        if(!result.getString("encryptionKey").contains("alias/aws/s3")){
            String keyId = result.getString("encryptionKey").substring(result.getString("encryptionKey").lastIndexOf("/")+1);
            result.put("keyId", keyId);
        }
        // The project name serves as both resourceId and resourceName, and the ARN becomes
        // awsGenId.
        result.put("resourceId",result.getString("name"));
        result.put("resourceName",result.getString("name"));
        result.put("awsGenId",result.getString("arn"));

        return result;
    }

    /**
     * sourceIdentifier is read with optString, so a source without one gets empty resourceId,
     * resourceName and qualifier values.
     */
    public JSONObject parseResultSource(JSONObject result, String region, AwsDiscovererContext context, String projectGenId, String projectName) {

        String sourceName = result.optString("sourceIdentifier");
        result.put("region",region);
        result.put("ownerId", context.getAccount().getAccountId());
        result.put("resourceId",sourceName);
        result.put("resourceName",sourceName);
        result.put("projectName", projectName);
        result.put("ProjectGenId", projectGenId);

        // The id combines account, region, "codebuild", "source", project name and source
        // identifier, so sources with different identifiers in one project get distinct ids.
        String awsGenId = new AwsUniqueIdBuilder().withAccountId(context.getAccount().getAccountId()).withRegion(region)
            .withService(CodeBuildConstants.SERVICE_SIGNING_NAME)
            .withResourceType("source")
            .withResourceName(projectName)
            .withQualifier(sourceName)
            .build();


        result.put("awsGenId", awsGenId);

        return result;
    }

}
