/*
 * Holds the AwsVpcRouteTableRouteMapping table name and its three column names as string
 * constants, each paired with a 1-based int position running 1 to 3.
 */
package com.adventnet.adap;

public final class AWSVPCROUTETABLEROUTEMAPPING {

  private AWSVPCROUTETABLEROUTEMAPPING() {
  }

  public static final String TABLE = "AwsVpcRouteTableRouteMapping";

  public static final String UNIQUE_ID = "UNIQUE_ID";

  public static final int UNIQUE_ID_IDX = 1;

  public static final String RT_GEN_ID = "RT_GEN_ID";

  public static final int RT_GEN_ID_IDX = 2;

  public static final String RTR_GEN_ID = "RTR_GEN_ID";

  public static final int RTR_GEN_ID_IDX = 3;

}
