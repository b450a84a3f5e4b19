/*
 * Sets up shared resources for Azure discovery and runs discovery for each account using them.
 * init creates one HTTP client and one bounded executor, plus a second bounded executor for
 * parallel discoverers when the configured parallel count is nonzero. init must run before
 * startDiscovery or dispose, because both read these fields. startDiscovery builds a client-secret
 * authorization policy and a context for the account, then hands them to
 * AzureResourceDiscoveryManager. fetchAuditLogs uses none of these resources. dispose shuts down
 * the parallel executor and then the main one, waiting for each to finish.
 */
package com.adventnet.sym.adsm.asa.core.azure;

import com.adventnet.sym.adsm.asa.core.AsaAccount;
import com.adventnet.sym.adsm.asa.core.AsaConfigurations;
import com.adventnet.sym.adsm.asa.core.AsaInitializer;
import com.adventnet.sym.adsm.asa.core.BoundedExecutorService;
import com.adventnet.sym.adsm.asa.core.DataQueue;
import com.adventnet.sym.adsm.asa.core.azure.auth.AzureClientSecretPolicy;
import com.adventnet.sym.adsm.asa.core.azure.discoverers.ActivityLogDiscoverer;
import com.adventnet.sym.adsm.asa.http.AuthorizationPolicy;
import com.adventnet.sym.adsm.asa.http.HttpClient;

import java.util.Optional;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AzureAsaInitializer implements AsaInitializer {

    private static final Logger LOGGER = LoggerFactory.getLogger(AzureAsaInitializer.class);
    private static final String EXECUTOR_PREFIX = "azure-discovery-executor";
    private static final String INTERNAL_EXECUTOR_PREFIX = "azure-discoverer-internal";

    /**
     * These limits are read from configuration when the initializer is constructed; init and
     * dispose use the values captured here.
     */
    private final int executorQueueLimit = AsaConfigurations.getExecutorQueueLimit();
    private final int executorThreadCount = AsaConfigurations.getExecutorThreadCount();
    /**
     * Zero means no separate parallel-discoverer executor is created.
     */
    private final int parallelDiscovererCount = AsaConfigurations.getAzureParallelDiscovererCount();

    private HttpClient httpClient;
    private BoundedExecutorService executorService;
    /**
     * Set only by init: empty when parallelDiscovererCount is zero, otherwise it holds the second
     * executor.
     */
    private Optional<BoundedExecutorService> parallelDiscovererExecutor;

    @Override
    public void init() {
        // The timestamp suffix gives the executors from each init call their own distinct thread
        // prefixes.
        final long id = System.currentTimeMillis(); // unique identifier for different runs;
        httpClient = HttpClient.createDefaultClient();
        executorService = new BoundedExecutorService(EXECUTOR_PREFIX + "-" + id, executorThreadCount, executorQueueLimit);
        if (parallelDiscovererCount == 0) {
            parallelDiscovererExecutor = Optional.empty();
            LOGGER.info("Initialized executors {} with {} threads & {} queue limit and 1 discoverer.", executorService.getPrefix(), executorThreadCount,
                executorQueueLimit);
        }
        else {
            // Thread count and queue limit are both the parallel count, so a count of 3 gives 3
            // threads and a queue limit of 3.
            parallelDiscovererExecutor = Optional.of(new BoundedExecutorService(INTERNAL_EXECUTOR_PREFIX + "-" + id, parallelDiscovererCount,
                parallelDiscovererCount));
            LOGGER.info("Initialized executors {} with {} threads & {} queue limit and {} with {} threads & {} queue limit.", executorService.getPrefix(),
                executorThreadCount, executorQueueLimit, parallelDiscovererExecutor.get().getPrefix(), parallelDiscovererCount, parallelDiscovererCount);
        }
    }

    @Override
    public void startDiscovery(AsaAccount account) {
        LOGGER.info("Starting discovery for account {} on executor {} with parallel discovery count {}.", account.getDisplayName(), executorService.getPrefix(),
            parallelDiscovererCount);
        final AzureApiSource apiSource = new AzureApiSource(account.getCloudLocation());
        // The management scope and OAuth endpoint depend on the account's cloud location and
        // account name, so each account gets its own policy.
        final String managementScope = AzureScopes.MANAGEMENT.url(account.getCloudLocation());
        final String oAuthEndpoint = apiSource.getOauthEndpoint(account.getAccountName());
        final AuthorizationPolicy authPolicy = new AzureClientSecretPolicy(oAuthEndpoint, managementScope, account.getClientId(),
            account.getClientSecret(), httpClient);
        // The main executor goes into the context, so every account's discovery shares the threads
        // created by init.
        final AzureDiscovererContext azureContext = new AzureDiscovererContext(httpClient, account, authPolicy, executorService);
        final AzureResourceDiscoveryManager discoveryManager = new AzureResourceDiscoveryManager(azureContext, apiSource, DataQueue.getAsaQueue());
        // The manager receives the parallel executor only when one exists; otherwise discovery
        // starts through the no-argument overload.
        if (parallelDiscovererExecutor.isPresent()) {
            discoveryManager.startDiscovery(parallelDiscovererExecutor.get());
        }
        else {
            discoveryManager.startDiscovery();
        }
    }

    @Override
    public void fetchAuditLogs(AsaAccount account) {
        LOGGER.info("Fetching activity logs for account {}.", account);
        // Uses a new discoverer and none of the executors or HTTP client created by init.
        new ActivityLogDiscoverer().fetch(account);
    }

    @Override
    public void dispose() {
        if (parallelDiscovererExecutor.isPresent()) {
            LOGGER.info("Disposing {} and {} executor services.", executorService.getPrefix(), parallelDiscovererExecutor.get().getPrefix());
        }
        else {
            LOGGER.info("Disposing {} executor service.", executorService.getPrefix());
        }
        try {
            // The main executor keeps running until the parallel executor has fully terminated.
            if (parallelDiscovererExecutor.isPresent()) {
                disposeExecutorService(parallelDiscovererExecutor.get());
            }
            disposeExecutorService(executorService);
        } catch (InterruptedException e) {
            LOGGER.error("Interrupted while await for executor termination.", e);
        }
    }

    private void disposeExecutorService(BoundedExecutorService es) throws InterruptedException {
        es.shutdown();
        // Long.MAX_VALUE seconds is effectively unbounded, so this call blocks until all tasks
        // finish, and the timed-out branch is practically never taken.
        boolean allTerminated = es.awaitTermination(Long.MAX_VALUE, TimeUnit.SECONDS);
        if (allTerminated) {
            LOGGER.info("{} service terminated successfully.", es.getPrefix());
        }
        else {
            LOGGER.warn("{} executor service termination timed out.", es.getPrefix());
        }
    }
}
