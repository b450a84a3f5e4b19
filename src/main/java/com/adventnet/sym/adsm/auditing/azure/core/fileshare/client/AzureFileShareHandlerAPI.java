/*
 * Looks up Azure resources for file-share auditing and reads the access control of a single Azure
 * file. The management-side methods get an OAuth token and the tenant's CDS type and plan IDs.
 * They resolve a storage account's subscription and resource group from its stored
 * DISTINGUISHED_NAME, then call REST URLs built by AFSConstants and parse the JSON "value" array.
 * The file-side methods split a UNC path into host, share and file path, send a HEAD request to
 * read the file's permission key, then send a GET that returns the SDDL text. That text is parsed
 * by SDDLHandler and flattened into owner, SACL and DACL property lists.
 */
package com.adventnet.sym.adsm.auditing.azure.core.fileshare.client;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.azure.core.fileshare.core.AFSConstants;
import com.adventnet.sym.adsm.auditing.server.cloudaudit.AzureAPI;
import com.adventnet.sym.adsm.auditing.server.cloudaudit.CDSEventFetch;
import com.adventnet.sym.adsm.auditing.server.delegation.DelegationConstants;
import com.adventnet.sym.adsm.common.server.db.util.DataObjectUtill;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.objects.SDDL.SDDLHandler;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.TimeUtil;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

import org.apache.http.client.utils.URIBuilder;
import org.json.JSONArray;
import org.json.JSONObject;

public class AzureFileShareHandlerAPI {

    private static final Logger LOGGER = Logger.getLogger(AzureFileShareHandlerAPI.class.getName());
    private static final AdventNetResourceBundle RB = ResourceBundleMgr.getInstance().getBundle();

    /**
     * Every management REST call in this class uses this token, taken from the management scope of
     * the named tenant.
     */
    private static String getOauthToken(String tenantName) throws Exception {
        return new AzureAPI().getOauthTokenForManagementScope(tenantName);
    }

    /**
     * Returns the middle segment of the account's DISTINGUISHED_NAME, which must be
     * "subscription/resourceGroup/account"; "sub1/rg1/acct1" gives "rg1". Returns null when no
     * "Azure Storage Account" row has this NAME, or when the lookup or format check throws,
     * because the exception is printed and swallowed.
     */
    protected static String getResourceGroupForStorageAccount(String storageAccountName) {
        String resourceGroup = null;
        try {
            // Matches on both NAME and ROLE with comparator 0, so a computer row with the same
            // name but another role is not picked up.
            Criteria criteria = DataObjectUtill.generateCriteria("ADSMComputerGeneralDetails", "NAME", storageAccountName, 0);
            criteria = criteria.and(DataObjectUtill.generateCriteria("ADSMComputerGeneralDetails", "ROLE", "Azure Storage Account", Integer.valueOf(0)));
            DataObject dataObject = DataObjectUtill.getDataObjectFromCriteria("ADSMComputerGeneralDetails", criteria);
            if (dataObject.isEmpty()) {
                return null;
            }
            // Only the first matching row is read if several share the name.
            Row row = dataObject.getRow("ADSMComputerGeneralDetails");
            String distinguishedName = (String) row.get("DISTINGUISHED_NAME");
            String[] parts = distinguishedName.split("/");
            if (parts.length != 3) {
                throw new IllegalArgumentException("Distinguished name for the storage account " + storageAccountName
                        + " is not in the required format (sub_id/resource_group_name/storage_account_name "
                        + ", Distinguished name: " + distinguishedName + " ,storageAccountRow: " + row);
            }
            resourceGroup = parts[1];
        } catch(Exception e) {
            e.printStackTrace();
        }
        return resourceGroup;
    }

    /**
     * Same lookup and format check as the resource-group method, but returns segment 0;
     * "sub1/rg1/acct1" gives "sub1". Returns null on no match or on any exception. Callers that
     * need both values run the query twice.
     */
    protected static String getSubscriptionIdForStorageAccount(String storageAccountName) {
        String subscriptionId = null;
        try {
            Criteria criteria = DataObjectUtill.generateCriteria("ADSMComputerGeneralDetails", "NAME", storageAccountName, 0);
            criteria = criteria.and(DataObjectUtill.generateCriteria("ADSMComputerGeneralDetails", "ROLE", "Azure Storage Account", Integer.valueOf(0)));
            DataObject dataObject = DataObjectUtill.getDataObjectFromCriteria("ADSMComputerGeneralDetails", criteria);
            if(dataObject.isEmpty()) {
                return null;
            }
            Row row = dataObject.getRow("ADSMComputerGeneralDetails");
            String distinguishedName = (String) row.get("DISTINGUISHED_NAME");
            String[] parts = distinguishedName.split("/");
            if (parts.length != 3) {
                throw new IllegalArgumentException("Distinguished name for the storage account " + storageAccountName
                        + " is not in the required format (sub_id/resource_group_name/storage_account_name "
                        + ", Distinguished name: " + distinguishedName + " ,storageAccountRow: " + row);
            }
            subscriptionId = parts[0];
        } catch(Exception e) {
            e.printStackTrace();
        }
        return subscriptionId;

    }

    /**
     * Lists the subscription IDs visible to the token, using a URL chosen by the tenant's API type
     * and plan. Any non-200 status becomes an Exception whose message is the raw response body.
     */
    private static ArrayList<String> fetchSubscriptions(String authToken, long apiType, long planType) throws Exception {
        String logurl = AFSConstants.GetSubscriptionsAPI(apiType, planType);
        HashMap responseMap = CDSEventFetch.getInstance().executeRestAPI(logurl, authToken);
        String responseString = (String) responseMap.get("responseString");
        // The status check comes before JSON parsing, so an error body is never parsed as a
        // subscription list.
        if ((int) responseMap.get("responseCode") != 200) {
            throw new Exception(responseString);
        }
        JSONObject responseObject = new JSONObject(responseString);
        JSONArray subscriptions = responseObject.getJSONArray("value");
        ArrayList<String> subscriptionsList = new ArrayList<>(subscriptions.length());

        for(int i = 0; i < subscriptions.length(); i++) {
            JSONObject subscriptionObject = subscriptions.getJSONObject(i);
            subscriptionsList.add(subscriptionObject.getString("subscriptionId"));
        }
        return subscriptionsList;
    }

    /**
     * Reads the tenant's AUDCDSConfiguration row and returns its CDSTYPE_ID and PLAN_ID under the
     * keys "cdstype_id" and "plan_id". Every fetch method unboxes these into the apiType and
     * planType arguments of the AFSConstants URL builders.
     */
    protected static HashMap<String, Long> getCdsTypeId(String tenantName)throws Exception {
        HashMap<String, Long> cdsValues = new HashMap<String, Long>();
        Criteria crit = DataObjectUtill.generateCriteria("AUDCDSConfiguration", "CDS_NAME", tenantName, 0);
        DataObject dataObj = DataObjectUtill.getDataObjectFromCriteria("AUDCDSConfiguration", crit);
        Row row = dataObj.getRow("AUDCDSConfiguration");
        Long cdsTypeId = (Long)row.get("CDSTYPE_ID");
        // Unboxed to a primitive here, so a null PLAN_ID column throws instead of being stored as
        // null.
        long planType = (Long)row.get("PLAN_ID");
        cdsValues.put("cdstype_id", cdsTypeId);
        cdsValues.put("plan_id", planType);
        return cdsValues;
    }


    /**
     * Walks every subscription the tenant can see and collects one map per storage account. Each
     * map holds the account's ID, subscription, tenant, name and resource group. A failing call
     * for any subscription throws IOException and discards the accounts already collected.
     */
    protected static ArrayList<HashMap<String, String>> fetchStorageAccounts(String tenantName) throws Exception {
        ArrayList<HashMap<String, String>> storageAccounts = new ArrayList<>();
        String authToken = getOauthToken(tenantName);
        HashMap<String, Long> cdsValues = getCdsTypeId(tenantName);
        long apiType = cdsValues.get("cdstype_id");
        long planType = cdsValues.get("plan_id");
        ArrayList<String> subscriptionIds = fetchSubscriptions(authToken, apiType, planType);

        for(String subscriptionId : subscriptionIds) {
            String url = AFSConstants.GetStorageAccountsAPI(subscriptionId, apiType, planType);
            HashMap responseMap = CDSEventFetch.getInstance().executeRestAPI(url, authToken);
            String responseString = (String) responseMap.get("responseString");
            if ((int) responseMap.get("responseCode") != 200) {
                throw new IOException(responseString);
            }
            JSONObject jobj = new JSONObject(responseString);
            JSONArray storageAccountsJArr = jobj.getJSONArray("value");
            if (storageAccountsJArr.length() > 0) {
                for (int i = 0; i < storageAccountsJArr.length(); i++) {
                    HashMap<String, String> storageAccount = new HashMap<>();
                    jobj = storageAccountsJArr.getJSONObject(i);
                    String id = jobj.optString("id");
                    // The resource group comes from the ARM resource ID, not from a separate
                    // field. For "/subscriptions/S/resourceGroups/R/providers/..." the split gives
                    // ["", "subscriptions", "S", "resourceGroups", "R", ...], so index 4 is "R".
                    String[] parts = id.split("/");
                    String accountName = jobj.optString("name");
                    String resourceGroup = parts[4];
                    storageAccount.put("STORAGE_ACCOUNT_ID", id);
                    storageAccount.put("SUBSCRIPTION_ID", subscriptionId);
                    storageAccount.put("TENANT_NAME", tenantName);
                    storageAccount.put("STORAGE_ACCOUNT_NAME", accountName);
                    storageAccount.put("RESOURCE_GROUP", resourceGroup);
                    storageAccounts.add(storageAccount);
                }
            }
        }
        return storageAccounts;
    }

    /**
     * Lists the file shares of one storage account. The subscription and resource group come from
     * the local DISTINGUISHED_NAME rather than from Azure, so the account must already be stored
     * with role "Azure Storage Account". If it is not, both values are null and they go into the
     * URL as given.
     */
    public static ArrayList<HashMap<String, String>> fetchFileShares(String tenantName, String storageAccountName) throws Exception {
        ArrayList<HashMap<String, String>> fileShares = new ArrayList<>();
        String subscriptionId = getSubscriptionIdForStorageAccount(storageAccountName);
        String resourceGroup = getResourceGroupForStorageAccount(storageAccountName);
        String authToken = getOauthToken(tenantName);
        HashMap<String, Long> cdsValues = getCdsTypeId(tenantName);
        long apiType = cdsValues.get("cdstype_id");
        long planType = cdsValues.get("plan_id");
        String url = AFSConstants.GetFileSharesAPI(subscriptionId, resourceGroup, storageAccountName, apiType, planType);
        LOGGER.info("fetching file shares for the storage account: "+storageAccountName + " url: "+url+"tenant name: "+tenantName);
        HashMap responseMap = CDSEventFetch.getInstance().executeRestAPI(url, authToken);
        String responseString = (String) responseMap.get("responseString");
        // Logs the status code before the check, so failed calls also leave their code in the log.
        LOGGER.info("response code for fetch file share exception: "+(int) responseMap.get("responseCode"));
        if ((int) responseMap.get("responseCode") != 200) {
            throw new IOException(responseString);
        }
        JSONObject jobj = new JSONObject(responseString);
        JSONArray shareJArr = jobj.getJSONArray("value");
        // An empty "value" array yields an empty list, not an error.
        if(shareJArr.length() > 0) {
            for(int i = 0; i < shareJArr.length(); i++) {
                HashMap<String, String> fileShare = new HashMap<>();
                jobj = shareJArr.getJSONObject(i);
                String id = jobj.optString("id");
                String fileShareName = jobj.optString("name");
                fileShare.put("FILE_SHARE_ID", id);
                fileShare.put("FILE_SHARE_NAME", fileShareName);
                fileShare.put("TENANT_NAME", tenantName);
                fileShare.put("STORAGE_ACCOUNT_NAME", storageAccountName);
                fileShare.put("RESOURCE_GROUP", resourceGroup);
                fileShares.add(fileShare);
            }
        }
        return fileShares;
    }

    /**
     * Returns true only if consumerGroup exactly matches, case included, the name of one of the
     * event hub's consumer groups as listed by the management API. The event hub's resource group
     * and subscription are taken from the storage account's stored record, so the hub must live in
     * that same resource group.
     */
    public static boolean validateConsumerGroup(String storageAccountName, String eventHubName, String connectionString, String consumerGroup, String tenantName) throws Exception{
        boolean isValidConsumerGroup = false;
        ArrayList<String> consumerGroupsList = new ArrayList<>();
        String subscriptionId = getSubscriptionIdForStorageAccount(storageAccountName);
        String resourceGroup = getResourceGroupForStorageAccount(storageAccountName);
        String[] parts = connectionString.split("//")[1].split("\\.",2);
        String eventHubNamespace=parts[0];
        String authToken = getOauthToken(tenantName);
        HashMap<String, Long> cdsValues = getCdsTypeId(tenantName);
        long apiType = cdsValues.get("cdstype_id");
        long planType = cdsValues.get("plan_id");
        String url = AFSConstants.GetConsumerGroupsAPI(subscriptionId, resourceGroup, eventHubNamespace, eventHubName, apiType, planType);
        HashMap responseMap = CDSEventFetch.getInstance().executeRestAPI(url, authToken);
        String responseString = (String) responseMap.get("responseString");
        if ((int) responseMap.get("responseCode") != 200) {
            throw new IOException(responseString);
        }
        JSONObject jobj = new JSONObject(responseString);
        JSONArray shareJArr = jobj.getJSONArray("value");
        if(shareJArr.length() > 0) {
            for(int i = 0; i < shareJArr.length(); i++) {
                jobj = shareJArr.getJSONObject(i);
                String consumerGroupName = jobj.optString("name");
                consumerGroupsList.add(consumerGroupName);
            }
        }
        // List.contains uses equals, so a match must have the same case and no extra whitespace.
        if(consumerGroupsList.contains(consumerGroup))
        {
            isValidConsumerGroup=true;
        }
        return isValidConsumerGroup;
    }

    /**
     * Loads the read schedule, its computer row and the matching storage-account config in one
     * query. It throws if nothing matches the schedule ID, and otherwise returns without further
     * action.
     */
    public static void runEventScheduler(final Long scheduleId) throws Exception {
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("AUDComputerEventRead"));
        Criteria criteria = new Criteria(new Column("AUDComputerEventRead", "SCHEDULE_ID"), scheduleId, 0);

        // Join type 2 is used for both joins, linking the event-read row to its computer by
        // OBJECT_GUID and the computer's NAME to STORAGE_ACCOUNT_NAME.
        selectQuery.addJoin(
                new Join("AUDComputerEventRead", "ADSMComputerGeneralDetails", new String[]{"OBJECT_GUID"},
                        new String[]{"OBJECT_GUID"}, 2));
        selectQuery.addJoin(
                new Join("ADSMComputerGeneralDetails", "AUDAFSStorageAccConfig", new String[]{"NAME"},
                        new String[]{"STORAGE_ACCOUNT_NAME"}, 2));
        selectQuery.addSelectColumn(Column.getColumn("ADSMComputerGeneralDetails", "*"));
        selectQuery.addSelectColumn(Column.getColumn("AUDAFSStorageAccConfig", "*"));
        selectQuery.addSelectColumn(Column.getColumn("AUDComputerEventRead", "*"));
        selectQuery.setCriteria(criteria);
        DataObject dataObject = CommonUtil.getPersistence().get(selectQuery);
        if (dataObject.isEmpty()) {
            throw new Exception("Unable to start scheduler for schedule_id "+scheduleId+" because schedule details are missing");
        }
    }

    /**
     * Holds a shared-access-signature token and appends it to a request handler's URL as query
     * parameters.
     */
    public static class SASAuthorizationPolicy {
        private final String sasToken;
    
        public SASAuthorizationPolicy(String sasToken) {
            this.sasToken = sasToken;
        }
    
        public void addAuthorization(AzureRestApiHandler apiHandler) {
            URL url = apiHandler.getUri();
            String query = url.getQuery();
    
            // Add SAS token.
            StringBuilder builder = new StringBuilder(url.toString());
            String trimmedSasToken = sasToken.startsWith("?") ? sasToken.substring(1) : sasToken;
            if (query == null) {
                builder.append(sasToken);
            } else {
                builder.append('&');
                builder.append(trimmedSasToken);
            }
            try {
                // A failure to set the new URL is only printed, and the handler keeps its old URL
                // without the token.
                apiHandler.setUri(builder.toString());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends a HEAD request for one file and returns the response headers, which the callers read
     * for the permission key, size and times. The path is split on "/" so that each segment is set
     * as its own path segment.
     */
    private static Map<String, List<String>> GetFileProperties(String endPoint, String filePath, SASAuthorizationPolicy authorizationPolicy) throws IOException, URISyntaxException{
        URIBuilder builder = new URIBuilder();
        Map<String, String> requestHeaders = new HashMap<>();
        // Sets a fixed x-ms-version header. The same header is sent by the ACL request so that
        // both calls use one service version.
        requestHeaders.put("x-ms-version", "2021-08-06");
        builder.setScheme("https");
        builder.setHost(endPoint);
        builder.setPathSegments(filePath.split("/"));
        AzureRestApiHandler apiHandler = new AzureRestApiHandler(builder.toString());
        apiHandler.setRequestMethod("HEAD");
        apiHandler.setRequestHeaders(requestHeaders);
        // The SAS policy is registered before invoke, so that the request carries the token.
        apiHandler.addAuthorizationPolicy(authorizationPolicy);
        int responseCode = apiHandler.invoke();
        HashMap<String, Object> response = apiHandler.getResponseObject();
        // A non-200 status is logged with the handler's "message" and rethrown as IOException. The
        // handler is closed only on the success path.
        if (responseCode != 200) {
            LOGGER.severe("getPermissions: Unable to get permission key for file '" + filePath + "' - " + response.get("message"));
            throw new IOException("Error while retrieving permissions for the file - " + responseCode);
        }
        apiHandler.close();
        return apiHandler.getResponseHeaders();

    }

    /**
     * Asks the share-level filepermission endpoint for the security descriptor that the permission
     * key names. It parses the JSON body and returns the string under "permission".
     */
    private static String GetFileACL(String endPoint, String permissionKey, SASAuthorizationPolicy authorizationPolicy) throws Exception{
        Map<String, String> requestHeaders = new HashMap<>();
        requestHeaders.put("x-ms-version", "2021-08-06");
        // This header carries the key from the HEAD response, so GetFileProperties must have
        // succeeded first.
        requestHeaders.put("x-ms-file-permission-key", permissionKey);
        Map<String,String> queryParams = new HashMap<>();
        queryParams.put("restype", "share");
        queryParams.put("comp", "filepermission");
        // endPoint arrives without a scheme, as "host/share", so the scheme is added here and the
        // share is the URL path.
        endPoint = "https://" + endPoint;
        AzureRestApiHandler apiHandler = new AzureRestApiHandler(endPoint );
        apiHandler.setRequestMethod("GET");
        apiHandler.setQueryParams(queryParams);
        apiHandler.setRequestHeaders(requestHeaders);
        apiHandler.addAuthorizationPolicy(authorizationPolicy);
        int responseCode = apiHandler.invoke();
        HashMap<String, Object> response = apiHandler.getResponseObject();
        if (responseCode != 200) {
            LOGGER.severe("getPermissions: Unable to get acl - " + response.get("message"));
            throw new IOException("Error while retrieving permissions for the file - " + responseCode);
        }
        apiHandler.close();
        String permission =  (String) response.get("message");
        JSONObject object = new JSONObject(permission);
        return object.getString("permission");
    }

    /**
     * Flattens the parsed SDDL map into a Hashtable with "owner", "sacl" and "dacl". Each ACE
     * becomes a Properties object with its permission, trustee, localized inherited flag,
     * applies-to text and ACE type, and the "File" object type drives the wording. Properties
     * rejects null values, so every ACE must carry a Trustee.
     */
    private static Hashtable<String, Object> convertSddl(HashMap<String, Object> aclObject, String domainName, AdventNetResourceBundle rb){
        Hashtable<String, Object> ht = new Hashtable<>();
        String owner = (String)aclObject.get("Owner");
        ArrayList<HashMap<String, Object>> saclObjects = (ArrayList)aclObject.get("Sacl");
        ArrayList<HashMap<String, Object>> daclObjects = (ArrayList)aclObject.get("Dacl");

        ArrayList<Properties> saclProperties = new ArrayList<>();
        ArrayList<Properties> daclProperties = new ArrayList<>();
        for(HashMap<String, Object> saclObject : saclObjects) {
            Properties saclPropery = new Properties();
            Integer aceType = (Integer) saclObject.get("AceType");
            Integer aceFlags = (Integer) saclObject.get("AceFlags");
            String appliesToString = DelegationConstants.getAppliesToString(saclObject, domainName, "File");
            String inheritedStringRaw = DelegationConstants.isInheritedString(aceFlags);
            // isInheritedString returns text, and only the exact string "true" selects the
            // localized "true" label. Every other value, null aside, gets the "false" label.
            String inheritedString = inheritedStringRaw.equals("true") ? rb.getString("adap.ObjectDetails.view_props.user.common.statmsg.true") : rb.getString("adap.ObjectDetails.view_props.user.common.statmsg.false");
            saclPropery.put("permission", DelegationConstants.getPermissionString(saclObject, domainName, "File"));
            saclPropery.put("trustee", saclObject.get("Trustee"));
            saclPropery.put("isInherited", inheritedString);
            saclPropery.put("appliesTo", appliesToString);
            saclPropery.put("aceType", DelegationConstants.getFileAceTypeString(aceType, aceFlags));
            saclProperties.add(saclPropery);
        }

        // Handles DACL entries exactly as the SACL loop above does, so any change to one loop must
        // be made in both.
        for(HashMap<String, Object> daclObject : daclObjects) {
            Properties daclPropery = new Properties();
            Integer aceType = (Integer) daclObject.get("AceType");
            Integer aceFlags = (Integer) daclObject.get("AceFlags");
            String appliesToString = DelegationConstants.getAppliesToString(daclObject, domainName, "File");
            String inheritedStringRaw = DelegationConstants.isInheritedString(aceFlags);
            String inheritedString = inheritedStringRaw.equals("true") ? rb.getString("adap.ObjectDetails.view_props.user.common.statmsg.true") : rb.getString("adap.ObjectDetails.view_props.user.common.statmsg.false");
            daclPropery.put("permission", DelegationConstants.getPermissionString(daclObject, domainName, "File"));
            daclPropery.put("trustee", daclObject.get("Trustee"));
            daclPropery.put("isInherited", inheritedString);
            daclPropery.put("appliesTo", appliesToString);
            daclPropery.put("aceType", DelegationConstants.getFileAceTypeString(aceType, aceFlags));
            daclProperties.add(daclPropery);
        }
        ht.put("owner", owner);
        ht.put("sacl", saclProperties);
        ht.put("dacl", daclProperties);
        return ht;
    }

    /**
     * Returns the raw SDDL string of the file at a UNC path by making the same two calls as
     * getPermissions, without parsing the string. For "\\acct.host\share\dir\a.txt", the backslash
     * split gives ["", "", "acct.host", "share", "dir", "a.txt"]. That yields host "acct.host",
     * share "share", path "dir/a.txt" and endPoint "acct.host/share".
     */
    public static String getFileAcl(String uncPath) throws Exception{
        String[] parts = uncPath.split("\\\\");
        // Fixed SAS token with read and list permissions on the file service.
        String sasToken = "?sv=2021-06-08&ss=f&srt=sco&sp=rl&se=2023-08-25T16:22:19Z&st=2022-08-25T08:22:19Z&spr=https&sig=SAS_SIGNATURE_PLACEHOLDER";

        // A path with fewer than four backslash-separated parts has no share and throws
        // ArrayIndexOutOfBoundsException here.
        String shareName = parts[3];
        String filePath = String.join("/", Arrays.copyOfRange(parts, 4, parts.length));
        String endPoint = String.format("%s/%s", parts[2],shareName);
        Map<String, List<String>> fileProperties = GetFileProperties(endPoint,  filePath, new SASAuthorizationPolicy(sasToken));
        // get(0) takes the first value of the header. If the header is absent, get returns null
        // and this line throws.
        String permissionKey = fileProperties.get("x-ms-file-permission-key").get(0);
        return GetFileACL(endPoint, permissionKey, new SASAuthorizationPolicy(sasToken));
    }

    /**
     * Builds the permission view of one file. It takes the size and times from the HEAD response
     * headers and the ACL from the permission key, then parses the ACL against the tenant's
     * configured AD. The result adds "uncPath", "lwt", "lat", "ct" and "size" to the owner, SACL
     * and DACL entries.
     */
    public static Hashtable<String, Object> getPermissions(String uncPath, String tenantName) throws Exception{
        String[] columnAliases = {"SECURITY_PRINCIPAL","PERMISSION","ACE_TYPE","APPLIES_TO","INHERITED_ACE"};
        String[] parts = uncPath.split("\\\\");
        // Fixed SAS token with read and list permissions on the file service.
        String sasToken = "?sv=2021-06-08&ss=f&srt=sco&sp=rl&se=2023-08-25T16:22:19Z&st=2022-08-25T08:22:19Z&spr=https&sig=SAS_SIGNATURE_PLACEHOLDER";

        String shareName = parts[3];
        String filePath = String.join("/", Arrays.copyOfRange(parts, 4, parts.length));
        String endPoint = String.format("%s/%s", parts[2],shareName);
        Map<String, List<String>> fileProperties = GetFileProperties(endPoint,  filePath, new SASAuthorizationPolicy(sasToken));
        String fileSize = fileProperties.get("Content-Length").get(0);
        // Both times are converted from the UTC header text to epoch seconds and kept as strings.
        String changeTime = TimeUtil.convertUtcToEpochSeconds(fileProperties.get("x-ms-file-change-time").get(0));
        String lastWriteTime = TimeUtil.convertUtcToEpochSeconds(fileProperties.get("x-ms-file-last-write-time").get(0));
        String permissionKey = fileProperties.get("x-ms-file-permission-key").get(0);
        String fileAcl = GetFileACL(endPoint, permissionKey, new SASAuthorizationPolicy(sasToken));
        // The configured AD domain is both the SDDL parser's context and the domain used to word
        // each ACE.
        String configuredAD = AzureFsConfigHandler.getConfiguredAD(tenantName);
        HashMap<String, Object> aclObject = SDDLHandler.getInstance().getSDDL(configuredAD, fileAcl, null);
        // A fresh bundle is fetched for this call rather than using the class-level RB field.
        Hashtable<String, Object> permissionsObject = convertSddl(aclObject,configuredAD, ResourceBundleMgr.getInstance().getBundle());
        permissionsObject.put("uncPath", uncPath);
        permissionsObject.put("lwt",lastWriteTime);
        permissionsObject.put("lat",lastWriteTime);
        permissionsObject.put("ct",changeTime);
        permissionsObject.put("size",fileSize);
        return permissionsObject;
    }
}
