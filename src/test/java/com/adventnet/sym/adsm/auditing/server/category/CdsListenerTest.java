package com.adventnet.sym.adsm.auditing.server.category;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.adventnet.sym.adsm.auditing.server.monitor.AuditCatgoryAPI;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;

/** The Azure AD and Office 365 categories get their own listeners, which load the cloud event formats when they load. */
class CdsListenerTest {

    @Test
    void cloudCategoriesGetTheirListeners() throws Exception {
        DataLayerDb.start();
        assertInstanceOf(AzureListener.class, AuditCatgoryAPI.getInstance().getCategoryObject(21L).getCategoryListener());
        assertInstanceOf(O365Listener.class, AuditCatgoryAPI.getInstance().getCategoryObject(24L).getCategoryListener());
    }
}
