/*
 * Names the three-column AwsRDSParameterMapping table, with UNIQUE_ID at 1 followed by
 * PARAMETER_GEN_ID at 2 and PG_GEN_ID at 3, and holds only constants.
 */
package com.adventnet.adap;

public final class AWSRDSPARAMETERMAPPING {

  private AWSRDSPARAMETERMAPPING() {}

  public static final String TABLE = "AwsRDSParameterMapping";
  public static final String UNIQUE_ID = "UNIQUE_ID";
  public static final int UNIQUE_ID_IDX = 1;
  public static final String PARAMETER_GEN_ID = "PARAMETER_GEN_ID";
  public static final int PARAMETER_GEN_ID_IDX = 2;
  public static final String PG_GEN_ID = "PG_GEN_ID";
  public static final int PG_GEN_ID_IDX = 3;
}
