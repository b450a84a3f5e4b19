/*
 * Declares the table name AzureFrontDoorManagedRuleSetsRuleGroupMapping and its three columns,
 * each paired with an int index from 1 to 3.
 */
package com.adventnet.adap;

public final class AZUREFRONTDOORMANAGEDRULESETSRULEGROUPMAPPING
{
  private AZUREFRONTDOORMANAGEDRULESETSRULEGROUPMAPPING()
  {
  }

  public static final String TABLE = "AzureFrontDoorManagedRuleSetsRuleGroupMapping";

  public static final String UNIQUE_ID = "UNIQUE_ID";
  public static final int UNIQUE_ID_IDX = 1;

  /**
   * The string value keeps mixed case, WAFManagedRuleSets_RESOURCE_ID, which differs from the
   * all-caps constant name.
   */
  public static final String WAFMANAGEDRULESETS_RESOURCE_ID = "WAFManagedRuleSets_RESOURCE_ID";
  public static final int WAFMANAGEDRULESETS_RESOURCE_ID_IDX = 2;

  public static final String WAFRULEGROUPOVERRIDES_RESOURCE_ID = "WAFRuleGroupOverrides_RESOURCE_ID";
  public static final int WAFRULEGROUPOVERRIDES_RESOURCE_ID_IDX = 3;

}
