/*
 * Drives AWS work for one account at a time. init builds the shared discovery executor and an SDK
 * retry policy, and must run before startDiscovery or fetchAuditLogs, which read those fields.
 * Each of those calls wraps the account, gives it a fresh HTTP client and context, and loads its
 * enabled regions, stopping with an exception if none were found. Discovery reuses the shared
 * executor, which only dispose shuts down. Audit-log collection builds a separate executor on each
 * call and hands it to its own context.
 */
package com.adventnet.sym.adsm.asa.core.aws;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.sym.adsm.asa.core.AsaAccount;
import com.adventnet.sym.adsm.asa.core.AsaConfigurations;
import com.adventnet.sym.adsm.asa.core.AsaInitializer;
import com.adventnet.sym.adsm.asa.core.BoundedExecutorService;
import com.adventnet.sym.adsm.asa.core.DataQueue;
import com.adventnet.sym.adsm.asa.core.aws.activitylogs.ActivityLogCollectionManager;
import com.adventnet.sym.adsm.asa.core.aws.discoverers.ec2.RegionDiscoverer;
import com.adventnet.sym.adsm.asa.core.aws.http.AwsHttpClient;
import com.amazonaws.ClientConfiguration;
import com.amazonaws.retry.RetryPolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AwsAsaInitializer implements AsaInitializer {

    private final Logger logger = LoggerFactory.getLogger(AwsAsaInitializer.class);

    private BoundedExecutorService executorService;

    private ClientConfiguration sdkClientConfiguration;

    @Override
    public void init() {

        String discoveryExecutorPrefix = "aws-discovery-executor";

        // The millisecond suffix makes pool names from separate init calls differ, unless two
        // calls land in the same millisecond.
        this.executorService =
            new BoundedExecutorService(discoveryExecutorPrefix + "-" + System.currentTimeMillis(),
                AsaConfigurations.getExecutorThreadCount(), AsaConfigurations.getExecutorQueueLimit());

        this.sdkClientConfiguration = new ClientConfiguration();
        // SDK clients built with this configuration retry a failed request up to the configured
        // count.
        this.sdkClientConfiguration
            .setRetryPolicy(RetryPolicy.builder().withMaxErrorRetry(AsaConfigurations.getAwsRetryCount()).build());
    }

    @Override
    public void startDiscovery(AsaAccount asaAccount) {

        AwsAccount account = new AwsAccount(asaAccount);

        this.logger.info("Starting discovery for aws account: {}", account.getId());

        AwsHttpClient httpClient = new AwsHttpClient();

        AwsDiscovererContext awsContext =
            new AwsDiscovererContext(this.executorService, httpClient, this.sdkClientConfiguration, account);

        loadConfiguredRegionsForAccount(account, awsContext);

        // False keeps the shared executor alive for other accounts, so only this call's HTTP
        // client is released before the exception.
        checkRegionsAvailability(account, awsContext, "Skipping asset discovery", false);

        AwsResourceDiscoveryManager discoveryManager = new AwsResourceDiscoveryManager(awsContext, DataQueue.getAsaQueue());

        discoveryManager.startDiscovery();
    }

    /**
     * An empty region list logs a warning, releases the context and then throws a
     * RuntimeException. errorMessageInfo is appended to the warning. When destroyContext is false
     * only the context's HTTP client is released, so the shared discovery executor is left running.
     */
    private void checkRegionsAvailability(AwsAccount account, AwsDiscovererContext context, String errorMessageInfo,
        boolean destroyContext) {

        if (account.getRegions().isEmpty()) {

            logger.warn("There are no region available for the account: {}. {}", account.getAccountId(), errorMessageInfo);

            if (destroyContext) {
                context.destroy();
            } else {
                context.getHttpClient().shutdown();
            }

            throw new RuntimeException("Failed to discover resources. No regions fetched");
        }
    }

    @Override
    public void fetchAuditLogs(AsaAccount asaAccount) {

        AwsAccount account = new AwsAccount(asaAccount);

        // The shared SDK configuration is reused, but startActivityLog creates a new executor on
        // every call.
        this.startActivityLog(account, this.sdkClientConfiguration);
    }

    @Override
    public void dispose() {

        // Shuts down only the shared discovery executor from init. Executors created for activity
        // logs are not reached from here.
        this.executorService.shutdown();
    }

    private void startActivityLog(AwsAccount account, ClientConfiguration sdkClientConfiguration) {

        String activityLogExecutorPrefix = "aws-activity-log-executor";

        BoundedExecutorService activityLogExecutorService =
            new BoundedExecutorService(activityLogExecutorPrefix + "-" + System.currentTimeMillis(),
                AsaConfigurations.getActivityLogExecutorThreadCount(), AsaConfigurations.getExecutorQueueLimit());

        AwsDiscovererContext activityLogContext =
            new AwsDiscovererContext(activityLogExecutorService, new AwsHttpClient(), sdkClientConfiguration,
                account);

        loadConfiguredRegionsForAccount(account, activityLogContext);

        // True destroys the whole context, which also shuts down the executor made for this call,
        // since nothing else uses it.
        checkRegionsAvailability(account, activityLogContext, "Skipping activity-log collection", true);

        ActivityLogCollectionManager collectionManager = new ActivityLogCollectionManager(activityLogContext);

        collectionManager.startActivityLogCollection();
    }

    public void loadConfiguredRegionsForAccount(AwsAccount account, AwsDiscovererContext context) {

        // The boolean result gates the region lookup. On false the account's regions stay as they
        // were, which for a freshly wrapped account means empty, so the caller's check throws.
        boolean isSuccess = new RegionDiscoverer().discoverResources(account, context);

        if (isSuccess) {

            try {
                // Regions are looked up by account name, not numeric id. A DataAccessException is
                // logged and swallowed, leaving the list unchanged for the caller's emptiness
                // check.
                account.setRegions(Region.getEnabledRegionsForAccount(account.getAccountId()));

            } catch (DataAccessException e) {
                logger.error("Failed initializing regions for account {}", account.getAccountId(), e);
            }
        }
    }
}
