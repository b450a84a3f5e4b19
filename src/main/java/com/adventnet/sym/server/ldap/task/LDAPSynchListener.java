package com.adventnet.sym.server.ldap.task;

import java.util.Properties;

/**
 * Told when an AD sync batch starts being stored and when the sync's last batch is stored; a
 * stopped listener makes later batches be dropped.
 */
public interface LDAPSynchListener {

    boolean getTaskStopped();

    void taskInitiated(Properties taskProps);

    void taskCompleted(Properties taskProps);
}
