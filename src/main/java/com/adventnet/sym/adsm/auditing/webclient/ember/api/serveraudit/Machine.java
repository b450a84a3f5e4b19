/*
 * Carries a machine's name, a flag for whether it is domain joined, and a NativeError holder that
 * callers set and later read back after a check.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api.serveraudit;

import com.adventnet.sym.adsm.common.server.NativeError;

/**
 * Machine class for Active Directory and Workgroup
 *
 */
class Machine {
    private final String name;
    private boolean isDomainJoined;
    private NativeError errHdlr;

    /**
     * A new machine counts as not domain joined and has no error holder until the setters are
     * called.
     */
    public Machine(final String name) {
        this.name = name;
        this.isDomainJoined = false;
        this.errHdlr = null;
    }

    public String getName() {
        return this.name;
    }

    public boolean isDomainJoined() {
        return this.isDomainJoined;
    }

    public void setDomainJoined(final boolean domainJoined) {
        isDomainJoined = domainJoined;
    }

    public NativeError getErrHdlr() {
        return this.errHdlr;
    }

    public void setErrHdlr(final NativeError errHdlr) {
        this.errHdlr = errHdlr;
    }
}
