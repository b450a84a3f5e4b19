/*
 * Starts the data engine on its own home and asks the threat search chart for a two-minute window,
 * expecting it empty. It then inserts four threats and reads the chart again, checking that yList
 * has one series per severity with its count.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api.insights.threat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static testutil.HandlerCall.api;
import static testutil.HandlerCall.sql;

import com.adventnet.sym.adsm.service.DataEngineService;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;

/** The threat search's chart: the threats of the search's period counted by severity. */
class ThreatSearchChartTest {

    @Test
    void chartCountsThePeriodsThreatsBySeverity() throws Exception {
        DataLayerDb.start();
        // The same data engine setup as the other threat tests: a home with a conf folder and the
        // repository file copied from the server tree.
        File home = DataLayerDb.home("threat-chart-home", "conf/dataengine");
        Files.copy(new File("server/conf/dataengine/data_repositories.json").toPath(), new File(home, "conf/dataengine/data_repositories.json").toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        DataEngineService dataEngine = new DataEngineService();
        dataEngine.create(null);
        dataEngine.start();
        // a period of its own, long ago, so that no other test's threats fall in it
        long time = 1000000000L + System.nanoTime() % 1000 * 7200;
        // time falls in 7200-second slots counted from 1000000000. A window of 60 seconds each
        // side therefore stays inside one slot, and the row placed 3600 seconds earlier lands
        // between slots.
        String period = new JSONObject().put("domainName", "All").put("fromTime", String.valueOf(time - 60)).put("toTime", String.valueOf(time + 60)).toString();
        // Emptiness is checked before the insert, so a leftover threat in the window fails here
        // rather than skewing the counts.
        assertEquals("true", new JSONObject(api("/Threat/getThreatSearchChart", "data", period)).getJSONObject("threatSearchChart").getString("isEmpty"));
        // Four rows: two high and one low at time, plus one low an hour earlier and outside the
        // window. The chart should therefore show high 2 and low 1.
        sql("INSERT INTO AdapThreat (THREAT_NAME, ACCOUNT_NAME, THREAT_SEVERITY, TIME_GENERATED) VALUES ('t', 'chart', 'high', " + time + "),"
                + " ('t', 'chart', 'high', " + time + "), ('t', 'chart', 'low', " + time + "), ('t', 'chart', 'low', " + (time - 3600) + ")");
        try {
            JSONArray severities = new JSONObject(api("/Threat/getThreatSearchChart", "data", period)).getJSONObject("threatSearchChart").getJSONArray("yList");
            // Two series, one per severity found in the window.
            assertEquals(2, severities.length(), severities.toString());
            for (Object severity : severities) {
                JSONObject s = (JSONObject) severity;
                // The first data point of each series is its count: 2 for high, 1 for any other
                // name.
                assertEquals(s.getString("name").equals("high") ? 2 : 1, s.getJSONArray("data").getInt(0), severities.toString());
            }
        } finally {
            // Removes all four rows, including the one outside the window, by their shared account
            // name.
            sql("DELETE FROM AdapThreat WHERE ACCOUNT_NAME = 'chart'");
        }
    }
}
