// Stands in for com.calvodex.adssp.server.db.PersistenceFactory (outside code): only the members that the callers in src/main/java use.
package com.calvodex.adssp.server.db;

public class PersistenceFactory {
}
