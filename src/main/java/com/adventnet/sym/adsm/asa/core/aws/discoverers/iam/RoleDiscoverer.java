/*
 * Discovers the account's IAM roles by paging through the ListRoles query API, adds tags and
 * identity fields to each role, and puts each role on the data queue. For each page,
 * discoverResources builds a request with buildRequest, runs it on the context's executor and
 * hands the response to parseResult. It then queues the roles and passes the same page's role
 * array to the attached-policy, role-detail and inline-policy discoverers before following the
 * Marker to the next page. parseResult makes one tag lookup per role through the shared
 * RoleTagDiscoverer, so a page of n roles costs n further tag requests.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.iam;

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
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

public class RoleDiscoverer extends AwsResourceDiscoverer {

  /**
   * Key under the Roles object that parseResult normalises before it reads that key as an array.
   */
  private final List<String> keyPathsToCheck = Collections.singletonList("member");
  /**
   * One instance serves every role on every page; its lookup is synchronous, so parseResult waits
   * for each role's tags before moving on.
   */
  RoleTagDiscoverer roleTagDiscoverer = new RoleTagDiscoverer();

  /**
   * Builds one signed ListRoles query: a null or empty marker asks for the first page, and any
   * other marker asks for the page after it.
   */
  public static AwsHttpRequest buildRequest(
      AwsDiscovererContext context, String serviceEndpoint, String marker)
      throws URISyntaxException {

    AwsHttpRequest request = new AwsHttpRequest(serviceEndpoint, "POST");
    request.setQueryParameter("Action", IamConstants.Actions.ListRoles.name());
    request.setQueryParameter("Version", "2010-05-08");
    // A page holds at most 250 roles, so an account with 600 roles needs at least three requests.
    request.setQueryParameter("MaxItems", String.valueOf(250));

    if (marker != null && !marker.isEmpty()) {
      request.setQueryParameter("Marker", marker);
    }
    // IAM is a global service, and its requests are signed for us-east-1 with the account's
    // credential.
    request.setAuthorizationPolicy(
        new AwsAuthorizationPolicy(
            "iam",
            "us-east-1",
            context.getAccount().getCredential()));

    return request;
  }

  @Override
  public void discoverResources(AwsDiscovererContext context, DataQueue dataQueue) {

    logger.info("Discovery started: Iam Roles");
    boolean hasMarker = true;
    String marker = null;
    // json object holds the response body from discovery api
    JSONObject result;

    String serviceEndpoint = "https://iam.amazonaws.com";

    AttachedRolePolicyDiscoverer attachedRolePolicyDiscoverer = new AttachedRolePolicyDiscoverer();
    InlineRolePolicyDiscoverer inlineRolePolicyDiscoverer = new InlineRolePolicyDiscoverer();

    RoleDetailDiscoverer roleDetailDiscoverer = new RoleDetailDiscoverer();

    try {
      ArrayList<String> statusMessages = new ArrayList<>();
      // Each pass fetches one page. The loop ends when a response is not truncated, when a fetch
      // fails, or when any other exception reaches the outer catch.
      while (hasMarker) {
        AwsHttpRequest request = buildRequest(context, serviceEndpoint, marker);

        // The request runs on the context's executor, but get() blocks, so pages are still fetched
        // one after another.
        Future<JSONObject> resultFuture =
            context
                .getExecutorService()
                .submitTask(new AwsGetResourceTask(request, context.getHttpClient()));

        try {
          result = resultFuture.get();
          // A null response is turned into an exception so it takes the same logged break path as
          // a failed request. Roles queued from earlier pages stay queued, and the counts gathered
          // so far are still logged.
          Objects.requireNonNull(result);
        } catch (InterruptedException | ExecutionException | RuntimeException e) {
          ErrorUtil.printExceptionMessage(
              e,
              "iam",
              "us-east-1",
              IamConstants.Actions.ListRoles.name());
          break;
        }
        // parsing the required resources from the response body
        JSONArray roleList = parseResult(context, result, context.getAccount().getAccountId());

        for (int i = 0; i < roleList.length(); i++) {
          JSONObject resource = roleList.getJSONObject(i);
          // The internal account id from getId is used here; ownerId, set in parseResult, comes
          // from getAccountId instead.
          addAwsParams(resource, AwsResources.IAM_ROLE, context.getAccount().getId());
          dataQueue.add(resource);
        }
        // checking whether there is pagination
        // we are taking the value for Marker from response body and updating the value for the next
        // iteration
        JSONObject response =
            result.getJSONObject("ListRolesResponse").getJSONObject("ListRolesResult");
        // A missing IsTruncated reads as false and ends the loop; when it is true, the response's
        // Marker is carried into the next request.
        if (response.optBoolean("IsTruncated")) {
          marker = response.optString("Marker");
        } else {
          marker = null;
          hasMarker = false;
        }

        // One entry per page, for example [Count: 250, Count: 250, Count: 100] for 600 roles,
        // logged once the loop ends.
        statusMessages.add("Count: " + roleList.length());

        // The sub-discoverers receive the same JSON objects that were just queued, already filled
        // by parseResult and addAwsParams. They run once per page, after the marker for the next
        // page is set.
        attachedRolePolicyDiscoverer.discoverAttachedRolePolicies(context, roleList);
        roleDetailDiscoverer.discoverRoleDetails(context, roleList);
        inlineRolePolicyDiscoverer.discoverInlineRolePolicies(context, roleList);
      }

      logger.info("Iam Roles: " + statusMessages);

      logger.info("Discovery ended: Iam Roles");

    } catch (Exception e) {
      logger.error("Failure while discovering resources.", e);
    }
  }

  /**
   * Returns the page's roles with tagSet, ownerId, resourceName, resourceId, awsGenId and region
   * added in place, or an empty array when there is no Roles object. A missing ListRolesResponse
   * or ListRolesResult throws, and the caller's outer catch logs it and ends discovery.
   */
  private JSONArray parseResult(AwsDiscovererContext context, JSONObject result, String accountId) {
    JSONArray roleList = new JSONArray();
    JSONObject roleSet =
        result
            .getJSONObject("ListRolesResponse")
            .getJSONObject("ListRolesResult")
            .optJSONObject("Roles");

    if (null == roleSet) {
      return roleList;
    }
    // converting single JSONObject to JSONArray
    processJSONByPath(roleSet, keyPathsToCheck);
    // adds params to resource
    JSONArray roleItems = roleSet.getJSONArray("member");
    for (Object temp : roleItems) {
      JSONObject roleObj = (JSONObject) temp;
      // One ListRoleTags call per role; on failure it returns the tags it gathered before the
      // failure, possibly none.
      JSONArray tagSet = roleTagDiscoverer.discoverResources(context, roleObj.getString("RoleName"));
      roleObj.put("tagSet", tagSet);
      roleObj.put("ownerId", accountId);
      roleObj.put(
          "resourceName", roleObj.getString("RoleName"));
      roleObj.put("resourceId", roleObj.getString("RoleId"));
      // The role ARN serves as the generated id, and the region is fixed to aws-global because IAM
      // roles are not regional.
      roleObj.put("awsGenId", roleObj.getString("Arn"));
      roleObj.put("region", "aws-global");
      roleList.put(roleObj);
    }

    return roleList;
  }

}
