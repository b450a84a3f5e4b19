/*
 * Holds the string keys, protocol names and cloud domain suffixes used by Azure file share
 * auditing, plus builders for management API URLs. Each builder fetches a URL template by name
 * from the CDSManager singleton, keyed by a CDS type and a plan. It then substitutes its arguments
 * for the brace placeholders. If a template lacks a placeholder, replace leaves the template
 * unchanged for that argument.
 */
package com.adventnet.sym.adsm.auditing.azure.core.fileshare.core;

import com.adventnet.sym.adsm.auditing.server.cloudaudit.CDSConstants;
import com.adventnet.sym.adsm.auditing.server.cloudaudit.CDSManager;

import java.util.HashMap;

public class AFSConstants {

    /**
     * Maps a plan constant to a cloud domain suffix; the GCC and DOD plans share one suffix. A
     * plan not listed here returns null from get. The anonymous subclass's initializer fills the
     * map when the class loads.
     */
    public static final HashMap<Long, String>    ENDPOINT_MAPPING            = new HashMap<Long, String>() {{
                                                                                 put(CDSConstants.DEFAULT_PLAN, "windows.net");
                                                                                 put(CDSConstants.GCC_PLAN, "usgovcloudapi.net");
                                                                                 put(CDSConstants.DOD_PLAN, "usgovcloudapi.net");
                                                                                 put(CDSConstants.CHINA_PLAN, "chinacloudapi.cn");
                                                                                 put(CDSConstants.GERMANY_PLAN, "cloudapi.de");
                                                                           }};
    public static final int                      RESOURCE_GROUP_OFFSET_IN_ID = 4;
   
    public static final String                   OS_NAME                     = "Azure File Share";
    
    public static final String                   IS_AD_CONFIGURED            = "IS_AD_CONFIGURED";
    public static final String                   CONFIGURED_AD               = "CONFIGURED_AD";
    public static final String                   RESOURCE_GROUP              = "RESOURCE_GROUP";
    public static final String                   SUBSCRIPTION_ID             = "SUBSCRIPTION_ID";
    public static final String                   STORAGE_ACCOUNT_ID          = "STORAGE_ACCOUNT_ID";
    public static final String                   STORAGE_ACCOUNT_NAME        = "STORAGE_ACCOUNT_NAME";
    public static final String                   FILE_SHARE_NAME             = "FILE_SHARE_NAME";
    public static final String                   FILE_SHARE_ID               = "FILE_SHARE_ID";
    public static final String                   TENANT_NAME                 = "TENANT_NAME";
    public static final String                   SMB_PROTOCOL                = "SMB";
    public static final String                   RESTAPI_PROTOCOL            = "HTTPS";
    /**
     * Key under which event data carries the protocol. The event parser compares its value
     * case-insensitively against SMB_PROTOCOL and RESTAPI_PROTOCOL.
     */
    public static final String                   PROTOCOL                    = "protocol";
    public static final String                   ACCOUNT_NAME                = "accountName";
    /**
     * This suffix is fixed to one domain, unlike the plan-based suffixes in ENDPOINT_MAPPING.
     */
    public static final String                   FILE_ENDPOINT               = ".file.core.windows.net";

    /**
     * Substitutes only {SUB_ID}. String.replace replaces every occurrence and throws
     * NullPointerException when subId is null.
     */
    public static String GetStorageAccountsAPI(String subId, long apiType, long planType) throws Exception {
        String api = CDSManager.getInstance().getCdsUrl(CDSConstants.microsoftAPICDSTypeId, planType, "GetStorageAccounts");
        return api.replace("{SUB_ID}", subId);
    }

    public static String GetSubscriptionsAPI(long apiType, long planType) throws Exception {
        return CDSManager.getInstance().getCdsUrl(CDSConstants.microsoftAPICDSTypeId, planType, "GetSubscriptions");
    }

    public static String GetFileSharesAPI(String subId, String resourceGroup, String storageAccountName, long apiType, long planType) throws Exception {
        String api = CDSManager.getInstance().getCdsUrl(CDSConstants.microsoftAPICDSTypeId, planType, "GetShares");
        api = api.replace("{SUB_ID}", subId);
        api = api.replace("{RES_GRP}", resourceGroup);
        api = api.replace("{ST_ACCNT_NAME}", storageAccountName);
        return api;
    }    

    /**
     * Unlike the other builders, this one takes no plan argument: its template always comes from
     * the Azure AD CDS type and the default plan.
     */
    public static String GetsharedKeysAPI(String subId, String resourceGroup, String storageAccountName) throws Exception {
        String api = CDSManager.getInstance().getCdsUrl(CDSConstants.azureADCDSTypeId, CDSConstants.DEFAULT_PLAN,  "GetSharedKeys");
        api = api.replace("{SUB_ID}", subId);
        api = api.replace("{RES_GRP}", resourceGroup);
        api = api.replace("{ST_ACCNT_NAME}", storageAccountName);
        return api;
    }

    /**
     * Fills the four placeholders in order, so a value containing a later placeholder's text would
     * itself be substituted by the later replace calls.
     */
    public static String GetConsumerGroupsAPI(String subId, String resourceGroup, String eventHubNamespace, String eventHubName, long apiType, long planType) throws Exception {
        String api = CDSManager.getInstance().getCdsUrl(CDSConstants.microsoftAPICDSTypeId, planType, "GetConsumerGroups");
        api = api.replace("{SUB_ID}", subId);
        api = api.replace("{RES_GRP}", resourceGroup);
        api = api.replace("{EVTHUB_NAMESPACE}", eventHubNamespace);
        api = api.replace("{EVTHUB_NAME}", eventHubName);

        return api;
    }
}
