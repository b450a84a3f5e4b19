package com.adventnet.sym.adsm.common.server.i18n;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.sym.adsm.auditing.azure.core.adds.core.NoDomainFoundException;

import java.util.Locale;

import org.junit.jupiter.api.Test;

/** Messages take their text from the bundle with the arguments filled in; a key without text is shown as the key. */
class ResourceBundleMgrTest {

    @Test
    void messagesFillArgumentsAndFallBackToTheKey() {
        assertEquals("Domain corp not found in {1}", new NoDomainFoundException("corp").getMessage());

        AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(Locale.FRANCE);
        assertEquals("adap.no.such.key", rb.getString("adap.no.such.key"));
        assertEquals("adap.no.such.key", rb.handleGetObject("adap.no.such.key", new String[]{"x"}));
    }
}
