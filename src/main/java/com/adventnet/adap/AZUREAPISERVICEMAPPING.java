package com.adventnet.adap;

/**
 * Table AzureApiServiceMapping and its column names. The _IDX values run 1 to 3 in column order,
 * from UNIQUE_ID at 1 to API_MANAGEMENT_SERVICE_ID at 3.
 */
public final class AZUREAPISERVICEMAPPING
{
   /**
    * Private, so other classes use only the static constants and never build an instance.
    */
   private AZUREAPISERVICEMAPPING()
   {
   }

   /**
    * <p>Table Name:<b>AzureApiServiceMapping</b></p>
    */
   public static final java.lang.String TABLE="AzureApiServiceMapping";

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
    * <p> Field Name    : API_MANAGEMENT_SERVICE_ID<br>
    * Column Name   : API_MANAGEMENT_SERVICE_ID</p>
    */

   public static final java.lang.String API_MANAGEMENT_SERVICE_ID="API_MANAGEMENT_SERVICE_ID";

   /**
    * <p>API_MANAGEMENT_SERVICE_ID SQL index is 3</p>
    */
   public static final int API_MANAGEMENT_SERVICE_ID_IDX = 3;

}
