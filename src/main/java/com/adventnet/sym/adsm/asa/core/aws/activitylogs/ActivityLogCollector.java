/*
 * Reads CloudTrail events for one account and region over the config's window, a page at a time
 * with the newest events first, and hands each page to an ActivityLogProcessor. Progress is
 * tracked in the AwsActivityLogReadStatus row for that account and region. That row is marked
 * running at the first page that has events, its LAST_SEEN_EVENT_TIME moves to each page's oldest
 * event, and it is marked not running with the newest event time when paging ends. If collection
 * stops midway the row stays marked running, which is what the manager's failed-region pass looks
 * for.
 */
package com.adventnet.sym.adsm.asa.core.aws.activitylogs;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.asa.utils.AsaDOUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.services.cloudtrail.AWSCloudTrail;
import com.amazonaws.services.cloudtrail.AWSCloudTrailClientBuilder;
import com.amazonaws.services.cloudtrail.model.Event;
import com.amazonaws.services.cloudtrail.model.LookupEventsRequest;
import com.amazonaws.services.cloudtrail.model.LookupEventsResult;

import java.time.Instant;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActivityLogCollector {
    private final Logger logger = LoggerFactory.getLogger(ActivityLogCollector.class);
    private final CollectorConfig config;

    public ActivityLogCollector(CollectorConfig config) {
        this.config = config;
    }

    public void collect() {
        ActivityLogProcessor processor = new ActivityLogProcessor(this.config);
        // A new client is built for each collect call, bound to the config's region and
        // credentials.
        AWSCloudTrail cloudTrail = AWSCloudTrailClientBuilder
            .standard()
            .withCredentials(new AWSStaticCredentialsProvider(config.getAccount().getCredential()))
            .withClientConfiguration(config.getSdkConfig())
            .withRegion(this.config.getRegion())
            .build();

        String nextToken = null;
        // Stays 0 when no page has events; the final write then stores 0, and the next all-regions
        // pass falls back to the default start time.
        long latestEventTime = 0;
        // Loops until CloudTrail returns no next token, asking for at most 50 events per page
        // within the fixed start and end times.
        do {
            LookupEventsRequest request = new LookupEventsRequest()
                .withStartTime(Date.from(Instant.ofEpochMilli(this.config.getStartTime())))
                .withEndTime(Date.from(Instant.ofEpochMilli(this.config.getEndTime())))
                .withLookupAttributes(config.getAttributes())
                .withNextToken(nextToken)
                .withMaxResults(50);

            logger.debug("Making request => region: {}, request: {}: ", this.config.getRegion(), request);

            // A failed lookup propagates out of collect, skipping the final state write, so a row
            // already marked running stays that way.
            LookupEventsResult result = cloudTrail.lookupEvents(request);
            if (!result.getEvents().isEmpty()) {
                processor.process(result.getEvents());
                // Only the first non-empty page sets the newest time and marks the row running;
                // later pages leave both alone.
                if (latestEventTime == 0) {
                    latestEventTime = result.getEvents().get(0).getEventTime().getTime(); // as the first record will have the latest time
                    // This write comes before setLastSeenEventTime, which only updates and needs
                    // the row to exist already.
                    persistCurrentState(latestEventTime, true);
                }
                int length = result.getEvents().size();
                // Because pages run newest to oldest, the last event of each page is the oldest
                // read so far.
                setLastSeenEventTime(result.getEvents().get(length - 1).getEventTime().getTime());
            }
            nextToken = result.getNextToken();
        } while (nextToken != null);
        // Reached only when paging ends without an exception; it clears IS_RUNNING and records the
        // newest time for the next pass.
        persistCurrentState(latestEventTime, false);
    }

    /**
     * Update only: with no matching row it changes nothing, and unlike persistCurrentState its
     * failure is rethrown.
     */
    private void setLastSeenEventTime(long lastSeenEventTime) {
        UpdateQuery updateQuery = new UpdateQueryImpl("AwsActivityLogReadStatus");
        Criteria criteria = new Criteria(Column.getColumn("AwsActivityLogReadStatus", "ACCOUNT_ID"), this.config.getAccount().getAccountId(), 0);
        criteria = criteria.and(new Criteria(Column.getColumn("AwsActivityLogReadStatus", "REGION_NAME"), this.config.getRegion(), 0));
        updateQuery.setCriteria(criteria);
        updateQuery.setUpdateColumn("LAST_SEEN_EVENT_TIME", lastSeenEventTime);
        try {
            CommonUtil.getAsaPersistence().update(updateQuery);
        } catch (DataAccessException e) {
            // A failed write stops collection and leaves the row running for the failed-region pass.
            logger.error("Failed to update last seen event time. config: {}, time: {}", this.config, lastSeenEventTime, e);
            throw new IllegalStateException("Failed to update last seen event time", e);
        }
    }

    /**
     * Inserts the row on first use, otherwise rewrites the read time, the window and the running
     * flag. A failure is only logged, so if the final not-running write fails the row stays
     * running and is retried by the failed pass.
     */
    private void persistCurrentState(long latestEventTime, boolean isRunning) {
        logger.info("STATE => config: {}, is running: {}", this.config, isRunning);
        try {
            Criteria criteria = new Criteria(Column.getColumn("AwsActivityLogReadStatus", "ACCOUNT_ID"), this.config.getAccount().getAccountId(), 0);
            criteria = criteria.and(new Criteria(Column.getColumn("AwsActivityLogReadStatus", "REGION_NAME"), this.config.getRegion(), 0));
            DataObject dataObject = AsaDOUtil.getDataObjectFromCriteria("AwsActivityLogReadStatus", criteria);
            if (dataObject.isEmpty()) {
                Row row = new Row("AwsActivityLogReadStatus");
                row.set("ACCOUNT_ID", this.config.getAccount().getAccountId());
                row.set("REGION_NAME", this.config.getRegion());
                row.set("LAST_READ_EVENT_TIME", latestEventTime);
                row.set("PREVIOUS_START_TIME", this.config.getStartTime());
                row.set("PREVIOUS_END_TIME", this.config.getEndTime());
                // New rows start with no last-seen time; an existing row's value is left untouched
                // below.
                row.set("LAST_SEEN_EVENT_TIME", 0);
                row.set("IS_RUNNING", isRunning);
                dataObject.addRow(row);
                CommonUtil.getAsaPersistence().add(dataObject);
            } else {
                Row row = dataObject.getFirstRow("AwsActivityLogReadStatus");
                row.set("LAST_READ_EVENT_TIME", latestEventTime);
                row.set("PREVIOUS_START_TIME", this.config.getStartTime());
                row.set("PREVIOUS_END_TIME", this.config.getEndTime());
                row.set("IS_RUNNING", isRunning);
                dataObject.updateRow(row);
                CommonUtil.getAsaPersistence().update(dataObject);
            }
        } catch (DataAccessException e) {
            logger.error("Failed to update current state. STATE => config: {}, is running: {}",  this.config, isRunning, e);
        }
    }
}
