/*
 * Sets up and runs GCP discovery for accounts, using one shared bounded executor. init must run
 * first, because it creates the executor that startDiscovery places into each discovery context
 * and that dispose shuts down. startDiscovery builds an account context and an OAuth token policy,
 * then runs the project and organization discoverers. It stops with an exception when no project
 * was found, and otherwise runs the full API resource discovery. fetchAuditLogs runs activity-log
 * collection on its own and does not use the executor.
 */
package com.adventnet.sym.adsm.asa.core.gcp.views;

import com.adventnet.sym.adsm.asa.core.AsaAccount;
import com.adventnet.sym.adsm.asa.core.AsaConfigurations;
import com.adventnet.sym.adsm.asa.core.AsaInitializer;
import com.adventnet.sym.adsm.asa.core.BoundedExecutorService;
import com.adventnet.sym.adsm.asa.core.DataQueue;
import com.adventnet.sym.adsm.asa.core.gcp.auth.GCPAuthPolicy;
import com.adventnet.sym.adsm.asa.core.gcp.discovers.OrganizationDiscover;
import com.adventnet.sym.adsm.asa.core.gcp.discovers.ProjectDiscover;
import com.adventnet.sym.adsm.asa.core.gcp.discovers.logging.logcollections.ActivityLogDiscover;
import com.adventnet.sym.adsm.asa.core.gcp.discovers.logging.logcollections.GCPLoggingAPI;
import com.adventnet.sym.adsm.asa.http.AuthorizationPolicy;
import com.adventnet.sym.adsm.asa.http.HttpClient;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GCPInitializer implements AsaInitializer {

  private static final Logger LOGGER = LoggerFactory.getLogger(GCPInitializer.class);

  private static final String EXECUTOR_PREFIX = "gcp-discovery-executor";

  /**
   * Read from configuration once for each initializer, when the instance is constructed.
   */
  private final int executorQueueLimit = AsaConfigurations.getExecutorQueueLimit();
  private final int executorThreadCount = AsaConfigurations.getExecutorThreadCount();

  private BoundedExecutorService executorService;

  @Override
  public void init() {

    // The start time keeps the executor's name prefix distinct between init calls, giving names
    // like gcp-discovery-executor-<millis>.
    long id = System.currentTimeMillis();
    executorService =
        new BoundedExecutorService(
            EXECUTOR_PREFIX + "-" + id, executorThreadCount, executorQueueLimit);

    LOGGER.info(
        "Initialized {} with {} threads & {} queue limit.",
        EXECUTOR_PREFIX,
        executorThreadCount,
        executorQueueLimit);
  }

  @Override
  public void startDiscovery(AsaAccount asaAccount) {

    // Context
    GCPClientContext account = new GCPClientContext(asaAccount);
    // The token policy gets its own default client, separate from the one the context uses for API
    // calls.
    AuthorizationPolicy authPolicy =
        new GCPAuthPolicy(
            HttpClient.createDefaultClient(),
            account,
            "https://www.googleapis.com/oauth2/v4/token");
    GCPDiscoverContext gcpContext =
        new GCPDiscoverContext(
            HttpClient.createDefaultClient(), account, authPolicy, executorService);

    //Discover API Resource
    GCPResourceDiscoveryManager discoveryManager =
        new GCPResourceDiscoveryManager(gcpContext, DataQueue.getAsaQueue());
    ProjectDiscover projectDiscover = new ProjectDiscover();
    // Project discovery runs first because the check below reads the list that this discoverer
    // holds after its run.
    discoveryManager.startDiscovery(projectDiscover); // To Discover Project
    discoveryManager.startDiscovery(new OrganizationDiscover());
    // Throws when the list is empty, so the resource discovery below is skipped for accounts with
    // no projects.
    checkProjectAvailablity(projectDiscover, asaAccount);

    //Start discover service api
    discoveryManager.startDiscovery(asaAccount.getAccountName()); // To Start Discovering API Data
    LOGGER.info("Discoverer completed :: ProjectId :: "+asaAccount.getAccountName());
  }

  @Override
  public void fetchAuditLogs(AsaAccount asaAccount) {
    // Context
    GCPClientContext account = new GCPClientContext(asaAccount);
    GCPLoggingAPI activityLogDiscover = new ActivityLogDiscover(account);
    activityLogDiscover.startDiscover();
  }

  @Override
  public void dispose() {
    LOGGER.info("Disposing {} executor service.", executorService.getPrefix());
    try {
      executorService.shutdown();
      // With a timeout of Long.MAX_VALUE seconds the wait in practice lasts until every queued
      // task finishes; the warning branch runs only if awaitTermination returns false.
      if (executorService.awaitTermination(Long.MAX_VALUE, TimeUnit.SECONDS)) {
        LOGGER.info("{} service terminated successfully.", executorService.getPrefix());
      } else {
        LOGGER.warn("{} executor service termination timed out.", executorService.getPrefix());
      }
    } catch (InterruptedException e) {
      // An interrupt ends the wait; it is logged and not rethrown.
      LOGGER.error("Interrupted while await for executor termination.", e);
    }
  }

  private void checkProjectAvailablity(ProjectDiscover projectDiscover, AsaAccount account) {
    ArrayList<String> projectList = projectDiscover.getProjectList();
    // Expects a non-null list here; a null one would throw NullPointerException on this line.
    if (projectList.isEmpty()) {
      LOGGER.info("No Project Available for the Account {} :: AccountName :: {} ", account.getAccountId(),account.getAccountName());
      throw new RuntimeException("Failed to discover Project No Projects Available");
    }
  }
}
