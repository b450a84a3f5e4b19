/*
 * Checks that ADSMService.coldStartHandling clears SHOW_DD on the EXTEND_TRIAL_ALERT feedback
 * alert.
 */
package com.adventnet.sym.adsm.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import testutil.DataLayerDb;
import testutil.HandlerCall;

/** The self-service edition's cold start: the free edition's trial-extension notice is hidden. */
class ADSMServiceTest {

    @Test
    void coldStartOfTheFreeEditionHidesTheTrialExtensionNotice() throws Exception {
        DataLayerDb.start();
        String notice = "ADSFeedbackAlerts WHERE ALERT_NAME = 'EXTEND_TRIAL_ALERT'";
        // SHOW_DD is first forced to TRUE so the check can see the cold start change it. The
        // notice string serves as the target of both the UPDATE and the SELECT.
        HandlerCall.sql("UPDATE " + notice.replace(" WHERE", " SET SHOW_DD = TRUE WHERE"));
        new ADSMService().coldStartHandling();
        // "[f]" is the returned list's text form, holding the database's false value.
        assertEquals("[f]", HandlerCall.sql("SELECT SHOW_DD FROM " + notice).toString());
    }
}
