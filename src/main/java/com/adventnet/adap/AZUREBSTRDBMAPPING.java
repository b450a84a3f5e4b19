package com.adventnet.adap;

/**
 * Table AzureBSTRDBMapping and its column names. The _IDX values are 1-based: DB_RESOURCE_ID is 2
 * and BSTR_RESOURCE_ID is 3.
 */
public final class AZUREBSTRDBMAPPING
{
   /**
    * Private, so no other class can create an instance.
    */
   private AZUREBSTRDBMAPPING()
   {
   }

   /**
    * <p>Table Name:<b>AzureBSTRDBMapping</b></p>
    */
   public static final java.lang.String TABLE="AzureBSTRDBMapping";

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
    * <p> Field Name    : DB_RESOURCE_ID<br>
    * Column Name   : DB_RESOURCE_ID</p>
    */

   public static final java.lang.String DB_RESOURCE_ID="DB_RESOURCE_ID";

   /**
    * <p>DB_RESOURCE_ID SQL index is 2</p>
    */
   public static final int DB_RESOURCE_ID_IDX = 2;

   /**
    * <p> Field Name    : BSTR_RESOURCE_ID<br>
    * Column Name   : BSTR_RESOURCE_ID</p>
    */

   public static final java.lang.String BSTR_RESOURCE_ID="BSTR_RESOURCE_ID";

   /**
    * <p>BSTR_RESOURCE_ID SQL index is 3</p>
    */
   public static final int BSTR_RESOURCE_ID_IDX = 3;

}
