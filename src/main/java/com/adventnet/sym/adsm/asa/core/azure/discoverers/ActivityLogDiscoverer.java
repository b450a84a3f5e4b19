/*
 * Gathers a subscription's activity-log events since a per-account checkpoint and dumps them as
 * AsaActivityLog rows. fetch() reads the checkpoint, requests the first page with a time filter
 * and follows nextLink until it runs out or a page fails. Each page passes through store(), which
 * returns the newest event time it saw. The checkpoint is written once, after the loop, and only
 * if it moved forward; readCheckpoint and writeCheckpoint share the one AzureActivityLogCheckpoint
 * row per account.
 */
package com.adventnet.sym.adsm.asa.core.azure.discoverers;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.asa.core.AsaAccount;
import com.adventnet.sym.adsm.asa.core.azure.AzureApiSource;
import com.adventnet.sym.adsm.asa.core.azure.AzureScopes;
import com.adventnet.sym.adsm.asa.core.azure.auth.AzureClientSecretPolicy;
import com.adventnet.sym.adsm.asa.http.AuthorizationPolicy;
import com.adventnet.sym.adsm.asa.http.HttpClient;
import com.adventnet.sym.adsm.asa.http.HttpRequest;
import com.adventnet.sym.adsm.asa.http.HttpResponse;
import com.adventnet.sym.adsm.common.server.sql.FileWriterObject;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.time.Instant;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Collects the activity log of an Azure subscription since the account's checkpoint
 * (AzureActivityLogCheckpoint: ACCOUNT_ID, LAST_UPDATED_MS; the last day on the first run) into
 * AsaActivityLog rows, page by page, and moves the checkpoint to the newest event read.
 */
public class ActivityLogDiscoverer {

    private static final Logger LOGGER = LoggerFactory.getLogger(ActivityLogDiscoverer.class);
    private static final String CHECKPOINT = "AzureActivityLogCheckpoint";
    /**
     * On a first run this reaches back 24 hours: 24 × 3600 × 1000 = 86,400,000 ms.
     */
    private static final long FIRST_RUN_WINDOW_MS = 24L * 3600 * 1000;

    public void fetch(AsaAccount account) {
        try {
            HttpClient httpClient = HttpClient.createDefaultClient();
            AzureApiSource apiSource = new AzureApiSource(account.getCloudLocation());
            AuthorizationPolicy authPolicy = new AzureClientSecretPolicy(apiSource.getOauthEndpoint(account.getAccountName()),
                    AzureScopes.MANAGEMENT.url(account.getCloudLocation()), account.getClientId(), account.getClientSecret(), httpClient);
            long since = readCheckpoint(account.getAccountId());
            // Starting at since means a run that reads no events leaves the checkpoint where it
            // was.
            long newest = since;
            String url = apiSource.listActivityLogs(account.getSubscriptionId());
            boolean first = true;
            // Later pages use nextLink exactly as the service returns it, with no filter added by
            // this code.
            while (url != null) {
                HttpRequest request = new HttpRequest(url, HttpRequest.GET);
                if (first) {
                    // From just after the checkpoint: the event at the checkpoint was read by the run before.
                    request.addQueryParams("$filter", "eventTimestamp ge '" + Instant.ofEpochMilli(since + 1) + "' and eventTimestamp le '" + Instant.now() + "'");
                    first = false;
                }
                request.addAuthorizationPolicy(authPolicy);
                JSONObject page;
                try (HttpResponse response = httpClient.send(request)) {
                    // On a failed page the loop stops, but the pages already stored still count:
                    // the checkpoint moves to the newest event among them.
                    if (response.getResponseCode() != 200) {
                        LOGGER.error("Activity log of {} failed with {}: {}", account.getSubscriptionId(), response.getResponseCode(), response.getResponseBody());
                        break;
                    }
                    page = new JSONObject(response.getResponseBody());
                }
                // Store returns 0 for an empty page, and the max keeps newest at least at since.
                newest = Math.max(newest, store(account, page.optJSONArray("value")));
                url = page.optString("nextLink", null);
                // An absent or empty nextLink both end the loop.
                if (url != null && url.isEmpty()) {
                    url = null;
                }
            }
            // For example, with since = 1000 and events at 1500 and 1800, the checkpoint becomes
            // 1800, and the next run filters from 1801.
            if (newest > since) {
                writeCheckpoint(account.getAccountId(), newest);
            }
        } catch (Exception e) {
            // An exception skips the checkpoint write, so the next run reads again from the old
            // checkpoint, and rows already dumped may be dumped again.
            LOGGER.error("Collecting the activity log of account {} failed", account.getAccountId(), e);
        }
    }

    /** Stores the events; returns the newest event time (epoch ms) among them, 0 when none. */
    private long store(AsaAccount account, JSONArray events) throws Exception {
        long newest = 0;
        if (events == null || events.isEmpty()) {
            return newest;
        }
        ArrayList<Row> rows = new ArrayList<>(events.length());
        for (int i = 0; i < events.length(); i++) {
            JSONObject event = events.getJSONObject(i);
            // The timestamp must be ISO-8601 with a zone, such as "…Z". A missing or malformed one
            // throws, which ends the whole fetch.
            long time = Instant.parse(event.getString("eventTimestamp")).toEpochMilli();
            newest = Math.max(newest, time);
            Row row = new Row("AsaActivityLog");
            // The account name, by which the activity search selects an account's events (as AWS and GCP store theirs).
            row.set("ACCOUNT_NAME", account.getAccountName());
            row.set("ACCOUNT_UID", account.getAccountId());
            // The time is stored in whole seconds: 1700000000123 ms becomes 1700000000.
            row.set("TIME_GENERATED", time / 1000);
            row.set("OPERATION", value(event.optJSONObject("operationName")));
            row.set("CALLER_NAME", event.optString("caller", null));
            row.set("EVENT_GUID", event.optString("eventDataId", null));
            row.set("TARGET_OBJECT_NAME", event.optString("resourceId", null));
            row.set("ERROR_CODE_TEXT", value(event.optJSONObject("status")));
            JSONObject claims = event.optJSONObject("claims");
            if (claims != null && claims.has("ipaddr")) {
                row.set("CLIENT_MACHINE_IPADDRESS", claims.getString("ipaddr"));
            }
            rows.add(row);
        }
        // All rows of one page go out in a single dump call, stamped with the current time.
        FileWriterObject.getInstance().dumpRows("AsaActivityLog", rows, System.currentTimeMillis());
        return newest;
    }

    private static String value(JSONObject localized) {
        // The plain value is used first, then the localized text, and null when neither is
        // present.
        return localized == null ? null : localized.optString("value", localized.optString("localizedValue", null));
    }

    private static long readCheckpoint(long accountId) throws Exception {
        DataObject dataObject = CommonUtil.getPersistence().get(CHECKPOINT, new Criteria(Column.getColumn(CHECKPOINT, "ACCOUNT_ID"), accountId, 0));
        if (dataObject.isEmpty()) {
            // With no row for the account, the start is now minus the first-run window, and
            // nothing is written until events arrive.
            return System.currentTimeMillis() - FIRST_RUN_WINDOW_MS;
        }
        return ((Number) dataObject.getFirstValue(CHECKPOINT, "LAST_UPDATED_MS")).longValue();
    }

    /**
     * Inserts the row on an account's first checkpoint and updates it in place afterwards, so each
     * account keeps at most the one row this code writes.
     */
    private static void writeCheckpoint(long accountId, long lastUpdatedMs) throws Exception {
        DataObject dataObject = CommonUtil.getPersistence().get(CHECKPOINT, new Criteria(Column.getColumn(CHECKPOINT, "ACCOUNT_ID"), accountId, 0));
        if (dataObject.isEmpty()) {
            Row row = new Row(CHECKPOINT);
            row.set("ACCOUNT_ID", accountId);
            row.set("LAST_UPDATED_MS", lastUpdatedMs);
            dataObject.addRow(row);
            CommonUtil.getPersistence().add(dataObject);
        } else {
            Row row = dataObject.getFirstRow(CHECKPOINT);
            row.set("LAST_UPDATED_MS", lastUpdatedMs);
            dataObject.updateRow(row);
            CommonUtil.getPersistence().update(dataObject);
        }
    }
}
