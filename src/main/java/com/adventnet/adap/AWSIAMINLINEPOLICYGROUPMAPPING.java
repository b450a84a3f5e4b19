/*
 * Holds the AwsIAMInlinePolicyGroupMapping table name and three columns, UNIQUE_ID at 1,
 * POLICY_DETAIL_ID at 2 and GROUP_ID at 3, the same layout as the role and user inline mappings.
 */
package com.adventnet.adap;

public final class AWSIAMINLINEPOLICYGROUPMAPPING
{
    private  AWSIAMINLINEPOLICYGROUPMAPPING(){}
    public static final String TABLE = "AwsIAMInlinePolicyGroupMapping";

    public static final String UNIQUE_ID = "UNIQUE_ID";

    public static final int UNIQUE_ID_IDX = 1;

    public static final String POLICY_DETAIL_ID = "POLICY_DETAIL_ID";

    public static final int POLICY_DETAIL_ID_IDX = 2;

    public static final String GROUP_ID = "GROUP_ID";

    public static final int GROUP_ID_IDX = 3;

}
