// Stands in for the self-service product's PostgreSQL adapter (com.calvodex.adssp.server.db.adapter
// .ADSSPPostgresDBAdapter): the PostgreSQL major versions it supports lie below MAX_DB_VERSION_EXCLUSIVE.
package com.calvodex.adssp.server.db.adapter;

public class ADSSPPostgresDBAdapter {
    public static final int MAX_DB_VERSION_EXCLUSIVE = 18;
}
