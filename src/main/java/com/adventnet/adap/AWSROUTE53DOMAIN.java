/*
 * Gives the AwsRoute53Domain table name and its 22 columns, each as a String constant equal to its
 * own name plus an int position from 1 to 22. The class keeps no state and has only a private
 * constructor.
 */
package com.adventnet.adap;

public final class AWSROUTE53DOMAIN {

  private AWSROUTE53DOMAIN() {}

  public static final String TABLE = "AwsRoute53Domain";
  public static final String UNIQUE_ID = "UNIQUE_ID";
  public static final int UNIQUE_ID_IDX = 1;
  /**
   * Unlike the AwsRDS tables, this one puts the domain columns first and the GEN_ID, OWNER_ID,
   * REGION_NAME and JSON_DATA columns last, at 19 to 22. As a result, JSON_DATA is 22 here rather
   * than 2.
   */
  public static final String AUTO_RENEW = "AUTO_RENEW";
  public static final int AUTO_RENEW_IDX = 2;
  public static final String RESOURCE_NAME = "RESOURCE_NAME";
  public static final int RESOURCE_NAME_IDX = 3;
  public static final String RESOURCE_ID = "RESOURCE_ID";
  public static final int RESOURCE_ID_IDX = 4;
  public static final String EXPIRATION_DATE = "EXPIRATION_DATE";
  public static final int EXPIRATION_DATE_IDX = 5;
  public static final String TRANSFER_LOCK = "TRANSFER_LOCK";
  public static final int TRANSFER_LOCK_IDX = 6;
  public static final String ABUSE_CONTACT_EMAIL = "ABUSE_CONTACT_EMAIL";
  public static final int ABUSE_CONTACT_EMAIL_IDX = 7;
  public static final String ABUSE_CONTACT_PHONE = "ABUSE_CONTACT_PHONE";
  public static final int ABUSE_CONTACT_PHONE_IDX = 8;
  /**
   * ADMIN and REGISTRANT each have both a CONTACT and a PRIVACY column, TECH has only TECH_PRIVACY
   * at 16, and the abuse contact is split into EMAIL and PHONE at 7 and 8.
   */
  public static final String ADMIN_CONTACT = "ADMIN_CONTACT";
  public static final int ADMIN_CONTACT_IDX = 9;
  public static final String ADMIN_PRIVACY = "ADMIN_PRIVACY";
  public static final int ADMIN_PRIVACY_IDX = 10;
  public static final String CREATION_DATE = "CREATION_DATE";
  public static final int CREATION_DATE_IDX = 11;
  public static final String DNS_SEC_KEY = "DNS_SEC_KEY";
  public static final int DNS_SEC_KEY_IDX = 12;
  public static final String NAME_SERVER = "NAME_SERVER";
  public static final int NAME_SERVER_IDX = 13;
  public static final String REGISTRANT_CONTACT = "REGISTRANT_CONTACT";
  public static final int REGISTRANT_CONTACT_IDX = 14;
  public static final String REGISTRANT_PRIVACY = "REGISTRANT_PRIVACY";
  public static final int REGISTRANT_PRIVACY_IDX = 15;
  public static final String TECH_PRIVACY = "TECH_PRIVACY";
  public static final int TECH_PRIVACY_IDX = 16;
  public static final String UPDATED_DATE = "UPDATED_DATE";
  public static final int UPDATED_DATE_IDX = 17;
  public static final String WHO_IS_SERVER = "WHO_IS_SERVER";
  public static final int WHO_IS_SERVER_IDX = 18;
  public static final String GEN_ID = "GEN_ID";
  public static final int GEN_ID_IDX = 19;
  public static final String OWNER_ID = "OWNER_ID";
  public static final int OWNER_ID_IDX = 20;
  public static final String REGION_NAME = "REGION_NAME";
  public static final int REGION_NAME_IDX = 21;
  /**
   * Position 22 is the highest, so the next free position is 23.
   */
  public static final String JSON_DATA = "JSON_DATA";
  public static final int JSON_DATA_IDX = 22;
}
