package com.adventnet.adap;

/**
 * Name and position constants for AzureLoadBalancer. There are no ACCOUNT_UID or TIME_MODIFIED
 * columns, so RESOURCE_ID is at 2 and RESOURCE_NAME at 3.
 */
public final class AZURELOADBALANCER
{
/**
 * Private so that no instance can be made.
 */
private AZURELOADBALANCER ()
{
}

/*
This table contains backend address pool information related to the (Basic and Standard) Azure Load Balancer.
*/
public static final String TABLE="AzureLoadBalancer";

/**
* Specifies Resource Unique Identifier for representing Azure Resource.
* <br> Type : BIGINT
*<br> Constraint: NULL
*/
public static final String UNIQUE_ID = "UNIQUE_ID";

public static final int UNIQUE_ID_IDX =1;

/**
* Specifies the ID to uniquely identify an Azure Resource.
* <br> Type : VARCHAR
*<br> Constraint: NULL
*/
public static final String RESOURCE_ID = "RESOURCE_ID";

public static final int RESOURCE_ID_IDX =2;

/**
* Specifies the name of the Azure Resource (ex: apitestvm0, etc.,).
* <br> Type : VARCHAR
*<br> Constraint: NULL
*/
public static final String RESOURCE_NAME = "RESOURCE_NAME";

public static final int RESOURCE_NAME_IDX =3;

/**
* Specifies the resource Ids of the Backend Ip configuration of the Azure Load Balancer.
* <br> Type : VARCHAR
*<br> Constraint: NULL
*/
public static final String BACKEND_IP_CONFIGURATION = "BACKEND_IP_CONFIGURATION";

public static final int BACKEND_IP_CONFIGURATION_IDX =4;

/**
* Specifies the Backend Addresses of the Azure Load Balancer.
* <br> Type : BLOB
*<br> Constraint: NULL
*/
public static final String BACKEND_ADDRESSES = "BACKEND_ADDRESSES";

/**
 * BACKEND_ADDRESSES and TAGS are BLOB columns, while BACKEND_IP_CONFIGURATION is VARCHAR.
 */
public static final int BACKEND_ADDRESSES_IDX =5;

/**
* Specifies the Tags Key Values details of Azure Resource in the JSON format.
* <br> Type : BLOB
*<br> Constraint: NULL
*/
public static final String TAGS = "TAGS";

public static final int TAGS_IDX =6;

/**
* Specifies the Azure Load Balancer details in the JSON format
* <br> Type : BLOB
*<br> Constraint: NULL
*/
public static final String JSON_DATA = "JSON_DATA";

/**
 * JSON_DATA is last, at 7. A new column placed before it shifts this index.
 */
public static final int JSON_DATA_IDX =7;

}
