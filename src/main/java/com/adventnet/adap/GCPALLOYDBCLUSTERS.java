/*
 * Defines, as compile-time constants, the table name GcpAlloyDbClusters and the names of its 49
 * columns, each followed by an int giving that column's position counting from 1. The class is
 * final with a private constructor, so it is used only through its static fields. Positions follow
 * declaration order with no gaps: UNIQUE_ID is 1, RESOURCE_NAME is 2, and MIGRATION_SOURCE_TYPE
 * closes the table at 49. Related settings share a name prefix, such as AUTOMATED_BACKUP_POLICY_
 * or CONTINUOUS_BACKUP_CONFIG_, and sit in consecutive positions.
 */
package com.adventnet.adap;

public final class GCPALLOYDBCLUSTERS
{
	/**
	 * Private and empty so that no instance can be created; every member is a static constant.
	 */
	private GCPALLOYDBCLUSTERS() {
	}
	
	/**
	 * The table name is in mixed case, unlike the upper-case column names below, so code should
	 * refer to it through this constant.
	 */
	public static final String TABLE = "GcpAlloyDbClusters";       //No I18N
	/**
	 * Each column name string equals its field name, and the matching _IDX int gives its slot;
	 * UNIQUE_ID takes slot 1 here, as in the sibling constant classes.
	 */
	public static final String UNIQUE_ID = "UNIQUE_ID";       //No I18N
	public static final int UNIQUE_ID_IDX = 1;
	public static final String RESOURCE_NAME = "RESOURCE_NAME";       //No I18N
	public static final int RESOURCE_NAME_IDX = 2;
	public static final String RESOURCE_ID = "RESOURCE_ID";       //No I18N
	public static final int RESOURCE_ID_IDX = 3;
	public static final String PROJECT_ID = "PROJECT_ID";       //No I18N
	public static final int PROJECT_ID_IDX = 4;
	public static final String REGION_NAME = "REGION_NAME";       //No I18N
	public static final int REGION_NAME_IDX = 5;
	/**
	 * The three time columns, CREATE_TIME, UPDATE_TIME and DELETE_TIME, take slots 6 to 8 in that
	 * order.
	 */
	public static final String CREATE_TIME = "CREATE_TIME";       //No I18N
	public static final int CREATE_TIME_IDX = 6;
	public static final String UPDATE_TIME = "UPDATE_TIME";       //No I18N
	public static final int UPDATE_TIME_IDX = 7;
	public static final String DELETE_TIME = "DELETE_TIME";       //No I18N
	public static final int DELETE_TIME_IDX = 8;
	public static final String LABELS = "LABELS";       //No I18N
	public static final int LABELS_IDX = 9;
	public static final String STATE = "STATE";       //No I18N
	public static final int STATE_IDX = 10;
	public static final String CLUSTER_TYPE = "CLUSTER_TYPE";       //No I18N
	public static final int CLUSTER_TYPE_IDX = 11;
	public static final String DATABASE_VERSION = "DATABASE_VERSION";       //No I18N
	public static final int DATABASE_VERSION_IDX = 12;
	public static final String NETWORK = "NETWORK";       //No I18N
	public static final int NETWORK_IDX = 13;
	public static final String ETAG = "ETAG";       //No I18N
	public static final int ETAG_IDX = 14;
	public static final String ANNOTATIONS = "ANNOTATIONS";       //No I18N
	public static final int ANNOTATIONS_IDX = 15;
	/**
	 * RECONCILING, INITIAL_USER and INITIAL_PASSWORD, at slots 16 to 18, are the last columns
	 * without a group prefix before the backup group begins at 19.
	 */
	public static final String RECONCILING = "RECONCILING";       //No I18N
	public static final int RECONCILING_IDX = 16;
	public static final String INITIAL_USER = "INITIAL_USER";       //No I18N
	public static final int INITIAL_USER_IDX = 17;
	public static final String INITIAL_PASSWORD = "INITIAL_PASSWORD";       //No I18N
	public static final int INITIAL_PASSWORD_IDX = 18;
	/**
	 * Slots 19 through 30 hold twelve columns in a row that start with AUTOMATED_BACKUP.
	 * AUTOMATED_BACKUP_LABELS, at 21, lacks the POLICY part of the prefix but sits inside the same
	 * run.
	 */
	public static final String AUTOMATED_BACKUP_POLICY_BACKUP_WINDOW = "AUTOMATED_BACKUP_POLICY_BACKUP_WINDOW";       //No I18N
	public static final int AUTOMATED_BACKUP_POLICY_BACKUP_WINDOW_IDX = 19;
	public static final String AUTOMATED_BACKUP_POLICY_LOCATION = "AUTOMATED_BACKUP_POLICY_LOCATION";       //No I18N
	public static final int AUTOMATED_BACKUP_POLICY_LOCATION_IDX = 20;
	public static final String AUTOMATED_BACKUP_LABELS = "AUTOMATED_BACKUP_LABELS";       //No I18N
	public static final int AUTOMATED_BACKUP_LABELS_IDX = 21;
	public static final String AUTOMATED_BACKUP_POLICY_ENABLED = "AUTOMATED_BACKUP_POLICY_ENABLED";       //No I18N
	public static final int AUTOMATED_BACKUP_POLICY_ENABLED_IDX = 22;
	public static final String AUTOMATED_BACKUP_POLICY_ENCRYPTION_KMS_KEY = "AUTOMATED_BACKUP_POLICY_ENCRYPTION_KMS_KEY";       //No I18N
	public static final int AUTOMATED_BACKUP_POLICY_ENCRYPTION_KMS_KEY_IDX = 23;
	public static final String AUTOMATED_BACKUP_POLICY_RETENTION_PERIOD = "AUTOMATED_BACKUP_POLICY_RETENTION_PERIOD";       //No I18N
	public static final int AUTOMATED_BACKUP_POLICY_RETENTION_PERIOD_IDX = 24;
	public static final String AUTOMATED_BACKUP_POLICY_RETENTION_COUNT = "AUTOMATED_BACKUP_POLICY_RETENTION_COUNT";       //No I18N
	public static final int AUTOMATED_BACKUP_POLICY_RETENTION_COUNT_IDX = 25;
	/**
	 * The schedule time is split into four columns, hours, minutes, seconds and nanos, at slots 26
	 * to 29, followed by the day of week at 30.
	 */
	public static final String AUTOMATED_BACKUP_POLICY_SCHEDULE_HOURS = "AUTOMATED_BACKUP_POLICY_SCHEDULE_HOURS";       //No I18N
	public static final int AUTOMATED_BACKUP_POLICY_SCHEDULE_HOURS_IDX = 26;
	public static final String AUTOMATED_BACKUP_POLICY_SCHEDULE_MINUTES = "AUTOMATED_BACKUP_POLICY_SCHEDULE_MINUTES";       //No I18N
	public static final int AUTOMATED_BACKUP_POLICY_SCHEDULE_MINUTES_IDX = 27;
	public static final String AUTOMATED_BACKUP_POLICY_SCHEDULE_SECONDS = "AUTOMATED_BACKUP_POLICY_SCHEDULE_SECONDS";       //No I18N
	public static final int AUTOMATED_BACKUP_POLICY_SCHEDULE_SECONDS_IDX = 28;
	public static final String AUTOMATED_BACKUP_POLICY_SCHEDULE_NANOS = "AUTOMATED_BACKUP_POLICY_SCHEDULE_NANOS";       //No I18N
	public static final int AUTOMATED_BACKUP_POLICY_SCHEDULE_NANOS_IDX = 29;
	public static final String AUTOMATED_BACKUP_POLICY_SCHEDULE_DAY_OF_WEEK = "AUTOMATED_BACKUP_POLICY_SCHEDULE_DAY_OF_WEEK";       //No I18N
	public static final int AUTOMATED_BACKUP_POLICY_SCHEDULE_DAY_OF_WEEK_IDX = 30;
	/**
	 * The SSL and encryption columns take slots 31 to 35, two for SSL and three for encryption.
	 */
	public static final String SSL_CONFIG_MODE = "SSL_CONFIG_MODE";       //No I18N
	public static final int SSL_CONFIG_MODE_IDX = 31;
	public static final String SSL_CONFIG_CASOURCE = "SSL_CONFIG_CASOURCE";       //No I18N
	public static final int SSL_CONFIG_CASOURCE_IDX = 32;
	public static final String ENCRYPTION_CONFIG_KMS_KEY_NAME = "ENCRYPTION_CONFIG_KMS_KEY_NAME";       //No I18N
	public static final int ENCRYPTION_CONFIG_KMS_KEY_NAME_IDX = 33;
	public static final String ENCRYPTION_INFO_ENCRYPTION_TYPE = "ENCRYPTION_INFO_ENCRYPTION_TYPE";       //No I18N
	public static final int ENCRYPTION_INFO_ENCRYPTION_TYPE_IDX = 34;
	public static final String ENCRYPTION_INFO_KMS_KEY_VERSION = "ENCRYPTION_INFO_KMS_KEY_VERSION";       //No I18N
	public static final int ENCRYPTION_INFO_KMS_KEY_VERSION_IDX = 35;
	/**
	 * Columns with the CONTINUOUS_BACKUP_CONFIG_ prefix occupy slots 36 to 38, and those with the
	 * CONTINUOUS_BACKUP_INFO_ prefix occupy 39 to 42.
	 */
	public static final String CONTINUOUS_BACKUP_CONFIG_RECOVERY_WINDOW_DAYS = "CONTINUOUS_BACKUP_CONFIG_RECOVERY_WINDOW_DAYS";       //No I18N
	public static final int CONTINUOUS_BACKUP_CONFIG_RECOVERY_WINDOW_DAYS_IDX = 36;
	public static final String CONTINUOUS_BACKUP_CONFIG_KMS_KEY_NAME = "CONTINUOUS_BACKUP_CONFIG_KMS_KEY_NAME";       //No I18N
	public static final int CONTINUOUS_BACKUP_CONFIG_KMS_KEY_NAME_IDX = 37;
	public static final String CONTINUOUS_BACKUP_CONFIG_ENABLED = "CONTINUOUS_BACKUP_CONFIG_ENABLED";       //No I18N
	public static final int CONTINUOUS_BACKUP_CONFIG_ENABLED_IDX = 38;
	public static final String CONTINUOUS_BACKUP_INFO_KMS_KEY_NAME = "CONTINUOUS_BACKUP_INFO_KMS_KEY_NAME";       //No I18N
	public static final int CONTINUOUS_BACKUP_INFO_KMS_KEY_NAME_IDX = 39;
	public static final String CONTINUOUS_BACKUP_INFO_ENABLED_TIME = "CONTINUOUS_BACKUP_INFO_ENABLED_TIME";       //No I18N
	public static final int CONTINUOUS_BACKUP_INFO_ENABLED_TIME_IDX = 40;
	public static final String CONTINUOUS_BACKUP_INFO_RESTORABLE_TIME = "CONTINUOUS_BACKUP_INFO_RESTORABLE_TIME";       //No I18N
	public static final int CONTINUOUS_BACKUP_INFO_RESTORABLE_TIME_IDX = 41;
	public static final String CONTINUOUS_BACKUP_INFO_SCHEDULE = "CONTINUOUS_BACKUP_INFO_SCHEDULE";       //No I18N
	public static final int CONTINUOUS_BACKUP_INFO_SCHEDULE_IDX = 42;
	/**
	 * Slots 43 and 44 each hold one cluster name, under the SECONDARY_CONFIG_ and PRIMARY_CONFIG_
	 * prefixes respectively.
	 */
	public static final String SECONDARY_CONFIG_PRIMARY_CLUSTER_NAME = "SECONDARY_CONFIG_PRIMARY_CLUSTER_NAME";       //No I18N
	public static final int SECONDARY_CONFIG_PRIMARY_CLUSTER_NAME_IDX = 43;
	public static final String PRIMARY_CONFIG_SECONDARY_CLUSTER_NAME = "PRIMARY_CONFIG_SECONDARY_CLUSTER_NAME";       //No I18N
	public static final int PRIMARY_CONFIG_SECONDARY_CLUSTER_NAME_IDX = 44;
	/**
	 * The two BACKUP_SOURCE_ columns take slots 45 and 46, the uid first and the name second.
	 */
	public static final String BACKUP_SOURCE_UID = "BACKUP_SOURCE_UID";       //No I18N
	public static final int BACKUP_SOURCE_UID_IDX = 45;
	public static final String BACKUP_SOURCE_NAME = "BACKUP_SOURCE_NAME";       //No I18N
	public static final int BACKUP_SOURCE_NAME_IDX = 46;
	/**
	 * The three MIGRATION_SOURCE_ columns end the table at slots 47 to 49. A new column appended
	 * after them would take index 50, while one inserted earlier would shift every later index.
	 */
	public static final String MIGRATION_SOURCE_HOST_PORT = "MIGRATION_SOURCE_HOST_PORT";       //No I18N
	public static final int MIGRATION_SOURCE_HOST_PORT_IDX = 47;
	public static final String MIGRATION_SOURCE_REFERENCE_ID = "MIGRATION_SOURCE_REFERENCE_ID";       //No I18N
	public static final int MIGRATION_SOURCE_REFERENCE_ID_IDX = 48;
	public static final String MIGRATION_SOURCE_TYPE = "MIGRATION_SOURCE_TYPE";       //No I18N
	public static final int MIGRATION_SOURCE_TYPE_IDX = 49;
	
}
