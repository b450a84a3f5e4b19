// Stands in for the self-service product's persistence factory (com.calvodex.adssp.server.db.PersistenceFactory).
package com.calvodex.adssp.server.db;

public class PersistenceFactory {

    /** Names a persistence to use; an empty list means the main one, the only one here. */
    public static class SSPPersistenceBean {
    }
}
