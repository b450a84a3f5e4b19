/*
 * Fetches DescribeInstanceStatus results for one page of instances in one region and merges them
 * into those instances. InstanceDiscoverer calls discoverStatusOfInstances before it queues the
 * page. Statuses are matched to instances by instance id and stored inside them. Each scheduled
 * event gets aws params and is passed to an InstanceStatusProcessor. parseResult flattens the
 * response and gives every event an awsGenId. discoverResources is empty, so run as a discoverer
 * of its own this class queues nothing.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.ec2;

import com.adventnet.sym.adsm.asa.core.DataQueue;
import com.adventnet.sym.adsm.asa.core.aws.AwsDiscovererContext;
import com.adventnet.sym.adsm.asa.core.aws.AwsResources;
import com.adventnet.sym.adsm.asa.core.aws.AwsUniqueIdBuilder;
import com.adventnet.sym.adsm.asa.core.aws.ErrorUtil;
import com.adventnet.sym.adsm.asa.core.aws.authorization.AwsAuthorizationPolicy;
import com.adventnet.sym.adsm.asa.core.aws.discoverers.AwsResourceDiscoverer;
import com.adventnet.sym.adsm.asa.core.aws.http.AwsHttpRequest;
import com.adventnet.sym.adsm.asa.core.aws.processors.ec2.InstanceStatusProcessor;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class InstanceStatusDiscoverer extends AwsResourceDiscoverer
{
   /**
    * Paths in instanceStatusSet handed to processJSONByPath before the item arrays are read with
    * getJSONArray.
    */
   private final List<String> keyPathsToCheck = Arrays.asList(
         "item",
         "item.eventsSet.item",
         "item.instanceStatus.details.item",
         "item.systemStatus.details.item"
   );

   /**
    * Lists every instance of the page as InstanceId.1, InstanceId.2 and so on, in array order;
    * each element must have an instanceId string. The endpoint arrives with the region already
    * filled in, and no paging parameters are set.
    */
   private static AwsHttpRequest buildRequest(AwsDiscovererContext context, JSONArray instanceList, String region, String endpoint)
           throws URISyntaxException
   {
      AwsHttpRequest request = new AwsHttpRequest(endpoint, "POST");
      request.setQueryParameter("Action", Ec2Constants.Actions.DescribeInstanceStatus.name());
      request.setQueryParameter("Version", "2016-11-15");

      int counter = 1;
      for(Object instance : instanceList)
         request.setQueryParameter("InstanceId." + counter++,((JSONObject)instance).getString("instanceId"));

      request.setAuthorizationPolicy(new AwsAuthorizationPolicy("ec2", region, context.getAccount().getCredential()));

      return request;
   }

   @Override
   public void discoverResources(AwsDiscovererContext context, DataQueue dataQueue) {

   }

   public void discoverStatusOfInstances(AwsDiscovererContext context, JSONArray instanceList, String region) {
      logger.info("Discovery Started: EC2 Instance Status");

      String endpoint = "https://ec2.${REGION}.amazonaws.com";

      endpoint = endpoint.replace("${REGION}", region);

      try
      {
         ArrayList<String> statusMessages = new ArrayList<>(context.getAccount().getRegions().size());

               // The call runs directly on this thread, not through the executor, so
               // InstanceDiscoverer waits for it before queueing the page.
               AwsHttpRequest request = buildRequest(context, instanceList, region, endpoint);

               JSONObject result = null;
               try
               {
                  result = context.getHttpClient().execute(request);
                  Objects.requireNonNull(result);
               }
               catch(InterruptedException | RuntimeException e)
               {
                  // The interrupt flag is restored so callers further up can still see the
                  // interrupt.
                  if(e instanceof InterruptedException)
                     Thread.currentThread().interrupt();
                  ErrorUtil.printExceptionMessage(e, "ec2", region, Ec2Constants.Actions.DescribeInstanceStatus.name());

                  return;
               }

               // Event ids use the account's getAccountId value, while addAwsParams below is given
               // getId.
               JSONArray statusList = parseResult(result, region, context.getAccount().getAccountId());

               // Each instance gets the first status whose instanceId matches ignoring case. An
               // instance with no status in the response is left without an instanceStatus key.
               // The search is a nested scan, so its cost is the instance count times the status
               // count.
               for(Object instance : instanceList)
               {
                  String instanceId = ((JSONObject)instance).getString("instanceId");

                  for(Object instanceStatusObj : statusList)
                  {
                     if(instanceId.equalsIgnoreCase(((JSONObject)instanceStatusObj).getString("instanceId"))) {
                        ((JSONObject) instance).put("instanceStatus", instanceStatusObj);
                        break;
                     }
                  }
               }
               // Each event item is stamped as an INSTANCE_EVENT resource and handed to a new
               // InstanceStatusProcessor; the events are not put on any data queue here.
               for(int i = 0; i < statusList.length(); i++)
               {
                  JSONObject resource = statusList.getJSONObject(i);

                  JSONObject eventSet = resource.optJSONObject("eventsSet");
                  if (null != eventSet) {
                     JSONArray eventSetItems = eventSet.getJSONArray("item");
                     for (Object eventSetItem : eventSetItems) {
                        addAwsParams((JSONObject) eventSetItem, AwsResources.INSTANCE_EVENT, context.getAccount().getId());
                        InstanceStatusProcessor instanceStatusProcessor = new InstanceStatusProcessor();
                        instanceStatusProcessor.processResource((JSONObject) eventSetItem);
                     }
                  }
               }
               // One message for the region, counting the statuses returned.
               statusMessages.add("Region: " + region + " Count: " + statusList.length());
         logger.info("EC2 Instance Status: " + statusMessages);
         logger.info("Discovery Ended: EC2 Instance Status");
      }
      catch (Exception e)
      {
         logger.error("Failure while discovering resources.", e);
      }
   }

   /**
    * Returns the status items of the response, or an empty array when instanceStatusSet is absent;
    * each status is modified in place.
    */
   public JSONArray parseResult(JSONObject result, String region, String accountId)
   {
      JSONArray instanceStatusList = new JSONArray();

      JSONObject statusSet = result.getJSONObject("DescribeInstanceStatusResponse").optJSONObject("instanceStatusSet");

      if(null != statusSet)
      {
         processJSONByPath(statusSet, keyPathsToCheck);

         JSONArray statusSetItems = statusSet.getJSONArray("item");

         for(Object temp : statusSetItems)
         {
            JSONObject statusObj = (JSONObject)temp;

            JSONObject eventSet = statusObj.optJSONObject("eventsSet");
            if(null == eventSet)
            {
               // A status without an eventsSet gets an empty item array in its place.
               statusObj.put("eventsSet", emptyItemArray());
            }
            else {
               JSONArray eventSetItems = eventSet.getJSONArray("item");
               // counter restarts for each status and counts from 1, so events are numbered per
               // instance. An instance with two events passes qualifiers 1 and 2, and its two
               // awsGenIds differ only in that qualifier.
               int counter = 0;
               for(Object eventSetObj : eventSetItems)
               {
                  counter++;
                  String instanceId = statusObj.getString("instanceId");
                  String awsGenId = new AwsUniqueIdBuilder().withAccountId(accountId)
                          .withRegion(region)
                          .withService("ec2")
                          .withResourceType("instance-scheduled-event")
                          .withResourceName(instanceId)
                          .withQualifier(counter)
                          .withCustomPrefix(true)
                          .build();
                  ((JSONObject)eventSetObj).put("awsGenId", awsGenId);
               }
            }

            instanceStatusList.put(statusObj);
         }
      }

      return instanceStatusList;
   }
}
