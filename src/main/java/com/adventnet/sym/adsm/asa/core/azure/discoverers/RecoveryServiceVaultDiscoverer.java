/*
 * Lists Azure Recovery Services vaults for a subscription, page by page, and for each vault also
 * discovers its backup-protected items and backup policies. Each list call is submitted to the
 * context's executor and awaited before the next step, so the two child lookups run one after the
 * other. Child records are tagged with the vault id and queued before their vault. Each child
 * lookup catches its own errors and reports them under its own resource type label. A failing
 * child lookup therefore does not stop the vault or the other vaults from being discovered.
 */
package com.adventnet.sym.adsm.asa.core.azure.discoverers;

import com.adventnet.sym.adsm.asa.core.DataQueue;
import com.adventnet.sym.adsm.asa.core.azure.AzureApiSource;
import com.adventnet.sym.adsm.asa.core.azure.AzureDiscovererContext;
import com.adventnet.sym.adsm.asa.core.azure.AzureGetResourceTask;
import com.adventnet.sym.adsm.asa.core.azure.AzurePagedResponse;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONObject;

public class RecoveryServiceVaultDiscoverer extends AzureResourceDiscoverer {

    private final AzureApiSource apiSource;

    public RecoveryServiceVaultDiscoverer(AzureApiSource apiSource) {
        this.apiSource = apiSource;
    }

    @Override
    public void discoverResources(Long accountId, String subscriptionId, AzureDiscovererContext context, DataQueue dataQueue) {
        var apiUrl = apiSource.listRecoveryServiceVaultsApi(subscriptionId);
        AzurePagedResponse response;
        try {
            Future<AzurePagedResponse> responseFuture = context.getExecutorService()
                    .submitTask(new AzureGetResourceTask(apiUrl, context.getHttpClient(), context.getAuthorizationPolicy()));
            response = responseFuture.get();
            do {
                // A failed page of the vault list stops discovery, leaving vaults from earlier
                // pages queued.
                if (response.isFailure()) {
                    this.discoveryFailed(response);
                    return;
                }
                var resources = response.getValue();
                for (int i = 0; i < resources.length(); i++) {
                    JSONObject resource = resources.getJSONObject(i);
                    this.addAzureParams(accountId, resource);
                    // The vault's full resource id scopes both child requests and is copied onto
                    // every child record.
                    var vaultId = resource.getString("id");
                    // Both calls return normally even on failure, so the vault is always queued
                    // after its children.
                    discoverBackupProtected(accountId, context, dataQueue, vaultId);
                    discoverBackupPolicies(accountId, context, dataQueue, vaultId);
                    dataQueue.add(resource);
                }
            } while ((response = response.nextPage()) != null);
        } catch (ExecutionException | CancellationException | InterruptedException e) {
            discoveryFailed(e);
        } catch (Exception e) {
            discoveryFailed(e);
        }
    }

    /**
     * Queues every backup-protected item in one vault, following pages until nextPage() returns
     * null. It is public, so it can also be called on its own with any vault id.
     */
    public void discoverBackupProtected(Long accountId, AzureDiscovererContext context, DataQueue dataQueue, String vaultId) {
        var apiUrl = apiSource.listRecoveryServiceBackupProtectedItemsApi(vaultId);
        AzurePagedResponse response;
        try {
            Future<AzurePagedResponse> responseFuture = context.getExecutorService()
                    .submitTask(new AzureGetResourceTask(apiUrl, context.getHttpClient(), context.getAuthorizationPolicy()));
            response = responseFuture.get();
            do {
                // Stops only this vault's protected-item listing; the caller continues with
                // policies.
                if (response.isFailure()) {
                    this.discoveryFailed(response);
                    return;
                }
                var resources = response.getValue();
                for (int i = 0; i < resources.length(); i++) {
                    JSONObject backupProtectedResources = resources.getJSONObject(i);
                    this.addAzureParams(accountId, backupProtectedResources);
                    // Links each item back to its vault, since the queued records are otherwise
                    // unrelated objects.
                    backupProtectedResources.put("vaultId", vaultId);
                    dataQueue.add(backupProtectedResources);
                }
            } while ((response = response.nextPage()) != null);
        } catch (ExecutionException | CancellationException | InterruptedException e) {
            // Errors are reported with the protected-item resource type, so they are kept apart
            // from vault-level failures.
            discoveryFailed("Microsoft.RecoveryServices/vaults/backupFabrics/protectionContainers/protectedItems", e);
        } catch (Exception e) {
            discoveryFailed("Microsoft.RecoveryServices/vaults/backupFabrics/protectionContainers/protectedItems", e);
        }
    }

    /**
     * Queues every backup policy in one vault, in the same way as discoverBackupProtected.
     */
    public void discoverBackupPolicies(Long accountId, AzureDiscovererContext context, DataQueue dataQueue, String vaultId) {
        var apiUrl = apiSource.listRecoveryServiceBackupPoliciesApi(vaultId);
        AzurePagedResponse response;
        try {
            Future<AzurePagedResponse> responseFuture = context.getExecutorService()
                    .submitTask(new AzureGetResourceTask(apiUrl, context.getHttpClient(), context.getAuthorizationPolicy()));
            response = responseFuture.get();
            do {
                if (response.isFailure()) {
                    this.discoveryFailed(response);
                    return;
                }
                var resources = response.getValue();
                for (int i = 0; i < resources.length(); i++) {
                    JSONObject backupPoliciesResources = resources.getJSONObject(i);
                    this.addAzureParams(accountId, backupPoliciesResources);
                    // Tags each policy with its vault so it can be matched to its vault later.
                    backupPoliciesResources.put("vaultId", vaultId);
                    dataQueue.add(backupPoliciesResources);
                }
            } while ((response = response.nextPage()) != null);
        } catch (ExecutionException | CancellationException | InterruptedException e) {
            // Reports failures under the backup policy resource type; the caller still queues the
            // vault.
            discoveryFailed("Microsoft.RecoveryServices/vaults/backupPolicies", e);
        } catch (Exception e) {
            discoveryFailed("Microsoft.RecoveryServices/vaults/backupPolicies", e);
        }
    }

}
