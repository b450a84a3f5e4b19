// Stands in for the self-service product's tab ids (com.calvodex.adssp.server.util.TabCustomization).
package com.calvodex.adssp.server.util;

public class TabCustomization {
    public static final Long ENROLLMENT_TAB_ID = 2L;
}
