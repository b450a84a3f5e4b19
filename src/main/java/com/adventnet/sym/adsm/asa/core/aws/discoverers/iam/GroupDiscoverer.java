/*
 * Lists the account's IAM groups page by page, expands each group into a detail record with its
 * member users, queues the records and starts policy discovery for them. discoverResources pages
 * ListGroups with Marker. For each page, parseResult calls discoverGroupDetail once per group, and
 * that method pages GetGroup and merges the users of all pages into one UserSet. Each page's
 * records are tagged, added to the DataQueue and then handed to AttachedGroupPolicyDiscoverer and
 * InlineGroupPolicyDiscoverer, so those see the same objects that were queued. Requests are signed
 * for iam in us-east-1 and run on the context's executor, and each is waited for before the next
 * one is built.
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

public class GroupDiscoverer extends AwsResourceDiscoverer {
    /**
     * This path goes through processJSONByPath for both the Groups and the Users sets before their
     * member entries are read as an array.
     */
    private final List<String> keyPathsToCheck = Collections.singletonList("member");


    /**
     * Builds one signed ListGroups request for a page of up to 1000 groups. A null or empty marker
     * asks for the first page; otherwise the marker from the previous truncated response continues
     * from where that page stopped.
     */
    public static AwsHttpRequest buildRequest(AwsDiscovererContext context, String serviceEndpoint, String marker) throws URISyntaxException {
        AwsHttpRequest request = new AwsHttpRequest(serviceEndpoint, "POST");
        request.setQueryParameter("Action", IamConstants.Actions.ListGroups.name());
        request.setQueryParameter("Version", IamConstants.API_VERSION);
        request.setQueryParameter("MaxItems", String.valueOf(1000));
        if (marker != null && !marker.isEmpty()) {
            request.setQueryParameter("Marker", marker);
        }
        request.setAuthorizationPolicy(new AwsAuthorizationPolicy(IamConstants.SERVICE_SIGNING_NAME, "us-east-1", context.getAccount().getCredential()));

        return request;
    }

    /**
     * Same shape for GetGroup, but sent as GET with the group name and with pages of up to 100
     * users.
     */
    public static AwsHttpRequest buildRequestGroupDetail(AwsDiscovererContext context, String serviceEndpoint, String marker, String groupName) throws URISyntaxException {
        AwsHttpRequest request = new AwsHttpRequest(serviceEndpoint, "GET");
        request.setQueryParameter("Action", IamConstants.Actions.GetGroup.name());
        request.setQueryParameter("Version", IamConstants.API_VERSION);
        request.setQueryParameter("GroupName", groupName);
        request.setQueryParameter("MaxItems", String.valueOf(100));
        if (marker != null && !marker.isEmpty()) {
            request.setQueryParameter("Marker", marker);
        }
        request.setAuthorizationPolicy(new AwsAuthorizationPolicy(IamConstants.SERVICE_SIGNING_NAME, "us-east-1", context.getAccount().getCredential()));

        return request;
    }

    @Override
    public void discoverResources(AwsDiscovererContext context, DataQueue dataQueue) {
        logger.info("Discovery started: Groups");

        final String serviceEndpoint = IamConstants.ENDPOINT;
        boolean hasMarker = true;
        String marker = null;
        AwsHttpRequest request;
        Future<JSONObject> resultFuture;
        JSONObject result;
        AttachedGroupPolicyDiscoverer attachedGroupPolicyDiscoverer = new AttachedGroupPolicyDiscoverer();
        InlineGroupPolicyDiscoverer inlineGroupPolicyDiscoverer = new InlineGroupPolicyDiscoverer();

        try {
            ArrayList<String> statusMessages = new ArrayList<>();
            // Runs until a page reports IsTruncated as false or a call fails.
            while (hasMarker) {
                request = buildRequest(context, serviceEndpoint, marker);

                resultFuture = context.getExecutorService().submitTask(new AwsGetResourceTask(request, context.getHttpClient()));
                try {
                    result = Objects.requireNonNull(resultFuture.get());
                } catch (InterruptedException | ExecutionException | RuntimeException e) {
                    ErrorUtil.printExceptionMessage(e, IamConstants.SERVICE_SIGNING_NAME, "us-east-1", IamConstants.Actions.ListGroups.name());
                    // A failed page ends paging: with hasMarker false, continue leaves the loop.
                    // Groups from earlier pages stay queued and later pages are never fetched.
                    hasMarker = false;
                    continue;
                }

                JSONArray groupList = parseResult(context, result);

                for (int i = 0; i < groupList.length(); i++) {
                    JSONObject resource = groupList.getJSONObject(i);
                    addAwsParams(resource, AwsResources.IAM_GROUP_DETAIL, context.getAccount().getId());
                    dataQueue.add(resource);
                }

                JSONObject response = result.getJSONObject("ListGroupsResponse").getJSONObject("ListGroupsResult");
                // IsTruncated true means another page follows, starting at the returned Marker; a
                // missing or false flag ends the loop after this page.
                if (response.optBoolean("IsTruncated")) {
                    marker = response.optString("Marker");
                } else {
                    marker = null;
                    hasMarker = false;
                }
                // Logs one count per page. For example, 1003 groups that all return details give
                // [Count: 1000, Count: 3].
                statusMessages.add("Count: " + groupList.length());
                // Policy discovery runs after the page is queued and before the next page is
                // fetched, using the records that addAwsParams already tagged.
                attachedGroupPolicyDiscoverer.discoverAttachedGroupPolicies(context, groupList);
                inlineGroupPolicyDiscoverer.discoverInlineGroupPolicies(context, groupList);
            }

            logger.info("Iam Groups: " + statusMessages);
            logger.info("Discovery ended: Iam groups");
        } catch (Exception e) {
            logger.error("Failure while discovering resources.", e);
        }

    }

    private JSONArray parseResult(AwsDiscovererContext context, JSONObject result) {
        JSONArray groupList = new JSONArray();
        JSONObject groupSet = result.getJSONObject("ListGroupsResponse").getJSONObject("ListGroupsResult").optJSONObject("Groups");
        if (groupSet == null) {
            return groupList;
        }

        processJSONByPath(groupSet, keyPathsToCheck);

        JSONArray groupItems = groupSet.getJSONArray("member");
        for (Object temp : groupItems) {
            JSONObject grpObj = (JSONObject) temp;
            String groupName = grpObj.getString("GroupName");
            // Each group gets its own GetGroup paging run. If the first GetGroup call fails, the
            // detail comes back empty and the check below leaves that group out.
            JSONObject groupObj = discoverGroupDetail(context, groupName);
            if (!groupObj.isEmpty()) {
                groupList.put(groupObj);
            }
        }
        return groupList;
    }

    public JSONObject discoverGroupDetail(AwsDiscovererContext context, String groupName) {
        logger.info("Discovery Started: Group Details");

        final String serviceEndpoint = IamConstants.ENDPOINT;
        boolean hasMarker = true;
        String marker = null;
        AwsHttpRequest request;
        Future<JSONObject> resultFuture;
        JSONObject result;
        JSONObject grpDetail = new JSONObject();

        try {
            ArrayList<String> statusMessages = new ArrayList<>();

            // Pages through the group's users, with grpDetail holding the merged record so far.
            while (hasMarker) {
                request = buildRequestGroupDetail(context, serviceEndpoint, marker, groupName);

                resultFuture = context.getExecutorService().submitTask(new AwsGetResourceTask(request, context.getHttpClient()));
                try {
                    result = Objects.requireNonNull(resultFuture.get());
                } catch (InterruptedException | ExecutionException | RuntimeException e) {
                    ErrorUtil.printExceptionMessage(e, IamConstants.SERVICE_SIGNING_NAME, "us-east-1", IamConstants.Actions.GetGroup.name());
                    // A failed GetGroup ends paging and returns what earlier pages gathered, or an
                    // empty object if the first call failed.
                    hasMarker = false;
                    continue;
                }

                JSONObject pageDetail = parseResultGroupDetail(result, context.getAccount().getAccountId());
                // From the second page on, this page's members are appended to the first page's
                // UserSet, which then replaces this page's set. For example, pages of 100 and 20
                // users give one member array of 120.
                JSONObject previousUsers = grpDetail.optJSONObject("UserSet");
                if (previousUsers != null) {
                    JSONObject pageUsers = pageDetail.optJSONObject("UserSet");
                    if (pageUsers != null) {
                        for (Object user : pageUsers.getJSONArray("member")) {
                            previousUsers.getJSONArray("member").put(user);
                        }
                    }
                    pageDetail.put("UserSet", previousUsers);
                }
                grpDetail = pageDetail;
                JSONObject response = result.getJSONObject("GetGroupResponse").getJSONObject("GetGroupResult");

                if (response.optBoolean("IsTruncated")) {
                    marker = response.optString("Marker");
                } else {
                    marker = null;
                    hasMarker = false;
                }
                statusMessages.add("Count: " + grpDetail.length());
            }

            logger.info("Iam Group Details: " + statusMessages);
            logger.info("Discovery Ended: Group Details");
        } catch (Exception e) {
            logger.error("Failure while discovering resources.", e);
        }
        // Also returned after an exception, holding whatever was merged before it.
        return grpDetail;
    }

    /**
     * Builds the group record from one GetGroup page. Group and its GroupName, GroupId and Arn are
     * required, and the group Arn also serves as awsGenId.
     */
    public JSONObject parseResultGroupDetail(JSONObject result, String accountId) {
        JSONObject groupDetailObj = new JSONObject();

        JSONObject groupSet = result.getJSONObject("GetGroupResponse").optJSONObject("GetGroupResult").optJSONObject("Group");
        JSONObject userSet = result.getJSONObject("GetGroupResponse").optJSONObject("GetGroupResult").optJSONObject("Users");
        JSONArray userArn = new JSONArray();

        // Users is absent when the group has no members. In that case userSet stays null and put
        // removes the UserSet key, so the record has no UserSet.
        if (userSet != null) {
            processJSONByPath(userSet, keyPathsToCheck);

            JSONArray userList = userSet.getJSONArray("member");
            for (Object user : userList) {
                String arn = ((JSONObject) user).getString("Arn");
                userArn.put(arn);
            }
        }

        groupDetailObj.put("Group", groupSet);
        groupDetailObj.put("resourceName", groupSet.getString("GroupName"));
        groupDetailObj.put("resourceId", groupSet.getString("GroupId"));
        groupDetailObj.put("awsGenId", groupSet.getString("Arn"));
        groupDetailObj.put("UserSet", userSet);
        groupDetailObj.put("ownerId", accountId);
        groupDetailObj.put("region", "aws-global");
        return groupDetailObj;
    }
}
