package com.adventnet.sym.adsm.auditing.server.aclindexer;

import com.adventnet.sym.adsm.common.server.util.ADSMPersUtil;

/**
 * Settings of ACL indexing, kept as file server parameters (AUDFileServerParams). ENABLE_DYNAMIC_FETCHING
 * is the "ACL changes" toggle of the report/alert settings page: when "true", the security
 * descriptors of permission-change events are indexed (see AclIndexer). The value is read once and
 * cached; after setParam the caller calls resetEnabled so the cached flag follows the stored value.
 */
public final class AclIndexConstants {

    public static final String ENABLE_DYNAMIC_FETCHING = "ENABLE_DYNAMIC_FETCHING";

    private static final AclIndexConstants INSTANCE = new AclIndexConstants();

    private volatile Boolean enabled;

    private AclIndexConstants() {
    }

    public static AclIndexConstants getInstance() {
        return INSTANCE;
    }

    /** The stored value, or "false" when the parameter was never set. */
    public static String getParam(String name) {
        String value = ADSMPersUtil.getFileSyMParameter(name);
        return value == null ? "false" : value;
    }

    public static void setParam(String name, String value) {
        ADSMPersUtil.updateFileSyMParameter(name, value);
    }

    public boolean isEnabled() {
        Boolean current = enabled;
        if (current == null) {
            current = "true".equalsIgnoreCase(getParam(ENABLE_DYNAMIC_FETCHING));
            enabled = current;
        }
        return current;
    }

    /** Drops the cached flag so the next isEnabled reads the stored value again. */
    public void resetEnabled() {
        enabled = null;
    }
}
