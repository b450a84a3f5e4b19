package com.adventnet.adap;

/**
 * Name and position constants for AzureGetQueueAcl, with seven columns numbered 1 to 7. This is
 * the same order as the file and table ACL classes.
 */
public final class AZUREGETQUEUEACL
{
/**
 * Private so that no instance can be made.
 */
private AZUREGETQUEUEACL ()
{
}

/*
This table contains details of Queue Access Control Lists of Azure Resource in the JSON format.
*/
public static final String TABLE="AzureGetQueueAcl";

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
* Specifies the permission details.Examples for Permission: read, write and delete.
* <br> Type : VARCHAR
*<br> Constraint: NULL
*/
public static final String PERMISSION = "PERMISSION";

/**
 * PERMISSION is plain VARCHAR text holding values like read, write or delete.
 */
public static final int PERMISSION_IDX =6;

/**
* Specifies the Queue Access Control Lists details of Azure Resource in the JSON format.
* <br> Type : BLOB
*<br> Constraint: NULL
*/
public static final String JSON_DATA = "JSON_DATA";

/**
 * Positions must stay contiguous. Inserting a column before JSON_DATA means raising this index to
 * 8.
 */
public static final int JSON_DATA_IDX =7;

}
