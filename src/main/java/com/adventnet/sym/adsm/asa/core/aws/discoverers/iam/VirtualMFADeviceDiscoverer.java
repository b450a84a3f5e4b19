/*
 * Lists the account's virtual MFA devices page by page through the ListVirtualMFADevices query API
 * and pushes each one onto the data queue as a VIRTUAL_MFA_DEVICE resource. Each page runs as a
 * task on the context's executor and is awaited before parsing. parseResult then sets identity
 * fields derived from the device serial number, without making further requests. Paging follows
 * the response Marker while IsTruncated is true and stops early at the first failed request,
 * keeping what was already queued.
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

public class VirtualMFADeviceDiscoverer extends AwsResourceDiscoverer {

    /**
     * Path handed to processJSONByPath before the member entry of VirtualMFADevices is read.
     */
    private final List<String> keyPathsToCheck = Collections.singletonList("member");

    /**
     * Signed for iam in us-east-1 like the other IAM requests in this package, with pages of at
     * most 500 devices. The Marker parameter is sent only for a non-empty marker.
     */
    public static AwsHttpRequest buildRequest (AwsDiscovererContext context , String serviceEndpoint , String marker ) throws URISyntaxException {
        AwsHttpRequest request = new AwsHttpRequest(serviceEndpoint , "POST");
        request.setQueryParameter("Action" , IamConstants.Actions.ListVirtualMFADevices.name());
        request.setQueryParameter("Version" , "2010-05-08");
        request.setQueryParameter("MaxItems" , String.valueOf(500));
        if (marker != null && ! marker.isEmpty()) {
            request.setQueryParameter("Marker" , marker);
        }
        request.setAuthorizationPolicy(new AwsAuthorizationPolicy("iam", "us-east-1", context.getAccount().getCredential()));
        return request;
    }

    @Override
    public void discoverResources(AwsDiscovererContext context,DataQueue dataQueue) {
        logger.info("Discovery Started: IAM Virtual MFA Devices");
        String serviceEndpoint = "https://iam.amazonaws.com";
        try{

        final ArrayList<String> statusMessages = new ArrayList<>();
        boolean hasMarker = true;
        String marker = null;
        while(hasMarker){
            AwsHttpRequest request = buildRequest(context , serviceEndpoint , marker);
            final Future<JSONObject> resultFuture = context.getExecutorService().submitTask(new AwsGetResourceTask(request, context.getHttpClient()));
            final JSONObject result;
            try {
                // A null result is turned into a NullPointerException, so it is handled as a
                // failed page.
                result = Objects.requireNonNull(resultFuture.get());
            }catch (InterruptedException | ExecutionException | RuntimeException e) {
                ErrorUtil.printExceptionMessage(e, "iam", "us-east-1", IamConstants.Actions.ListVirtualMFADevices.name());
                // Ends paging; pages already queued stay queued, and the summary is still logged.
                break;
            }

            // Unlike user parsing, this makes no per-device lookups, so each page costs one
            // request.
            JSONArray mfaList = parseResult(result, context.getAccount().getAccountId());
            for(int i=0; i < mfaList.length(); i++){
                JSONObject resource = mfaList.getJSONObject(i);
                addAwsParams(resource, AwsResources.VIRTUAL_MFA_DEVICE, context.getAccount().getId());
                dataQueue.add(resource);
            }
            // Throws if either element is missing, which ends discovery through the outer catch.
            final JSONObject response = result.getJSONObject("ListVirtualMFADevicesResponse").getJSONObject("ListVirtualMFADevicesResult");
            if(response.optBoolean("IsTruncated")){
                marker = response.optString("Marker");
            } else {
                marker = null;
                hasMarker = false;
            }
            // Per-page counts, for example [Count: 500, Count: 3] for 503 devices.
            statusMessages.add("Count: " + mfaList.length());
        }
        logger.info( "Iam Virtual Mfa Device: " + statusMessages);
        logger.info( "Discovery Ended: IAM`Virtual MFA Device");
        } catch (Exception e) {
        // Failures outside the per-page request catch are logged and not rethrown, so the caller
        // sees no error.
        logger.error( "Failure while discovering resources.", e);
        }
    }

    /**
     * Returns an empty array when the result has no VirtualMFADevices element. Every device needs
     * a SerialNumber, or getString throws out of this method.
     */
    public JSONArray parseResult(JSONObject result , String accountId){
        final JSONArray mfaDeviceList = new JSONArray();
        final JSONObject mfaDeviceSet = result.getJSONObject("ListVirtualMFADevicesResponse").getJSONObject("ListVirtualMFADevicesResult").optJSONObject("VirtualMFADevices");
        if (null == mfaDeviceSet) {
                return mfaDeviceList;
        }
        processJSONByPath(mfaDeviceSet, keyPathsToCheck);
        // getJSONArray throws unless member is an array after processJSONByPath.
        final JSONArray mfaItems = mfaDeviceSet.getJSONArray("member"); 
        for(Object temp : mfaItems) {
            final JSONObject mfaObj = (JSONObject) temp;
            final String arn = mfaObj.getString("SerialNumber");
            // Device id is the ARN part after the last ':', taking the part after the last '/' when present
            String mfaId = arn.substring(arn.lastIndexOf(':')+1);
            // Example: arn:aws:iam::111122223333:mfa/dev1 gives mfa/dev1 after the last colon and
            // then dev1. A serial with no colon is kept whole, because lastIndexOf returns -1 and
            // substring(0) is the full string.
            mfaId = mfaId.contains("/") ?mfaId.substring(mfaId.lastIndexOf('/')+1) : mfaId;
            // awsGenId keeps the full serial number, while the name and id both get the short
            // device id.
            mfaObj.put("awsGenId", arn);
            mfaObj.put("resourceName", mfaId);
            mfaObj.put("resourceId",mfaId);
            mfaObj.put("ownerId",accountId);
            // The region is the fixed value aws-global, not the us-east-1 used for signing.
            mfaObj.put("region","aws-global");
            mfaDeviceList.put(mfaObj);
        }    
        return mfaDeviceList;
    }

}
