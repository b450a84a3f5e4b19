/*
 * Fetches the full definition of one WAFv2 web ACL in a given region and tags it with a generated
 * id. discoverResources fills the regional endpoint template and builds a signed GetWebACL POST
 * from the scope, id and name. It runs the call on the calling thread through the context's HTTP
 * client. On success parseResult adds awsGenId to the response object and hands back that same
 * object; on any failure an empty JSONObject is returned instead of null. keyPathsToCheck is a
 * public list of dotted paths into that response.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.waf.wafv2;

import com.adventnet.sym.adsm.asa.core.aws.AwsDiscovererContext;
import com.adventnet.sym.adsm.asa.core.aws.AwsUniqueIdBuilder;
import com.adventnet.sym.adsm.asa.core.aws.ErrorUtil;
import com.adventnet.sym.adsm.asa.core.aws.authorization.AwsAuthorizationPolicy;
import com.adventnet.sym.adsm.asa.core.aws.http.AwsHttpRequest;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no per-call state apart from the fixed path list; each call to discoverResources builds
 * its own request.
 */
public class GetWebACLV2Discoverer {

  /**
   * The same logger name is used by ResourceForACLV2Discoverer. Here it records only failures
   * caught by the outer handler.
   */
  private static final Logger LOGGER = LoggerFactory.getLogger("ASALogger");

  /**
   * Dot-separated key chains into the GetWebACL response, each starting at the top-level WebACL
   * object. Where a shorter path is listed, it comes before the longer paths that extend it, for
   * example WebACL.Rules before WebACL.Rules.Statement.AndStatement.Statements. The PreProcess and
   * PostProcess firewall manager group sections carry the same suffixes, so adding a suffix under
   * only one of them makes the two sections differ. Arrays.asList gives a fixed-size list: set
   * works, but add or remove throws UnsupportedOperationException.
   */
  public final List<String> keyPathsToCheck = Arrays.asList(
      "WebACL.DefaultAction.Allow.CustomRequestHandling.InsertHeaders",
      "WebACL.DefaultAction.Block.CustomResponse.ResponseHeaders",
      "WebACL.PostProcessFirewallManagerRuleGroups",
      "WebACL.PostProcessFirewallManagerRuleGroups.FirewallManagerStatement.ManagedRuleGroupStatement.ExcludedRules",
      "WebACL.PostProcessFirewallManagerRuleGroups.FirewallManagerStatement.ManagedRuleGroupStatement.ManagedRuleGroupConfigs",
      "WebACL.PostProcessFirewallManagerRuleGroups.FirewallManagerStatement.ManagedRuleGroupStatement.ManagedRuleGroupConfigs.AWSManagedRulesATPRuleSet.ResponseInspection.BodyContains.FailureStrings",
      "WebACL.PostProcessFirewallManagerRuleGroups.FirewallManagerStatement.ManagedRuleGroupStatement.ManagedRuleGroupConfigs.AWSManagedRulesATPRuleSet.ResponseInspection.BodyContains.SuccessStrings",
      "WebACL.PostProcessFirewallManagerRuleGroups.FirewallManagerStatement.ManagedRuleGroupStatement.ManagedRuleGroupConfigs.AWSManagedRulesATPRuleSet.ResponseInspection.Header.FailureValues",
      "WebACL.PostProcessFirewallManagerRuleGroups.FirewallManagerStatement.ManagedRuleGroupStatement.ManagedRuleGroupConfigs.AWSManagedRulesATPRuleSet.ResponseInspection.Header.SuccessValues",
      "WebACL.PostProcessFirewallManagerRuleGroups.FirewallManagerStatement.ManagedRuleGroupStatement.ManagedRuleGroupConfigs.AWSManagedRulesATPRuleSet.ResponseInspection.Json.FailureValues",
      "WebACL.PostProcessFirewallManagerRuleGroups.FirewallManagerStatement.ManagedRuleGroupStatement.ManagedRuleGroupConfigs.AWSManagedRulesATPRuleSet.ResponseInspection.Json.SuccessValues",
      "WebACL.PostProcessFirewallManagerRuleGroups.FirewallManagerStatement.ManagedRuleGroupStatement.ManagedRuleGroupConfigs.AWSManagedRulesATPRuleSet.ResponseInspection.StatusCode.FailureCodes",
      "WebACL.PostProcessFirewallManagerRuleGroups.FirewallManagerStatement.ManagedRuleGroupStatement.ManagedRuleGroupConfigs.AWSManagedRulesATPRuleSet.ResponseInspection.StatusCode.SuccessCodes",
      "WebACL.PostProcessFirewallManagerRuleGroups.FirewallManagerStatement.ManagedRuleGroupStatement.RuleActionOverrides",
      "WebACL.PostProcessFirewallManagerRuleGroups.FirewallManagerStatement.ManagedRuleGroupStatement.RuleActionOverrides.ActionToUse.Allow.CustomRequestHandling.InsertHeaders",
      "WebACL.PostProcessFirewallManagerRuleGroups.FirewallManagerStatement.ManagedRuleGroupStatement.RuleActionOverrides.ActionToUse.Block.CustomResponse.ResponseHeaders",
      "WebACL.PostProcessFirewallManagerRuleGroups.FirewallManagerStatement.ManagedRuleGroupStatement.RuleActionOverrides.ActionToUse.Captcha.CustomRequestHandling.InsertHeaders",
      "WebACL.PostProcessFirewallManagerRuleGroups.FirewallManagerStatement.ManagedRuleGroupStatement.RuleActionOverrides.ActionToUse.Challenge.CustomRequestHandling.InsertHeaders",
      "WebACL.PostProcessFirewallManagerRuleGroups.FirewallManagerStatement.ManagedRuleGroupStatement.RuleActionOverrides.ActionToUse.Count.CustomRequestHandling.InsertHeaders",
      "WebACL.PostProcessFirewallManagerRuleGroups.FirewallManagerStatement.ManagedRuleGroupStatement.ScopeDownStatement.AndStatement.Statements",
      "WebACL.PostProcessFirewallManagerRuleGroups.FirewallManagerStatement.ManagedRuleGroupStatement.ScopeDownStatement.ByteMatchStatement.TextTransformations",
      "WebACL.PostProcessFirewallManagerRuleGroups.FirewallManagerStatement.RuleGroupReferenceStatement.ExcludedRules",
      "WebACL.PostProcessFirewallManagerRuleGroups.FirewallManagerStatement.RuleGroupReferenceStatement.RuleActionOverrides",
      "WebACL.PostProcessFirewallManagerRuleGroups.FirewallManagerStatement.RuleGroupReferenceStatement.RuleActionOverrides.ActionToUse.Allow.CustomRequestHandling.InsertHeaders",
      "WebACL.PostProcessFirewallManagerRuleGroups.FirewallManagerStatement.RuleGroupReferenceStatement.RuleActionOverrides.ActionToUse.Block.CustomResponse.ResponseHeaders",
      "WebACL.PostProcessFirewallManagerRuleGroups.FirewallManagerStatement.RuleGroupReferenceStatement.RuleActionOverrides.ActionToUse.Captcha.CustomRequestHandling.InsertHeaders",
      "WebACL.PostProcessFirewallManagerRuleGroups.FirewallManagerStatement.RuleGroupReferenceStatement.RuleActionOverrides.ActionToUse.Challenge.CustomRequestHandling.InsertHeaders",
      "WebACL.PostProcessFirewallManagerRuleGroups.FirewallManagerStatement.RuleGroupReferenceStatement.RuleActionOverrides.ActionToUse.Count.CustomRequestHandling.InsertHeaders",
      "WebACL.PostProcessFirewallManagerRuleGroups.OverrideAction.Count.CustomRequestHandling.InsertHeaders",
      "WebACL.PreProcessFirewallManagerRuleGroups",
      "WebACL.PreProcessFirewallManagerRuleGroups.FirewallManagerStatement.ManagedRuleGroupStatement.ExcludedRules",
      "WebACL.PreProcessFirewallManagerRuleGroups.FirewallManagerStatement.ManagedRuleGroupStatement.ManagedRuleGroupConfigs",
      "WebACL.PreProcessFirewallManagerRuleGroups.FirewallManagerStatement.ManagedRuleGroupStatement.ManagedRuleGroupConfigs.AWSManagedRulesATPRuleSet.ResponseInspection.BodyContains.FailureStrings",
      "WebACL.PreProcessFirewallManagerRuleGroups.FirewallManagerStatement.ManagedRuleGroupStatement.ManagedRuleGroupConfigs.AWSManagedRulesATPRuleSet.ResponseInspection.BodyContains.SuccessStrings",
      "WebACL.PreProcessFirewallManagerRuleGroups.FirewallManagerStatement.ManagedRuleGroupStatement.ManagedRuleGroupConfigs.AWSManagedRulesATPRuleSet.ResponseInspection.Header.FailureValues",
      "WebACL.PreProcessFirewallManagerRuleGroups.FirewallManagerStatement.ManagedRuleGroupStatement.ManagedRuleGroupConfigs.AWSManagedRulesATPRuleSet.ResponseInspection.Header.SuccessValues",
      "WebACL.PreProcessFirewallManagerRuleGroups.FirewallManagerStatement.ManagedRuleGroupStatement.ManagedRuleGroupConfigs.AWSManagedRulesATPRuleSet.ResponseInspection.Json.FailureValues",
      "WebACL.PreProcessFirewallManagerRuleGroups.FirewallManagerStatement.ManagedRuleGroupStatement.ManagedRuleGroupConfigs.AWSManagedRulesATPRuleSet.ResponseInspection.Json.SuccessValues",
      "WebACL.PreProcessFirewallManagerRuleGroups.FirewallManagerStatement.ManagedRuleGroupStatement.ManagedRuleGroupConfigs.AWSManagedRulesATPRuleSet.ResponseInspection.StatusCode.FailureCodes",
      "WebACL.PreProcessFirewallManagerRuleGroups.FirewallManagerStatement.ManagedRuleGroupStatement.ManagedRuleGroupConfigs.AWSManagedRulesATPRuleSet.ResponseInspection.StatusCode.SuccessCodes",
      "WebACL.PreProcessFirewallManagerRuleGroups.FirewallManagerStatement.ManagedRuleGroupStatement.RuleActionOverrides",
      "WebACL.PreProcessFirewallManagerRuleGroups.FirewallManagerStatement.ManagedRuleGroupStatement.RuleActionOverrides.ActionToUse.Allow.CustomRequestHandling.InsertHeaders",
      "WebACL.PreProcessFirewallManagerRuleGroups.FirewallManagerStatement.ManagedRuleGroupStatement.RuleActionOverrides.ActionToUse.Block.CustomResponse.ResponseHeaders",
      "WebACL.PreProcessFirewallManagerRuleGroups.FirewallManagerStatement.ManagedRuleGroupStatement.RuleActionOverrides.ActionToUse.Captcha.CustomRequestHandling.InsertHeaders",
      "WebACL.PreProcessFirewallManagerRuleGroups.FirewallManagerStatement.ManagedRuleGroupStatement.RuleActionOverrides.ActionToUse.Challenge.CustomRequestHandling.InsertHeaders",
      "WebACL.PreProcessFirewallManagerRuleGroups.FirewallManagerStatement.ManagedRuleGroupStatement.RuleActionOverrides.ActionToUse.Count.CustomRequestHandling.InsertHeaders",
      "WebACL.PreProcessFirewallManagerRuleGroups.FirewallManagerStatement.ManagedRuleGroupStatement.ScopeDownStatement.AndStatement.Statements",
      "WebACL.PreProcessFirewallManagerRuleGroups.FirewallManagerStatement.ManagedRuleGroupStatement.ScopeDownStatement.ByteMatchStatement.TextTransformations",
      "WebACL.PreProcessFirewallManagerRuleGroups.FirewallManagerStatement.RuleGroupReferenceStatement.ExcludedRules",
      "WebACL.PreProcessFirewallManagerRuleGroups.FirewallManagerStatement.RuleGroupReferenceStatement.RuleActionOverrides",
      "WebACL.PreProcessFirewallManagerRuleGroups.FirewallManagerStatement.RuleGroupReferenceStatement.RuleActionOverrides.ActionToUse.Allow.CustomRequestHandling.InsertHeaders",
      "WebACL.PreProcessFirewallManagerRuleGroups.FirewallManagerStatement.RuleGroupReferenceStatement.RuleActionOverrides.ActionToUse.Block.CustomResponse.ResponseHeaders",
      "WebACL.PreProcessFirewallManagerRuleGroups.FirewallManagerStatement.RuleGroupReferenceStatement.RuleActionOverrides.ActionToUse.Captcha.CustomRequestHandling.InsertHeaders",
      "WebACL.PreProcessFirewallManagerRuleGroups.FirewallManagerStatement.RuleGroupReferenceStatement.RuleActionOverrides.ActionToUse.Challenge.CustomRequestHandling.InsertHeaders",
      "WebACL.PreProcessFirewallManagerRuleGroups.FirewallManagerStatement.RuleGroupReferenceStatement.RuleActionOverrides.ActionToUse.Count.CustomRequestHandling.InsertHeaders",
      "WebACL.PreProcessFirewallManagerRuleGroups.OverrideAction.Count.CustomRequestHandling.InsertHeaders",
      "WebACL.Rules",
      "WebACL.Rules.Statement.AndStatement.Statements",
      "WebACL.Rules.Statement.ByteMatchStatement.TextTransformations",
      "WebACL.Rules.Action.Allow.CustomRequestHandling.InsertHeaders",
      "WebACL.Rules.Action.Block.CustomResponse.ResponseHeaders", "WebACL.Rules.Action.Captcha.CustomRequestHandling.InsertHeaders",
      "WebACL.Rules.Action.Challenge.CustomRequestHandling.InsertHeaders",
      "WebACL.Rules.Action.Count.CustomRequestHandling.InsertHeaders",
      "WebACL.Rules.OverrideAction.Count.CustomRequestHandling.InsertHeaders",
      "WebACL.Rules.RuleLabels", "WebACL.TokenDomains");

  /**
   * Returns the GetWebACL response for one ACL with awsGenId added, or an empty JSONObject on any
   * failure, never null. A successful result always holds at least the awsGenId key, so callers
   * can use isEmpty() to tell failure from success. The region parameter sets both the endpoint
   * host and the signing region, so the two always match.
   */
  public JSONObject discoverResources(AwsDiscovererContext context, String region, String id, String scope,
      String name) {

    // The outer try catches anything the inner one does not, such as a failure while building the
    // request or inside parseResult, and logs it with the stack trace.
    try {
      String endpoint = WafV2Constants.ENDPOINT;
      endpoint = endpoint.replace("${REGION}", region);
      AwsHttpRequest request = new AwsHttpRequest(endpoint, "POST");
      // The X-Amz-Target header picks the operation for the JSON protocol. It is the version
      // string, a dot and the action name, here AWSWAF_20190729.GetWebACL, the same prefix as
      // WafV2Constants.API_VERSION.
      request.setHeader("X-Amz-Target", "AWSWAF_20190729." + WafV2Constants.Actions.GetWebACL);
      // Same value as WafV2Constants.CONTENT_TYPE, the media type the JSON 1.1 protocol expects on
      // the POST body.
      request.setHeader("Content-Type", "application/x-amz-json-1.1");

      // Builds the body from the three arguments by string concatenation. With scope REGIONAL, id
      // abc and name acl1 the body is {"Scope": "REGIONAL", "Id": "abc", "Name": "acl1"}.
      String payload = "{\"Scope\": \"" + scope + "\", \"Id\": \"" + id + "\", \"Name\": \"" + name + "\"}";
      request.setJsonStringAsPayload(payload);

      // Signs for service name wafv2 in the same region used for the endpoint, with the account
      // credential.
      request.setAuthorizationPolicy(
          new AwsAuthorizationPolicy(
              WafV2Constants.SERVICE_SIGNING_NAME,
              region,
              context.getAccount().getCredential()));

      JSONObject result;
      try {
        // Runs synchronously on this thread through the context's HTTP client, unlike the V1
        // discoverer, which submits its calls to the executor. requireNonNull turns a null
        // response into a NullPointerException, so it takes the same logged, empty-result path as
        // other runtime errors.
        result = Objects.requireNonNull(context.getHttpClient().execute(request));
      } catch (InterruptedException | RuntimeException e) {
        // Logs the service, region and action name so the failing call can be identified.
        ErrorUtil.printExceptionMessage(
            e,
            WafV2Constants.SERVICE_SIGNING_NAME,
            region,
            WafV2Constants.Actions.GetWebACL.name());
        // Returns an empty object instead of rethrowing, so the caller receives no exception for
        // this ACL.
        return new JSONObject();
      }

      // parseResult changes the response object itself; the returned value is the same instance
      // with awsGenId added.
      JSONObject webACLDetails = parseResult(result, context, region, id);
      return webACLDetails;
    } catch (Exception e) {
      // Reached only for failures outside the inner call, which get the same empty-object result
      // but a stack-trace log line.
      LOGGER.error("Failure while discovering resources.", e);
      return new JSONObject();
    }
  }

  /**
   * Adds a generated awsGenId to the response in place and returns that same object. The id inputs
   * are the account id, the region, the service wafv2, resource type WebACL and the ACL id, with
   * the custom prefix option on. Region is therefore part of the inputs, unlike the V1 ACL ids,
   * which are built without one.
   */
  private JSONObject parseResult(JSONObject result, AwsDiscovererContext context, String region, String id) {

    String awsGenId = new AwsUniqueIdBuilder()
        .withAccountId(context.getAccount().getAccountId())
        .withRegion(region)
        .withService("wafv2")
        .withResourceType("WebACL")
        .withResourceName(id)
        .withCustomPrefix(true)
        .build();
    // put replaces any awsGenId key already present in the response.
    result.put("awsGenId", awsGenId);

    return result;
  }
}
