/*
 * Gives the AwsIAMInlinePolicyUserMapping table name and three one-based column indexes, ending
 * with USER_ID at 3 where the group and role inline mappings have GROUP_ID and ROLE_ID.
 */
package com.adventnet.adap;

public final class AWSIAMINLINEPOLICYUSERMAPPING
{
    private  AWSIAMINLINEPOLICYUSERMAPPING(){}
    public static final String TABLE = "AwsIAMInlinePolicyUserMapping";

    public static final String UNIQUE_ID = "UNIQUE_ID";

    public static final int UNIQUE_ID_IDX = 1;

    public static final String POLICY_DETAIL_ID = "POLICY_DETAIL_ID";

    public static final int POLICY_DETAIL_ID_IDX = 2;

    public static final String USER_ID = "USER_ID";

    public static final int USER_ID_IDX = 3;

}
