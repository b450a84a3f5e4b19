/*
 * Names the AwsIAMInlinePolicyRoleMapping table and its three columns indexed from 1; only the
 * third, ROLE_ID, differs from the group and user inline mapping classes.
 */
package com.adventnet.adap;

public final class AWSIAMINLINEPOLICYROLEMAPPING
{
    private  AWSIAMINLINEPOLICYROLEMAPPING(){}
    public static final String TABLE = "AwsIAMInlinePolicyRoleMapping";

    public static final String UNIQUE_ID = "UNIQUE_ID";

    public static final int UNIQUE_ID_IDX = 1;

    public static final String POLICY_DETAIL_ID = "POLICY_DETAIL_ID";

    public static final int POLICY_DETAIL_ID_IDX = 2;

    public static final String ROLE_ID = "ROLE_ID";

    public static final int ROLE_ID_IDX = 3;

}
