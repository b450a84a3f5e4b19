/*
 * Fetches the tags of one ElastiCache resource by its ARN, for the replication group and reserved
 * node discoverers to attach to each resource they report. discoverResources builds a signed
 * ListTagsForResource POST for the resource's region, runs it on the context's executor and blocks
 * for the response, then parseResult pulls the tag array out of it. Every failure yields an empty
 * array rather than an exception, so callers can store the result without checking.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.elasticache;

import com.adventnet.sym.adsm.asa.core.aws.AwsDiscovererContext;
import com.adventnet.sym.adsm.asa.core.aws.AwsGetResourceTask;
import com.adventnet.sym.adsm.asa.core.aws.ErrorUtil;
import com.adventnet.sym.adsm.asa.core.aws.authorization.AwsAuthorizationPolicy;
import com.adventnet.sym.adsm.asa.core.aws.discoverers.AwsResourceDiscoverer;
import com.adventnet.sym.adsm.asa.core.aws.http.AwsHttpRequest;

import java.net.URISyntaxException;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * Discover tags for the given resources. All elasticache resources uses same API to find tags.
 *
 */
public class ElastiCacheTagDiscoverer
{
    private static final Logger LOGGER = LoggerFactory.getLogger(ElastiCacheTagDiscoverer.class);  

    /**
     * Single path handed to processJSONByPath on the TagList object before its Tag entries are
     * read.
     */
    private final List<String> keyPathsToCheck = Collections.singletonList("Tag");
  
    private static AwsHttpRequest buildRequest(AwsDiscovererContext context, String region, String arn) throws URISyntaxException
    {
        String endpoint = "https://elasticache.${REGION}.amazonaws.com";
        endpoint = endpoint.replace("${REGION}", region);

        AwsHttpRequest request = new AwsHttpRequest(endpoint, "POST");
        request.setQueryParameter("Action", ElastiCacheConstants.Actions.ListTagsForResource.name());
        request.setQueryParameter("Version", "2015-02-02");

        request.setQueryParameter("ResourceName", arn);

        request.setAuthorizationPolicy(new AwsAuthorizationPolicy("elasticache", region, context.getAccount().getCredential()));
        return request;
    }

    public JSONArray discoverResources(AwsDiscovererContext context, String region, String arn)
    {
        JSONArray tagSet = null;

        try
        {
            AwsHttpRequest request = buildRequest(context, region, arn);
            Future<JSONObject> resultFuture = context.getExecutorService().submitTask(new AwsGetResourceTask(request, context.getHttpClient()));

            JSONObject result = null;
            try
            {
                result = resultFuture.get();
                // A null result becomes a NullPointerException, so the catch below treats it like
                // a failed call.
                Objects.requireNonNull(result);
            } catch (InterruptedException | ExecutionException | RuntimeException e)
            {
                ErrorUtil.printExceptionMessage(e, "elasticache", region, ElastiCacheConstants.Actions.ListTagsForResource.name());
                return new JSONArray();
            }
            tagSet = parseResult(result);
        } catch (Exception e)
        {
            LOGGER.error("Failure while discovering resources.", e);
            tagSet = new JSONArray();
        }
        return tagSet;
    }

    private JSONArray parseResult(JSONObject result)
    {
        // Both wrappers are required because getJSONObject throws if they are absent, but TagList
        // is optional: a resource with no tags gives null here and an empty array below.
        JSONObject tagListObj = result.getJSONObject("ListTagsForResourceResponse").getJSONObject("ListTagsForResourceResult").optJSONObject("TagList");

        if (null != tagListObj)
        {
            AwsResourceDiscoverer.processJSONByPath(tagListObj, keyPathsToCheck);

            JSONArray tags = tagListObj.optJSONArray("Tag");
            return (tags == null) ? new JSONArray() : tags;
        }
        return new JSONArray();
    }

}
