/*
 * Fetches the detail record of each domain that a domain listing returned, using one signed POST
 * per domain to the Route 53 Domains JSON API. Each enriched record goes straight to a
 * DomainProcessor instead of a data queue. buildRequest fixes the region to us-east-1 and writes
 * the operation header and JSON body. discoverDomainDetails runs the requests one after another on
 * the context's HTTP client, and parseResult normalizes the listed key paths and adds identity
 * fields. discoverResources does nothing, so this class only works through discoverDomainDetails,
 * which DomainDiscoverer calls once per listing page.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.route53;

import com.adventnet.sym.adsm.asa.core.DataQueue;
import com.adventnet.sym.adsm.asa.core.aws.AwsDiscovererContext;
import com.adventnet.sym.adsm.asa.core.aws.AwsResources;
import com.adventnet.sym.adsm.asa.core.aws.AwsUniqueIdBuilder;
import com.adventnet.sym.adsm.asa.core.aws.ErrorUtil;
import com.adventnet.sym.adsm.asa.core.aws.authorization.AwsAuthorizationPolicy;
import com.adventnet.sym.adsm.asa.core.aws.discoverers.AwsResourceDiscoverer;
import com.adventnet.sym.adsm.asa.core.aws.http.AwsHttpRequest;
import com.adventnet.sym.adsm.asa.core.aws.processors.route53.DomainProcessor;

import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class DomainDetailDiscoverer extends AwsResourceDiscoverer {

    /**
     * Dotted paths into the detail response that parseResult passes to processJSONByPath before it
     * adds any fields.
     */
    private final List<String> keyPathsToCheck = Arrays.asList("AdminContact.ExtraParams", "DnssecKeys", "Nameservers.CacheBehaviors.Items", "Nameservers.GlueIps", "RegistrantContact.ExtraParams", "StatusList", "TechContact.ExtraParams"
    );

    private static AwsHttpRequest buildRequest(AwsDiscovererContext context, String serviceEndpoint, String domainName) throws URISyntaxException {

        // The endpoint template's region placeholder becomes us-east-1, the same region the
        // signing policy below uses; the two must agree or signing fails.
        serviceEndpoint = serviceEndpoint.replace("${REGION}", "us-east-1");
        AwsHttpRequest request = new AwsHttpRequest(serviceEndpoint, "POST");
        // The target header names the operation from the enum constant, giving
        // "Route53Domains_v20140515.GetDomainDetail".
        request.setHeader("X-Amz-Target", "Route53Domains_v20140515." + Route53Constants.Actions.GetDomainDetail.name());
        request.setHeader("Content-Type", "application/x-amz-json-1.1");

        JSONObject body = new JSONObject();
        body.put("DomainName", domainName);

        request.setJsonStringAsPayload(body.toString());

        AwsAuthorizationPolicy policy = new AwsAuthorizationPolicy(
                Route53Constants.DOMAIN_SERVICE_SIGNING_NAME,
                "us-east-1",
                context.getAccount().getCredential());

        request.setAuthorizationPolicy(policy);
        return request;
    }

    @Override
    public void discoverResources(AwsDiscovererContext context, DataQueue dataQueue) {
        // NO-OP
    }

    public void discoverDomainDetails(AwsDiscovererContext context, JSONArray domainList) {
        logger.info("Discovery Started: Route53 Domains Details");

        String serviceEndpoint = Route53Constants.DOMAIN_ENDPOINT;

        // Each domain is handled on its own. A bad entry (not a JSONObject, or no DomainName)
        // throws, is logged by the outer catch, and the loop moves on to the next domain.
        for (Object temp : domainList) {
            try {
                JSONObject domain = (JSONObject) temp;

                AwsHttpRequest request = buildRequest(context, serviceEndpoint, domain.getString("DomainName"));

                JSONObject result;

                try {
                    result = context.getHttpClient().execute(request);
                    // A null response becomes a NullPointerException here, so the catch below
                    // treats it like a failed call.
                    Objects.requireNonNull(result);
                } catch (InterruptedException | RuntimeException e) {
                    ErrorUtil.printExceptionMessage(e, "route53domains", "us-east-1", Route53Constants.Actions.GetDomainDetail.name());
                    handleForUnknownHostException(e);
                    // Skips only this domain. Later domains in the list are still requested.
                    continue;
                }

                JSONObject domainObj = parseResult(result, domain, context.getAccount().getAccountId());
                addAwsParams(domainObj, AwsResources.ROUTE53_DOMAIN, context.getAccount().getId());

                new DomainProcessor().processResource(domainObj);

                logger.info("Discovery Ended: Route53 Domain Details");
            } catch (Exception e) {
                logger.error("Failure while discovering resources.", e);
            }
        }
    }

    public JSONObject parseResult(JSONObject result, JSONObject domain, String ownerId) {
        processJSONByPath(result, keyPathsToCheck);

        // The lock flag comes from the listing entry, not the detail response; optBoolean gives
        // false when the entry lacks it.
        result.put("TransferLock", domain.optBoolean("TransferLock"));

        // The id uses the listing's DomainName, while resourceName and resourceId below read the
        // response's DomainName; getString throws if either one is missing.
        String awsGenId = new AwsUniqueIdBuilder()
                .withService("route53")
                .withRegion("us-east-1")
                .withAccountId(ownerId)
                .withResourceType("domain")
                .withResourceName(domain.getString("DomainName"))
                .build();

        result.put("awsGenId", awsGenId);

        result.put("resourceName", result.getString("DomainName"));
        result.put("resourceId", result.getString("DomainName"));
        result.put("ownerId", ownerId);
        result.put("region", "aws-global");
        return result;
    }
}
