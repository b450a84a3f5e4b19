/*
 * Holds the GcpPubSubSubscriptions table name and twenty-nine column names, each paired with an
 * _IDX giving its position counted from 1 in listing order, from UNIQUE_ID at 1 to DETACHED at 29.
 * Each column string equals its field name. All values are compile-time constants copied into
 * calling code, so a renamed column or shifted index takes effect in a caller only after that
 * caller is recompiled.
 */
package com.adventnet.adap;

public final class GCPPUBSUBSUBSCRIPTIONS
  {
    private GCPPUBSUBSUBSCRIPTIONS(){}
    public static final String TABLE="GcpPubSubSubscriptions";
    public static final String UNIQUE_ID="UNIQUE_ID";
    public static final int UNIQUE_ID_IDX=1;
    public static final String RESOURCE_NAME="RESOURCE_NAME";
    public static final int RESOURCE_NAME_IDX=2;
    public static final String PROJECT_ID="PROJECT_ID";
    public static final int PROJECT_ID_IDX=3;
    /**
     * The column is REGION_NAME here, not REGION as in GCPMETRICSINFO and GCPPROJECTS.
     */
    public static final String REGION_NAME="REGION_NAME";
    public static final int REGION_NAME_IDX=4;
    public static final String TOPIC_NAME="TOPIC_NAME";
    public static final int TOPIC_NAME_IDX=5;
    public static final String ENABLE_EXACTLY_ONCE_DELIVERY="ENABLE_EXACTLY_ONCE_DELIVERY";
    public static final int ENABLE_EXACTLY_ONCE_DELIVERY_IDX=6;
    /**
     * TOPIC_MESSAGE_RETENTION_DURATION at 7 and MESSAGE_RETENTION_DURATION at 20 are separate
     * columns, so the two must not be swapped when reading by index.
     */
    public static final String TOPIC_MESSAGE_RETENTION_DURATION="TOPIC_MESSAGE_RETENTION_DURATION";
    public static final int TOPIC_MESSAGE_RETENTION_DURATION_IDX=7;
    /**
     * STATE at 8 is distinct from BIGQUERY_CONFIG_STATE at 17.
     */
    public static final String STATE="STATE";
    public static final int STATE_IDX=8;
    /**
     * The four PUSH_CONFIG_ prefixed columns occupy 9 through 12 with no gap, and their strings
     * must be used exactly as written.
     */
    public static final String PUSH_CONFIG_PUSH_END_POINT="PUSH_CONFIG_PUSH_END_POINT";
    public static final int PUSH_CONFIG_PUSH_END_POINT_IDX=9;
    public static final String PUSH_CONFIG_ATTRIBUTES="PUSH_CONFIG_ATTRIBUTES";
    public static final int PUSH_CONFIG_ATTRIBUTES_IDX=10;
    public static final String PUSH_CONFIG_OIDC_TOKEN_SERVICE_ACCOUNT_EMAIL="PUSH_CONFIG_OIDC_TOKEN_SERVICE_ACCOUNT_EMAIL";
    public static final int PUSH_CONFIG_OIDC_TOKEN_SERVICE_ACCOUNT_EMAIL_IDX=11;
    public static final String PUSH_CONFIG_OIDC_TOKEN_AUDIANCE="PUSH_CONFIG_OIDC_TOKEN_AUDIANCE";
    public static final int PUSH_CONFIG_OIDC_TOKEN_AUDIANCE_IDX=12;
    /**
     * The five BIGQUERY_CONFIG_ columns follow at 13 through 17, so a column inserted among the
     * earlier ones would shift all of them.
     */
    public static final String BIGQUERY_CONFIG_TABLE="BIGQUERY_CONFIG_TABLE";
    public static final int BIGQUERY_CONFIG_TABLE_IDX=13;
    public static final String BIGQUERY_CONFIG_USETOPIC_SCHEMA="BIGQUERY_CONFIG_USETOPIC_SCHEMA";
    public static final int BIGQUERY_CONFIG_USETOPIC_SCHEMA_IDX=14;
    public static final String BIGQUERY_CONFIG_WRITE_META_DATA="BIGQUERY_CONFIG_WRITE_META_DATA";
    public static final int BIGQUERY_CONFIG_WRITE_META_DATA_IDX=15;
    public static final String BIGQUERY_CONFIG_DROP_UNKNOWN_FIELDS="BIGQUERY_CONFIG_DROP_UNKNOWN_FIELDS";
    public static final int BIGQUERY_CONFIG_DROP_UNKNOWN_FIELDS_IDX=16;
    public static final String BIGQUERY_CONFIG_STATE="BIGQUERY_CONFIG_STATE";
    public static final int BIGQUERY_CONFIG_STATE_IDX=17;
    public static final String ACK_DEADLINE_SECONDS="ACK_DEADLINE_SECONDS";
    public static final int ACK_DEADLINE_SECONDS_IDX=18;
    public static final String RETAIN_ACKED_MESSAGES="RETAIN_ACKED_MESSAGES";
    public static final int RETAIN_ACKED_MESSAGES_IDX=19;
    public static final String MESSAGE_RETENTION_DURATION="MESSAGE_RETENTION_DURATION";
    public static final int MESSAGE_RETENTION_DURATION_IDX=20;
    public static final String LABELS="LABELS";
    public static final int LABELS_IDX=21;
    public static final String ENABLE_MESSAGE_ORDERING="ENABLE_MESSAGE_ORDERING";
    public static final int ENABLE_MESSAGE_ORDERING_IDX=22;
    public static final String EXPIRATION_POLICY_TTL="EXPIRATION_POLICY_TTL";
    public static final int EXPIRATION_POLICY_TTL_IDX=23;
    public static final String FILTER="FILTER";
    public static final int FILTER_IDX=24;
    /**
     * The DEAD_LETTER_POLICY_ pair sits at 25 and 26 and the RETRY_POLICY_ pair at 27 and 28, and
     * each pair is kept adjacent.
     */
    public static final String DEAD_LETTER_POLICY_DEAD_LETTER_TOPIC="DEAD_LETTER_POLICY_DEAD_LETTER_TOPIC";
    public static final int DEAD_LETTER_POLICY_DEAD_LETTER_TOPIC_IDX=25;
    public static final String DEAD_LETTER_POLICY_MAX_DELIVERY_ATTEMPTS="DEAD_LETTER_POLICY_MAX_DELIVERY_ATTEMPTS";
    public static final int DEAD_LETTER_POLICY_MAX_DELIVERY_ATTEMPTS_IDX=26;
    public static final String RETRY_POLICY_MINIMUM_BACKOFF="RETRY_POLICY_MINIMUM_BACKOFF";
    public static final int RETRY_POLICY_MINIMUM_BACKOFF_IDX=27;
    public static final String RETRY_POLICY_MAXIMUM_BACKOFF="RETRY_POLICY_MAXIMUM_BACKOFF";
    public static final int RETRY_POLICY_MAXIMUM_BACKOFF_IDX=28;
    /**
     * DETACHED is the final column at 29; a new column appended after it would take 30 and leave
     * every earlier index unchanged.
     */
    public static final String DETACHED="DETACHED";
    public static final int DETACHED_IDX=29;
  }
