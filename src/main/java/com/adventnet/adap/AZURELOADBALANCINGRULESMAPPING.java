package com.adventnet.adap;

/**
 * Links a load balancer to load balancing rules by resource ID. It has only three columns,
 * numbered 1 to 3.
 */
public final class AZURELOADBALANCINGRULESMAPPING
{
private AZURELOADBALANCINGRULESMAPPING ()
{
}

/*
This table contains the mapping between Azure Load Balancer and Load Balancing Rules.
*/
public static final String TABLE="AzureLoadBalancingRulesMapping";

/**
* Specifies Resource Unique Identifier for representing Azure Resource.
* <br> Type : BIGINT
*<br> Constraint: NULL
*/
public static final String UNIQUE_ID = "UNIQUE_ID";

public static final int UNIQUE_ID_IDX =1;

/**
* Specifies the RESOURCE_ID of Load Balancing Rules.
* <br> Type : VARCHAR
*<br> Constraint: NULL
*/
public static final String LOAD_BALANCING_RULES_ID = "LOAD_BALANCING_RULES_ID";

/**
 * The rule ID comes before the load balancer ID, at 2 and 3. Swapping these indices would exchange
 * the two sides of the link.
 */
public static final int LOAD_BALANCING_RULES_ID_IDX =2;

/**
* Specifies the RESOURCE_ID of Azure Load Balancer.
* <br> Type : VARCHAR
*<br> Constraint: NULL
*/
public static final String LOAD_BALANCER_ID = "LOAD_BALANCER_ID";

public static final int LOAD_BALANCER_ID_IDX =3;

}
