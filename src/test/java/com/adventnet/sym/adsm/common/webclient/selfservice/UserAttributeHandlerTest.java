/*
 * Inserts one synced user under a unique id and calls modifyMultipleValuedAttributes for
 * REJECT_MESSAGES_FROM with that user's DN and one DN absent from the table. The results are read
 * back from the SelfServiceBean, and the user row is removed in finally.
 */
package com.adventnet.sym.adsm.common.webclient.selfservice;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import testutil.DataLayerDb;
import testutil.HandlerCall;

/**
 * The self-update form shows a mailbox's message restriction as the recipients' display names (the DN's CN for a recipient not
 * synced) with the first one selected.
 */
class UserAttributeHandlerTest {

    @Test
    void showsTheRejectedSendersOfAMailboxByName() throws Exception {
        DataLayerDb.start();
        // nanoTime modulo 1000000000, plus 5000000000, gives a per-run number used as the GUID and
        // inside the names and domain.
        long id = System.nanoTime() % 1000000000L + 5000000000L;
        String domain = "ua" + id + ".local";
        String bob = "CN=bob" + id + ",DC=ua";
        try {
            HandlerCall.sql("INSERT INTO ADSMUserGeneralDetails (OBJECT_GUID, DISPLAY_NAME, DISTINGUISHED_NAME, DOMAIN_NAME) VALUES ('" + id + "', 'Bob "
                    + id + "', '" + bob + "', '" + domain + "')");
            SelfServiceBean bean = new SelfServiceBean();

            UserAttributeHandler.modifyMultipleValuedAttributes(bean, domain, 1L, "REJECT_MESSAGES_FROM",
                    new ArrayList<>(Arrays.asList(bob, "CN=Carl Smith,OU=Ext,DC=ua")), null, "MailBox");

            // Bob's name comes from the inserted row, while CN=Carl Smith,OU=Ext,DC=ua yields Carl
            // Smith.
            assertEquals(Arrays.asList("Bob " + id, "Carl Smith"), bean.get("mRrecipientsDisplayList"));
            // The selected entry is the first recipient's DN, not its display name.
            assertEquals(bob, bean.get("mRrecipientsSelect"));
            // Rejected senders set msgRestriction to fromExcept, while meMsgRestriction stays all
            // and its DN list is empty.
            assertEquals("fromExcept|all", bean.get("msgRestriction") + "|" + bean.get("meMsgRestriction"));
            assertEquals(new ArrayList<>(), bean.get("meMRrecipientsDNList"));
        } finally {
            HandlerCall.sql("DELETE FROM ADSMUserGeneralDetails WHERE OBJECT_GUID = '" + id + "'");
        }
    }
}
