package com.adventnet.adap;

/**
 * <p> This class contains the metadata for the Table AzureBLOBDBMapping.
 */
public final class AZUREBLOBDBMAPPING
{
   /**
    * Private, so no other class can create an instance. The table name keeps its own casing,
    * "AzureBLOBDBMapping", which is not the class name's case. The _IDX values are 1 to 3.
    */
   private AZUREBLOBDBMAPPING()
   {
   }

   /**
    * <p>Table Name:<b>AzureBLOBDBMapping</b></p>
    */
   public static final java.lang.String TABLE="AzureBLOBDBMapping";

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
    * <p> Field Name    : BLOB_RESOURCE_ID<br>
    * Column Name   : BLOB_RESOURCE_ID</p>
    */

   public static final java.lang.String BLOB_RESOURCE_ID="BLOB_RESOURCE_ID";

   /**
    * <p>BLOB_RESOURCE_ID SQL index is 3</p>
    */
   public static final int BLOB_RESOURCE_ID_IDX = 3;

}
