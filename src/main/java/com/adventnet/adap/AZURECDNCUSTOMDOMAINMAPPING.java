package com.adventnet.adap;

/**
 * Table AzureCDNCustomDomainMapping and its column names. The _IDX values are 1-based:
 * ENDPOINT_RESOURCE_ID is 2 and ENDPOINT_CUSTOM_DOMAIN_ID is 3.
 */
public final class AZURECDNCUSTOMDOMAINMAPPING
{
   /**
    * Private, so no other class can create an instance.
    */
   private AZURECDNCUSTOMDOMAINMAPPING()
   {
   }

   /**
    * <p>Table Name:<b>AzureCDNCustomDomainMapping</b></p>
    */
   public static final java.lang.String TABLE="AzureCDNCustomDomainMapping";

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
    * <p> Field Name    : ENDPOINT_RESOURCE_ID<br>
    * Column Name   : ENDPOINT_RESOURCE_ID</p>
    */

   public static final java.lang.String ENDPOINT_RESOURCE_ID="ENDPOINT_RESOURCE_ID";

   /**
    * <p>ENDPOINT_RESOURCE_ID SQL index is 2</p>
    */
   public static final int ENDPOINT_RESOURCE_ID_IDX = 2;

   /**
    * <p> Field Name    : ENDPOINT_CUSTOM_DOMAIN_ID<br>
    * Column Name   : ENDPOINT_CUSTOM_DOMAIN_ID</p>
    */

   public static final java.lang.String ENDPOINT_CUSTOM_DOMAIN_ID="ENDPOINT_CUSTOM_DOMAIN_ID";

   /**
    * <p>ENDPOINT_CUSTOM_DOMAIN_ID SQL index is 3</p>
    */
   public static final int ENDPOINT_CUSTOM_DOMAIN_ID_IDX = 3;

}
