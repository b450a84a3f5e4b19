/*
 * Lists a project's service accounts page by page and queues each one as an "iam#serviceaccount"
 * record. It then lists the keys of every account on that page and queues each key as an
 * "iam#serviceaccountkey" record linked to its account. The first page comes from the context's
 * executor, and key lookups run synchronously one account at a time. A failed page is reported and
 * ends discovery, while an exception is printed and ends only the step where it arises.
 */
package com.adventnet.sym.adsm.asa.core.gcp.discovers.iam;

import com.adventnet.sym.adsm.asa.core.DataQueue;
import com.adventnet.sym.adsm.asa.core.gcp.GCPApi;
import com.adventnet.sym.adsm.asa.core.gcp.GCPApiResource;
import com.adventnet.sym.adsm.asa.core.gcp.GCPPagedResponse;
import com.adventnet.sym.adsm.asa.core.gcp.discovers.GCPResourceDiscover;
import com.adventnet.sym.adsm.asa.core.gcp.views.GCPDiscoverContext;
import com.adventnet.sym.adsm.asa.core.gcp.views.GCPDiscoverResourceTask;

import java.util.ArrayList;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class is used to discover Service Account resource.
 */
public class ServiceAccountDiscover implements GCPResourceDiscover {

    private GCPApiResource apiResource;

    public ServiceAccountDiscover(GCPApiResource apiResource) {
        this.apiResource = apiResource;
    }

    @Override
    public void discoverResources(String projectId, GCPDiscoverContext context, DataQueue queue) {
        LOGGER.info("IAM ServiceAccount Discover started :: ProjectId ::: "+projectId);
        // The URL is built and the task submitted outside the try, so an exception from these
        // calls reaches the caller.
        String apiUrl = apiResource.getAPI(projectId,GCPApi.IAM_SERVICEACCOUNT);
        Future<GCPPagedResponse> res = context.getExecutorService().submitTask(new GCPDiscoverResourceTask(apiUrl, context.getHttpClient(), context.getAuthPolicy(),"GET"));
        try {
            GCPPagedResponse response = res.get();
            do {
                if (response.isFailure()) {
                    discoveryFailed(response);
                    return;
                }
                Long accountId = context.getClientContext().getAccountId();
                JSONObject responseData = response.getValue();
                // A page without an "accounts" array throws here and ends discovery through the
                // catch below.
                JSONArray serviceAccountData = responseData.getJSONArray("accounts");
                for (int itr = 0; itr < serviceAccountData.length(); itr++) {
                    JSONObject result = serviceAccountData.getJSONObject(itr);
                    // For uniqueId "123" the id becomes "projects/-/serviceAccounts/123", and the
                    // key records below use the same prefix as their link.
                    result.put("id","projects/-/serviceAccounts/" + result.getString("uniqueId"));
                    result.put("name", result.getString("displayName"));
                    result.put("kind", "iam#serviceaccount");
                    result.put("accountUID", accountId);
                    result.put("CLOUD_TYPE", "gcp");
                    queue.add(result);
                }
                // This method receives the whole page, so keys are fetched only for the accounts
                // on this page.
                discoverServiceAccountKeys(responseData, projectId, context, queue, accountId);
            } while ((response = response.nextPage()) != null);
            LOGGER.info("IAM ServiceAccount Discover completed :: ProjectId ::: "+projectId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void discoverServiceAccountKeys(JSONObject response, String projectId, GCPDiscoverContext context, DataQueue queue, Long accountId) {
        ArrayList<String> urlList = getUniqueId(response.getJSONArray("accounts"));
        String url = apiResource.getAPI(projectId,GCPApi.IAM_SERVICEACCOUNTKEY);
        for (int index = 0; index < urlList.size(); index++) {
            try {
                String uniqueId = urlList.get(index);
                // The template's "{uniqueId}" placeholder is replaced for each account, so there
                // is one request per account.
                GCPPagedResponse responseData = new GCPDiscoverResourceTask(url.replace("{uniqueId}",uniqueId), context.getHttpClient(), context.getAuthPolicy(), "GET").call();
                JSONArray listOfServiceAccountKeys = responseData.getValue().getJSONArray("keys");
                for (int itr = 0; itr < listOfServiceAccountKeys.length(); itr++) {
                    JSONObject object = listOfServiceAccountKeys.getJSONObject(itr);
                    object.put("uniqueId", "projects/-/serviceAccounts/" + uniqueId);
                    // For uniqueId "123" and key name "projects/p/serviceAccounts/sa/keys/k1", the
                    // id becomes "projects/-/serviceAccounts/123/keys/k1".
                    object.put("id", object.get("uniqueId") + formUniqueId(object.getString("name")));
                    object.put("kind", "iam#serviceaccountkey");
                    object.put("CLOUD_TYPE", "gcp");
                    object.put("accountUID", accountId);
                    queue.add(object);
                }
            } catch (Exception e) {
                // An exception abandons the remaining keys of this account only, and the next
                // account is still tried.
                e.printStackTrace();
            }
        }
    }

    /**
     * Drops everything before the first "/keys", so "projects/p/serviceAccounts/sa/keys/k1"
     * becomes "/keys/k1". When "/keys" is absent, indexOf gives -1 and replace throws
     * StringIndexOutOfBoundsException, which the caller's catch handles.
     */
    public String formUniqueId(String data) {
        StringBuilder result = new StringBuilder(data);
        return result.replace(0,result.indexOf("/keys"),"").toString();
    }

    /**
     * Collects each account's "uniqueId" in array order. If any account lacks one, getString
     * throws and no keys are fetched for that page.
     */
    public ArrayList<String> getUniqueId(JSONArray response) {
        ArrayList<String> uniqueId = new ArrayList<>();
        for (int index = 0; index < response.length(); index++) {
            JSONObject serviceAccountInfo = response.getJSONObject(index);
            uniqueId.add(serviceAccountInfo.getString("uniqueId"));
        }
        return uniqueId;
    }

}
