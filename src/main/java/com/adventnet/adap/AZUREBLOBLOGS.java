package com.adventnet.adap;

/**
 * Table AzureBlobLogs and its nine column names. The _IDX values are 1-based in column order:
 * READ_LOG_ENABLED 6, WRITE_LOG_ENABLED 7, DELETE_LOG_ENABLED 8 and JSON_DATA 9. Moving a column
 * shifts every later index by one. The values are compile-time constants, so classes that use them
 * need recompiling.
 */
public final class AZUREBLOBLOGS
{
   /**
    * Private, so no other class can create an instance.
    */
   private AZUREBLOBLOGS()
   {
   }

   /**
    * <p>Table Name:<b>AzureBlobLogs</b></p>
    */
   public static final java.lang.String TABLE="AzureBlobLogs";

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
    * <p> Field Name    : READ_LOG_ENABLED<br>
    * Column Name   : READ_LOG_ENABLED</p>
    */

   public static final java.lang.String READ_LOG_ENABLED="READ_LOG_ENABLED";

   /**
    * <p>READ_LOG_ENABLED SQL index is 6</p>
    */
   public static final int READ_LOG_ENABLED_IDX = 6;

   /**
    * <p> Field Name    : WRITE_LOG_ENABLED<br>
    * Column Name   : WRITE_LOG_ENABLED</p>
    */

   public static final java.lang.String WRITE_LOG_ENABLED="WRITE_LOG_ENABLED";

   /**
    * <p>WRITE_LOG_ENABLED SQL index is 7</p>
    */
   public static final int WRITE_LOG_ENABLED_IDX = 7;

   /**
    * <p> Field Name    : DELETE_LOG_ENABLED<br>
    * Column Name   : DELETE_LOG_ENABLED</p>
    */

   public static final java.lang.String DELETE_LOG_ENABLED="DELETE_LOG_ENABLED";

   /**
    * <p>DELETE_LOG_ENABLED SQL index is 8</p>
    */
   public static final int DELETE_LOG_ENABLED_IDX = 8;

   /**
    * <p> Field Name    : JSON_DATA<br>
    * Column Name   : JSON_DATA</p>
    */

   public static final java.lang.String JSON_DATA="JSON_DATA";

   /**
    * <p>JSON_DATA SQL index is 9</p>
    */
   public static final int JSON_DATA_IDX = 9;

}
