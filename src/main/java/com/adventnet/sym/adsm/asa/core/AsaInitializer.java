/*
 * Defines the per-provider hooks for setup, discovery, audit log fetching and teardown, plus a
 * factory that picks the implementation for a provider.
 */
package com.adventnet.sym.adsm.asa.core;

import com.adventnet.sym.adsm.asa.core.aws.AwsAsaInitializer;
import com.adventnet.sym.adsm.asa.core.azure.AzureAsaInitializer;
import com.adventnet.sym.adsm.asa.core.gcp.views.GCPInitializer;
import com.adventnet.sym.adsm.asa.tests.FileBasedInitializer;

public interface AsaInitializer {

    static AsaInitializer getAsaInitializer(AsaCloudProvider cloudProvider) {
        // Test mode is checked before the provider and read fresh from the table each call, so
        // every provider gets the file-based initializer while RUN_TESTS is true.
        if (AsaConfigurations.getRunTests()) {
            return new FileBasedInitializer();
        }

        switch (cloudProvider) {
            case AWS:
                return new AwsAsaInitializer();
            case GCP:
                return new GCPInitializer();
            case AZURE:
                return new AzureAsaInitializer();
            default:
                // ALL lands here.
                throw new RuntimeException("unsupported cloud provider " + cloudProvider);
        }
    }

    void init();

    void startDiscovery(AsaAccount account);

    void fetchAuditLogs(AsaAccount account);

    void dispose();
}
