/*
 * Runs discovery, cleanup and policy evaluation for accounts, and keeps one AtomicInteger per
 * account in RUNNER_STATE so an account is claimed by only one run at a time and cannot be deleted
 * while claimed. A run moves each account from NOT_RUNNING to RUNNING and drops unlicensed ones.
 * It then groups the accounts by provider and, for each provider in turn, runs discovery and waits
 * for the resource processors, then removes stale resources and runs policies. Last, it starts one
 * audit-log thread per account. Deletion instead moves NOT_RUNNING to DELETING. Both public run
 * methods block until the startup procedure flag is set.
 */
package com.adventnet.sym.adsm.asa.core;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.sym.adsm.asa.common.ASAAccounts;
import com.adventnet.sym.adsm.asa.orm.ForeignMappingProcessor;
import com.adventnet.sym.adsm.asa.policyengine.PolicyRunner;
import com.adventnet.sym.adsm.asa.tasks.CloudDiscoveryTask;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class to start processing Accounts
 */
public class AccountRunner {
    private static final Logger LOGGER = LoggerFactory.getLogger(AccountRunner.class);
    /**
     * Only from this value can a run or a deletion claim an account.
     */
    private static final int NOT_RUNNING = 0;
    // Decremented once after policies run and once after audit logs are fetched.
    private static final int RUNNING = 2;
    /**
     * Negative, so a run's compareAndSet from NOT_RUNNING fails while a deletion holds the
     * account.
     */
    private static final int DELETING = -1;
    /**
     * Keys are account ids. A value of 2 or 1 means a run holds the account, 0 means free and -1
     * means being deleted.
     */
    private static final Map<Long, AtomicInteger> RUNNER_STATE = new ConcurrentHashMap<>();
    static {
        // Seeds every configured account as NOT_RUNNING. A RuntimeException from getAllAccounts
        // here fails class initialization.
        for (AsaAccount account: ASAAccounts.getAllAccounts()) {
            RUNNER_STATE.putIfAbsent(account.getAccountId(), new AtomicInteger(NOT_RUNNING));
        }
        LOGGER.info("Finished initializing RUNNER_STATE with current account configuration");
    }

    /**
     * Checks if a processing is running on an account
     *
     * @param accountId ID of the account
     * @return true if the account is running, otherwise false
     */
    public static boolean isAccountRunning(long accountId) {
        AtomicInteger state = RUNNER_STATE.get(accountId);
        // An unknown id counts as not running. RUNNING, the half-released 1 and DELETING all count
        // as running, e.g. state 1 while an audit-log thread is still working returns true.
        return state != null && state.get() != NOT_RUNNING;
    }

    /**
     * Start the process of deleting the account
     * Commits to NOT allowing any running instances
     *
     * @param accountId ID of the account
     * @return true if no instances are running and if is the first deletion command else false
     */
    public static boolean startDeletingAccount(long accountId) {
        // An account added since the class loaded and never run yet (an unlicensed one) has no
        // entry: it is not running either.
        AtomicInteger state = RUNNER_STATE.computeIfAbsent(accountId, k -> new AtomicInteger(NOT_RUNNING));
        // A second call sees DELETING and returns false, as does any call while a run holds the
        // state at 2 or 1.
        return state.compareAndSet(NOT_RUNNING, DELETING);
    }

    /**
     * @param accountId ID of the account
     * @see AccountRunner::runAccounts
     */
    public void runAccount(long accountId) {
        busyWaitForInitialization();
        // Throws IllegalArgumentException unless exactly one row matches, before any state is
        // claimed.
        AsaAccount account = ASAAccounts.getAccount(accountId);
        // Wrapped in an ArrayList because runAccounts calls removeIf, which the immutable
        // singleton list would reject.
        runAccounts(new ArrayList<>(Collections.singletonList(account)));
    }

    /**
     * @see AccountRunner::runAccounts
     */
    public void runEnabledAccounts() {
        busyWaitForInitialization();
        List<AsaAccount> accounts = ASAAccounts.getEnabledAccounts();
        runAccounts(accounts);
    }

    private void busyWaitForInitialization() {
        // Polls every 30 seconds with no time limit. An interrupt ends the wait with a
        // RuntimeException.
        while (!CloudDiscoveryTask.isAsaStartupProcedureOver) {
            LOGGER.info("Waiting for startup procedure initialization to be over.");
            try {
                Thread.sleep(30 * 1000);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    // Runs the discover & Persistence logic for the accounts.
    private void runAccounts(List<AsaAccount> accounts) {
        // remove running accounts
        accounts.removeIf(account -> {
            // computeIfAbsent covers accounts added after class load. Accounts already running,
            // half-released or being deleted fail the compareAndSet and are dropped from this run.
            AtomicInteger state = RUNNER_STATE.computeIfAbsent(account.getAccountId(), k -> new AtomicInteger(NOT_RUNNING));
            return !state.compareAndSet(NOT_RUNNING, RUNNING);
        });

        // Removing disabled accounts from being run.
        try {
            // Licence is checked again after claiming, because runAccount may pass an unlicensed
            // account. The state entry of an unlicensed account is removed instead of being reset,
            // so a later lookup recreates it as NOT_RUNNING.
            Set<Long> validAccounts = ASAAccounts.getEnabledAccounts().stream()
                    .map(AsaAccount::getAccountId)
                    .collect(Collectors.toSet());
            accounts.removeIf(account -> {
                boolean contains = validAccounts.contains(account.getAccountId());
                if (!contains) {
                    RUNNER_STATE.remove(account.getAccountId());
                }
                return !contains;
            });
        }catch(Exception e) {
            LOGGER.error("Error setting state for accounts.", e);
            // The list now holds only accounts this call claimed, so resetting them releases this
            // run's claims.
            accounts.forEach(account -> {
                AtomicInteger state = RUNNER_STATE.get(account.getAccountId());
                if (state != null) {
                    state.set(NOT_RUNNING);
                }
            });
            return;
        }

        LOGGER.info("Running misconfigurations for the following accounts");
        for (AsaAccount account: accounts) {
            LOGGER.info("\t{}:{}", account.getAccountId(), account.getAccountName());
        }

        Map<AsaCloudProvider, List<AsaAccount>> providerAccountsMap = accounts.stream()
                .collect(Collectors.groupingBy(AsaAccount::getCloudProvider));

        AsaStatusManager statusManager = new AsaStatusManager();
        // Setting 'SCHEDULED' status for running misconfigurations
        statusManager.updateResourceConfigStatus(accounts.stream()
                .map(AsaAccount::getAccountId)
                .collect(Collectors.toList()), (AsaStatusManager.STATE.SCHEDULED));

        ResourceProcessorManager resourceProcessorManager = ResourceProcessorManager.getInstance();
        // Tracks providers whose accounts are still held. A provider leaves the set only after its
        // audit threads are started, so a failure releases the current provider and every later
        // one.
        Set<AsaCloudProvider> pendingProviders = new HashSet<>(providerAccountsMap.keySet());
        for (AsaCloudProvider cloudProvider: providerAccountsMap.keySet()) {
            try {
                StaleResourceCleaner resourceCleaner = new StaleResourceCleaner();

                List<AsaAccount> accountsForProvider = providerAccountsMap.get(cloudProvider);
                LOGGER.info("Running accounts configured for {}.", cloudProvider);
                AsaInitializer initializer = AsaInitializer.getAsaInitializer(cloudProvider);
                // A failure in init goes to the outer catch, which releases the pending accounts
                // and rethrows.
                initializer.init();
                List<Long> failedAccountIds = new ArrayList<>();
                for (AsaAccount account : accountsForProvider) {
                    try {
                        // Updating status.
                        statusManager.updateResourceConfigStatus(account.getAccountId(), AsaStatusManager.STATE.FETCHING);
                        initializer.startDiscovery(account);
                        // The run time is recorded only when discovery did not throw. A failure
                        // writing it also marks the account FAILURE.
                        updateLastScheduleRunTime(account.getAccountId());
                        // Status : Processing
                        statusManager.updateResourceConfigStatus(account.getAccountId(), (AsaStatusManager.STATE.PROCESSING));
                    } catch (Exception exception) {
                        LOGGER.error("error processing account: {}", account, exception);
                        statusManager.updateResourceConfigStatus(account.getAccountId(), AsaStatusManager.STATE.FAILURE);
                        failedAccountIds.add(account.getAccountId());
                    } // We cant add poison if an exception happens within initializer.init().
                    LOGGER.info("Adding poison pills for account: {}:{}", account.getAccountId(), account.getAccountName());
                    // The pill is added whether discovery succeeded or failed.
                    resourceProcessorManager.addPoisonPills(account.getAccountId()); // Poison Pill is given.
                }
                initializer.dispose();
                List<Long> accountIds = accountsForProvider.stream().map(AsaAccount::getAccountId).collect(Collectors.toList());
                try {
                    LOGGER.info("Awaiting resource processor's completions for accounts: {}", accountIds);
                    resourceProcessorManager.awaitTerminationOfAccounts(accountIds);
                    LOGGER.info("resource processor's completed for accounts: {}", accountIds);
                } catch (InterruptedException e) {
                    LOGGER.error("Interrupted while awaiting for termination of accounts.");
                    // This RuntimeException is caught by the outer catch, which releases the
                    // pending accounts before rethrowing.
                    throw new RuntimeException("Interrupted while awaiting for termination of accounts.", e);
                } catch (Exception e) {
                    LOGGER.error("Exception while awaiting for termination of accounts. Stopping further processing of accounts: {}.", accountIds, e);
                    // Releases the accounts of this and every later provider; the return ends the
                    // whole call, so later providers are not processed in this run.
                    releaseAccounts(pendingProviders, providerAccountsMap);
                    return;
                }
                ForeignMappingProcessor.INSTANCE.forceProcessAll();

                LOGGER.info("Removing old resources for {}", accountIds);
                // Stale resources are removed for every account of the provider, including ones
                // whose discovery failed.
                resourceCleaner.removeOldResources(accountIds, cloudProvider);
                LOGGER.info("Finished removing old resources for {}", accountIds);

                // Now to the Rule Processing Part.
                LOGGER.info("Running policies for accounts: {}", accountsForProvider);
                // Failed accounts keep their FAILURE status, but PolicyRunner below still receives
                // every account id of the provider.
                List<Long> succeededAccountIds = accountIds.stream()
                        .filter(id -> !failedAccountIds.contains(id))
                        .collect(Collectors.toList());
                if (!succeededAccountIds.isEmpty()) {
                    statusManager.updateResourceConfigStatus(succeededAccountIds, AsaStatusManager.STATE.POLICY_RUNNING);
                }
                new PolicyRunner(accountIds).run();
                if (!succeededAccountIds.isEmpty()) {
                    statusManager.updateResourceConfigStatus(succeededAccountIds, AsaStatusManager.STATE.SUCCESS);
                }
                LOGGER.info("Finished running policies for accounts: {}", accountsForProvider);

                // First of the two decrements, taking 2 to 1. The account stays "running" until
                // its audit-log thread finishes.
                accountIds.forEach(accountId -> RUNNER_STATE.get(accountId).decrementAndGet());

                for (AsaAccount account : accountsForProvider) {
                    String accountDisplayName = account.getDisplayName();
                    // The thread name is the display name followed directly by "audit-logs", with
                    // no separator.
                    new Thread(() -> {
                        try {
                            if (account.isAuditLogEnabled()) {
                                LOGGER.info("Fetching audit logs for account: {}", account.getAccountName());
                                statusManager.updateAuditLogStatus(account.getAccountId(), AsaStatusManager.STATE.FETCHING);
                                initializer.fetchAuditLogs(account);
                                statusManager.updateAuditLogStatus(account.getAccountId(), AsaStatusManager.STATE.SUCCESS);
                                LOGGER.info("Finished fetching audit logs for account: {}", account.getAccountName());
                            } else {
                                statusManager.updateAuditLogStatus(account.getAccountId(), AsaStatusManager.STATE.DISABLED);
                            }
                        } catch (Exception e) {
                            LOGGER.error("Error while fetching audit logs for account: {}", accountDisplayName, e);
                            statusManager.updateAuditLogStatus(account.getAccountId(), AsaStatusManager.STATE.FAILURE);
                        } finally {
                            // Runs in finally, so the second decrement, taking 1 to 0, happens
                            // even when fetching fails.
                            RUNNER_STATE.get(account.getAccountId()).decrementAndGet();
                        }
                    }, accountDisplayName + "audit-logs").start();
                }
                // After removal, this provider's accounts are released by their decrements, not by
                // releaseAccounts.
                pendingProviders.remove(cloudProvider);
            } catch (Exception e) {
                // Releases every account of the failing provider and of the providers not yet
                // processed before rethrowing, so those accounts can be claimed again.
                releaseAccounts(pendingProviders, providerAccountsMap);
                throw e;
            }
        }
    }

    /** Marks every account of the given providers as not running, so they can be claimed again. */
    private static void releaseAccounts(Set<AsaCloudProvider> providers, Map<AsaCloudProvider, List<AsaAccount>> providerAccountsMap) {
        for (AsaCloudProvider provider : providers) {
            for (AsaAccount account : providerAccountsMap.get(provider)) {
                RUNNER_STATE.get(account.getAccountId()).set(NOT_RUNNING);
            }
        }
    }

    /**
     * Writes the current time in epoch milliseconds with a direct UpdateQuery, without reading the
     * row first.
     */
    private void updateLastScheduleRunTime(Long accountId) throws DataAccessException {
        UpdateQuery updateQuery = new UpdateQueryImpl("AsaAccountConfiguration");
        updateQuery.setUpdateColumn("LAST_SCHEDULE_RUN_TIME", System.currentTimeMillis());
        updateQuery.setCriteria(new Criteria(new Column("AsaAccountConfiguration", "ACCOUNT_ID"), accountId, QueryConstants.EQUAL));
        CommonUtil.getAsaPersistence().update(updateQuery);
    }
}
