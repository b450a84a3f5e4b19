package com.adventnet.adap;

/**
 * Name and position constants for AzureLoadBalancingRules, with seven columns numbered 1 to 7 in
 * declaration order.
 */
public final class AZURELOADBALANCINGRULES
{
/**
 * Private so that no instance can be made.
 */
private AZURELOADBALANCINGRULES ()
{
}

/*
This table contains information about Load Balancing Rules associated with Azure Load Balancers.
*/
public static final String TABLE="AzureLoadBalancingRules";

/**
* Specifies Resource Unique Identifier for representing Azure Resource.
* <br> Type : BIGINT
*<br> Constraint: NULL
*/
public static final String UNIQUE_ID = "UNIQUE_ID";

public static final int UNIQUE_ID_IDX =1;

/**
* Specifies the identifier of the Account.
* <br> Type : BIGINT
*<br> Constraint: NULL
*/
public static final String ACCOUNT_UID = "ACCOUNT_UID";

public static final int ACCOUNT_UID_IDX =2;

/**
* Specifies the time when the Resource is modified or the Resource is first discovered.
* <br> Type : BIGINT
*<br> Constraint: NULL
*/
public static final String TIME_MODIFIED = "TIME_MODIFIED";

public static final int TIME_MODIFIED_IDX =3;

/**
* Specifies the ID to uniquely identify an Azure Resource.
* <br> Type : VARCHAR
*<br> Constraint: NULL
*/
public static final String RESOURCE_ID = "RESOURCE_ID";

public static final int RESOURCE_ID_IDX =4;

/**
* Specifies the name of the Azure Resource (ex: apitestvm0, etc.,).
* <br> Type : VARCHAR
*<br> Constraint: NULL
*/
public static final String RESOURCE_NAME = "RESOURCE_NAME";

public static final int RESOURCE_NAME_IDX =5;

/**
* Specifies the Frontend port for the External Endpoint of the Load Balancing Rules.
* <br> Type : INTEGER
*<br> Constraint: NULL
*/
public static final String FRONTEND_PORT = "FRONTEND_PORT";

/**
 * FRONTEND_PORT is INTEGER. It is the only rule field given its own column; the rest stays in
 * JSON_DATA.
 */
public static final int FRONTEND_PORT_IDX =6;

/**
* Specifies the Load Balancing Rules details of Azure Load Balancers in the JSON format.
* <br> Type : BLOB
*<br> Constraint: NULL
*/
public static final String JSON_DATA = "JSON_DATA";

/**
 * JSON_DATA is last. A new column placed before it shifts this index.
 */
public static final int JSON_DATA_IDX =7;

}
