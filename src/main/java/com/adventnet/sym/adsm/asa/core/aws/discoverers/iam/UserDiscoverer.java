/*
 * Lists the account's IAM users page by page through the ListUsers query API and pushes each one
 * onto the data queue as an IAM_USER resource. Each page runs as a task on the context's executor
 * and is awaited before parsing. parseResult then adds identity fields to every user and a tag
 * set, which the shared UserTagsDiscoverer fetches one user at a time. Once a page is queued, its
 * users go to the attached-policy, inline-policy and SSH-key discoverers, so these run once per
 * page. Paging continues while the response is truncated and stops at the first failed request.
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

public class UserDiscoverer extends AwsResourceDiscoverer {

    /**
     * Path handed to processJSONByPath before the member entry of Users is read as an array.
     */
    private final List<String> keyPathsToCheck = Collections.singletonList("member");
    /**
     * One instance serves every user on every page; its only instance state is a final constant
     * list, so no per-call state carries between users.
     */
    UserTagsDiscoverer userTagsDiscoverer = new UserTagsDiscoverer();
    
    /**
     * Builds a ListUsers query against the global IAM endpoint, signed for service iam in
     * us-east-1 with the account credential. Pages hold at most 1000 users, and a null or empty
     * marker leaves out the Marker parameter, which requests the first page.
     */
    public static AwsHttpRequest buildRequest (AwsDiscovererContext context , String serviceEndpoint , String marker ) throws URISyntaxException {
        AwsHttpRequest request = new AwsHttpRequest(serviceEndpoint , "POST");
        request.setQueryParameter("Action" , IamConstants.Actions.ListUsers.name());
        request.setQueryParameter("Version" , "2010-05-08");
        request.setQueryParameter("MaxItems" , String.valueOf(1000));
        if (marker != null && ! marker.isEmpty()) {
            request.setQueryParameter("Marker" , marker);
        }
        request.setAuthorizationPolicy(new AwsAuthorizationPolicy("iam", "us-east-1", context.getAccount().getCredential()));    
        return request;
    }

    @Override
    public void discoverResources(AwsDiscovererContext context,DataQueue dataQueue) {
        logger.info("Discovery Started: Iam Users");
        String serviceEndpoint = "https://iam.amazonaws.com";
        AttachedUserPolicyDiscoverer attachedpolicydiscoverer = new AttachedUserPolicyDiscoverer();
        InlineUserPolicyDiscoverer inlinepolicydiscoverer = new InlineUserPolicyDiscoverer();
        SSHPublicKeysDiscoverer sshPublicKeysDiscoverer = new SSHPublicKeysDiscoverer();
        try{
	
        ArrayList<String> statusMessages = new ArrayList<>();
        boolean hasMarker = true;
        String marker = null;
        
        while (hasMarker) {
            // marker is null on the first pass and holds the previous page's Marker after that.
            AwsHttpRequest request = buildRequest(context, serviceEndpoint, marker );
            Future<JSONObject> resultFuture = context.getExecutorService().submitTask(new AwsGetResourceTask(request, context.getHttpClient()));
            final JSONObject result;
            try {
                // Blocks until the task finishes; a null result becomes a NullPointerException, so
                // it lands in the catch below like a failed task.
                result = Objects.requireNonNull(resultFuture.get());
            }catch (InterruptedException | ExecutionException | RuntimeException e) {
                ErrorUtil.printExceptionMessage(e, "iam", "us-east-1", IamConstants.Actions.ListUsers.name());
                // Leaves the paging loop but keeps the pages already queued, and the
                // end-of-discovery log lines still run.
                break;
            }
            // Makes a tag lookup for every user on this page before any user is queued.
            JSONArray usrList = parseResult(context, result,context.getAccount().getAccountId());
            for(int i=0; i < usrList.length(); i++){
                JSONObject resource = usrList.getJSONObject(i);
                addAwsParams(resource, AwsResources.IAM_USER, context.getAccount().getId());
                dataQueue.add(resource);
            }
            // A missing ListUsersResponse or ListUsersResult throws here and ends the whole
            // discovery through the outer catch.
            JSONObject response = result.getJSONObject("ListUsersResponse").getJSONObject("ListUsersResult");
            // Example: IsTruncated true with Marker abc sends Marker=abc on the next pass, while
            // false or absent ends the loop after this page.
            if(response.optBoolean("IsTruncated")){
                marker = response.optString("Marker");
            } else {
                marker = null;
                hasMarker = false;
            }
            // One entry per page, for example [Count: 1000, Count: 12] for 1012 users.
            statusMessages.add("Count: " + usrList.length());
            // The sub-discoverers receive the same JSONObject instances just queued, which already
            // carry the added fields.
            attachedpolicydiscoverer.discoverAttachedUserPolicies(context, usrList);
            inlinepolicydiscoverer.discoverInlineUserPolicies(context, usrList);
            sshPublicKeysDiscoverer.discoverSSHPublicKey(context , usrList);	
        }
        logger.info( "Iam Users: " + statusMessages);
        logger.info( "Discovery Ended: Iam Users");
        } catch (Exception e) {
           // Exceptions from request building, response parsing or the per-page sub-discoverers
           // end discovery here and are not rethrown.
           logger.error( "Failure while discovering resources.", e);
       }
    }

    /**
     * Returns an empty array when the page has no Users element. Each user gets resourceName from
     * UserName, resourceId from UserId, awsGenId from Arn, its tags, the owner id and the fixed
     * region aws-global. A user missing any of those three keys throws out to discoverResources'
     * outer catch.
     */
    public JSONArray parseResult(AwsDiscovererContext context, JSONObject result , String ownerId){
        final JSONArray userList = new JSONArray();
        final JSONObject userSet = result.getJSONObject("ListUsersResponse").getJSONObject("ListUsersResult").optJSONObject("Users");
        if (null == userSet) {
            return userList;
        }
        processJSONByPath (userSet, keyPathsToCheck);
        // getJSONArray throws if member is absent or is not an array after processJSONByPath.
        final JSONArray userItems = userSet.getJSONArray("member");
        for(Object temp : userItems) {
            final JSONObject userObj = (JSONObject) temp;
            final JSONArray tagSet = userTagsDiscoverer.discoverResources(context,userObj.getString("UserName"));
            userObj.put("resourceName",userObj.getString("UserName"));
            userObj.put("resourceId",userObj.getString("UserId"));  
            userObj.put("awsGenId", userObj.getString("Arn"));
            userObj.put("tagSet", tagSet);
            userObj.put("ownerId",ownerId);
            userObj.put("region", "aws-global");
            userList.put(userObj);
        }
        return userList;
    }

}
