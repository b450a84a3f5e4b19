/*
 * Checks the save-then-list round trip of AppLogUtil for the syslog forwarder. It creates the two
 * forwarder tables if absent, seeds forwarder 9201 with its parameter rows, saves a new host,
 * port, state, protocol and version through setAppLogData, then reads everything back with
 * getAppLogData. Both seeded rows are removed in finally.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;

import testutil.DataLayerDb;

/** Log forwarding: a forwarder's host, port and state are saved over its stored settings and read back for the page. */
class AppLogUtilTest {

    @Test
    void forwarderSettingsAreSavedAndListed() throws Exception {
        DataLayerDb.start();
        RelationalAPI db = RelationalAPI.getInstance();
        // IF NOT EXISTS lets the test run whether or not the database already has these tables.
        db.execute("CREATE TABLE IF NOT EXISTS ADSLogForwardConfig (CONFIG_ID BIGSERIAL PRIMARY KEY, FORWARDER_NAME VARCHAR(250) UNIQUE, FORWARDER_CLASS VARCHAR(500), "
                + "TYPE VARCHAR(100), HOST VARCHAR(250), PORT INTEGER, IS_ENABLED BOOLEAN DEFAULT FALSE, IS_DEFAULT BOOLEAN DEFAULT FALSE, SAVE_AS_FILE BOOLEAN DEFAULT FALSE)");
        db.execute("CREATE TABLE IF NOT EXISTS ADSLogForwardConfigParams (CONFIG_ID BIGINT NOT NULL, PARAM_NAME VARCHAR(250) NOT NULL, PARAM_VALUE TEXT, PRIMARY KEY (CONFIG_ID, PARAM_NAME))");
        db.execute("DELETE FROM ADSLogForwardConfigParams WHERE CONFIG_ID = 9201");
        // Also deletes by FORWARDER_NAME because that column is UNIQUE; a leftover syslog row with
        // another id would make the insert below fail.
        db.execute("DELETE FROM ADSLogForwardConfig WHERE CONFIG_ID = 9201 OR FORWARDER_NAME = 'syslog'");
        // The seeded forwarder has an empty host, port 514, is disabled and is marked default.
        db.execute("INSERT INTO ADSLogForwardConfig VALUES (9201, 'syslog', 'x.SyslogForwarder', 'SYSLOG', '', 514, false, true, false)");
        // The CATEGORIES entry is not in the saved config, so its survival, checked last, shows
        // the save keeps stored parameters it was not given.
        db.execute("INSERT INTO ADSLogForwardConfigParams VALUES (9201, 'protocol', 'udp'), (9201, 'severity', '6'), (9201, 'version', 'rfc3164'), "
                + "(9201, 'keyValueSeparator', '='), (9201, 'keyPrefix', ''), (9201, 'valueSuffix', ''), (9201, 'SAVE_AS_FILE', 'false'), "
                + "(9201, 'PRODUCT_PARAMS', '{}'), (9201, 'CATEGORIES', '{\"logon\":true}')");
        try {
            JSONObject config = new JSONObject().put("NAME", "syslog").put("HOST", "127.0.0.1").put("PORT", 1514)
                    .put("isEnabled", true).put("protocol", "tcp").put("version", "rfc5424");

            // The forwarder is matched by NAME; an empty JSONObject and the resource bundle are
            // passed as the other two arguments.
            JSONObject ret = AppLogUtil.setAppLogData(config, new JSONObject(), ResourceBundleMgr.getInstance().getBundle());

            assertTrue(ret.optBoolean("success"), ret.toString());
            JSONObject listed = AppLogUtil.getAppLogData();
            // The syslog forwarder is expected as the second entry of AppLogConfig.
            JSONObject syslog = listed.getJSONArray("AppLogConfig").getJSONObject(1);
            assertEquals("127.0.0.1", syslog.getString("HOST"));
            assertEquals(1514, syslog.getInt("PORT"));
            assertEquals("tcp", syslog.getString("protocol"));
            // isEnabled is read at the top level of the listing, not from the forwarder's entry.
            assertTrue(listed.getBoolean("isEnabled"));
            assertTrue(listed.getJSONObject("CATEGORIES").getBoolean("logon"), "the stored categories are kept");
        } finally {
            db.execute("DELETE FROM ADSLogForwardConfigParams WHERE CONFIG_ID = 9201");
            db.execute("DELETE FROM ADSLogForwardConfig WHERE CONFIG_ID = 9201");
        }
    }
}
