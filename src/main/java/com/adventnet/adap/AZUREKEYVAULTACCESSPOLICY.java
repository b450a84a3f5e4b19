package com.adventnet.adap;

/**
 * Name and position constants for AzureKeyVaultAccessPolicy. Its twelve columns are numbered 1 to
 * 12 in declaration order.
 */
public final class AZUREKEYVAULTACCESSPOLICY
{
/**
 * Private so that no instance can be made.
 */
private AZUREKEYVAULTACCESSPOLICY ()
{
}

/*
This table contains details of access policies of the Vaults.
*/
public static final String TABLE="AzureKeyVaultAccessPolicy";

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
* Specifies the ID for the tenant of access policy.
* <br> Type : VARCHAR
*<br> Constraint: NULL
*/
public static final String TENANT_ID = "TENANT_ID";

/**
 * TENANT_ID and OBJECT_ID are both VARCHAR, so the identifiers are stored as text.
 */
public static final int TENANT_ID_IDX =6;

/**
* Specifies the OBJECT_ID for identification of the user.
* <br> Type : VARCHAR
*<br> Constraint: NULL
*/
public static final String OBJECT_ID = "OBJECT_ID";

public static final int OBJECT_ID_IDX =7;

/**
* Specifies the permission details of vault access policies. Example: get, list, update, etc.,.
* <br> Type : VARCHAR
*<br> Constraint: NULL
*/
public static final String CERTIFICATES = "CERTIFICATES";

/**
 * CERTIFICATES, KEYS, SECRETS and STORAGE each hold a permission list as VARCHAR text, one column
 * per kind of vault object, at positions 8 to 11.
 */
public static final int CERTIFICATES_IDX =8;

/**
* Specifies the permission details of vault access policies. Example: get, list, update, etc.,.
* <br> Type : VARCHAR
*<br> Constraint: NULL
*/
public static final String KEYS = "KEYS";

public static final int KEYS_IDX =9;

/**
* Specifies the permission details of vault access policies.Example: get, list, set, etc.,.
* <br> Type : VARCHAR
*<br> Constraint: NULL
*/
public static final String SECRETS = "SECRETS";

public static final int SECRETS_IDX =10;

/**
* Specifies the permission details of vault access policies. Example: get, list, update, etc.
* <br> Type : VARCHAR
*<br> Constraint: NULL
*/
public static final String STORAGE = "STORAGE";

public static final int STORAGE_IDX =11;

/**
* Specifies the entire details of Access Policies of the Vaults.
* <br> Type : BLOB
*<br> Constraint: NULL
*/
public static final String JSON_DATA = "JSON_DATA";

/**
 * JSON_DATA is last, at 12. Inserting a column earlier means renumbering every later index.
 */
public static final int JSON_DATA_IDX =12;

}
