/*
 * Gives the table name "GcpPubSubSubscriptionsMapper" and its three column names as string
 * constants, each paired with an int position numbered 1 to 3.
 */
package com.adventnet.adap;

public final class GCPPUBSUBSUBSCRIPTIONSMAPPER
{

  private  GCPPUBSUBSUBSCRIPTIONSMAPPER(){}
  public static final String TABLE = "GcpPubSubSubscriptionsMapper";
  public static final String UNIQUE_ID ="UNIQUE_ID";
  public static final int UNIQUE_ID_IDX =1;
  public static final String SUBSCRIPTION_NAME ="SUBSCRIPTION_NAME";
  public static final int SUBSCRIPTION_NAME_IDX =2;
  public static final String TOPIC_NAME ="TOPIC_NAME";
  public static final int TOPIC_NAME_IDX =3;

}
