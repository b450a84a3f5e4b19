package com.adventnet.adap;

/**
 * Name and position constants for AzureKeyVaults. This table has no ACCOUNT_UID or TIME_MODIFIED,
 * so RESOURCE_ID is at 2 and RESOURCE_NAME at 3, not 4 and 5 as in the other vault tables.
 */
public final class AZUREKEYVAULTS
{
/**
 * Private so that no instance can be made.
 */
private AZUREKEYVAULTS ()
{
}

/*
This table contains information about Azure Key Vaults.
*/
public static final String TABLE="AzureKeyVaults";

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
* Specifies whether the vault is purge protected or not.If enabled, the vault cannot be purged during the softDelete Retention Period.
* <br> Type : BOOLEAN
*<br> Constraint: NULL
*/
public static final String PURGE_PROTECTION = "PURGE_PROTECTION";

public static final int PURGE_PROTECTION_IDX =4;

/**
* Specifies whether the vault should be publicly available.
* <br> Type : TEXT
*<br> Constraint: NULL
*/
public static final String PUBLIC_ACCESS = "PUBLIC_ACCESS";

/**
 * PUBLIC_ACCESS is TEXT, not BOOLEAN, so it holds a string value and not a true or false flag.
 */
public static final int PUBLIC_ACCESS_IDX =5;

/**
* Specifies the provisioning state of the Azure Key Vault.
* <br> Type : TEXT
*<br> Constraint: NULL
*/
public static final String PROVISIONING_STATE = "PROVISIONING_STATE";

public static final int PROVISIONING_STATE_IDX =6;

/**
* Specifies the URI to access the Azure Key Vault.
* <br> Type : TEXT
*<br> Constraint: NULL
*/
public static final String VAULT_URI = "VAULT_URI";

public static final int VAULT_URI_IDX =7;

/**
* Specifies the number of days a soft delete object is retained for recovering from deletion.
* <br> Type : INTEGER
*<br> Constraint: NULL
*/
public static final String SOFT_DEL_RETENTION_DAYS = "SOFT_DEL_RETENTION_DAYS";

/**
 * SOFT_DEL_RETENTION_DAYS is an INTEGER count of days. It sits apart from the SOFT_DELETE flag at
 * 13.
 */
public static final int SOFT_DEL_RETENTION_DAYS_IDX =8;

/**
* Specifies if certificates are allowed to be retrieved or not.
* <br> Type : BOOLEAN
*<br> Constraint: NULL
*/
public static final String DEPLOYMENT = "DEPLOYMENT";

/**
 * DEPLOYMENT, DISK_ENCRYPTION, RBAC_AUTHORIZATION and TEMPLATE_DEPLOYMENT are BOOLEAN flags at
 * positions 9 to 12.
 */
public static final int DEPLOYMENT_IDX =9;

/**
* Specifies if the disk encryption has been enabled on the vault or not.
* <br> Type : BOOLEAN
*<br> Constraint: NULL
*/
public static final String DISK_ENCRYPTION = "DISK_ENCRYPTION";

public static final int DISK_ENCRYPTION_IDX =10;

/**
* Specifies whether the vault has enabled the role based access control or not.
* <br> Type : BOOLEAN
*<br> Constraint: NULL
*/
public static final String RBAC_AUTHORIZATION = "RBAC_AUTHORIZATION";

public static final int RBAC_AUTHORIZATION_IDX =11;

/**
* Specifies if the template has enabled deployment or not.
* <br> Type : BOOLEAN
*<br> Constraint: NULL
*/
public static final String TEMPLATE_DEPLOYMENT = "TEMPLATE_DEPLOYMENT";

public static final int TEMPLATE_DEPLOYMENT_IDX =12;

/**
* Specifies whether the vault has enabled soft delete option or not.
* <br> Type : BOOLEAN
*<br> Constraint: NULL
*/
public static final String SOFT_DELETE = "SOFT_DELETE";

public static final int SOFT_DELETE_IDX =13;

/**
* Specifies the tenant Id of the Key Vault.
* <br> Type : TEXT
*<br> Constraint: NULL
*/
public static final String TENANT_ID = "TENANT_ID";

public static final int TENANT_ID_IDX =14;

/**
* Specifies the IP Rules of the Azure Key Vault.
* <br> Type : TEXT
*<br> Constraint: NULL
*/
public static final String NETACL_IPRULES = "NETACL_IPRULES";

/**
 * The three NETACL_ columns at 15 to 17 hold the network rules as TEXT: IP rules, bypass list and
 * default action.
 */
public static final int NETACL_IPRULES_IDX =15;

/**
* Specifies the list of trusted services that are allowed to bypass the declared IP Rules for the Key Vault.
* <br> Type : TEXT
*<br> Constraint: NULL
*/
public static final String NETACL_BYPASS = "NETACL_BYPASS";

public static final int NETACL_BYPASS_IDX =16;

/**
* Specifies the default action of the Key Vault. Possible Options: Allow, Deny.
* <br> Type : TEXT
*<br> Constraint: NULL
*/
public static final String NETACL_DEFAULT_ACTION = "NETACL_DEFAULT_ACTION";

public static final int NETACL_DEFAULT_ACTION_IDX =17;

/**
* Specifies the entire details of the Azure Key Vaults.
* <br> Type : BLOB
*<br> Constraint: NULL
*/
public static final String JSON_DATA = "JSON_DATA";

/**
 * JSON_DATA is last, at 18. A column inserted earlier means renumbering every later index.
 */
public static final int JSON_DATA_IDX =18;

}
