package com.adventnet.sym.server.admin;

import com.me.devicemanagement.framework.server.admin.SoMEvent;

/**
 * Scope-of-management listener whose callbacks do nothing: a listener extends it and overrides
 * only the events it handles. Each callback gets the events of one change, one per computer or
 * domain.
 */
public abstract class AbstractSoMListenerImpl {

    public void computersAdded(SoMEvent[] somEvents) {
    }

    public void computersDeleted(SoMEvent[] somEvents) {
    }

    public void computersNotManaged(SoMEvent[] somEvents) {
    }

    public void computerDuplicated(SoMEvent[] somEvents) {
    }

    public void computerRenamed(SoMEvent[] somEvents) {
    }

    public void computerAgentMoved(SoMEvent[] somEvents) {
    }

    public void domainsDeleted(SoMEvent[] somEvents) {
    }

    public void domainsUpdated(SoMEvent[] somEvents) {
    }
}
