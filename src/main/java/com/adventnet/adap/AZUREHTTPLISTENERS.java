package com.adventnet.adap;

/**
 * Name and position constants for AzureHttpListeners, with seven columns numbered 1 to 7 in
 * declaration order.
 */
public final class AZUREHTTPLISTENERS
{
/**
 * Private so that no instance can be made.
 */
private AZUREHTTPLISTENERS ()
{
}

/*
This table contains information related to HTTP Listeners of AZURE Application Gateway.
*/
public static final String TABLE="AzureHttpListeners";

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
* Specifies the protocol of the HTTP Listeners. Ex: HTTP or HTTPS.
* <br> Type : VARCHAR
*<br> Constraint: NULL
*/
public static final String HTTP_LISTENER_PROTOCOL = "HTTP_LISTENER_PROTOCOL";

/**
 * The protocol is kept as text, such as HTTP or HTTPS. Every other listener detail stays inside
 * JSON_DATA.
 */
public static final int HTTP_LISTENER_PROTOCOL_IDX =6;

/**
* Specifies the entire HTTP Listener details of Azure Application Gateway.
* <br> Type : BLOB
*<br> Constraint: NULL
*/
public static final String JSON_DATA = "JSON_DATA";

/**
 * JSON_DATA is last. A new column placed before it shifts this index.
 */
public static final int JSON_DATA_IDX =7;

}
