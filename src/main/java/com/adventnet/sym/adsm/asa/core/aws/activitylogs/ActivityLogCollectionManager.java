/*
 * Runs one activity-log collection cycle for the account in the context, with one collector task
 * per region on the context's executor. It first reads the AwsActivityLogReadStatus rows still
 * marked running and reruns each one's stored window, waiting for all of those tasks to finish. It
 * then builds a config for every stored row, plus one for each account region that has no row, and
 * runs those. The second pass must follow the first, because it reads the LAST_READ_EVENT_TIME
 * values that the first pass's collectors rewrite. Both passes share one default window that is
 * fixed when the manager is built.
 */
package com.adventnet.sym.adsm.asa.core.aws.activitylogs;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.asa.core.AsaConfigurations;
import com.adventnet.sym.adsm.asa.core.BoundedExecutorService;
import com.adventnet.sym.adsm.asa.core.aws.AwsDiscovererContext;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.amazonaws.services.cloudtrail.model.LookupAttribute;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActivityLogCollectionManager {

    private final Logger logger = LoggerFactory.getLogger(ActivityLogCollectionManager.class);
    private final AwsDiscovererContext context;
    /**
     * Every config built here gets this one-element attribute list, so every CloudTrail lookup in
     * both passes uses the same single lookup attribute.
     */
    private final List<LookupAttribute> defaultAttributes;
    private final long defaultStartTime;
    private final long defaultEndTime;

    public ActivityLogCollectionManager(AwsDiscovererContext context) {
        this.context = context;
        this.defaultAttributes = Collections.singletonList(CollectorConstants.READ_ONLY_ATTRIBUTE);

        // Default window starts the configured number of days before now
        int secondsBeforeNow = 86400 * AsaConfigurations.getAwsActivityLogDaysAgoThreshold();
        // With a threshold of 7, secondsBeforeNow is 604,800, so the window opens seven days
        // before construction; the int product overflows for thresholds above 24,855.
        this.defaultStartTime = Instant.now().minusSeconds(secondsBeforeNow).toEpochMilli();

        // The end time is also fixed at construction, so every config from this manager shares the
        // same upper bound, and events logged later are left for a later manager.
        this.defaultEndTime = System.currentTimeMillis();
    }

    public void startActivityLogCollection() {
        BoundedExecutorService executorService = context.getExecutorService();
        List<Future<Object>> futureList = new ArrayList<>();

        List<CollectorConfig> failedRegionsConfig = getFailedRegionsConfig();
        logger.info("Starting to run for failed regions");
        // The failed pass runs to completion first; its collectors rewrite the stored state that
        // getConfigForAllRegions reads next.
        submitTasksAndWait(failedRegionsConfig, executorService, futureList);

        List<CollectorConfig> allRegionsConfig = getConfigForAllRegions();
        // Clearing the list keeps the second wait from walking the first pass's futures again.
        futureList.clear();
        logger.info("Starting to run for all regions");
        submitTasksAndWait(allRegionsConfig, executorService, futureList);

        try {
            executorService.shutdown();
            // With Long.MAX_VALUE seconds the wait has no practical limit, so forceShutdown runs
            // only if awaitTermination returns false; an interrupt is rethrown unchecked.
            if (!executorService.awaitTermination(Long.MAX_VALUE, TimeUnit.SECONDS)) {
                executorService.forceShutdown();
                logger.error("Executor service didn't terminate.");
            }
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Serves both passes despite the parameter name. Every config is submitted before any wait, so
     * the tasks of one pass can overlap, and the method returns only after each task has finished
     * or failed.
     */
    private void submitTasksAndWait(List<CollectorConfig> failedRegionsConfig, BoundedExecutorService executorService,
        List<Future<Object>> futureList) {
        for (CollectorConfig config : failedRegionsConfig) {
            Callable<Object> collectionTask = Executors.callable(getCollectionTask(config));
            Future<Object> future = executorService.submitTask(collectionTask);
            futureList.add(future);
        }
        waitForCompletion(futureList);
    }

    /**
     * Any exception from get, including a task's own failure, is logged and skipped, so one
     * failing region never stops the wait for the others.
     */
    private void waitForCompletion(List<Future<Object>> futureList) {
        for (Future<Object> future : futureList) {
            try {
                future.get();
            } catch (Exception e) {
                logger.error("Error when waiting for activity log collection task completion", e);
            }
        }
    }

    /**
     * Each run builds a fresh collector, so no collector state carries over between regions or
     * passes.
     */
    private Runnable getCollectionTask(CollectorConfig config) {
        return (() -> {
            ActivityLogCollector collector = new ActivityLogCollector(config);
            collector.collect();
        });
    }

    /**
     * Builds one config per stored row for the account, whether or not the row is marked running,
     * then appends defaults for regions with no row; a read failure aborts the whole pass.
     */
    private List<CollectorConfig> getConfigForAllRegions() {
        List<CollectorConfig> collectorConfigs = new ArrayList<>();
        SelectQuery query = getQuery(context.getAccount().getAccountId(), false);
        try {
            DataObject dataObject = CommonUtil.getAsaPersistence().get(query);
            Iterator<?> iterator = dataObject.getRows("AwsActivityLogReadStatus");
            while (iterator.hasNext()) {
                Row row = (Row) iterator.next();
                String region = row.getString("REGION_NAME");
                long lastReadEventTime = row.getLong("LAST_READ_EVENT_TIME");

                // A stored time of 1,000,000 ms becomes 995,000 ms; a stored 0, which a collector
                // writes when it found no events, falls back to the default start time.
                if (lastReadEventTime > 0) {
                    lastReadEventTime = lastReadEventTime - (5 * 1000L); // we read this from a previous execution
                } else {
                    lastReadEventTime = defaultStartTime;
                }
                // let us re-run for last 5 seconds
                logger.info("Creating collector with config => account: {}, region: {}, start time: {}, end time: {}", context.getAccount().getAccountId(), region, lastReadEventTime, defaultEndTime);
                collectorConfigs.add(new CollectorConfig(context.getAccount(), region, lastReadEventTime, defaultEndTime, context.getSDKConfiguration(), this.defaultAttributes));
            }
        } catch (DataAccessException e) {
            logger.error("Error getting last read status", e);
            throw new RuntimeException(e);
        }
        // Regions already taken from the table keep their stored start time; only regions missing
        // from it get the default window.
        addNewEntries(collectorConfigs, this.defaultStartTime, this.defaultEndTime);
        return collectorConfigs;
    }

    /**
     * Each new config is added to the same list before the next region is checked, so a region
     * listed twice in the account gets one config.
     */
    private void addNewEntries(List<CollectorConfig> collectorConfigs, long defaultStartTime, long defaultEndTime) {
        List<String> allRegions = this.context.getAccount().getRegions();
        for (String region : allRegions) {
            // A linear scan per region, which is enough for lists of region size.
            boolean exists = collectorConfigs.stream().anyMatch(config -> config.getRegion().equals(region));
            if (!exists) {
                logger.info("Creating collector with config => account: {}, region: {}, start time: {}, end time: {}", context.getAccount().getAccountId(), region, defaultStartTime, defaultEndTime);
                collectorConfigs.add(new CollectorConfig(context.getAccount(), region, defaultStartTime, defaultEndTime, context.getSDKConfiguration(), this.defaultAttributes));
            }
        }
    }

    /**
     * Rebuilds each running row's previous window as stored, without the 5-second rewind, and
     * passes its last-seen event time with a true flag so the processor can drop events already
     * written by the earlier attempt.
     */
    private List<CollectorConfig> getFailedRegionsConfig() {
        List<CollectorConfig> collectorConfigs = new ArrayList<>();
        SelectQuery query = getQuery(context.getAccount().getAccountId(), true);
        try {
            DataObject dataObject = CommonUtil.getAsaPersistence().get(query);
            Iterator<?> iterator = dataObject.getRows("AwsActivityLogReadStatus");
            while (iterator.hasNext()) {
                Row row = (Row) iterator.next();
                String region = row.getString("REGION_NAME");
                long lastSeenEventTime = row.getLong("LAST_SEEN_EVENT_TIME");
                long previousStartTime = row.getLong("PREVIOUS_START_TIME");
                long previousEndTime = row.getLong("PREVIOUS_END_TIME");
                logger.info("Creating collector with config => account: {}, region: {}, start time: {}, end time: {}", context.getAccount().getAccountId(), region, previousStartTime, previousEndTime);
                collectorConfigs.add(new CollectorConfig(context.getAccount(), region, previousStartTime, previousEndTime, context.getSDKConfiguration(), this.defaultAttributes, lastSeenEventTime, true));
            }
            return collectorConfigs;
        } catch (DataAccessException e) {
            logger.error("Error getting last read status", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Selects every column of the account's rows; when failureCheck is true, only rows whose
     * IS_RUNNING is true are returned.
     */
    private SelectQuery getQuery(String accountId, boolean failureCheck) {
        String tableName = "AwsActivityLogReadStatus";
        SelectQuery query = new SelectQueryImpl(Table.getTable(tableName));
        query.addSelectColumn(Column.getColumn(null, "*"));
        Criteria criteria = new Criteria(new Column(tableName, "ACCOUNT_ID"), accountId, 0);
        if (failureCheck) {
            criteria = criteria.and(new Criteria(new Column(tableName, "IS_RUNNING"), true, 0));
        }
        query.setCriteria(criteria);
        return query;
    }

}
