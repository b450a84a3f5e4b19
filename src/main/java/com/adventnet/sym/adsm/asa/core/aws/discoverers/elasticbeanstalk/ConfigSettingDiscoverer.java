/*
 * Collects Elastic Beanstalk configuration settings for every environment recorded in the
 * AwsBeanstalkEnvironments table. getEnvironmentDetails reads that table into a map keyed by
 * environment name and region. discoverResources submits one signed DescribeConfigurationSettings
 * request per entry and awaits the futures in the same order. parseResult then turns each response
 * into objects with generated ids for the configuration, its environment and each option setting.
 * Results go straight onto the DataQueue rather than through a processor.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.elasticbeanstalk;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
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
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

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

public class ConfigSettingDiscoverer extends AwsResourceDiscoverer {

    /**
     * Each configuration's OptionSettings.member is later read with getJSONArray, like member
     * itself, after processJSONByPath has seen these paths.
     */
    public final List<String> keyPathsToCheck = Arrays.asList(
            "member",
            "member.OptionSettings.member"
    );

    @Override
    public void discoverResources(AwsDiscovererContext context, DataQueue dataQueue) {
        logger.info("Discovery Started: Configuration Settings");
        String serviceEndpoint = BeanstalkConstants.ENDPOINT;
        List<Future<JSONObject>> responseFutures = new ArrayList<>();
        try {
            ArrayList<String> statusMessages = new ArrayList<>(context.getAccount().getRegions().size());
            // When the table query fails an exception is thrown and no requests are sent.
            Map<String, String> environmentDetails = getEnvironmentDetails();

            // One request is sent per environment, not per region, so a region with no recorded
            // environments gets no request.
            for(Map.Entry<String, String> environmentEntry : environmentDetails.entrySet()){
                String nameKey = environmentEntry.getKey();
                // Splits the key built by getEnvironmentDetails, e.g. "web-prod:us-west-2" gives
                // name web-prod and region us-west-2.
                String environmentName = nameKey.split(":")[0];
                String region = nameKey.split(":")[1];
                String endpoint = serviceEndpoint.replace("${REGION}", region);
                AwsHttpRequest request = new AwsHttpRequest(endpoint, "POST");
                request.setQueryParameter("Action", BeanstalkConstants.Actions.DescribeConfigurationSettings.name());
                request.setQueryParameter("Version", BeanstalkConstants.API_VERSION);
                // The map value is the owning application name from the table, sent alongside the
                // environment name.
                request.setQueryParameter("ApplicationName", environmentEntry.getValue());
                request.setQueryParameter("EnvironmentName", environmentName);

                request.setAuthorizationPolicy(new AwsAuthorizationPolicy(BeanstalkConstants.SERVICE_SIGNING_NAME, region, context.getAccount().getCredential()));

                Future<JSONObject> responseFuture = context.getExecutorService().submitTask(new AwsGetResourceTask(request, context.getHttpClient()));
                responseFutures.add(responseFuture);
            }

            // idx pairs each future with its entry by position; environmentDetails is unchanged
            // since the submit loop, so HashMap iteration repeats the same order.
            int idx = 0;
            for(Map.Entry<String, String> environmentEntry : environmentDetails.entrySet()){
                JSONObject result;
                String nameKey = environmentEntry.getKey();
                String region = nameKey.split(":")[1];
                try {
                    result = Objects.requireNonNull(responseFutures.get(idx++).get());
                } catch (InterruptedException | ExecutionException | RuntimeException e) {
                    ErrorUtil.printExceptionMessage(e, BeanstalkConstants.SERVICE_SIGNING_NAME, region, BeanstalkConstants.Actions.DescribeConfigurationSettings.name());
                    // A failed environment is skipped and left out of statusMessages, while the
                    // remaining environments still proceed.
                    continue;
                }

                // Parsing sits outside the inner try, so an exception here, such as a missing
                // OptionSettings object, ends the whole run in the outer catch.
                JSONArray configList = parseResult(result, region, context.getAccount().getAccountId(), environmentEntry.getValue());

                for (int j = 0; j < configList.length(); j++) {
                    JSONObject resource = configList.getJSONObject(j);
                    addAwsParams(resource, AwsResources.CONFIG_SETTINGS, context.getAccount().getId());

                    dataQueue.add(resource);
                }

                // One message per environment, labelled by region, so a region appears once for
                // each of its environments.
                statusMessages.add("Region: " + region + " Count: " + configList.length());
            }

            responseFutures.clear();
            logger.info("Configuration Settings: " + statusMessages);
            logger.info("Discovery Ended: Configuration Settings");
        } catch (Exception e) {
            logger.error("Failure while discovering resources.", e);
        }
    }


    /**
     * Returns an empty array when the result has no ConfigurationSettings. applicationName comes
     * from the table, not the response, and feeds both generated ids.
     */
    public JSONArray parseResult(JSONObject result, String region, String accountId, String applicationName) {
        JSONArray configList = new JSONArray();

        JSONObject configSet = result.optJSONObject("DescribeConfigurationSettingsResponse")
        .getJSONObject("DescribeConfigurationSettingsResult").optJSONObject("ConfigurationSettings");

        if(null == configSet){
            return configList;
        }
        processJSONByPath(configSet, keyPathsToCheck);

        JSONArray configSetList = configSet.getJSONArray("member");

        for (Object obj : configSetList) {
            JSONObject configObj = (JSONObject) obj;

            configObj.put("region", region);
            // opt yields null when EnvironmentName is absent, and that value is passed to the
            // builders as the qualifier as is.
            String environmentName = (String)configObj.opt("EnvironmentName");
            // The two ids share account, region, application and environment name and differ only
            // in resource type, so a configuration and its environment get matching ids.
            String awsGenId = new AwsUniqueIdBuilder().withAccountId(accountId).withRegion(region).withService("elasticbeanstalk").withResourceType("config_settings").withResourceName(applicationName).withQualifier(environmentName).withType(0).build();
            String awsGenId_Env = new AwsUniqueIdBuilder().withAccountId(accountId).withRegion(region).withService("elasticbeanstalk").withResourceType("environment").withResourceName(applicationName).withQualifier(environmentName).withType(0).build();

            configObj.put("awsGenId", awsGenId);
            configObj.put("awsGenId_Env", awsGenId_Env);
            configObj.put("ownerId", accountId);

            JSONArray optionSettings= configObj.getJSONObject("OptionSettings").getJSONArray("member");
            // counter starts at 0 and is incremented before use, so the first option gets
            // qualifier 1 and the second gets 2. Option ids therefore follow position within this
            // configuration and shift if the response order changes.
            int counter = 0;
            for(Object temp1 : optionSettings) {
                counter++;
                JSONObject optionSettingsObj = (JSONObject) temp1;
                String awsGenIdOption = new AwsUniqueIdBuilder().withAccountId(accountId).withRegion(region).withService("elasticbeanstalk").withResourceType("config_options").withResourceName(environmentName).withQualifier(counter).build();
                optionSettingsObj.put("awsGenId", awsGenIdOption);
            }

            configList.put(configObj);
        }

        return configList;
    }

    // Maps "environmentName:region" to the owning application name.
    private Map<String, String> getEnvironmentDetails(){
        // A later row with the same name and region overwrites the earlier row's application name.
        Map<String, String> environmentDetails = new HashMap<>();
        String tableName = "AwsBeanstalkEnvironments";
        SelectQuery query = new SelectQueryImpl(Table.getTable(tableName));
        query.addSelectColumn(new Column(tableName,"UNIQUE_ID"));
        query.addSelectColumn(new Column(tableName,"RESOURCE_NAME"));
        query.addSelectColumn(new Column(tableName,"APPLICATION_NAME"));
        query.addSelectColumn(new Column(tableName,"REGION_NAME"));
        try {
            DataObject dataObject = CommonUtil.getAsaPersistence().get(query);
            Iterator<?> iterator = dataObject.getRows(tableName);
            while(iterator.hasNext()){
                Row row = (Row) iterator.next();
                // E.g. RESOURCE_NAME web-prod and REGION_NAME us-west-2 give key
                // web-prod:us-west-2.
                String key = row.getString("RESOURCE_NAME") + ":" + row.getString("REGION_NAME");
                environmentDetails.put(key, row.getString("APPLICATION_NAME"));
            }
        } catch (DataAccessException ex) {
            // The caller sees the failure instead of a partial map.
            throw new IllegalStateException("Unable to read " + tableName, ex);
        }
        return environmentDetails;
    }

}
