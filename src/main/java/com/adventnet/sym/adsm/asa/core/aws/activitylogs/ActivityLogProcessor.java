/*
 * Turns a page of CloudTrail events into AsaActivityLog rows and hands them to FileWriterObject
 * for writing. Events are first dropped by name prefix. For a config rerunning an incomplete
 * window, they are also checked by event ID against the AsaActivityLog repository, so events
 * stored by the earlier attempt are not written twice. Each remaining event's CloudTrail JSON is
 * parsed into one row, and an event that fails to convert is logged and left out.
 */
package com.adventnet.sym.adsm.asa.core.aws.activitylogs;

import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.sql.FileWriterObject;
import com.amazonaws.services.cloudtrail.model.Event;
import com.calvodex.dataengine.commons.datarepository.DRQueryType;
import com.calvodex.dataengine.controller.DE;
import com.calvodex.dataengine.controller.datarepository.DRQuery;
import com.calvodex.dataengine.controller.view.DEParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.lucene.queryparser.classic.QueryParserBase;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActivityLogProcessor {
    private final Logger logger = LoggerFactory.getLogger(ActivityLogProcessor.class);
    private final CollectorConfig config;

    public ActivityLogProcessor(CollectorConfig config) {
        this.config = config;
    }

    public void process(List<Event> events) {
        List<Event> filteredEvents = eventNameFilter(events);
        if (this.config.isLastRunIncomplete()) { // for first run there is no need for dedupe, we have just started execution of this config
            if(!filteredEvents.isEmpty()) {
                // Uses the newest event of the raw page. Pages come newest first, so a page whose
                // newest event is older than the last-seen time lies wholly past where the earlier
                // attempt stopped and cannot hold its events; with last seen at 1,000,000 ms, a
                // page starting at 1,002,000 is checked and one starting at 999,000 is not.
                long firstEventTime = events.get(0).getEventTime().getTime();
                if (firstEventTime >= this.config.getLastSeenEventTime()) {
                    // although not 100% sure if same eventIDs can be in a particular second window, let us do dedupe
                    // this only needs to be done if the incomplete run is fetching the same second window
                    filteredEvents = duplicateFilter(filteredEvents);
                }
            }
        }
        if (filteredEvents.isEmpty()) {
            return;
        }
        ArrayList<Row> rowList = createRows(filteredEvents);

        // The current time is passed with each batch; an empty page has already returned above, so
        // dumpRows never gets an empty list.
        FileWriterObject.getInstance().dumpRows("AsaActivityLog", rowList, System.currentTimeMillis());
    }

    /**
     * An event is kept only when its name starts with none of the excluded prefixes; the skip flag
     * set to true means keep.
     */
    private List<Event> eventNameFilter(List<Event> events) {
        List<Event> filteredEvents = new ArrayList<>();
        for (Event event : events) {
            boolean skip = true;
            for (String prefix : CollectorConstants.EXCLUDED_EVENT_PREFIXES) {
                if (event.getEventName().startsWith(prefix)) {
                    skip = false;
                    break;
                }
            }
            if (skip) {
                filteredEvents.add(event);
            }
        }
        return filteredEvents;
    }

    /**
     * For two events the query has the shape (ACCOUNT_NAME:acct) AND ((EVENT_GUID:a) OR
     * (EVENT_GUID:b)), with each value escaped so its characters cannot change the query syntax.
     */
    private List<Event> duplicateFilter(List<Event> events) {
        StringBuilder query = new StringBuilder();
        query.append("(").append("ACCOUNT_NAME").append(":").append(QueryParserBase.escape(this.config.getAccount().getAccountId())).append(")");
        query.append(QueryParserBase.AND_OPERATOR);
        query.append("(");
        int eventsSize = events.size();
        for (int i = 0; i < eventsSize; i++) {
            Event event = events.get(i);
            query.append("(").append("EVENT_GUID").append(":").append(QueryParserBase.escape(event.getEventId())).append(")");
            // Adds OR between terms but not after the last one, so the group stays well formed.
            if (i < eventsSize - 1) {
                query.append(QueryParserBase.OR_OPERATOR);
            }
        }
        query.append(")");
        // Each ID already found in the repository removes the matching event; the rest keep their
        // page order.
        List<String> alreadyAvailableEventIds = getEvents(query.toString());
        List<Event> newEvents = new ArrayList<>();
        for (Event event : events) {
            if (!alreadyAvailableEventIds.contains(event.getEventId())) {
                newEvents.add(event);
            }
        }
        return newEvents;
    }

    /**
     * Searches only within the config's start and end times and returns just the EVENT_GUID
     * column. A failure is rethrown, which ends the region's collection and leaves its row running
     * for the next failed pass.
     */
    private List<String> getEvents(String query) {
        List<String> eventIds = new ArrayList<>();
        try {
            DEParams deParams = new DEParams();
            String deRepoName = "AsaActivityLog";
            DRQuery drQuery = DRQuery.build(query,"", deRepoName);
            drQuery.setQueryType(DRQueryType.SEARCH_ONLY);
            deParams.viw.query.obj = drQuery;
            deParams.viw.from_time = this.config.getStartTime();
            deParams.viw.to_time = this.config.getEndTime();
            // Fifty results matches the 50-event lookup page, so one result page can hold a match
            // for each event in a page.
            deParams.viw.rtable.page_size = 50;
            deParams.viw.rtable.row_from = 1;
            deParams.viw.rtable.select_cols = new JSONArray().put("EVENT_GUID");

            HashMap<String, Object> response = DE.DR().nodeActions().executeSearchQuery(deParams);
            JSONArray hitsArr = (JSONArray) response.get("hitsArr");
            for (Object hitRes : hitsArr) {
                // Each hit is an array of the selected columns, so element 0 is the event ID.
                eventIds.add(((JSONArray) hitRes).get(0).toString());
            }
        } catch (Exception e) {
            logger.error("Failed to make duplicate events query", e);
            throw new IllegalStateException("Failed to make duplicate events query", e);
        }
        return eventIds;
    }

    /**
     * A conversion failure skips only that event; the other events in the page still produce rows.
     */
    private ArrayList<Row> createRows(List<Event> events) {
        ArrayList<Row> rowList = new ArrayList<>();
        for (Event event : events) {
            try {
                JSONObject eventJSON = new JSONObject(event.getCloudTrailEvent());
                Row row = new Row("AsaActivityLog");
                // Milliseconds become whole seconds, so 1,234,567 ms is stored as 1,234.
                row.set("TIME_GENERATED", event.getEventTime().getTime() / 1000);
                row.set("ACCOUNT_UID", this.config.getAccount().getId());
                row.set("ACCOUNT_NAME", this.config.getAccount().getAccountId());
                row.set("CALLER_NAME", ActivityLogProcessorUtil.getUserName(event, eventJSON));
                row.set("CALLER_OBJECT_TYPE", ActivityLogProcessorUtil.getUserIdentityType(eventJSON));
                row.set("CALLER_USER_ARN", ActivityLogProcessorUtil.getUserIdentityARN(eventJSON));
                row.set("OPERATION", event.getEventName());
                row.set("EVENT_SOURCE", event.getEventSource());
                // getString throws when the key is absent, which drops the event through the catch
                // below; the optString fields instead default to "-".
                row.set("CLIENT_MACHINE_IPADDRESS", eventJSON.getString("sourceIPAddress"));
                row.set("TARGET_OBJECT_NAME", ActivityLogProcessorUtil.getResourceAndSetType(eventJSON, event.getResources()));
                row.set("TARGET_OBJECT_TYPE", eventJSON.getString("resourceType"));
                row.set("ERROR_CODE_TEXT", eventJSON.optString("errorCode", "-"));
                row.set("CLIENT_MACHINE_INFO", eventJSON.optString("userAgent", "-"));
                row.set("EVENT_GUID", event.getEventId());
                row.set("REGION_CODE", eventJSON.getString("awsRegion"));

                rowList.add(row);
            } catch (Exception e) {
                logger.error("Error while processing event: {}", event, e);
            }
        }
        return rowList;
    }

}
