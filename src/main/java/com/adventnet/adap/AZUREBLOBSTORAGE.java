package com.adventnet.adap;

/**
 * Table AzureBlobStorage and its seven column names. The _IDX values are 1-based. There is no
 * ACCOUNT_UID or TIME_MODIFIED column, so RESOURCE_ID is 2 here but 4 in AZUREBLOBGETSERVICE.
 */
public final class AZUREBLOBSTORAGE
{
   /**
    * Private, so no other class can create an instance.
    */
   private AZUREBLOBSTORAGE()
   {
   }

   /**
    * <p>Table Name:<b>AzureBlobStorage</b></p>
    */
   public static final java.lang.String TABLE="AzureBlobStorage";

   /**
    * <p> Field Name    : UNIQUE_ID<br>
    * Column Name   : UNIQUE_ID</p>
    */

   public static final java.lang.String UNIQUE_ID="UNIQUE_ID";

   /**
    * <p>UNIQUE_ID SQL index is 1</p>
    */
   public static final int UNIQUE_ID_IDX = 1;

   /**
    * <p> Field Name    : RESOURCE_ID<br>
    * Column Name   : RESOURCE_ID</p>
    */

   public static final java.lang.String RESOURCE_ID="RESOURCE_ID";

   /**
    * <p>RESOURCE_ID SQL index is 2</p>
    */
   public static final int RESOURCE_ID_IDX = 2;

   /**
    * <p> Field Name    : RESOURCE_NAME<br>
    * Column Name   : RESOURCE_NAME</p>
    */

   public static final java.lang.String RESOURCE_NAME="RESOURCE_NAME";

   /**
    * <p>RESOURCE_NAME SQL index is 3</p>
    */
   public static final int RESOURCE_NAME_IDX = 3;

   /**
    * <p> Field Name    : PUBLIC_ACCESS<br>
    * Column Name   : PUBLIC_ACCESS</p>
    */

   public static final java.lang.String PUBLIC_ACCESS="PUBLIC_ACCESS";

   /**
    * <p>PUBLIC_ACCESS SQL index is 4</p>
    */
   public static final int PUBLIC_ACCESS_IDX = 4;

   /**
    * <p> Field Name    : IMMUTABILITY_POLICY<br>
    * Column Name   : IMMUTABILITY_POLICY</p>
    */

   public static final java.lang.String IMMUTABILITY_POLICY="IMMUTABILITY_POLICY";

   /**
    * <p>IMMUTABILITY_POLICY SQL index is 5</p>
    */
   public static final int IMMUTABILITY_POLICY_IDX = 5;

   /**
    * <p> Field Name    : DELETE_RETENTION_POLICY<br>
    * Column Name   : DELETE_RETENTION_POLICY</p>
    */

   public static final java.lang.String DELETE_RETENTION_POLICY="DELETE_RETENTION_POLICY";

   /**
    * <p>DELETE_RETENTION_POLICY SQL index is 6</p>
    */
   public static final int DELETE_RETENTION_POLICY_IDX = 6;

   /**
    * <p> Field Name    : JSON_DATA<br>
    * Column Name   : JSON_DATA</p>
    */

   public static final java.lang.String JSON_DATA="JSON_DATA";

   /**
    * <p>JSON_DATA SQL index is 7</p>
    */
   public static final int JSON_DATA_IDX = 7;

}
