/*
 * Holds the name of one table and of its columns as constants, each column name paired with an int
 * position, so other code can refer to them without writing the literals again. The class is final
 * and its only constructor is private, so other classes cannot instantiate or extend it and reach
 * its members only statically. Positions start at 1, not 0, and rise by one in declaration order.
 */
package com.adventnet.adap;

public final class GCPSQLINFO {
	/**
	 * Private so that no other class can create an instance; every member is static.
	 */
	private GCPSQLINFO() {}
	
	/**
	 * The table name is mixed case, unlike the upper-case class name, so code that needs the table
	 * should take it from this constant rather than build it from the class name.
	 */
	public static final String TABLE = "GCPSQLInfo";
	
	/**
	 * Because these are compile-time constants, the Java compiler copies their values into each
	 * class that reads them, so a changed value takes effect there only after those classes are
	 * recompiled.
	 */
	public static final String UNIQUE_ID = "UNIQUE_ID";
    public static final int UNIQUE_ID_IDX = 1;

    public static final String PROJECT_ID = "PROJECT_ID";
    public static final int PROJECT_ID_IDX = 2;

    public static final String RESOURCE_ID = "RESOURCE_ID";
    public static final int RESOURCE_ID_IDX = 3;

    public static final String RESOURCE_NAME = "RESOURCE_NAME";
    public static final int RESOURCE_NAME_IDX = 4;

    public static final String REGION = "REGION";
    public static final int REGION_IDX = 5;

    public static final String ZONE = "ZONE";
    public static final int ZONE_IDX = 6;

    public static final String SECONDARY_ZONE = "SECONDARY_ZONE";
    public static final int SECONDARY_ZONE_IDX = 7;

    public static final String GCEZONE = "GCEZONE";
    public static final int GCEZONE_IDX = 8;

    public static final String STATE = "STATE";
    public static final int STATE_IDX = 9;

    public static final String INSTANCE_TYPE = "INSTANCE_TYPE";
    public static final int INSTANCE_TYPE_IDX = 10;

    public static final String DATABASE_VERSION = "DATABASE_VERSION";
    public static final int DATABASE_VERSION_IDX = 11;

    public static final String CERTIFICATE_EXPIRATION_TIME = "CERTIFICATE_EXPIRATION_TIME";
    public static final int CERTIFICATE_EXPIRATION_TIME_IDX = 12;

    public static final String FAILOVER_REPLICA_AVAILABLE = "FAILOVER_REPLICA_AVAILABLE";
    public static final int FAILOVER_REPLICA_AVAILABLE_IDX = 13;

    public static final String BACKUP_ENABLED = "BACKUP_ENABLED";
    public static final int BACKUP_ENABLED_IDX = 14;

    public static final String PRIVATE_NETWORK = "PRIVATE_NETWORK";
    public static final int PRIVATE_NETWORK_IDX = 15;

    public static final String REQUIRE_SSL = "REQUIRE_SSL";
    public static final int REQUIRE_SSL_IDX = 16;

    public static final String IPV4_ENABLED = "IPV4_ENABLED";
    public static final int IPV4_ENABLED_IDX = 17;
    
    public static final String AUTHORISED_NETWORKS = "AUTHORISED_NETWORKS";
    public static final int AUTHORISED_NETWORKS_IDX = 18;

    public static final String KMS_KEY_NAME = "KMS_KEY_NAME";
    public static final int KMS_KEY_NAME_IDX = 19;

    public static final String USER_LABELS = "USER_LABELS";
    public static final int USER_LABELS_IDX = 20;

    public static final String IPADDRESSES_TYPE = "IPADDRESSES_TYPE";
    public static final int IPADDRESSES_TYPE_IDX = 21;
    
    public static final String IPADDRESSES_IPADDRESS = "IPADDRESSES_IPADDRESS";
    public static final int IPADDRESSES_IPADDRESS_IDX = 22;

    public static final String STORAGE_AUTO_RESIZE_ENABLED = "STORAGE_AUTO_RESIZE_ENABLED";
    public static final int STORAGE_AUTO_RESIZE_ENABLED_IDX = 23;

    public static final String STORAGE_AUTO_RESIZE_LIMIT = "STORAGE_AUTO_RESIZE_LIMIT";
    public static final int STORAGE_AUTO_RESIZE_LIMIT_IDX = 24;

    /**
     * JSON_DATA is the last of 25 columns, so its index also equals the column count; a column
     * added after it would take index 26.
     */
    public static final String JSON_DATA = "JSON_DATA";
    public static final int JSON_DATA_IDX = 25;
}
