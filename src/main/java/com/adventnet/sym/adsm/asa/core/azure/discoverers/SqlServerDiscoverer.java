/*
 * Lists the SQL servers of a subscription, enriches each with ten configuration lookups, queues
 * it, and then discovers that server's databases through SqlDatabaseDiscoverer. Each lookup is an
 * AzureGetResourceTask on the context's executor. All ten lookups for a server are submitted
 * before any is awaited, so they run concurrently, and each result is followed across pages via
 * nextPage. Servers are handled one after another, and each server's database discovery finishes
 * before the next server starts. Failures go to discoveryFailed instead of propagating.
 */
package com.adventnet.sym.adsm.asa.core.azure.discoverers;

import com.adventnet.sym.adsm.asa.core.DataQueue;
import com.adventnet.sym.adsm.asa.core.azure.AzureApiSource;
import com.adventnet.sym.adsm.asa.core.azure.AzureDiscovererContext;
import com.adventnet.sym.adsm.asa.core.azure.AzureGetResourceTask;
import com.adventnet.sym.adsm.asa.core.azure.AzurePagedResponse;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

public class SqlServerDiscoverer extends AzureResourceDiscoverer {

    /**
     * Shared with each SqlDatabaseDiscoverer created below, so servers and their databases use the
     * same URL source.
     */
    private final AzureApiSource apiSource;

    public SqlServerDiscoverer(AzureApiSource apiSource) {
        this.apiSource = apiSource;
    }

    @Override
    public void discoverResources(Long accountId, String subscriptionId, AzureDiscovererContext context, DataQueue dataQueue) {
        String apiUrl = apiSource.listSqlServerApi(subscriptionId);
        try {
            Future<AzurePagedResponse> responseFuture = context.getExecutorService()
                    .submitTask(new AzureGetResourceTask(apiUrl, context.getHttpClient(), context.getAuthorizationPolicy()));
            // Waits for the first page; a failure here, or an uncaught exception later, is
            // reported by the outer catches and ends discovery for all remaining servers.
            AzurePagedResponse response = responseFuture.get();
            do {
                // A failed page is reported and stops paging, while servers and databases queued
                // from earlier pages remain.
                if (! response.isFailure()) {
                    JSONArray resources = response.getValue();
                    for (int i = 0; i < resources.length(); i++) {
                        JSONObject resource = resources.getJSONObject(i);
                        // Read once and reused for all ten URLs; getString throws if the id is
                        // missing, which ends the listing via the outer catch.
                        String serverId = resource.getString("id");
                        addAzureParams(accountId, resource);
                        // Each key becomes a property name on the server object, holding the
                        // collected results from that URL, so adding an entry here adds both a
                        // request and a property.
                        JSONObject SERVER_CONFIG = new JSONObject();
                        SERVER_CONFIG.put("ServerSecurityAlertPolicies",apiSource.listSqlServerSecurityAlertPoliciesApi(serverId));
                        SERVER_CONFIG.put("ServerAdvancedThreatProtectionSettings",apiSource.listSqlServerAdvancedThreatProtectionSettingsApi(serverId));
                        SERVER_CONFIG.put("ServerAuditSettings",apiSource.listSqlServerBlobAuditingPoliciesApi(serverId));
                        SERVER_CONFIG.put("ServerEncryptionProtector",apiSource.listSqlServerEncryptionProtectorApi(serverId));
                        SERVER_CONFIG.put("ServerFailoverGroups",apiSource.listSqlServerFailoverGroupsApi(serverId));
                        SERVER_CONFIG.put("ServerFirewallRules",apiSource.listSqlServerFirewallRulesApi(serverId));
                        SERVER_CONFIG.put("ServerVulnerabilityAssessments",apiSource.listSqlServerVulnerabilityAssessmentsApi(serverId));
                        SERVER_CONFIG.put("ServerAdministrator",apiSource.listSqlServerADAdminsApi(serverId));
                        SERVER_CONFIG.put("ServerAutomaticTuning",apiSource.listSqlServerAutoTuningApi(serverId));
                        SERVER_CONFIG.put("ServerPrivateEndpointConnection",apiSource.listPrivateEndpointConnectionApi(serverId));
                        Map<String, Future<AzurePagedResponse>> futures = new HashMap<>();
                        // All requests are submitted before the loop below waits on any, so the
                        // ten fetches overlap; HashMap order only affects the order of waiting.
                        SERVER_CONFIG.keys()
                                .forEachRemaining(key -> futures.put(key, context.getExecutorService().submitTask(new AzureGetResourceTask(SERVER_CONFIG.getString(key), context.getHttpClient(), context.getAuthorizationPolicy()))));
                        for (Map.Entry<String, Future<AzurePagedResponse>> entry : futures.entrySet()) {
                            try {
                                JSONArray tempArray = new JSONArray();
                            	AzurePagedResponse response1 = entry.getValue().get();
                                // Walks the pages of one lookup: continue fetches the next page,
                                // and break leaves once paging ends or a page fails, after storing
                                // what was gathered.
                                while (true) {
                                    if (!response1.isFailure()) {
                                        JSONObject responseObj1 = response1.getBody();
                                        // Responses with a value array contribute each tagged
                                        // item, while other responses are tagged and added as one
                                        // item, so the stored property is an array either way.
                                        if (responseObj1.has("value")) {
                                            JSONArray resources1 = responseObj1.optJSONArray("value");
                                            for (int j = 0; j < resources1.length(); j++) {
                                                addAzureParams(accountId, resources1.getJSONObject(j));
                                                tempArray.put(resources1.getJSONObject(j));
                                            }
                                        } else {
                                            addAzureParams(accountId, responseObj1);
                                            tempArray.put(responseObj1);
                                        }
                                        response1 = response1.nextPage();
                                        if (response1 != null) continue;
                                    }else{
                                        // Items from pages before the failed one are still stored.
                                        discoveryFailed(response1);
                                    }
                                    resource.put(entry.getKey(),tempArray);
                                    break;
                                }
                            } catch (ExecutionException | CancellationException | InterruptedException e) {
                                discoveryFailed(e);
                            } catch (Exception e) {
                                discoveryFailed(e);
                            }
                        }
                        // The server is queued before its databases, so consumers receive each
                        // server ahead of the databases under it.
                        dataQueue.add(resource);
                        // databases are listed per server, so the server id is passed where a subscription id is expected
                        new SqlDatabaseDiscoverer(apiSource).discoverResources(accountId, resource.getString("id"), context, dataQueue);
                    }
                } else {
                    discoveryFailed(response);
                    break;
                }
            } while ((response = response.nextPage()) != null);
        } catch (ExecutionException | CancellationException | InterruptedException e) {
            discoveryFailed(e);
        } catch (Exception e) {
            discoveryFailed(e);
        }
    }

}
