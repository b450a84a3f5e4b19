/*
 * Names the GCPCryptographicKeysInfo table and its 31 columns, and pairs each column string with a
 * 1-based position that rises by one per declaration, from UNIQUE_ID at 1 to JSON_DATA at 31. The
 * first five columns have the same names and positions as in GCPClusterInfo and GCPDataprocInfo,
 * so each of those five indices matches across the three tables. The class holds no state and runs
 * no logic.
 */
package com.adventnet.adap;

public final class GCPCRYPTOGRAPHICKEYSINFO
{
  /**
   * Private, so the class can only be used through its static constants.
   */
  private GCPCRYPTOGRAPHICKEYSINFO()
  {
  }

  public static final String TABLE = "GCPCryptographicKeysInfo";

  public static final String UNIQUE_ID="UNIQUE_ID";
  public static final int UNIQUE_ID_IDX=1;

  public static final String PROJECT_ID="PROJECT_ID";
  public static final int PROJECT_ID_IDX=2;

  public static final String RESOURCE_ID="RESOURCE_ID";
  public static final int RESOURCE_ID_IDX=3;

  public static final String RESOURCE_NAME="RESOURCE_NAME";
  public static final int RESOURCE_NAME_IDX=4;

  public static final String REGION = "REGION";
  public static final int REGION_IDX=5;

  public static final String STATE = "STATE";
  public static final int STATE_IDX=6;

  /**
   * PRIMARY_PROTECTIONLEVEL at 7 and VERSION_TEMPLATE_PROTECTIONLEVEL at 25 are different columns,
   * and so are ALGORITHM at 8 and VERSION_TEMPLATE_ALGORITHM at 26; code that reads one of them
   * must use that column's own _IDX.
   */
  public static final String PRIMARY_PROTECTIONLEVEL = "PRIMARY_PROTECTIONLEVEL";
  public static final int PRIMARY_PROTECTIONLEVEL_IDX=7;

  public static final String ALGORITHM = "ALGORITHM";
  public static final int ALGORITHM_IDX=8;

  public static final String FORMAT = "FORMAT";
  public static final int FORMAT_IDX=9;

  public static final String ATTESTATION_CONTENT = "ATTESTATION_CONTENT";
  public static final int ATTESTATION_CONTENT_IDX=10;

  public static final String ATTESTATION_CERTCHAINS = "ATTESTATION_CERTCHAINS";
  public static final int ATTESTATION_CERTCHAINS_IDX=11;

  /**
   * PRIMARY_CREATE_TIME at 12 and CREATE_TIME at 23 are two separate columns, so the index for one
   * cannot be used for the other.
   */
  public static final String PRIMARY_CREATE_TIME = "PRIMARY_CREATE_TIME";
  public static final int PRIMARY_CREATE_TIME_IDX=12;

  public static final String GENERATE_TIME = "GENERATE_TIME";
  public static final int GENERATE_TIME_IDX=13;

  public static final String DESTROY_TIME = "DESTROY_TIME";
  public static final int DESTROY_TIME_IDX=14;

  public static final String DESTROY_EVENT_TIME = "DESTROY_EVENT_TIME";
  public static final int DESTROY_EVENT_TIME_IDX=15;

  public static final String IMPORT_JOB = "IMPORT_JOB";
  public static final int IMPORT_JOB_IDX=16;

  public static final String IMPORT_TIME = "IMPORT_TIME";
  public static final int IMPORT_TIME_IDX=17;

  public static final String IMPORT_FAILURE_REASON = "IMPORT_FAILURE_REASON";
  public static final int IMPORT_FAILURE_REASON_IDX=18;

  public static final String EXTERNAL_KEY_URI = "EXTERNAL_KEY_URI";
  public static final int EXTERNAL_KEY_URI_IDX=19;

  public static final String EKM_CONNECTION_KEY_PATH = "EKM_CONNECTION_KEY_PATH";
  public static final int EKM_CONNECTION_KEY_PATH_IDX=20;

  public static final String REIMPORT_ELIGIBLE = "REIMPORT_ELIGIBLE";
  public static final int REIMPORT_ELIGIBLE_IDX=21;

  public static final String PURPOSE = "PURPOSE";
  public static final int PURPOSE_IDX=22;

  public static final String CREATE_TIME = "CREATE_TIME";
  public static final int CREATE_TIME_IDX=23;

  public static final String NEXT_ROTATION_TIME = "NEXT_ROTATION_TIME";
  public static final int NEXT_ROTATION_TIME_IDX=24;

  public static final String VERSION_TEMPLATE_PROTECTIONLEVEL = "VERSION_TEMPLATE_PROTECTIONLEVEL";
  public static final int VERSION_TEMPLATE_PROTECTIONLEVEL_IDX=25;

  public static final String VERSION_TEMPLATE_ALGORITHM = "VERSION_TEMPLATE_ALGORITHM";
  public static final int VERSION_TEMPLATE_ALGORITHM_IDX=26;

  public static final String IMPORT_ONLY = "IMPORT_ONLY";
  public static final int IMPORT_ONLY_IDX=27;

  public static final String DESTROY_SCHEDULED_DURATION = "DESTROY_SCHEDULED_DURATION";
  public static final int DESTROY_SCHEDULED_DURATION_IDX=28;

  public static final String CRYPTO_KEY_BACKEND = "CRYPTO_KEY_BACKEND";
  public static final int CRYPTO_KEY_BACKEND_IDX=29;

  public static final String ROTATIONPERIOD = "ROTATIONPERIOD";
  public static final int ROTATIONPERIOD_IDX=30;

  /**
   * JSON_DATA ends the list at 31; the blank lines after it hold no fields, so 31 is the highest
   * position in this table.
   */
  public static final String JSON_DATA = "JSON_DATA";
  public static final int JSON_DATA_IDX=31;


}
