// Stands in for com.calvodex.adssp.server.db.adapter.ADSSPPostgresDBAdapter (outside code): only the members that the callers in src/main/java use.
package com.calvodex.adssp.server.db.adapter;

public class ADSSPPostgresDBAdapter {
}
