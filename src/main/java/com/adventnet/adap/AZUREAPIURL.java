package com.adventnet.adap;

/**
 * Table AzureApiUrl and its five column names. The _IDX values are 1-based and consecutive, so
 * CLOUD_LOCATION_ID_IDX is 5. All fields are compile-time constants, so classes that use them hold
 * copied values and must be recompiled after a change here.
 */
public final class AZUREAPIURL
{
   /**
    * Private, so no other class can construct an instance.
    */
   private AZUREAPIURL()
   {
   }

   /**
    * <p>Table Name:<b>AzureApiUrl</b></p>
    */
   public static final java.lang.String TABLE="AzureApiUrl";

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
    * <p> Field Name    : API_ID<br>
    * Column Name   : API_ID</p>
    */

   public static final java.lang.String API_ID="API_ID";

   /**
    * <p>API_ID SQL index is 2</p>
    */
   public static final int API_ID_IDX = 2;

   /**
    * <p> Field Name    : API_URL<br>
    * Column Name   : API_URL</p>
    */

   public static final java.lang.String API_URL="API_URL";

   /**
    * <p>API_URL SQL index is 3</p>
    */
   public static final int API_URL_IDX = 3;

   /**
    * <p> Field Name    : API_SCOPE_ID<br>
    * Column Name   : API_SCOPE_ID</p>
    */

   public static final java.lang.String API_SCOPE_ID="API_SCOPE_ID";

   /**
    * <p>API_SCOPE_ID SQL index is 4</p>
    */
   public static final int API_SCOPE_ID_IDX = 4;

   /**
    * <p> Field Name    : CLOUD_LOCATION_ID<br>
    * Column Name   : CLOUD_LOCATION_ID</p>
    */

   public static final java.lang.String CLOUD_LOCATION_ID="CLOUD_LOCATION_ID";

   /**
    * <p>CLOUD_LOCATION_ID SQL index is 5</p>
    */
   public static final int CLOUD_LOCATION_ID_IDX = 5;

}
