/*
 * Base type for the discoverers. Subclasses implement discoverResources and use the shared helpers
 * to tag records and log failures. The logger is static and shared, but each message includes the
 * runtime subclass via getClass(), so log lines identify the concrete discoverer.
 */
package com.adventnet.sym.adsm.asa.core.azure.discoverers;

import com.adventnet.sym.adsm.asa.core.DataQueue;
import com.adventnet.sym.adsm.asa.core.azure.AzureDiscovererContext;
import com.adventnet.sym.adsm.asa.core.azure.AzurePagedResponse;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AzureResourceDiscoverer {

    private static final Logger LOGGER = LoggerFactory.getLogger(AzureResourceDiscoverer.class);

    /**
     * Both keys are overwritten if already present; with org.json, a null accountId removes
     * "accountUID" instead of storing a null.
     */
    public void addAzureParams(Long accountId, JSONObject resource) {
        resource.put("CLOUD_TYPE", "azure");
        resource.put("accountUID", accountId);
    }

    public abstract void discoverResources(Long accountId, String subscriptionId, AzureDiscovererContext context, DataQueue dataQueue);

    public void discoveryFailed(AzurePagedResponse response) {
        Throwable throwable = response.getThrowable();
        // When the response carries no throwable, only the error body is logged, without a stack
        // trace.
        if (throwable == null) {
            LOGGER.error("{} - Discovery failed with message: {}.", getClass(), response.getErrorBody());
        }
        else {
            // SLF4J treats a trailing Throwable beyond the placeholders as the exception, so the
            // stack trace is logged after the message.
            LOGGER.error("{} - Discovery failed with message: {}.", getClass(), response.getErrorBody(), throwable);
        }
    }

    public void discoveryFailed(String resourceType, AzurePagedResponse response) {
        Throwable throwable = response.getThrowable();
        if (throwable == null) {
            LOGGER.error("{} - Discovering {} failed with message: {}.", getClass(), resourceType, response.getErrorBody());
        }
        else {
            LOGGER.error("{} - Discovering {} failed with message: {}.", getClass(), resourceType, response.getErrorBody(), throwable);
        }
    }

    public void discoveryFailed(Throwable throwable) {
        // With one placeholder filled by the class, SLF4J logs the throwable's stack trace rather
        // than formatting it into the message.
        LOGGER.error("{} - Discovery failed.", getClass(), throwable);
    }

    public void discoveryFailed(String resourceType, Throwable throwable) {
        LOGGER.error("{} - Discovering {} failed.", getClass(), resourceType, throwable);
    }
}
