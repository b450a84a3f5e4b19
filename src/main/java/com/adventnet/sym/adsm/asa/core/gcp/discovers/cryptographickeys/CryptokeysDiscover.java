/*
 * Finds crypto keys in three nested stages: list the project's locations, list the key rings in
 * each location, then list the crypto keys of each ring and put each enriched key on the queue.
 * Only the locations request goes through the context's executor. Key ring and crypto key requests
 * run one after another on the calling thread through call(). Key rings from all locations on one
 * locations page are gathered before any crypto key request, so the crypto key stage runs once per
 * locations page. Each stage reports failures under its own label, and a failed page returns from
 * that stage's method.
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

public class CryptokeysDiscover implements GCPResourceDiscover{

    private GCPApiResource apiResource;

    public CryptokeysDiscover(GCPApiResource apiResource) {
        this.apiResource = apiResource;
    }

    @Override
    public void discoverResources(String projectId, GCPDiscoverContext context, DataQueue queue) {
        LOGGER.info("CryptoKeys Discover started :: ProjectId ::: "+projectId);
        try
        {
            String apiUrl = apiResource.getAPI(projectId, GCPApi.LOCATION);
            Future<GCPPagedResponse> responseFuture = context.getExecutorService().submitTask(new GCPDiscoverResourceTask(apiUrl, context.getHttpClient(), context.getAuthPolicy(), "GET"));
            // Blocks for the first locations page; later pages are fetched by nextPage() in the
            // loop condition.
            GCPPagedResponse response = responseFuture.get();
            do
            {
                if (response.isFailure()) {
                    discoveryFailed(response);
                    return;
                }
                JSONObject jsonObject = response.getValue();
                if(jsonObject.has("locations")) {
                    discoverKeyringsResources(projectId, jsonObject, context, queue);
                }
            } while((response=response.nextPage())!= null);
            // No overall success is reported here; discoverySuccess() is called inside the crypto
            // key stage, once per key ring.
            LOGGER.info("CryptoKeys Discover completed :: ProjectId ::: "+projectId);
        }
        catch(Exception e)
        {
            discoveryFailed("locations", e);
        }

    }

    public void discoverKeyringsResources(String projectId, JSONObject responseData, GCPDiscoverContext context, DataQueue queue) {
        try
        {
            // Collects the rings of every location on this locations page. If it stays empty, the
            // crypto key stage is skipped.
            JSONArray keyringArray = new JSONArray();
            JSONArray locationList = responseData.getJSONArray("locations");
            for(int index = 0; index < locationList.length(); index++) {
                JSONObject locationInfo = locationList.getJSONObject(index);
                String location = locationInfo.getString("name");
                // The location's full resource name (projects/.../locations/...) is passed for the
                // parent template, with a null project id.
                String apiUrl = apiResource.getAPI(null, "{parent=projects/*/locations/*}", location, GCPApi.KEYRINGS);
                // Runs synchronously instead of on the executor, so locations are queried one at a
                // time.
                GCPPagedResponse response = new GCPDiscoverResourceTask(apiUrl, context.getHttpClient(), context.getAuthPolicy(), "GET").call();
                do {
                    if (response.isFailure()) {
                        // Returning here skips the remaining locations and the crypto key stage
                        // for this locations page, and any rings already gathered are dropped.
                        discoveryFailed("keyRings", response);
                        return;
                    }
                    JSONObject jsonObject = response.getValue();
                    if (jsonObject.has("keyRings")) {
                        JSONArray keyrings = jsonObject.getJSONArray("keyRings");
                        for (int itr = 0; itr < keyrings.length(); itr++) {
                            JSONObject keyringInfo = keyrings.getJSONObject(itr);
                            keyringArray.put(keyringInfo);
                        }
                    }
                } while ((response=response.nextPage())!= null);
            }
            // Reported even when no location returned any key rings.
            discoverySuccess("keyRings");
            if(keyringArray.length() != 0) {
                discoverCrytokeysResources(projectId, keyringArray, context,queue);
            }
        }
        catch(Exception e)
        {
            discoveryFailed("keyRings", e);
        }
    }

    public void discoverCrytokeysResources(String projectId, JSONArray keyringArray, GCPDiscoverContext context, DataQueue queue) {
        try {
            for (int index = 0; index < keyringArray.length(); index++) {
                JSONObject keyringObject = keyringArray.getJSONObject(index);
                // The ring's full resource name fills the keyRings parent template.
                String apiUrl = apiResource.getAPI(null, "{parent=projects/*/locations/*/keyRings/*}", keyringObject.getString("name"), GCPApi.CRYPTOKEYS);
                GCPPagedResponse response = new GCPDiscoverResourceTask(apiUrl, context.getHttpClient(), context.getAuthPolicy(), "GET").call();
                do {
                    if (response.isFailure()) {
                        discoveryFailed("encryption#cryptographickeys", response);
                        // Returning here skips every key ring after this one; rings already
                        // finished have had their keys queued and their success reported.
                        return;
                    }
                    JSONObject cryptographickeysList = response.getValue();
                    if (cryptographickeysList.has("cryptoKeys")) {
                        JSONArray cryptokeysArray = cryptographickeysList.getJSONArray("cryptoKeys");
                        Long accountId = context.getClientContext().getAccountId();
                        for (int index1 = 0; index1 < cryptokeysArray.length(); index1++) {
                            JSONObject cryptokeys = cryptokeysArray.getJSONObject(index1);
                            String primaryName = cryptokeys.getJSONObject("primary").getString("name");
                            cryptokeys.put("accountUID", accountId);
                            cryptokeys.put("projectId", projectId);
                            cryptokeys.put("kind", "encryption#cryptographickeys");
                            // The full key path is kept as id before name is replaced by the short
                            // "keyRing/cryptoKey" form, so this order matters.
                            cryptokeys.put("id", cryptokeys.getString("name"));
                            cryptokeys.put("name", getResouceName(primaryName));
                            // the location segment of the primary version's resource path
                            cryptokeys.put("region", primaryName.split("/")[3]);
                            cryptokeys.put("CLOUD_TYPE", "gcp");
                            queue.add(cryptokeys);
                        }
                    }
                } while((response=response.nextPage())!= null);
                // Reported after every page of this ring has been handled, so it can be called
                // many times in one discovery.
                discoverySuccess();
            }
        }
        catch(Exception e)
        {
            discoveryFailed("encryption#cryptographickeys", e);
        }
    }

    // Builds "keyRing/cryptoKey" from the key ring and crypto key segments of the version path
    private String getResouceName(String primaryName) {
        // For projects/p/locations/us-east1/keyRings/ring1/cryptoKeys/key1/cryptoKeyVersions/3,
        // segments 5 and 7 give "ring1/key1". A shorter path throws
        // ArrayIndexOutOfBoundsException, which the caller's catch reports.
        String[] nameArray = primaryName.split("/");
		return nameArray[5] + "/" + nameArray[7];
	}
}
