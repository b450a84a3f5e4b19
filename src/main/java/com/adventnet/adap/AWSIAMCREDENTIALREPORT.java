/*
 * Describes the AwsIAMCredentialReport table with 28 columns, each given as a String equal to its
 * field name and an _IDX from 1 to 28 in declaration order. The numbered groups for the two access
 * keys and two certificates are not laid out in parallel. An index for one member of a pair cannot
 * be derived from the other's by a fixed offset, so read each constant directly.
 */
package com.adventnet.adap;

public final class AWSIAMCREDENTIALREPORT
{
    /**
     * Only static access is possible because the sole constructor is private.
     */
    private  AWSIAMCREDENTIALREPORT(){}
    public static final String TABLE = "AwsIAMCredentialReport";

    public static final String UNIQUE_ID = "UNIQUE_ID";

    public static final int UNIQUE_ID_IDX = 1;

    public static final String USER_NAME = "USER_NAME";

    public static final int USER_NAME_IDX = 2;

    public static final String RESOURCE_NAME = "RESOURCE_NAME";

    public static final int RESOURCE_NAME_IDX = 3;

    public static final String PASSWORD_LAST_USED = "PASSWORD_LAST_USED";

    public static final int PASSWORD_LAST_USED_IDX = 4;

    public static final String PASSWORD_ENABLED = "PASSWORD_ENABLED";

    public static final int PASSWORD_ENABLED_IDX = 5;

    public static final String PASSWORD_NEXT_ROTATED = "PASSWORD_NEXT_ROTATED";

    public static final int PASSWORD_NEXT_ROTATED_IDX = 6;

    public static final String PASSWORD_LAST_CHANGED = "PASSWORD_LAST_CHANGED";

    public static final int PASSWORD_LAST_CHANGED_IDX = 7;

    public static final String ACCESS_KEY_1_LASTUSED_REGION = "ACCESS_KEY_1_LASTUSED_REGION";

    /**
     * Access key 1's group spans 8 to 12 and starts with its region column, while access key 2's
     * group spans 13 to 17 and ends with its region column at 17.
     */
    public static final int ACCESS_KEY_1_LASTUSED_REGION_IDX = 8;

    public static final String ACCESS_KEY_1_LASTUSED_DATE = "ACCESS_KEY_1_LASTUSED_DATE";

    public static final int ACCESS_KEY_1_LASTUSED_DATE_IDX = 9;

    public static final String ACCESS_KEY_1_LASTUSED_SERVICE = "ACCESS_KEY_1_LASTUSED_SERVICE";

    public static final int ACCESS_KEY_1_LASTUSED_SERVICE_IDX = 10;

    public static final String ACCESS_KEY_1_ACTIVE = "ACCESS_KEY_1_ACTIVE";

    public static final int ACCESS_KEY_1_ACTIVE_IDX = 11;

    public static final String ACCESS_KEY_1_LAST_ROTATED = "ACCESS_KEY_1_LAST_ROTATED";

    public static final int ACCESS_KEY_1_LAST_ROTATED_IDX = 12;

    public static final String ACCESS_KEY_2_LASTUSED_DATE = "ACCESS_KEY_2_LASTUSED_DATE";

    public static final int ACCESS_KEY_2_LASTUSED_DATE_IDX = 13;

    public static final String ACCESS_KEY_2_LASTUSED_SERVICE = "ACCESS_KEY_2_LASTUSED_SERVICE";

    public static final int ACCESS_KEY_2_LASTUSED_SERVICE_IDX = 14;

    public static final String ACCESS_KEY_2_ACTIVE = "ACCESS_KEY_2_ACTIVE";

    /**
     * Adding 5 to a key 1 index does not give its key 2 twin: ACCESS_KEY_1_ACTIVE is 11, and 16 is
     * ACCESS_KEY_2_LAST_ROTATED, while ACCESS_KEY_2_ACTIVE is 15.
     */
    public static final int ACCESS_KEY_2_ACTIVE_IDX = 15;

    public static final String ACCESS_KEY_2_LAST_ROTATED = "ACCESS_KEY_2_LAST_ROTATED";

    public static final int ACCESS_KEY_2_LAST_ROTATED_IDX = 16;

    public static final String ACCESS_KEY_2_LASTUSED_REGION = "ACCESS_KEY_2_LASTUSED_REGION";

    public static final int ACCESS_KEY_2_LASTUSED_REGION_IDX = 17;

    public static final String MFA_ACTIVE = "MFA_ACTIVE";

    public static final int MFA_ACTIVE_IDX = 18;

    public static final String USER_CREATION_TIME = "USER_CREATION_TIME";

    public static final int USER_CREATION_TIME_IDX = 19;

    public static final String CERT_2_ACTIVE = "CERT_2_ACTIVE";

    /**
     * CERT_2_ACTIVE takes 20, ahead of CERT_1_ACTIVE at 21, while the last-rotated columns go the
     * other way, CERT_1 at 22 and CERT_2 at 23.
     */
    public static final int CERT_2_ACTIVE_IDX = 20;

    public static final String CERT_1_ACTIVE = "CERT_1_ACTIVE";

    public static final int CERT_1_ACTIVE_IDX = 21;

    public static final String CERT_1_LAST_ROTATED = "CERT_1_LAST_ROTATED";

    public static final int CERT_1_LAST_ROTATED_IDX = 22;

    public static final String CERT_2_LAST_ROTATED = "CERT_2_LAST_ROTATED";

    public static final int CERT_2_LAST_ROTATED_IDX = 23;

    public static final String RESOURCE_ID = "RESOURCE_ID";

    public static final int RESOURCE_ID_IDX = 24;

    public static final String OWNER_ID = "OWNER_ID";

    public static final int OWNER_ID_IDX = 25;

    public static final String REGION_NAME = "REGION_NAME";

    public static final int REGION_NAME_IDX = 26;

    public static final String JSON_DATA = "JSON_DATA";

    public static final int JSON_DATA_IDX = 27;

    public static final String GEN_ID = "GEN_ID";

    /**
     * GEN_ID is last at 28; because these values are compile-time constants inlined into callers,
     * adding or renumbering columns means recompiling every class that reads them.
     */
    public static final int GEN_ID_IDX = 28;

}
