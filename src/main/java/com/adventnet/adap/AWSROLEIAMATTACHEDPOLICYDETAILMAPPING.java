/*
 * Names the three-column AwsRoleIAMAttachedPolicyDetailMapping table, with UNIQUE_ID, GEN_ID and
 * POLICY_ARN at positions 1 to 3, and holds only these constants.
 */
package com.adventnet.adap;

public final class AWSROLEIAMATTACHEDPOLICYDETAILMAPPING {

  private AWSROLEIAMATTACHEDPOLICYDETAILMAPPING() {}

  public static final String TABLE = "AwsRoleIAMAttachedPolicyDetailMapping";
  public static final String UNIQUE_ID = "UNIQUE_ID";
  public static final int UNIQUE_ID_IDX = 1;
  public static final String GEN_ID = "GEN_ID";
  public static final int GEN_ID_IDX = 2;
  public static final String POLICY_ARN = "POLICY_ARN";
  public static final int POLICY_ARN_IDX = 3;
}
