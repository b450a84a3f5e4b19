/*
 * Collects EC2 security group rules for each region listed on the account, one page per region in
 * each round. discoverResources builds a signed request per remaining region, submits all of them
 * to the context's executor, then waits on the futures in map order. Each page goes through
 * parseResult and the rules it returns are pushed onto the data queue. A region leaves the loop
 * when its page has no nextToken or its request fails.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.ec2;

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

/**
 * Discovers EC2 security group rules in the account's regions.
 *
 */
public class SecurityGroupRuleDiscoverer extends AwsResourceDiscoverer {
  /**
   * Key paths passed to processJSONByPath for each rule set before its item array is read.
   */
  private final List<String> keyPathsToCheck = Arrays.asList("item", "item.tagSet.item");

  /**
   * Builds one signed POST for a page in a region: ${REGION} is replaced by the region, at most
   * 500 rules are asked for, and signing uses the ec2 service, the region and the account
   * credential. A null or empty token means the first page, so no NextToken is sent.
   */
  private static AwsHttpRequest buildRequest(
          AwsDiscovererContext context, String serviceEndpoint, String region, String nextToken)
          throws URISyntaxException {
    String endpoint = serviceEndpoint.replace("${REGION}", region);

    AwsHttpRequest request = new AwsHttpRequest(endpoint, "POST");
    request.setQueryParameter("Action", Ec2Constants.Actions.DescribeSecurityGroupRules.name());
    request.setQueryParameter("Version", "2016-11-15");
    request.setQueryParameter("MaxResults", String.valueOf(500));
    if (nextToken != null && !nextToken.isEmpty()) {
      request.setQueryParameter("NextToken", nextToken);
    }
    request.setAuthorizationPolicy(
            new AwsAuthorizationPolicy("ec2", region, context.getAccount().getCredential()));
    return request;
  }

  /**
   * Runs page rounds until no region is left. An exception that escapes the per-region catch, such
   * as a URISyntaxException from buildRequest or a JSON error while reading a page, ends the whole
   * discovery in the outer catch, where it is only logged.
   */
  @Override
  public void discoverResources(AwsDiscovererContext context, DataQueue dataQueue) {
    logger.info("Discovery Started: Security Group Rule");
    String serviceEndpoint = "https://ec2.${REGION}.amazonaws.com";
    // futures of the pending requests, one per region
    List<Future<JSONObject>> resultFuturesList = new ArrayList<>();
    try {
      // regionsMap maps each region to its next page token,
      // defaulted to null for the initial loop
      HashMap<String, String> regionsMap = new HashMap<>();
      context.getAccount().getRegions().forEach(region -> regionsMap.put(region, null));
      ArrayList<String> regionToRemove = new ArrayList<>();

      // Gets one entry per page fetched, so a region with three pages adds three entries; a failed
      // request adds none.
      ArrayList<String> statusMessages = new ArrayList<>(context.getAccount().getRegions().size());

      while (!regionsMap.isEmpty()) {
        // get all resources for all the region map (include next page resources)
        for (Map.Entry<String, String> regionEntry : regionsMap.entrySet()) {
          AwsHttpRequest request =
                  buildRequest(context, serviceEndpoint, regionEntry.getKey(), regionEntry.getValue());
          Future<JSONObject> resultFuture =
                  context
                          .getExecutorService()
                          .submitTask(new AwsGetResourceTask(request, context.getHttpClient()));
          resultFuturesList.add(resultFuture);
        }

        // Futures were added in the entry-set order of regionsMap, and the map is not structurally
        // changed between the two loops. Walking it again in the same order therefore lets idx
        // pair each region with its own future; setValue below changes values only.
        int idx = 0;
        for (Map.Entry<String, String> regionEntry : regionsMap.entrySet()) {
          // get all the resources for all regions
          JSONObject result;
          try {
            // requireNonNull turns a null result into a NullPointerException, so it is handled
            // like a failed or interrupted task and the region is dropped without retry.
            result = resultFuturesList.get(idx++).get();
            Objects.requireNonNull(result);
          } catch (InterruptedException | ExecutionException | RuntimeException e) {
            ErrorUtil.printExceptionMessage(e, "ec2", regionEntry.getKey(), Ec2Constants.Actions.DescribeSecurityGroupRules.name());
            regionToRemove.add(regionEntry.getKey());
            continue;
          }
          // parseResult runs outside the inner try, so a malformed page reaches the outer catch
          // instead of dropping only this region.
          JSONArray sgrList = parseResult(result, regionEntry.getKey());
          for (int i = 0; i < sgrList.length(); i++) {
            JSONObject resource = sgrList.getJSONObject(i);
            addAwsParams(resource, AwsResources.SGR, context.getAccount().getId());
            dataQueue.add(resource);
          }

          // add the next token (if exist) else remove region
          String nextToken =
                  result
                          .getJSONObject("DescribeSecurityGroupRulesResponse")
                          .optString("nextToken");
          // optString gives an empty string when nextToken is absent, which marks the last page;
          // otherwise the next round sends the stored token.
          if (!nextToken.isEmpty()) {
            regionEntry.setValue(nextToken);
          } else {
            regionToRemove.add(regionEntry.getKey());
          }
          statusMessages.add("Region: " + regionEntry.getKey() + " Count: " + sgrList.length());
        }
        resultFuturesList.clear();

        // Removal waits until after the pass because removing keys while iterating the entry set
        // would throw ConcurrentModificationException. The iterator also empties regionToRemove
        // for the next pass.
        Iterator<String> iterator = regionToRemove.iterator();
        while (iterator.hasNext()) {
          regionsMap.remove(iterator.next());
          iterator.remove();
        }
      }
      logger.info("Security Group Rule: " + statusMessages);
      logger.info("Discovery Ended: Security Group Rule");
    } catch (Exception e) {
      logger.error("Failure while discovering resources.", e);
    }
  }

  /**
   * Edits each rule of one response in place and returns them as a list; a response without
   * securityGroupRuleSet gives an empty list.
   */
  public JSONArray parseResult(JSONObject result, String region) {
    JSONArray securityGroupRuleList = new JSONArray();
    JSONObject ruleSet =
            result.getJSONObject("DescribeSecurityGroupRulesResponse").optJSONObject("securityGroupRuleSet");
    if(null == ruleSet){
      return securityGroupRuleList;
    }
    processJSONByPath(ruleSet, keyPathsToCheck);
    JSONArray ruleSetItems = ruleSet.getJSONArray("item");
    for (Object temp : ruleSetItems) {
      JSONObject ruleObj = (JSONObject) temp;

      // protocol -1 stands for all protocols
      Object protocol = ruleObj.get("ipProtocol");
      String ipProtocol;
      // Only an Integer -1 becomes All; any other value, including a string, is kept in its
      // toString form.
      if (protocol instanceof Integer) {
        if (((int) protocol) == -1) {
          ipProtocol = "All";
        } else {
          ipProtocol = protocol.toString();
        }
      } else {
        ipProtocol = protocol.toString();
      }

      Integer fromPort = ruleObj.getInt("fromPort");
      Integer toPort = ruleObj.getInt("toPort");
      // value of -1 for all ports
      if (fromPort.intValue() == -1) {
        fromPort = 0;
      }
      if (toPort.intValue() == -1) {
        toPort = 65535;
      }
      ruleObj.put("fromPort", fromPort);
      ruleObj.put("toPort", toPort);
      ruleObj.put("ipProtocol", ipProtocol);
      String ports;
      if (fromPort.equals(toPort)) {
        ports = fromPort.toString();
      } else {
        ports = fromPort + "-" + toPort;
      }
      ruleObj.put("ports", ports);

      // store the numeric owner id as a string
      String ownerId = String.valueOf(ruleObj.get("groupOwnerId"));
      // The owner id from the rule, not the context account, is the account part of both generated
      // ids below.
      ruleObj.put("groupOwnerId", ownerId);
      ruleObj.put("region", region);

      String sgrId = ruleObj.getString("securityGroupRuleId");
      ruleObj.put("resourceId", sgrId);
      ruleObj.put("resourceName", sgrId);

      String awsGenId =
              (new AwsUniqueIdBuilder())
                      .withAccountId(ownerId)
                      .withRegion(region)
                      .withService("ec2")
                      .withResourceType("security-group-rule")
                      .withResourceName(sgrId)
                      .withType(0)
                      .build();
      ruleObj.put("awsGenId", awsGenId);

      String sgId = ruleObj.getString("groupId");
      // Same builder as the rule id, but with resource type security-group and the rule's groupId,
      // so each rule carries an id for the group it belongs to.
      String grp_awsGenId =
              (new AwsUniqueIdBuilder())
                      .withAccountId(ownerId)
                      .withRegion(region)
                      .withService("ec2")
                      .withResourceType("security-group")
                      .withResourceName(sgId)
                      .withType(0)
                      .build();
      ruleObj.put("group_awsGenId", grp_awsGenId);

      extractAndSetTags(ruleObj);
      securityGroupRuleList.put(ruleObj);
    }
    return securityGroupRuleList;
  }
}
