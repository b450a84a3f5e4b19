package com.adventnet.adap;

/**
 * Holds only the name and position constants for AzureFrontDoorWAFManagedRuleSets. Positions run
 * from 1 to 6 in declaration order, with no gaps.
 */
public final class AZUREFRONTDOORWAFMANAGEDRULESETS
{
/**
 * The constructor is private and empty, so the class is never instantiated and is used only
 * through its static constants.
 */
private AZUREFRONTDOORWAFMANAGEDRULESETS ()
{
}

/*
This table contains Managed Rule Set details of Azure Cloud Resource in the JSON format
*/
public static final String TABLE="AzureFrontDoorWAFManagedRuleSets";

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
* Specifies the Managed Rule Set details of Azure Cloud Resource in the JSON format. 
* <br> Type : BLOB
*<br> Constraint: NULL
*/
public static final String JSON_DATA = "JSON_DATA";

/**
 * JSON_DATA is the last column. Adding a column before it means raising this index.
 */
public static final int JSON_DATA_IDX =6;

}
