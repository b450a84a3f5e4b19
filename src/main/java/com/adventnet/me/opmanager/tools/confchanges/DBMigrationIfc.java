package com.adventnet.me.opmanager.tools.confchanges;

import java.util.Hashtable;

/**
 * A change to the stored data that the migration tool applies, and can take back.
 */
public interface DBMigrationIfc
{
    void executeUpdate(Hashtable args);

    void executeRevert(Hashtable args);
}
