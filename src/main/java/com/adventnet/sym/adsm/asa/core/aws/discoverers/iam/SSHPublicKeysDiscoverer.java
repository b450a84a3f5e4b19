/*
 * Lists the SSH public keys of each given IAM user through the ListSSHPublicKeys query API and
 * passes each key to an SSHPublicKeyProcessor instead of a data queue. discoverSSHPublicKey walks
 * the user array and pages through each user separately with buildRequest, the context's HTTP
 * client and parseResult. parseResult stamps each key with identity fields and the owning user's
 * ARN. A failure is confined to the user being processed: it is logged, and the loop moves on to
 * the next user.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.iam;

import com.adventnet.sym.adsm.asa.core.DataQueue;
import com.adventnet.sym.adsm.asa.core.aws.AwsDiscovererContext;
import com.adventnet.sym.adsm.asa.core.aws.AwsResources;
import com.adventnet.sym.adsm.asa.core.aws.AwsUniqueIdBuilder;
import com.adventnet.sym.adsm.asa.core.aws.ErrorUtil;
import com.adventnet.sym.adsm.asa.core.aws.authorization.AwsAuthorizationPolicy;
import com.adventnet.sym.adsm.asa.core.aws.discoverers.AwsResourceDiscoverer;
import com.adventnet.sym.adsm.asa.core.aws.http.AwsHttpRequest;
import com.adventnet.sym.adsm.asa.core.aws.processors.iam.SSHPublicKeyProcessor;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class SSHPublicKeysDiscoverer extends AwsResourceDiscoverer {

  /**
   * Key under SSHPublicKeys that parseResult normalises before reading it as an array.
   */
  private final List<String> keyPathsToCheck = Collections.singletonList("member");

  /**
   * Builds one signed ListSSHPublicKeys GET query for the user's UserName, which must be present
   * or getString throws. A page holds at most 1000 keys.
   */
  public static AwsHttpRequest buildRequest(
      AwsDiscovererContext context, String serviceEndpoint, String marker, JSONObject user)
      throws URISyntaxException {

    AwsHttpRequest request = new AwsHttpRequest(serviceEndpoint, "GET");
    request.setQueryParameter("Action", IamConstants.Actions.ListSSHPublicKeys.name());
    request.setQueryParameter("Version", "2010-05-08");
    request.setQueryParameter("UserName", user.getString("UserName"));
    request.setQueryParameter("MaxItems", String.valueOf(1000));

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

  @Override
  public void discoverResources(AwsDiscovererContext context, DataQueue dataQueue) {}

  /**
   * Each element of userList must be a JSONObject with UserName and Arn strings. Otherwise the
   * cast or getString throws, and the per-user catch logs it and moves on to the next user.
   */
  public void discoverSSHPublicKey(AwsDiscovererContext context, JSONArray userList) {

    logger.info("Discovery Started: SSH Public Key");

    String serviceEndpoint = "https://iam.amazonaws.com";

    for (Object user : userList) {
      // Paging state is reset for every user, so one user's marker never reaches another user's
      // request.
      boolean hasMarker = true;
      String marker = null;
      JSONObject result;

      try {
        ArrayList<String> statusMessages = new ArrayList<>();
        while (hasMarker) {
          AwsHttpRequest request = buildRequest(context, serviceEndpoint, marker, (JSONObject) user);

          try {
            // This call runs synchronously on the calling thread; a failed or null response ends
            // paging for this user only.
            result = context.getHttpClient().execute(request);
            Objects.requireNonNull(result);
          } catch (InterruptedException | RuntimeException e) {
            ErrorUtil.printExceptionMessage(
                e,
                "iam",
                "us-east-1",
                IamConstants.Actions.ListSSHPublicKeys.name());
            break;
          }

          // parsing the required resources from the response body
          JSONArray keyList =
              parseResult(result, ((JSONObject) user).getString("Arn"), context.getAccount().getAccountId());

          for (int i = 0; i < keyList.length(); i++) {
            JSONObject resource = keyList.getJSONObject(i);
            addAwsParams(resource, AwsResources.SSH_PUBLIC_KEY, context.getAccount().getId());
            // A new processor is created for each key; the key is handled here and is neither
            // returned nor queued.
            new SSHPublicKeyProcessor().processResource(resource);
          }

          JSONObject response =
              result
                  .getJSONObject("ListSSHPublicKeysResponse")
                  .getJSONObject("ListSSHPublicKeysResult");
          // When the response is truncated, the next request for the same user carries the
          // returned Marker.
          if (response.optBoolean("IsTruncated")) {
            marker = response.optString("Marker");
          } else {
            marker = null;
            hasMarker = false;
          }

          // Counts are kept per user, one per page; for example, a user with two keys logs [Count:
          // 2].
          statusMessages.add("Count: " + keyList.length());
        }
        logger.info("Iam Users: " + statusMessages);

        // Both log lines are inside the per-user loop, so they appear once for each user that does
        // not end in the outer catch.
        logger.info("Discovery Ended: SSH Public Key");

      } catch (Exception e) {
        logger.error("Failure while discovering resources.", e);
      }
    }
  }
  /**
   * Returns this page's keys with awsGenId, ownerId, resourceId, resourceName, UserArn and region
   * added, or an empty array when SSHPublicKeys is absent. Here ownerId is the AWS account id.
   */
  public JSONArray parseResult(JSONObject result, String userArn, String ownerId) {
    JSONArray sshPublicKeyList = new JSONArray();

    JSONObject sshPublicKeySet =
        result
            .getJSONObject("ListSSHPublicKeysResponse")
            .getJSONObject("ListSSHPublicKeysResult")
            .optJSONObject("SSHPublicKeys");

    if (null == sshPublicKeySet) {
      return sshPublicKeyList;
    }

    processJSONByPath(sshPublicKeySet, keyPathsToCheck);
    // adds params to resource
    JSONArray keySetItems = sshPublicKeySet.getJSONArray("member");
    for (Object temp : keySetItems) {
      JSONObject keyObj = (JSONObject) temp;
      // The generated id is built by AwsUniqueIdBuilder from service iam, region us-east-1, the
      // account id, resource type ssh and the key id.
      String awsGenId = (new AwsUniqueIdBuilder())
              .withService("iam")
              .withRegion("us-east-1")
              .withAccountId(ownerId)
              .withResourceType("ssh")
              .withResourceName(keyObj.getString("SSHPublicKeyId"))
              .build();
      keyObj.put("awsGenId", awsGenId);
      keyObj.put("ownerId", ownerId);
      keyObj.put("resourceId", keyObj.getString("SSHPublicKeyId"));
      // The key id serves as both resource id and resource name.
      keyObj.put("resourceName", keyObj.getString("SSHPublicKeyId"));
      // UserArn links the key back to the user it was listed for.
      keyObj.put("UserArn", userArn);
      keyObj.put("region", "aws-global");
      sshPublicKeyList.put(keyObj);
    }

    return sshPublicKeyList;
  }
}
