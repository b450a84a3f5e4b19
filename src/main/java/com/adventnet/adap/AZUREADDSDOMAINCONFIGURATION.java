/*
 * Names the AzureADDSDomainConfiguration table with two columns, and unlike every other table here
 * it has no UNIQUE_ID, so DOMAIN_NAME takes position 1 and LAST_EVENT_READ_TIME position 2.
 */
package com.adventnet.adap;

public final class AZUREADDSDOMAINCONFIGURATION {

  private AZUREADDSDOMAINCONFIGURATION() {
  }

  public static final String TABLE = "AzureADDSDomainConfiguration";

  public static final String DOMAIN_NAME = "DOMAIN_NAME";

  public static final int DOMAIN_NAME_IDX = 1;

  public static final String LAST_EVENT_READ_TIME = "LAST_EVENT_READ_TIME";

  public static final int LAST_EVENT_READ_TIME_IDX = 2;

}
