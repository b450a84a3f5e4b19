/*
 * Discovers key vaults in a subscription and enriches each vault record with data read from the
 * vault itself before queuing it. For each vault it first runs the diagnostic settings discoverer,
 * then fetches the vault's keys, certificates and secrets concurrently, then fetches a policy for
 * each certificate one at a time, and finally tags private endpoint connections and access
 * policies. Listing vaults uses the context's authorization policy, while the vault URLs use a
 * second policy built from the account's client credentials with the vault scope. Vault pages
 * follow nextPage until it returns null, and a failed vault page ends the discovery.
 */
package com.adventnet.sym.adsm.asa.core.azure.discoverers;

import com.adventnet.sym.adsm.asa.core.AsaAccount;
import com.adventnet.sym.adsm.asa.core.DataQueue;
import com.adventnet.sym.adsm.asa.core.azure.AzureApiSource;
import com.adventnet.sym.adsm.asa.core.azure.AzureDiscovererContext;
import com.adventnet.sym.adsm.asa.core.azure.AzureGetResourceTask;
import com.adventnet.sym.adsm.asa.core.azure.AzurePagedResponse;
import com.adventnet.sym.adsm.asa.core.azure.AzureScopes;
import com.adventnet.sym.adsm.asa.core.azure.auth.AzureClientSecretPolicy;
import com.adventnet.sym.adsm.asa.http.AuthorizationPolicy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

public class KeyVaultsDiscoverer extends AzureResourceDiscoverer{
    private final AzureApiSource apiSource;

	public KeyVaultsDiscoverer(AzureApiSource apiSource){
		this.apiSource = apiSource;
	}

	@Override
	public void discoverResources(Long accountId,String subscriptionId,AzureDiscovererContext context, DataQueue dataQueue){
		String apiUrl = apiSource.listKeyVaultsApi(subscriptionId);
		AsaAccount clientContext = context.getClientContext();
		String endpointUrl = apiSource.getOauthEndpoint(clientContext.getAccountName());
		// Built once per call and shared by every vault-level request below; the account name
		// selects the token endpoint and the cloud location selects the vault scope, so the vault
		// URLs get a token for that scope rather than the one the context holds.
		AuthorizationPolicy vaultScopedAuthPolicy = new AzureClientSecretPolicy(endpointUrl,
				AzureScopes.VAULT.url(clientContext.getCloudLocation()), clientContext.getClientId(), clientContext.getClientSecret(),
				context.getHttpClient());   
		try{
            Future<AzurePagedResponse> responseFuture = context.getExecutorService().submitTask(new AzureGetResourceTask(apiUrl, context.getHttpClient(), context.getAuthorizationPolicy()));
            AzurePagedResponse response = responseFuture.get();
            do{
            if(response.isFailure()){
                discoveryFailed(response);
                return;
            }
            JSONArray resources = response.getValue();
            for(int i = 0;i < resources.length();i++){
                JSONObject resource = resources.getJSONObject(i);
                addAzureParams(accountId, resource);
                // Maps the field name each result is stored under to the URL that fetches it.
                // Before these are read, the diagnostic settings call below queues this vault's
                // settings as separate records tagged with "keyVaultResId".
                JSONObject KEY_VAULT_CONFIG = new JSONObject();
// Credentials - Diagnostic Log setting
                new DiagnosticSettingsDiscoverer(apiSource, "keyVaultResId")
                        .discoverResources(accountId, resource.getString("id"), context,dataQueue);
		
                String Vault_Uri=resource.getJSONObject("properties").getString("vaultUri");
                KEY_VAULT_CONFIG.put("VaultKeys", apiSource.listVaultKeysApi(Vault_Uri));
                KEY_VAULT_CONFIG.put("VaultCertificates", apiSource.listVaultCertificateApi(Vault_Uri));
                KEY_VAULT_CONFIG.put("VaultSecrets", apiSource.listVaultSecretsApi(Vault_Uri));

                // All three requests are submitted before any is awaited, so they run
                // concurrently; the map keeps each future under its field name.
                Map<String,Future<AzurePagedResponse>> futures = new HashMap<>();

                KEY_VAULT_CONFIG.keys().forEachRemaining(key -> {
                    Future future = futures.put(key, context.getExecutorService().submitTask(new AzureGetResourceTask(KEY_VAULT_CONFIG.getString(key), context.getHttpClient(), vaultScopedAuthPolicy)));
                });

                for(Map.Entry<String, Future<AzurePagedResponse>> entry : futures.entrySet()) {

                    try{
                        JSONArray tempArray=new JSONArray();
                        // A failed page only breaks out of this field's paging loop, and the field
                        // is still stored with whatever pages were read before it.
                        AzurePagedResponse response1 = entry.getValue().get();
                        do{
                            if(response1.isFailure()){
                                discoveryFailed(response1);
                                break;
                            }
                            JSONObject responseObj1 = response1.getBody();
                        // List responses carry a "value" array whose items are flattened into one
                        // array across pages, for example pages of 25 and 3 keys give a 28-element
                        // array; any other body is stored whole as a single element.
                        if(responseObj1.has("value")){
                            JSONArray resources1 = responseObj1.optJSONArray("value");
                            for(int j=0;j< resources1.length();j++){
                               addAzureParams(accountId, resources1.getJSONObject(j));
                               tempArray.put(resources1.getJSONObject(j));
                            }
                        }
                        else{
                            addAzureParams(accountId,responseObj1);
                            tempArray.put(responseObj1);
                        }
                    }while ((response1 = response1.nextPage()) != null);
                        resource.put(entry.getKey(),tempArray);
                    }
                    catch(ExecutionException| CancellationException| InterruptedException e){
                        discoveryFailed(e);
                    }
                    catch (Exception e){
                    discoveryFailed(e);
                    }
                }

                // Each key gets an "id" copied from its "kid", so keys can be identified the same
                // way as other records.
                for(int j=0;j <resource.optJSONArray("VaultKeys").length();j++){
                    resource.optJSONArray("VaultKeys").optJSONObject(j).put("id",resource.optJSONArray("VaultKeys").optJSONObject(j).optString("kid"));
                }
                // Each access policy gets its objectId copied into "id"; the check skips vaults
                // that have no accessPolicies array.
                if(resource.optJSONObject("properties").optJSONArray("accessPolicies")!=null){

                for(int j=0;j <resource.optJSONObject("properties").optJSONArray("accessPolicies").length();j++){
                    resource.optJSONObject("properties").optJSONArray("accessPolicies").optJSONObject(j).put("id",resource.optJSONObject("properties").optJSONArray("accessPolicies").optJSONObject(j).optString("objectId"));
                }
            }

                // configuration
                //VaultCertificates
                for(int j=0;j< resource.getJSONArray("VaultCertificates").length();j++){
                    // Each certificate's policy is fetched with the vault-scoped policy, using the
                    // certificate id to build the URL; a failure for one certificate is reported
                    // and the loop moves on to the next.
                    try{
                        String id=resource.getJSONArray("VaultCertificates").getJSONObject(j).getString("id");
                        String apiUrl1 = apiSource.listVaultCertificatePolicyApi(id);
                        Future<AzurePagedResponse> responseFuture1 = context.getExecutorService().submitTask(new AzureGetResourceTask(apiUrl1, context.getHttpClient(), vaultScopedAuthPolicy));
                        AzurePagedResponse response1 = responseFuture1.get();
                        do{
                        if(response1.isFailure()){
                            discoveryFailed(response1);
                            break;
                        }
                        JSONObject result1 = response1.getBody();
                        // Collects each lifetime action's action.action_type into
                        // lifetime_actions_type, in the same order as the actions, so two actions
                        // give a two-element list.
                        if(result1.optJSONArray("lifetime_actions")!=null){
                            ArrayList<String> actionList=new ArrayList<>();
                             for(int k=0;k<result1.optJSONArray("lifetime_actions").length();k++){
                            actionList.add(result1.optJSONArray("lifetime_actions").optJSONObject(k).optJSONObject("action").optString("action_type"));
                        }
                            result1.put("lifetime_actions_type",actionList);
                        }
                            
                    // The whole policy body is stored on its certificate; if more than one page
                    // comes back, each page replaces the one before it and the last page stays.
                    resource.optJSONArray("VaultCertificates").optJSONObject(j).put("VaultCertificatePolicy",result1);
                    }while ((response1 = response1.nextPage()) != null);
                }
                    catch(ExecutionException| CancellationException| InterruptedException e){
                        discoveryFailed(e);
                    }
                    catch (Exception e){
                    discoveryFailed(e);
                    }
                    
                }
                // Credentials - Private endpoints

                JSONArray pvtEndpoint= resource.getJSONObject("properties").optJSONArray("privateEndpointConnections");
                // Private endpoint connections are optional; when present, each is tagged in place
                // inside the vault record.
                if(pvtEndpoint!=null){
                    for(int j=0; j< pvtEndpoint.length();j++){
                        addAzureParams(accountId, pvtEndpoint.getJSONObject(j));
                    }
                }
                 // Credentials - Access policies
                JSONArray accessPolicies= resource.getJSONObject("properties").optJSONArray("accessPolicies");
                if(accessPolicies!=null){
                    for(int j=0; j< accessPolicies.length();j++){
                        addAzureParams(accountId, accessPolicies.getJSONObject(j));
                    }
                }
                // Queued only after all enrichment, so the record carries keys, certificates with
                // their policies, secrets and tagged access policies.
                dataQueue.add(resource);
            }
        }while ((response = response.nextPage()) != null);

    }   
    catch(ExecutionException| CancellationException| InterruptedException e){
        discoveryFailed(e);
        }
    catch (Exception e){
       discoveryFailed(e);
        }
    }

}
