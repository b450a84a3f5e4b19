package com.adventnet.sym.adsm.auditing.webclient.ember.api.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;
import testutil.HandlerCall;

/** The technicians' password policy page and the report/alert settings page show the settings as shipped. */
class SettingsPagesTest {

    @Test
    void passwordPolicyPageShowsTheShippedRule() throws Exception {
        DataLayerDb.start();
        JSONObject policy = new JSONObject(HandlerCall.api("/PasswordPolicySettings/viewPasswordPolicy")).getJSONObject("passwordPolicy");
        assertEquals("simple", policy.getString("complexity"));
        assertEquals(1, policy.getInt("minPassLength"));
    }

    @Test
    void reportAlertSettingsPageShowsTheWarnings() throws Exception {
        DataLayerDb.start();
        JSONObject page = new JSONObject(HandlerCall.api("/ReportAlertSettings/showSettingsPage"));
        assertTrue(page.getBoolean("objectLevelAuditAlert"));
        assertTrue(page.getBoolean("privilegedDomainUserAlert"));
    }
}
