/*
 * Defines the AzureStorageAccount table name and its 24 column names as string constants. Each is
 * immediately followed by an _IDX int giving that column's position, numbered 1 to 24 in
 * declaration order. Like the other resource tables here, the layout starts with UNIQUE_ID,
 * RESOURCE_ID and RESOURCE_NAME at 1 to 3, and it ends with JSON_DATA.
 */
package com.adventnet.adap;

public final class AZURESTORAGEACCOUNT
{
    /**
     * The private constructor means the class is never instantiated; it exists only to hold
     * constants.
     */
    private AZURESTORAGEACCOUNT() {}
    /**
     * The strings are compile-time constants that Java copies into every class using them, so
     * editing one requires recompiling those callers as well.
     */
    public static final String TABLE = "AzureStorageAccount";
    //  Column Attributes
    public static final String UNIQUE_ID = "UNIQUE_ID";
    public static final int UNIQUE_ID_IDX = 1;
    public static final String RESOURCE_ID = "RESOURCE_ID";
    public static final int RESOURCE_ID_IDX = 2;
    public static final String RESOURCE_NAME = "RESOURCE_NAME";
    public static final int RESOURCE_NAME_IDX = 3;
    /**
     * Account setting columns follow the three identifying columns, starting at position 4 and
     * continuing without gaps.
     */
    public static final String OAUTH_AUTHENTICATION = "OAUTH_AUTHENTICATION";
    public static final int OAUTH_AUTHENTICATION_IDX = 4;
    public static final String MINIMUM_TLS_VERSION = "MINIMUM_TLS_VERSION";
    public static final int MINIMUM_TLS_VERSION_IDX = 5;
    public static final String BLOB_PUBLIC_ACCESS = "BLOB_PUBLIC_ACCESS";
    public static final int BLOB_PUBLIC_ACCESS_IDX = 6;
    public static final String HTTPS_TRAFFIC_ONLY = "HTTPS_TRAFFIC_ONLY";
    public static final int HTTPS_TRAFFIC_ONLY_IDX = 7;
    public static final String KEY_SOURCE = "KEY_SOURCE";
    public static final int KEY_SOURCE_IDX = 8;
    public static final String BLOB_ENDPOINT = "BLOB_ENDPOINT";
    public static final int BLOB_ENDPOINT_IDX = 9;
    public static final String FILE_ENDPOINT = "FILE_ENDPOINT";
    public static final int FILE_ENDPOINT_IDX = 10;
    public static final String NETWORK_ACCESS = "NETWORK_ACCESS";
    public static final int NETWORK_ACCESS_IDX = 11;
    public static final String BLOB_SERVICE_ENCRYPTION = "BLOB_SERVICE_ENCRYPTION";
    public static final int BLOB_SERVICE_ENCRYPTION_IDX = 12;
    public static final String FILE_SERVICE_ENCRYPTION = "FILE_SERVICE_ENCRYPTION";
    public static final int FILE_SERVICE_ENCRYPTION_IDX = 13;
    public static final String TRUSTED_ACCESS = "TRUSTED_ACCESS";
    public static final int TRUSTED_ACCESS_IDX = 14;
    public static final String AAD_INTEGERATION = "AAD_INTEGERATION";
    public static final int AAD_INTEGERATION_IDX = 15;
    /**
     * TAGS sits mid-table at position 16 here, whereas in AzureSnapShot it is 7, so pair each _IDX
     * only with columns of its own class.
     */
    public static final String TAGS = "TAGS";
    public static final int TAGS_IDX = 16;
    public static final String KEY_VERSION = "KEY_VERSION";
    public static final int KEY_VERSION_IDX = 17;
    public static final String KEY_NAME = "KEY_NAME";
    public static final int KEY_NAME_IDX = 18;
    public static final String KEY_VAULT_URI = "KEY_VAULT_URI";
    public static final int KEY_VAULT_URI_IDX = 19;
    public static final String PRIVATE_ENDPOINTS = "PRIVATE_ENDPOINTS";
    public static final int PRIVATE_ENDPOINTS_IDX = 20;
    public static final String IP_RULES = "IP_RULES";
    public static final int IP_RULES_IDX = 21;
    public static final String VIRTUAL_NETWORK_RULES = "VIRTUAL_NETWORK_RULES";
    public static final int VIRTUAL_NETWORK_RULES_IDX = 22;
    public static final String INFRASTRUCTURE_ENCRYPTION = "INFRASTRUCTURE_ENCRYPTION";
    public static final int INFRASTRUCTURE_ENCRYPTION_IDX = 23;
    /**
     * JSON_DATA_IDX is 24, the highest position; a column added after it would take 25, while
     * inserting one earlier shifts every following index.
     */
    public static final String JSON_DATA = "JSON_DATA";
    public static final int JSON_DATA_IDX = 24;
}
