package com.adventnet.adap;

/**
 * Links a WAF policy to a managed rule set through their resource IDs. There are no account or
 * timestamp columns, so positions stop at 3.
 */
public final class AZUREFRONTDOORWAFPOLICYMANAGEDRULESETSMAPPING
{
private AZUREFRONTDOORWAFPOLICYMANAGEDRULESETSMAPPING ()
{
}

/*
This table contains the mapping between Azure Front Door WAF Policy and Azure Front Door WAF Managed Rule Sets
*/
public static final String TABLE="AzureFrontDoorWAFPolicyManagedRuleSetsMapping";

/**
* Specifies Resource Unique Identifier for representing Azure Resource.
* <br> Type : BIGINT
*<br> Constraint: NULL
*/
public static final String UNIQUE_ID = "UNIQUE_ID";

public static final int UNIQUE_ID_IDX =1;

/**
* Specifies the RESOURCE_ID of the Azure Front Door WAF Policy.
* <br> Type : BIGINT
*<br> Constraint: NULL
*/
public static final String WAFPOLICY_RESOURCE_ID = "WAFPolicy_RESOURCE_ID";

public static final int WAFPOLICY_RESOURCE_ID_IDX =2;

/**
* Specifies the RESOURCE_ID of the Azure Front Door WAF Managed Rule Set Resource.
* <br> Type : VARCHAR
*<br> Constraint: NULL
*/
public static final String MANAGEDRULESETS_RESOURCE_ID = "ManagedRuleSets_RESOURCE_ID";

/**
 * These column name strings keep mixed case, such as ManagedRuleSets_RESOURCE_ID, and differ from
 * the upper-case constant names.
 */
public static final int MANAGEDRULESETS_RESOURCE_ID_IDX =3;

}
