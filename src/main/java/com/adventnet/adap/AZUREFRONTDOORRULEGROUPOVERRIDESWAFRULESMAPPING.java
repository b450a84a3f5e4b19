/*
 * Declares the table name AzureFrontDoorRuleGroupOverridesWAFRulesMapping and its three columns,
 * each paired with an int index from 1 to 3.
 */
package com.adventnet.adap;

public final class AZUREFRONTDOORRULEGROUPOVERRIDESWAFRULESMAPPING
{
  private AZUREFRONTDOORRULEGROUPOVERRIDESWAFRULESMAPPING()
  {
  }

  public static final String TABLE = "AzureFrontDoorRuleGroupOverridesWAFRulesMapping";

  public static final String UNIQUE_ID = "UNIQUE_ID";
  public static final int UNIQUE_ID_IDX = 1;

  /**
   * The string values on this line and below use mixed case, for example WAFRules_RESOURCE_ID, so
   * they do not match their all-caps constant names.
   */
  public static final String WAFRULEGROUPOVERRIDES_RESOURCE_ID = "WAFRuleGroupOverrides_RESOURCE_ID";
  public static final int WAFRULEGROUPOVERRIDES_RESOURCE_ID_IDX = 2;

  public static final String WAFRULES_RESOURCE_ID = "WAFRules_RESOURCE_ID";
  public static final int WAFRULES_RESOURCE_ID_IDX = 3;

}
