/*
 * Lists the project's crypto keys through one paged GET request and puts each key on the data
 * queue, after adding account, project, id, short name, region and type fields to it. The first
 * page is fetched through the context's executor, and later pages come from nextPage() until it
 * returns null. A failed page reports that response and returns without reporting success. Any
 * exception is reported through discoveryFailed(e) instead, for example from a key with no
 * "primary" object. Success is reported only after the last page has been handled.
 */
package com.adventnet.sym.adsm.asa.core.gcp.discovers.cryptographickeys;

import com.adventnet.sym.adsm.asa.core.DataQueue;
import com.adventnet.sym.adsm.asa.core.gcp.GCPApi;
import com.adventnet.sym.adsm.asa.core.gcp.GCPApiResource;
import com.adventnet.sym.adsm.asa.core.gcp.GCPPagedResponse;
import com.adventnet.sym.adsm.asa.core.gcp.discovers.GCPResourceDiscover;
import com.adventnet.sym.adsm.asa.core.gcp.views.GCPDiscoverContext;
import com.adventnet.sym.adsm.asa.core.gcp.views.GCPDiscoverResourceTask;

import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

public class CryptographickeysDiscover implements GCPResourceDiscover{

    private GCPApiResource apiResource;

    public CryptographickeysDiscover(GCPApiResource apiResource) {
        this.apiResource = apiResource;
    }

    @Override
    public void discoverResources(String projectId, GCPDiscoverContext context, DataQueue queue) {
        LOGGER.info("CryptographicKeys Discover started :: ProjectId ::: "+projectId);
        try
        {
            String apiUrl = apiResource.getAPI(projectId, GCPApi .CRYPTOGRAPHICKEYS);
            Future<GCPPagedResponse> responseFuture = context.getExecutorService().submitTask(new GCPDiscoverResourceTask(apiUrl, context.getHttpClient(), context.getAuthPolicy(), "GET"));
            // Blocks until the first page arrives; an execution failure or an interrupt while
            // waiting is handled by the catch below.
            GCPPagedResponse response = responseFuture.get();
            do
            {
                if (response.isFailure()) {
                    discoveryFailed(response);
                    return;
                }
                JSONObject cryptographickeysList = response.getValue();
                if(cryptographickeysList.has("cryptoKeys")) {
                    JSONArray cryptokeysArray = cryptographickeysList.getJSONArray("cryptoKeys");
                    // Read once per page, so every key on the page gets the same account id.
                    Long accountId = context.getClientContext().getAccountId();
                    for(int index = 0; index < cryptokeysArray.length(); index++) {
                        JSONObject cryptokeys = cryptokeysArray.getJSONObject(index);
                        String primaryName = cryptokeys.getJSONObject("primary").getString("name");
                        cryptokeys.put("accountUID", accountId);
                        cryptokeys.put("projectId", projectId);
                        // The full key resource path is saved as id before name is overwritten
                        // with the short form, so this put must stay ahead of the next one.
                        cryptokeys.put("id", cryptokeys.getString("name"));
                        cryptokeys.put("name", getResouceName(primaryName));
                        // the location segment of the primary version's resource path
                        cryptokeys.put("region", primaryName.split("/")[3]);
                        cryptokeys.put("kind", "encryption#cryptographickeys");
                        cryptokeys.put("CLOUD_TYPE", "gcp");
                        queue.add(cryptokeys);
                    }
                }
            } while((response=response.nextPage())!= null);
            discoverySuccess();
            LOGGER.info("CryptographicKeys Discover completed :: ProjectId ::: "+projectId);
        }
        catch(Exception e)
        {
            discoveryFailed(e);
        }
    }

    // Builds "keyRing/cryptoKey" from the key ring and crypto key segments of the version path
    private String getResouceName(String primaryName) {
        // For projects/p/locations/global/keyRings/ring1/cryptoKeys/key1/cryptoKeyVersions/1,
        // segments 5 and 7 give "ring1/key1". A path with fewer than eight segments throws
        // ArrayIndexOutOfBoundsException, which the caller's catch reports.
        String[] nameArray = primaryName.split("/");
		return nameArray[5] + "/" + nameArray[7];
	}
}
