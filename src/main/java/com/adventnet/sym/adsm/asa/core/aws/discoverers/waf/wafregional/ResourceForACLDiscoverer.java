/*
 * Lists the resource ARNs attached to one regional WAF web ACL by sending a ListResourcesForWebACL
 * request straight through the context's HTTP client, without the executor. Every failure,
 * including a null reply, is logged and becomes an empty JSONObject, so the method never returns
 * null.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.waf.wafregional;

import com.adventnet.sym.adsm.asa.core.aws.AwsDiscovererContext;
import com.adventnet.sym.adsm.asa.core.aws.ErrorUtil;
import com.adventnet.sym.adsm.asa.core.aws.authorization.AwsAuthorizationPolicy;
import com.adventnet.sym.adsm.asa.core.aws.http.AwsHttpRequest;

import java.util.Objects;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResourceForACLDiscoverer {

  private static final Logger LOGGER = LoggerFactory.getLogger("ASALogger");

  public JSONObject discoverResources(AwsDiscovererContext context, String region, String id) {
    try {
      String endpoint = "https://waf-regional.${REGION}.amazonaws.com";
      endpoint = endpoint.replace("${REGION}", region);
      AwsHttpRequest request = new AwsHttpRequest(endpoint, "POST");
      request.setHeader(
          "X-Amz-Target", "AWSWAF_Regional_20161128." + WafRegionalConstants.Actions.ListResourcesForWebACL);
      request.setHeader("Content-Type", "application/x-amz-json-1.1");
      // JSONObject.quote escapes the id and wraps it in quotes, so an id containing quotes or
      // backslashes still yields valid JSON such as {"WebACLId": "abc"}.
      String payload = "{\"WebACLId\": " + JSONObject.quote(id) + "}";
      request.setJsonStringAsPayload(payload);
      request.setAuthorizationPolicy(
          new AwsAuthorizationPolicy("waf-regional", region, context.getAccount().getCredential()));

      try {
        JSONObject result = context.getHttpClient().execute(request);
        Objects.requireNonNull(result);
        return result;
      } catch (InterruptedException | RuntimeException e) {
        ErrorUtil.printExceptionMessage(
            e, "waf-regional", region, WafRegionalConstants.Actions.ListResourcesForWebACL.name());
        return new JSONObject(); // return empty json;
      }
    } catch (Exception e) {
      LOGGER.error("Failure while discovering resources.", e);
      return new JSONObject(); // return empty json;
    }
  }
}
