package com.adventnet.adap;

/**
 * Table AzureApiScope and its three column names; each _IDX is the 1-based SQL position, so
 * SCOPE_URL_IDX is 3.
 */
public final class AZUREAPISCOPE
{
   /**
    * Private, so no other class can create an instance.
    */
   private AZUREAPISCOPE()
   {
   }

   /**
    * <p>Table Name:<b>AzureApiScope</b></p>
    */
   public static final java.lang.String TABLE="AzureApiScope";

   /**
    * <p> Field Name    : SCOPE_ID<br>
    * Column Name   : SCOPE_ID</p>
    */

   public static final java.lang.String SCOPE_ID="SCOPE_ID";

   /**
    * <p>SCOPE_ID SQL index is 1</p>
    */
   public static final int SCOPE_ID_IDX = 1;

   /**
    * <p> Field Name    : SCOPE_NAME<br>
    * Column Name   : SCOPE_NAME</p>
    */

   public static final java.lang.String SCOPE_NAME="SCOPE_NAME";

   /**
    * <p>SCOPE_NAME SQL index is 2</p>
    */
   public static final int SCOPE_NAME_IDX = 2;

   /**
    * <p> Field Name    : SCOPE_URL<br>
    * Column Name   : SCOPE_URL</p>
    */

   public static final java.lang.String SCOPE_URL="SCOPE_URL";

   /**
    * <p>SCOPE_URL SQL index is 3</p>
    */
   public static final int SCOPE_URL_IDX = 3;

}
