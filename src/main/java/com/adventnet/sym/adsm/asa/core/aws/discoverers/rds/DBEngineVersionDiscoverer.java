/*
 * Finds which RDS engine and version pairs in one region can export logs to CloudWatch Logs.
 * discoverLogSupport pages through DescribeDBEngineVersions with the same region-to-marker loop
 * the other RDS discoverers use. It builds each request with getRequest and feeds each page to
 * addSupportedEngines. addSupportedEngines appends a key made of engine name and version to the
 * shared result list whenever that version reports log export support. discoverResources has an
 * empty body, so the class is used through discoverLogSupport, as DBInstanceDiscoverer does.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.rds;

import com.adventnet.sym.adsm.asa.core.DataQueue;
import com.adventnet.sym.adsm.asa.core.aws.AwsDiscovererContext;
import com.adventnet.sym.adsm.asa.core.aws.AwsGetResourceTask;
import com.adventnet.sym.adsm.asa.core.aws.ErrorUtil;
import com.adventnet.sym.adsm.asa.core.aws.authorization.AwsAuthorizationPolicy;
import com.adventnet.sym.adsm.asa.core.aws.discoverers.AwsResourceDiscoverer;
import com.adventnet.sym.adsm.asa.core.aws.http.AwsHttpRequest;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

public class DBEngineVersionDiscoverer extends AwsResourceDiscoverer {

    /**
     * Paths under the DBEngineVersions object, handed to processJSONByPath before the
     * DBEngineVersion array is read.
     */
    public final List<String> keyPathsToCheck = Arrays.asList(
            "DBEngineVersion",
            "DBEngineVersion.ExportableLogTypes.member",
            "DBEngineVersion.SupportedCACertificateIdentifiers.member",
            "DBEngineVersion.SupportedCharacterSets.CharacterSet",
            "DBEngineVersion.SupportedEngineModes.member",
            "DBEngineVersion.SupportedFeatureNames.member",
            "DBEngineVersion.SupportedNcharCharacterSets.CharacterSet",
            "DBEngineVersion.SupportedTimezones.Timezone",
            "DBEngineVersion.TagList.Tag",
            "DBEngineVersion.ValidUpgradeTarget.UpgradeTarget",
            "DBEngineVersion.ValidUpgradeTarget.UpgradeTarget.SupportedEngineModes.member"
    );

    @Override
    public void discoverResources(AwsDiscovererContext context, DataQueue dataQueue) {
    }

    /**
     * Returns the engine name + engine version keys in the given region that support
     * exporting logs to CloudWatch Logs.
     */
    public ArrayList<String> discoverLogSupport(AwsDiscovererContext context, String region) {
        String serviceEndpoint = "https://rds.${REGION}.amazonaws.com";
        List<Future<JSONObject>> responseFutures = new ArrayList<>();
        ArrayList<String> supportedEngines = new ArrayList<>();
        try {
            HashMap<String, String> regionsMap = new HashMap<>();
            // The map holds only the requested region, so each pass submits exactly one request,
            // and the map empties when paging ends or the request fails.
            regionsMap.put(region, null);

            ArrayList<String> regionToRemove = new ArrayList<>();
            while (!regionsMap.isEmpty()) {
                for (Map.Entry<String, String> regionEntry : regionsMap.entrySet()) {
                    AwsHttpRequest request = getRequest(context, regionEntry, serviceEndpoint);
                    Future<JSONObject> responseFuture = context.getExecutorService().submitTask(new AwsGetResourceTask(request, context.getHttpClient()));
                    responseFutures.add(responseFuture);
                }
                // idx pairs each future with its entry; with a single region it is always zero.
                int idx = 0;
                for (Map.Entry<String, String> regionEntry : regionsMap.entrySet()) {
                    JSONObject result;
                    try {
                        result=responseFutures.get(idx++).get();
                        Objects.requireNonNull(result);
                    } catch (InterruptedException | ExecutionException | RuntimeException e) {
                        ErrorUtil.printExceptionMessage(e, "rds", regionEntry.getKey()
                                , RdsConstants.Actions.DescribeDBEngineVersions.name());
                        regionToRemove.add(regionEntry.getKey());
                        continue;
                    }

                    // Engines are added before the marker is read, so every page contributes even
                    // when more pages follow.
                    addSupportedEngines(result, supportedEngines);
                    String nextToken = result.optJSONObject("DescribeDBEngineVersionsResponse")
                                            .optJSONObject("DescribeDBEngineVersionsResult")
                                            .optString("Marker");
                    // A missing Marker reads as an empty string and ends paging for the region.
                    if (!nextToken.isEmpty()) {
                        regionEntry.setValue(nextToken);
                    } else {
                        regionToRemove.add(regionEntry.getKey());
                    }
                }
                responseFutures.clear();
                for (String regionKey : regionToRemove) {
                    regionsMap.remove(regionKey);
                }
                regionToRemove.clear();
            }
        } catch (Exception e) {
            // Errors are logged rather than thrown, so callers always get a list, possibly empty,
            // and cannot tell a failure from a region with no supporting engines.
            logger.error("Failure while discovering resources.", e);
        }
        return supportedEngines;
    }

    /**
     * Builds a signed POST request for one page of DescribeDBEngineVersions. The entry's key
     * replaces ${REGION} in the endpoint template, and Marker is set only for a non-empty marker,
     * so the first call fetches page one. Declared to throw URISyntaxException, which the caller's
     * outer catch handles.
     */
    @NotNull
    private static AwsHttpRequest getRequest(AwsDiscovererContext context, Map.Entry<String, String> regionEntry, String serviceEndpoint) throws URISyntaxException {
        String endpoint = serviceEndpoint.replace("${REGION}", regionEntry.getKey());
        AwsHttpRequest request = new AwsHttpRequest(endpoint, "POST");
        request.setQueryParameter("Action", RdsConstants.Actions.DescribeDBEngineVersions.name());
        request.setQueryParameter("Version", "2014-10-31");
        if (regionEntry.getValue() != null && !regionEntry.getValue().isEmpty()) {
            request.setQueryParameter("Marker", regionEntry.getValue());
        }
        request.setAuthorizationPolicy(new AwsAuthorizationPolicy("rds", regionEntry.getKey(), context.getAccount().getCredential()));
        return request;
    }

    /**
     * Reads the DBEngineVersion array out of one response page and adds qualifying keys to
     * supportedEngines, which is shared across pages.
     */
    private void addSupportedEngines(JSONObject result, List<String> supportedEngines) {
        JSONObject engineSet = result.optJSONObject("DescribeDBEngineVersionsResponse")
                .optJSONObject("DescribeDBEngineVersionsResult")
                .optJSONObject("DBEngineVersions");

        // A page without a DBEngineVersions object adds nothing.
        if (engineSet == null) {
            return;
        }

        processJSONByPath(engineSet, keyPathsToCheck);

        JSONArray engineSetList = engineSet.getJSONArray("DBEngineVersion");

        for (Object temp : engineSetList) {
            JSONObject engine = (JSONObject) temp;
            String engineName = engine.optString("Engine");
            String engineVersion = engine.optString("EngineVersion");
            // The two strings are joined with no separator, for example engine "mysql" and version
            // "8.0.35" give "mysql8.0.35"; DBInstanceDiscoverer builds its lookup keys the same
            // way.
            String key = engineName + engineVersion;
            // optBoolean returns false when the field is missing, so such versions are left out.
            boolean supportsLogExports = engine.optBoolean("SupportsLogExportsToCloudwatchLogs");
            // The contains check keeps each key once even if it appears again on later pages.
            if (supportsLogExports && !supportedEngines.contains(key)) {
                supportedEngines.add(key);
            }
        }
    }

}
