/*
 * Fetches all tags of one IAM role by paging through the ListRoleTags query API and returns them
 * as one array. For each page, discoverResources calls buildRequest and executes the request
 * directly on the context's HTTP client in the calling thread. It merges the members that
 * parseResult extracts until a response is no longer truncated. Failures are logged rather than
 * thrown, so the caller gets back the tags gathered before the failure rather than an exception.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.iam;

import com.adventnet.sym.adsm.asa.core.aws.AwsDiscovererContext;
import com.adventnet.sym.adsm.asa.core.aws.ErrorUtil;
import com.adventnet.sym.adsm.asa.core.aws.authorization.AwsAuthorizationPolicy;
import com.adventnet.sym.adsm.asa.core.aws.discoverers.AwsResourceDiscoverer;
import com.adventnet.sym.adsm.asa.core.aws.http.AwsHttpRequest;

import java.net.URISyntaxException;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RoleTagDiscoverer {

  private static final Logger LOGGER = LoggerFactory.getLogger(RoleTagDiscoverer.class);

  private final List<String> keyPathsToCheck = Collections.singletonList("member");

  /**
   * Builds one signed ListRoleTags query for the given role name; a null or empty marker requests
   * the first page, and each page holds at most 50 tags.
   */
  public static AwsHttpRequest buildRequest(
      AwsDiscovererContext context, String serviceEndpoint, String marker, String roleName)
      throws URISyntaxException {
    AwsHttpRequest request = new AwsHttpRequest(serviceEndpoint, "POST");
    request.setQueryParameter("Action", IamConstants.Actions.ListRoleTags.name());
    request.setQueryParameter("Version", "2010-05-08");
    request.setQueryParameter("RoleName", roleName);
    request.setQueryParameter("MaxItems", String.valueOf(50));

    if (marker != null && !marker.isEmpty()) {
      request.setQueryParameter("Marker", marker);
    }

    request.setAuthorizationPolicy(
        new AwsAuthorizationPolicy(
            "iam",
            "us-east-1",
            context.getAccount().getCredential()));

    return request;
  }

  /**
   * Tags are appended in response order across pages; a role with 120 tags takes at least three
   * requests, for example of 50, 50 and 20 tags.
   */
  public JSONArray discoverResources(AwsDiscovererContext context, String roleName) {
    JSONArray tagSet = new JSONArray();
    boolean hasMarker = true;
    String marker = null;
    JSONObject result;

    String serviceEndpoint = "https://iam.amazonaws.com";
    try {
      while (hasMarker) {
        AwsHttpRequest request = buildRequest(context, serviceEndpoint, marker, roleName);

        try {
          // Unlike the role listing, this call is made synchronously and does not go through the
          // context's executor.
          result = context.getHttpClient().execute(request);
          Objects.requireNonNull(result);
        } catch (InterruptedException | RuntimeException e) {
          ErrorUtil.printExceptionMessage(
              e,
              "iam",
              "us-east-1",
              IamConstants.Actions.ListRoleTags.name());
          // Breaking keeps the tags from earlier pages, and the method still returns them.
          break;
        }

        // parsing the required resources from the response body
        JSONArray roleTag = parseResult(result);

        for (int i = 0; i < roleTag.length(); i++) {
          tagSet.put(roleTag.getJSONObject(i));
        }

        JSONObject response = result.getJSONObject("ListRoleTagsResponse")
                .getJSONObject("ListRoleTagsResult");
        // A missing IsTruncated reads as false and stops the paging.
        if (response.optBoolean("IsTruncated")) {
          marker = response.optString("Marker");
        } else {
          marker = null;
          hasMarker = false;
        }
      }
    } catch (Exception e) {
      LOGGER.error("Failure while discovering resources.", e);
    }
    return tagSet;
  }
  /**
   * Reads Tags.member from a ListRoleTags response and returns a new empty array when there is no
   * Tags object. A missing response or result wrapper throws, which discoverResources catches and
   * logs.
   */
  public JSONArray parseResult(JSONObject result) {
    JSONObject roleTagSet =
            result.getJSONObject("ListRoleTagsResponse").getJSONObject("ListRoleTagsResult")
                    .optJSONObject("Tags");

    if (null != roleTagSet) {
      AwsResourceDiscoverer.processJSONByPath(roleTagSet, keyPathsToCheck);
      return roleTagSet.optJSONArray("member");
    }
    return new JSONArray();
  }

}
