package com.adventnet.adap;

/**
 * <p> This class contains the metadata for the Table AzureBlobDatabase.
 */
public final class AZUREBLOBDATABASE
{
   /**
    * Private, so no other class can create an instance. The _IDX values are 1-based positions in
    * AzureBlobDatabase, running from UNIQUE_ID at 1 to JSON_DATA at 11. STORAGE_ACC_SUBID is 7,
    * STORAGE_ENDPOINT 8, RETENTION_DAYS 9 and MONITOR_TARGET 10. Adding a column before JSON_DATA
    * would move JSON_DATA_IDX to 12. All fields are compile-time constants, so classes that use
    * them must be recompiled after any change here.
    */
   private AZUREBLOBDATABASE()
   {
   }

   /**
    * <p>Table Name:<b>AzureBlobDatabase</b></p>
    */
   public static final java.lang.String TABLE="AzureBlobDatabase";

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
    * <p> Field Name    : ACCOUNT_UID<br>
    * Column Name   : ACCOUNT_UID</p>
    */

   public static final java.lang.String ACCOUNT_UID="ACCOUNT_UID";

   /**
    * <p>ACCOUNT_UID SQL index is 2</p>
    */
   public static final int ACCOUNT_UID_IDX = 2;

   /**
    * <p> Field Name    : TIME_MODIFIED<br>
    * Column Name   : TIME_MODIFIED</p>
    */

   public static final java.lang.String TIME_MODIFIED="TIME_MODIFIED";

   /**
    * <p>TIME_MODIFIED SQL index is 3</p>
    */
   public static final int TIME_MODIFIED_IDX = 3;

   /**
    * <p> Field Name    : RESOURCE_ID<br>
    * Column Name   : RESOURCE_ID</p>
    */

   public static final java.lang.String RESOURCE_ID="RESOURCE_ID";

   /**
    * <p>RESOURCE_ID SQL index is 4</p>
    */
   public static final int RESOURCE_ID_IDX = 4;

   /**
    * <p> Field Name    : RESOURCE_NAME<br>
    * Column Name   : RESOURCE_NAME</p>
    */

   public static final java.lang.String RESOURCE_NAME="RESOURCE_NAME";

   /**
    * <p>RESOURCE_NAME SQL index is 5</p>
    */
   public static final int RESOURCE_NAME_IDX = 5;

   /**
    * <p> Field Name    : STATE<br>
    * Column Name   : STATE</p>
    */

   public static final java.lang.String STATE="STATE";

   /**
    * <p>STATE SQL index is 6</p>
    */
   public static final int STATE_IDX = 6;

   /**
    * <p> Field Name    : STORAGE_ACC_SUBID<br>
    * Column Name   : STORAGE_ACC_SUBID</p>
    */

   public static final java.lang.String STORAGE_ACC_SUBID="STORAGE_ACC_SUBID";

   /**
    * <p>STORAGE_ACC_SUBID SQL index is 7</p>
    */
   public static final int STORAGE_ACC_SUBID_IDX = 7;

   /**
    * <p> Field Name    : STORAGE_ENDPOINT<br>
    * Column Name   : STORAGE_ENDPOINT</p>
    */

   public static final java.lang.String STORAGE_ENDPOINT="STORAGE_ENDPOINT";

   /**
    * <p>STORAGE_ENDPOINT SQL index is 8</p>
    */
   public static final int STORAGE_ENDPOINT_IDX = 8;

   /**
    * <p> Field Name    : RETENTION_DAYS<br>
    * Column Name   : RETENTION_DAYS</p>
    */

   public static final java.lang.String RETENTION_DAYS="RETENTION_DAYS";

   /**
    * <p>RETENTION_DAYS SQL index is 9</p>
    */
   public static final int RETENTION_DAYS_IDX = 9;

   /**
    * <p> Field Name    : MONITOR_TARGET<br>
    * Column Name   : MONITOR_TARGET</p>
    */

   public static final java.lang.String MONITOR_TARGET="MONITOR_TARGET";

   /**
    * <p>MONITOR_TARGET SQL index is 10</p>
    */
   public static final int MONITOR_TARGET_IDX = 10;

   /**
    * <p> Field Name    : JSON_DATA<br>
    * Column Name   : JSON_DATA</p>
    */

   public static final java.lang.String JSON_DATA="JSON_DATA";

   /**
    * <p>JSON_DATA SQL index is 11</p>
    */
   public static final int JSON_DATA_IDX = 11;

}
