/*
 * Fetches the tags of one CloudTrail resource in one region by paging through ListTags and returns
 * them as a JSON array. A client is built for the call and shut down when it ends. If a ListTags
 * call fails, the error is logged and the tags gathered from earlier pages are returned; any other
 * exception is logged and the same partial array is returned.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.cloudtrail;

import com.adventnet.sym.adsm.asa.core.aws.AwsDiscovererContext;
import com.adventnet.sym.adsm.asa.core.aws.ErrorUtil;
import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.services.cloudtrail.AWSCloudTrail;
import com.amazonaws.services.cloudtrail.AWSCloudTrailClientBuilder;
import com.amazonaws.services.cloudtrail.model.ListTagsRequest;
import com.amazonaws.services.cloudtrail.model.ListTagsResult;
import com.amazonaws.services.cloudtrail.model.ResourceTag;
import com.amazonaws.services.cloudtrail.model.Tag;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TagsDiscoverer {
    private static final Logger LOGGER = LoggerFactory.getLogger(TagsDiscoverer.class);

    /**
     * id is sent as the only entry of the resource id list, and requests repeat while each
     * response carries a non-empty next token.
     */
    public JSONArray discoverResources(AwsDiscovererContext context, String region, String id) {
        JSONArray tagSet = new JSONArray();
        // "first" marks the initial request, which is sent without a token
        String nextToken = "first";
        AWSCloudTrail trailClient = null;
        try{
            trailClient = AWSCloudTrailClientBuilder.standard()
                                                                        .withRegion(region)
                                                                        .withCredentials(new AWSStaticCredentialsProvider(context.getAccount().getCredential()))
                                                                        .withClientConfiguration(context.getSDKConfiguration())
                                                                        .build();
            ListTagsRequest request;
            ListTagsResult tagsResult;
            List<ResourceTag> result;
            List<Tag> tags;
            while(nextToken !=null){
                request = buildRequest(id, nextToken);
                try {
                    tagsResult = trailClient.listTags(request);
                    Objects.requireNonNull(tagsResult);
                } catch(RuntimeException e){
                    ErrorUtil.printExceptionMessage(e, CloudtrailConstants.SERVICE_SIGNING_NAME, region, CloudtrailConstants.Actions.ListTags.name());
                    // Returning from inside the try still runs the finally block, so the client is
                    // shut down.
                    return tagSet;
                }
                // An empty token ends the loop like a missing one: if page one returns token abc,
                // page two is requested with abc, and if page two returns an empty token no third
                // request is made.
                nextToken = tagsResult.getNextToken();
                if (nextToken == null || nextToken.isEmpty()) {
                    nextToken = null;
                }
                result = tagsResult.getResourceTagList();
                tags = parseResult(result);
                for(Tag tag: tags){
                    tagSet.put(tag);
                }
            }
        } catch (Exception e) {
            LOGGER.error("Failure while discovering resources.", e);
        } finally {
            if (trailClient != null) {
                trailClient.shutdown();
            }
        }
        return tagSet;
    }

    /**
     * Builds the request for one page; the first-page sentinel and null both leave the token
     * unset, and any other value is sent as is.
     */
    private ListTagsRequest buildRequest(String name, String nextToken){
        ListTagsRequest request = new ListTagsRequest().withResourceIdList(new String[]{name});
        if(nextToken != null && !nextToken.equalsIgnoreCase("first")){
            request.setNextToken(nextToken);
        }
        return request;
    }

    /**
     * Returns an empty list when the response has no resource tag list.
     */
    private List<Tag> parseResult(List<ResourceTag> result){
        List<Tag> tagSet = new ArrayList<Tag>();
        if(result == null){
            return tagSet;
        }
        List<Tag> tagList;
        for(ResourceTag tags:result){
            tagList = tags.getTagsList();
            tagSet = tagList;
        }
        return tagSet;
    }
}
