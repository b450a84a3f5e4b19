/*
 * Lists the resources attached to one WAFv2 web ACL, identified by its ARN, in a given region. It
 * builds a signed ListResourcesForWebACL POST against that region's endpoint and executes it on
 * the calling thread. The raw response comes back unchanged, or an empty JSONObject on any
 * failure.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.waf.wafv2;

import com.adventnet.sym.adsm.asa.core.aws.AwsDiscovererContext;
import com.adventnet.sym.adsm.asa.core.aws.ErrorUtil;
import com.adventnet.sym.adsm.asa.core.aws.authorization.AwsAuthorizationPolicy;
import com.adventnet.sym.adsm.asa.core.aws.http.AwsHttpRequest;

import java.util.Objects;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResourceForACLV2Discoverer {

  private static final Logger LOGGER = LoggerFactory.getLogger("ASALogger");

  public JSONObject discoverResources(AwsDiscovererContext context, String region, String arn) {

    try {
      String endpoint = WafV2Constants.ENDPOINT;
      endpoint = endpoint.replace("${REGION}", region);
      AwsHttpRequest request = new AwsHttpRequest(endpoint, "POST");
      request.setHeader("X-Amz-Target", "AWSWAF_20190729." + WafV2Constants.Actions.ListResourcesForWebACL);
      request.setHeader("Content-Type", "application/x-amz-json-1.1");

      // The body carries only the ARN, as {"WebACLArn": "ARN"}.
      String payload = "{\"WebACLArn\": \"" + arn + "\"}";
      request.setJsonStringAsPayload(payload);

      request.setAuthorizationPolicy(
          new AwsAuthorizationPolicy(
              WafV2Constants.SERVICE_SIGNING_NAME,
              region,
              context.getAccount().getCredential()));

      try {
        // requireNonNull sends a null response down the same logged, empty-result path as runtime
        // errors.
        JSONObject result = Objects.requireNonNull(context.getHttpClient().execute(request));
        return result;
      } catch (InterruptedException | RuntimeException e) {
        ErrorUtil.printExceptionMessage(
            e,
            WafV2Constants.SERVICE_SIGNING_NAME,
            region,
            WafV2Constants.Actions.ListResourcesForWebACL.name());
        // Failure yields an empty object, never null. A successful response is returned as is,
        // with no awsGenId added.
        return new JSONObject();
      }
    } catch (Exception e) {
      LOGGER.error("Failure while discovering resources.", e);
      return new JSONObject();
    }
  }
}
