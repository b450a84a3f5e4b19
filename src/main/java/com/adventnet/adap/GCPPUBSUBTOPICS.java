/*
 * Gives the table name "GcpPubSubTopics" and its fourteen column names as string constants, each
 * string equal to its own identifier and followed by an int position. The positions run from 1 to
 * 14 in declaration order with no gaps, so adding a column between two others means renumbering
 * every later _IDX constant.
 */
package com.adventnet.adap;

public final class GCPPUBSUBTOPICS
{

  /**
   * A private constructor stops anyone from creating an instance of this class, which holds only
   * static constants.
   */
  private  GCPPUBSUBTOPICS(){}
  public static final String TABLE = "GcpPubSubTopics";
  public static final String UNIQUE_ID ="UNIQUE_ID";
  public static final int UNIQUE_ID_IDX =1;
  public static final String RESOURCE_NAME ="RESOURCE_NAME";
  public static final int RESOURCE_NAME_IDX =2;
  public static final String RESOURCE_ID ="RESOURCE_ID";
  public static final int RESOURCE_ID_IDX =3;
  public static final String PROJECT_ID ="PROJECT_ID";
  public static final int PROJECT_ID_IDX =4;
  public static final String REGION_NAME ="REGION_NAME";
  public static final int REGION_NAME_IDX =5;
  public static final String KMS_KEY_NAME ="KMS_KEY_NAME";
  public static final int KMS_KEY_NAME_IDX =6;
  public static final String MESSAGE_RETENTION_DURATION ="MESSAGE_RETENTION_DURATION";
  public static final int MESSAGE_RETENTION_DURATION_IDX =7;
  public static final String LABELS ="LABELS";
  public static final int LABELS_IDX =8;
  public static final String SATISFIES_PZS ="SATISFIES_PZS";
  public static final int SATISFIES_PZS_IDX =9;
  /**
   * Like every other pair, this name keeps the identifier's exact spelling however long it is, and
   * its position is 10.
   */
  public static final String MESSAGE_STORAGE_POLICY_ALLOWED_PERSISTENCE_REGIONS ="MESSAGE_STORAGE_POLICY_ALLOWED_PERSISTENCE_REGIONS";
  public static final int MESSAGE_STORAGE_POLICY_ALLOWED_PERSISTENCE_REGIONS_IDX =10;
  public static final String SCHEMA_SETTINGS_SCHEMA ="SCHEMA_SETTINGS_SCHEMA";
  public static final int SCHEMA_SETTINGS_SCHEMA_IDX =11;
  public static final String SCHEMA_SETTINGS_ENCODING ="SCHEMA_SETTINGS_ENCODING";
  public static final int SCHEMA_SETTINGS_ENCODING_IDX =12;
  public static final String SCHEMA_SETTINGS_FIRST_REVISIONID ="SCHEMA_SETTINGS_FIRST_REVISIONID";
  public static final int SCHEMA_SETTINGS_FIRST_REVISIONID_IDX =13;
  /**
   * Position 14 is the last, so a column appended after it would take 15.
   */
  public static final String SCHEMA_SETTINGS_LAST_REVISIONID ="SCHEMA_SETTINGS_LAST_REVISIONID";
  public static final int SCHEMA_SETTINGS_LAST_REVISIONID_IDX =14;

}
