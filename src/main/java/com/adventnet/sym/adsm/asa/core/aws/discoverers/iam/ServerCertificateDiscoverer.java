/*
 * Discovers the account's IAM server certificates by paging through the ListServerCertificates
 * query API and puts each certificate's metadata on the data queue. For each page,
 * discoverResources builds a request with buildRequest, runs it on the context's executor and
 * waits for the result. It then lets parseResult copy the certificate id, name and ARN into the
 * common resource fields before queueing. Paging follows the response Marker until a page is not
 * truncated or a request fails.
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

public class ServerCertificateDiscoverer extends AwsResourceDiscoverer {

  /**
   * Key under ServerCertificateMetadataList that parseResult normalises before reading it as an
   * array.
   */
  private final List<String> keyPathsToCheck = Collections.singletonList("member");

  /**
   * Builds one signed ListServerCertificates query: a null or empty marker requests the first
   * page, and a page holds at most 1000 certificates.
   */
  public static AwsHttpRequest buildRequest(
      AwsDiscovererContext context, String serviceEndpoint, String marker)
      throws URISyntaxException {
    AwsHttpRequest request = new AwsHttpRequest(serviceEndpoint, "POST");
    request.setQueryParameter("Action", IamConstants.Actions.ListServerCertificates.name());
    request.setQueryParameter("Version", "2010-05-08");
    request.setQueryParameter("MaxItems", String.valueOf(1000));

    if (marker != null && !marker.isEmpty()) {
      request.setQueryParameter("Marker", marker);
    }
    // IAM requests are signed for us-east-1 with the account's credential, whatever region other
    // discoverers use.
    request.setAuthorizationPolicy(
        new AwsAuthorizationPolicy(
            "iam",
            "us-east-1",
            context.getAccount().getCredential()));

    return request;
  }

  @Override
  public void discoverResources(AwsDiscovererContext context, DataQueue dataQueue) {

    logger.info("Discovery Started: IAM Server Certificates");
    boolean hasMarker = true;
    String marker = null;
    JSONObject result;

    String serviceEndpoint = "https://iam.amazonaws.com";

    try {
      ArrayList<String> statusMessages = new ArrayList<>();
      // Each pass handles one page; a failed fetch, a page that is not truncated, or an exception
      // caught by the outer catch ends the loop.
      while (hasMarker) {
        AwsHttpRequest request = buildRequest(context, serviceEndpoint, marker);

        Future<JSONObject> resultFuture =
            context
                .getExecutorService()
                .submitTask(new AwsGetResourceTask(request, context.getHttpClient()));

        try {
          // get() blocks until the task finishes, so pages are fetched one at a time; an
          // ExecutionException carries whatever the task threw.
          result = resultFuture.get();
          Objects.requireNonNull(result);
        } catch (final InterruptedException | ExecutionException | RuntimeException e) {
          ErrorUtil.printExceptionMessage(
              e,
              "iam",
              "us-east-1",
              IamConstants.Actions.ListServerCertificates.name());
          // Breaking keeps the certificates queued from earlier pages and still logs the counts
          // gathered so far.
          break;
        }
        // parsing the required resources from the response body
        JSONArray serverList = parseResult(result, context.getAccount().getAccountId());

        for (int i = 0; i < serverList.length(); i++) {
          JSONObject resource = serverList.getJSONObject(i);
          // Each certificate is marked with the server-certificate resource type and the internal
          // account id from getId before it is queued.
          addAwsParams(resource, AwsResources.SERVER_CERTIFICATE, context.getAccount().getId());
          dataQueue.add(resource);
        }

        JSONObject response =
            result
                .getJSONObject("ListServerCertificatesResponse")
                .getJSONObject("ListServerCertificatesResult");
        // A missing IsTruncated reads as false and stops paging; when it is true, the Marker is
        // carried into the next request.
        if (response.optBoolean("IsTruncated")) {
          marker = response.optString("Marker");
        } else {
          marker = null;
          hasMarker = false;
        }

        // One count per page, for example [Count: 3] for an account whose three certificates fit
        // on one page.
        statusMessages.add("Count: " + serverList.length());
      }
      logger.info("Iam Server Certificate: " + statusMessages);

      logger.info("Discovery Ended: IAM Server certificates");
    } catch (Exception e) {
      logger.error("Failure while discovering resources.", e);
    }
  }

  /**
   * Returns the page's certificate metadata with resourceId, resourceName, awsGenId, ownerId and
   * region added in place, or an empty array when ServerCertificateMetadataList is absent.
   */
  public JSONArray parseResult(JSONObject result, String accountId) {
    JSONArray serverCertificateList = new JSONArray();
    JSONObject serverCertSet =
        result
            .optJSONObject("ListServerCertificatesResponse")
            .optJSONObject("ListServerCertificatesResult")
            .optJSONObject("ServerCertificateMetadataList");

    if (null == serverCertSet) {
      return serverCertificateList;
    }
    // converting single JSONObject to JSONArray
    processJSONByPath(serverCertSet, keyPathsToCheck);
    // adds params to resource
    JSONArray certItems = serverCertSet.getJSONArray("member");
    for (Object temp : certItems) {
      JSONObject certObj = (JSONObject) temp;
      certObj.put("resourceId", certObj.getString("ServerCertificateId"));
      certObj.put("resourceName", certObj.getString("ServerCertificateName"));
      // The certificate ARN is the generated id, and the region is fixed to aws-global because IAM
      // server certificates are not regional.
      certObj.put("awsGenId", certObj.getString("Arn"));
      certObj.put("ownerId", accountId);
      certObj.put("region", "aws-global");
      serverCertificateList.put(certObj);
    }

    return serverCertificateList;
  }
}
