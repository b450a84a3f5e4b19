/*
 * Applies rows received through database synchronisation to local configuration, choosing a path
 * from each row's MODULE_NAME and numeric OPERATION code. Domain rows become property sets that
 * add a domain, or refresh its credentials and append newly listed domain controllers. Host rows
 * are cut to short host names and routed to domain-member, domain-controller or workgroup
 * handlers, and tenant rows register a cloud directory account. Some modules are only logged, and
 * most others reach the inherited executor after a few product-sync side effects. The private
 * helpers flatten a row's COLUMNS array of NAME/VALUE objects into Properties or JSON.
 */
package com.adventnet.sym.adsm.common.server.dbsync;

import com.adventnet.sym.adsm.auditing.server.cloudaudit.CDSAccountsAPI;
import com.adventnet.sym.adsm.auditing.server.cloudaudit.CDSConstants;
import com.adventnet.sym.adsm.auditing.server.cloudaudit.CDSUtil;
import com.adventnet.sym.adsm.common.server.DCHandler;
import com.adventnet.sym.adsm.common.server.DomainDetailsAPI;
import com.adventnet.sym.adsm.common.server.DomainHandler;
import com.adventnet.sym.adsm.common.server.InheritedHostHandler;
import com.adventnet.sym.adsm.common.server.MSHandler;
import com.adventnet.sym.adsm.common.server.ManagedADHandler;
import com.adventnet.sym.adsm.common.server.WorkGroupHandler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.siem.SIEMConfigUtil;
import com.adventnet.sym.adsm.common.server.util.LicenseUtil;
import com.adventnet.taskengine.internal.SchedulerBean;
import com.calvodex.ads.fw.dbsync.ExecutorImpl;
import com.calvodex.ads.fw.service.util.ProductUniqueSeqGenerator;
import com.calvodex.ads.fw.util.CommonUtil;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class ADAPExecutorImpl extends ExecutorImpl
{
	/**
	 * Shared by the instance dispatch and the static tenant sync, so all of this class's messages
	 * go to one named logger.
	 */
	private static Logger out= Logger.getLogger("ADSDBSyncLogger");
	
	@Override
	public String execute(JSONObject jsonRow)
	{
		// Stays "success" unless the outer catch replaces it; the branch that delegates returns
		// the inherited result directly instead.
		String result = "success";
		try {
			String moduleName = jsonRow.optString("MODULE_NAME");
			// getInt throws when OPERATION is absent or not numeric, which the outer catch turns
			// into the returned message. Handlers here treat 1 and 2 as add and update.
			int operation = jsonRow.getInt("OPERATION");
			// Favourite rows get domain flat and DNS name columns appended, then fall through to
			// the inherited executor with the enriched row.
			if(moduleName.equalsIgnoreCase("ADSMyFavCategory") || moduleName.equalsIgnoreCase("ADSMyFavReports")){
				jsonRow = constructLoginDetails(jsonRow);
			}
			if(moduleName.equals("DomainConfiguration")){
				Properties domainProperties = getDomainDetails(jsonRow);
				String domainName = domainProperties.getProperty("DomainName");
				// Upper-case keys win over mixed-case ones; since getDomainDetails stores missing
				// values as "", userName is null only when neither key exists.
				String userName = domainProperties.containsKey("USER_NAME") ? domainProperties.getProperty("USER_NAME") : domainProperties.getProperty("UserName");
				String password = domainProperties.containsKey("PASSWORD") ? domainProperties.getProperty("PASSWORD") : domainProperties.getProperty("Password");
				JSONObject domainDetails = DomainHandler.getDomainDetails(domainName);
				// For a known domain the stored name replaces the incoming one, and stored
				// credentials are used only when the row carries no user name column.
				if(domainDetails.length() != 0 ){
					domainName = domainDetails.optString("DOMAIN_NAME");
						String oldUserName = domainDetails.has("USER_NAME") ? domainDetails.optString("USER_NAME") : null;
						if(userName == null && oldUserName != null){
							userName = domainDetails.optString("USER_NAME");
							password = domainDetails.optString("PASSWORD");
						}
				}
				// Other operation codes leave domain configuration untouched and still return
				// success.
				if(operation == -1 || operation == 1 || operation == 2){
					String authenticationRequired = domainProperties.getProperty("IsAuthRequired");
					String isDefaultDomain = domainProperties.getProperty("IsDefaultDomain");
					// Copied into an ArrayList because the list from Arrays.asList is fixed size
					// and the later remove calls would throw. "dc1,dc2" gives [dc1, dc2].
					String[] dcs = domainProperties.getProperty("DCList").split(",");
					ArrayList<String> dcList = new ArrayList<String>(Arrays.asList(dcs));
					Properties prop = new Properties();
					prop.put("DOMAIN_NAME", domainName);
					// Defaults to "false" and is overwritten with credentials only when
					// IsAuthRequired is "true", ignoring case.
					prop.put("IS_AUTHENTICATION_REQUIRED","false");
					if(authenticationRequired != null && authenticationRequired.equalsIgnoreCase("true")){
						prop.put("USER_DISTINGUISHED_NAME", userName);
                        prop.put("PASSWORD", password);
						prop.put("IS_AUTHENTICATION_REQUIRED",authenticationRequired);
					}
					prop.put("DOMAIN_CONTROLLER_LIST", dcList);
        
					// The incoming default flag is honoured only when not adding. Otherwise the
					// domain becomes default when none is set yet (empty name) or it already is
					// the default; adding corp.local with no default gives "true".
					if (isDefaultDomain != null && isDefaultDomain.equalsIgnoreCase("true") && operation != 1) {
						prop.put("IS_DEFAULT_DOMAIN", "true");
					} else {
						String defaultDomain = DomainDetailsAPI.getDefaultDomainName();
						if ("".equalsIgnoreCase(defaultDomain) || (domainName.equalsIgnoreCase(defaultDomain))){
							prop.put("IS_DEFAULT_DOMAIN", "true");
						} else {
							prop.put("IS_DEFAULT_DOMAIN", "false");
						}
					}
					if(operation == 1){
						// When SOURCE_PRODUCT is present, the new domain's controller list is also
						// handed to the inherited host handler for that product.
						DomainHandler.addDomainDetails(prop,null,!CommonUtil.isProductIntegrated());
						if(domainProperties.containsKey("SOURCE_PRODUCT")){
							String sourceProduct = domainProperties.getProperty("SOURCE_PRODUCT");
							InheritedHostHandler.handleDomainController(dcList,domainName,sourceProduct);
						}
					}
					else if(authenticationRequired == null && prop.getProperty("IS_DEFAULT_DOMAIN").equalsIgnoreCase("true")){
						// Reached for operations -1 and 2 when the row has no IsAuthRequired
						// column and the computed default flag is "true".
						DomainHandler.setDefaultDomain(domainName, true);
					}
					if(operation == -1 || operation == 2){
						Properties dmnDetails = DomainHandler.getConfiguredValuesForModify(domainName);
						dmnDetails.setProperty("IS_AUTHENTICATION_REQUIRED", authenticationRequired);
                    			if (authenticationRequired.equalsIgnoreCase("true")) {
					    dmnDetails.setProperty("USER_DISTINGUISHED_NAME", userName);
					    dmnDetails.setProperty("PASSWORD", password);
                    			}
                    			Properties properties = DomainHandler.getDomainDetails(dmnDetails, true,null);
                    			properties.remove("ldapSSL");
                    			boolean status = DomainHandler.updateCredentials(properties);
						out.log(Level.INFO,"Credential Update status: "+ status);
						ArrayList<String> dcExistingList = DCHandler.getDomainControllerList(domainName);
                                        out.log(Level.INFO," dcExistingList "+dcExistingList+" dcList "+dcList);
						// Keep only the domain controllers that are not configured yet
						for (String ex: dcExistingList)
						{
							// Exact, case-sensitive match removing one occurrence; incoming [dc1,
							// dc2, dc3] with existing [dc1] leaves [dc2, dc3].
							dcList.remove(ex);
						}
						out.log(Level.INFO," dcExistingList "+dcExistingList+" dcList "+dcList);
						// Nothing is added when every listed controller already exists.
						if(dcList.isEmpty()==false){
							dmnDetails.put("DOMAIN_CONTROLLER_LIST", dcList);
							Properties p = DomainHandler.getDomainDetails(dmnDetails, true, true, null);
						    DomainHandler.addDomainControllers(p, true);
						}
					}
                }
			}
			else if(moduleName.equals("HostAddDeleteSync") || moduleName.equals("HostUpdateSync")
					|| moduleName.equals("ADSHostModules") || moduleName.equals("ELACredentialUpdateSync")){
                    String domainName = null;
                    Properties hostProperties = getDomainDetails(jsonRow);
                    String hostName = getNameFromFQDN(hostProperties.getProperty("HOST_NAME"));
                    hostProperties.setProperty("HOST_NAME", hostName);
                    domainName = hostProperties.getProperty("DOMAIN_NAME");
                    String sourceStamp = hostProperties.getProperty("PRODUCT_SEQ_NUMBER");
                    // A row stamped with this installation's current sequence number is logged as
                    // a duplicate and ignored, still returning success.
                    if (ProductUniqueSeqGenerator.getCurrentSeqNumber().equals(sourceStamp)) {
                        out.log(Level.FINE, "Duplicate Host Information For : " + hostProperties);
                        return result;
                    }
                    // A domain column is resolved to the stored domain name, keeping the incoming
                    // value when the lookup gives null; without one, the domain is looked up from
                    // the host.
                    if (domainName != null) {
                        String dName = DomainDetailsAPI.getDomainName(domainName);
                        domainName = dName != null ? dName : domainName;
                    } else {
                        domainName = MSHandler.getDomainNamefromHost(hostName);
                        out.log(Level.INFO, "Adding ELA added host, by getting ADAP domain from DB, Domain is ----> " +domainName + ", Host is ---> " +hostName);
                    }
                    Long machineType = MSHandler.getMachineType(hostName, domainName);
                    // Workgroup path for "WorkGroup" (any case) or operation 3 with domain "-".
                    // Otherwise a known domain goes to the host handler unless it is an add of a
                    // machine whose type is null or 1, which goes to the controller handler.
                    // Operation 2 with type 1 therefore uses the host handler.
                    if (domainName != null && (!domainName.equalsIgnoreCase("WorkGroup") && (operation != 3 || !domainName.equals("-")))) {
                        if((machineType != null && machineType != 1) || operation != 1){
                            InheritedHostHandler.handleHostModule(hostProperties, operation, domainName, machineType);
                        }else{
                            InheritedHostHandler.handleDCModule(hostProperties);
                        }				
                    } else if (domainName != null) {
                        handleWorkgroupModule(hostProperties, operation);
                    } else {
                        // The {0} to {3} placeholders are filled from the parameter array by the
                        // logger.
                        out.log(Level.INFO, "Skipping ELA added host, as it belongs to non existing ADAP domain or it not a MemberServer, Host is ---> {0} Domain ---> {1} MachineType ---> {2} Operation ---> {3}", new Object[]{hostName, domainName, machineType, operation});
                    }
                } else if (moduleName.equals("MemberServerOrWorkStationAddUpdate") || moduleName.equals("MemberServerOrWorkStationDelete") 
                    || moduleName.equals("DomainController") || moduleName.equalsIgnoreCase("WorkgroupAddDeleteUpdate")) {
                    // These modules are acknowledged with success and never applied.
                    out.log(Level.FINE, "Skipping ADAP published Syncing Module " + moduleName);
                } else if(moduleName.equals("OMPADAPTenantSync") && operation == 1){
                    out.log(Level.INFO, "OMPADAPTenantSync Module Sync");
                    Properties tenantDetails = getOMPTenantDetails(jsonRow);
                    syncOMPO365TenantDetails(tenantDetails);
                } else {
                // Failures in these side effects are logged and swallowed so the row is still
                // passed to the inherited executor.
                try{
                    JSONObject productdetails = getRowDetails(jsonRow);
                    // optString yields "" for missing keys, so absent ProductId or
                    // PUBLISHER_PRODUCT_NAME values make the comparisons false instead of
                    // throwing.
                    if(operation == 3 && moduleName.equals("ProductSync") && productdetails.optString("ProductId").equals("CalvoDex EventLog Analyzer")){
	                    out.log(Level.INFO, "Localising devices in Action  "+moduleName);
	                    InheritedHostHandler.convertDevicesToLocal(true);
                    }
                    if(operation == 1 
                    		&& moduleName.equals("ProductSync") 
                    		&& productdetails.has("PUBLISHER_PRODUCT_NAME") 
                    		&& productdetails.optString("PUBLISHER_PRODUCT_NAME").equals("CalvoDex Integrated Solutions")
                    		&& productdetails.optString("ProductId").equals("CalvoDex EventLog Analyzer"))
                    {
                    	String elaHost = productdetails.optString("Host");
                    	// "localhost" is replaced by this machine's host name before the SIEM
                    	// configuration is updated.
                    	if(elaHost.equalsIgnoreCase("localhost")){
			  elaHost = InetAddress.getLocalHost().getHostName();
		     	}
                    	out.log(Level.INFO, "ELA is integrated with ADAP via Integrated Solutions:: Details :: "+jsonRow);
                    	SIEMConfigUtil.updateSIEMviaIntegration(elaHost);
                    }
                    // Add events for ADSProducts return success here without reaching the
                    // inherited executor.
                    if(operation == 1 && moduleName.equals("ADSProducts")){
                    	out.log(Level.INFO, "Skipping ADSProducts add event sync");
                    	return result;
                    }
                }
                catch(Exception e){
                	out.log(Level.INFO, "Exception Occured During localising Devices : Module "+moduleName);
                }
                return super.execute(jsonRow);
            }
        } catch (Exception e) {
            // Falls back to toString when the exception has no message, so the caller always gets
            // a non-null description.
            result = e.getMessage() != null ? e.getMessage() : e.toString();
            out.log(Level.INFO, "Unable to Execute Row - Reason : " + result );
        }
        return result;
    }

    /**
     * Later columns with the same NAME overwrite earlier ones, and since org.json drops keys put
     * with a null value, columns lacking VALUE are left out.
     */
    public static JSONObject constructJSONObject(JSONObject row) throws Exception{
        JSONObject json = new JSONObject();
        JSONArray columns = row.getJSONArray("COLUMNS");
        for (int i = 0; i < columns.length(); i++) {
            JSONObject column = columns.getJSONObject(i);
            json.put(column.optString("NAME"),column.optString("VALUE", null));
	}
        return json;
    }

    /**
     * Operations 1 and 2 add or update; every other code, including -1 and 3, deletes. Exceptions
     * are logged and swallowed, so execute still reports success.
     */
    private void handleWorkgroupModule(Properties hostProperties, int operation) {
        try {
            if(operation == 1 || operation == 2){
                WorkGroupHandler.addOrUpdateCustomWorkgroupDevice(hostProperties,operation);
            }
            else 
            {
                WorkGroupHandler.deleteCustomWorkgroupDevice(hostProperties);
            }
        } catch (Exception e) {
            out.info("Exception in handleWorkGroupModule : " + e.toString());
        }
    }
    
    /**
     * A missing VALUE becomes "" and a missing NAME becomes the key ""; duplicate names keep the
     * last value.
     */
    private Properties getDomainDetails(JSONObject row) throws Exception{
        Properties properties = new Properties();
        JSONArray columns = row.getJSONArray("COLUMNS");
        for (int i = 0; i < columns.length(); i++) {
            JSONObject column = columns.getJSONObject(i);
            properties.put(column.optString("NAME"),column.optString("VALUE"));
        }
        return properties;
    }
	 
    /**
     * The incoming row's COLUMNS array is extended in place and the same row returned. When a
     * DOMAIN_NAME column is met, the collected map is replaced by the stored domain record, which
     * supplies the two names appended below.
     */
    private JSONObject constructLoginDetails(JSONObject jsonRow)throws Exception{
        String isProductUser = "false";
        JSONObject json = new JSONObject();
        JSONArray jsonColumns = jsonRow.getJSONArray("COLUMNS");
        for (int i = 0; i < jsonColumns.length(); i++) {
            JSONObject jsonColumn = jsonColumns.getJSONObject(i);
            // get throws when a column lacks VALUE, so such a row fails in execute's outer catch.
            json.put(jsonColumn.optString("NAME"),jsonColumn.get("VALUE"));
            if(jsonColumn.optString("NAME").equals("IS_PRODUCT_USER")){
                isProductUser = jsonColumn.optString("VALUE");
            }
            if(jsonColumn.optString("NAME").equals("DOMAIN_NAME")){
                json = DomainHandler.getDomainDetails(jsonColumn.optString("VALUE"));
            }

        }
        // Exact comparison: a missing IS_PRODUCT_USER column also counts as "false", while "FALSE"
        // skips the appended columns. Without a DOMAIN_NAME column the appended values are "".
        if(isProductUser.equals("false")){
            JSONObject jsonDom = new JSONObject();
            jsonDom.put("NAME", "DOMAIN_FLAT_NAME");
            jsonDom.put("VALUE", json.optString("DOMAIN_FLAT_NAME"));
            jsonDom.put("ORIGINAL_VALUE", json.optString("DOMAIN_FLAT_NAME"));
            jsonColumns.put(jsonDom);

            jsonDom = new JSONObject();
            jsonDom.put("NAME", "DOMAIN_DNS_NAME");
            jsonDom.put("VALUE", json.optString("DOMAIN_DNS_NAME"));
            jsonDom.put("ORIGINAL_VALUE", json.optString("DOMAIN_DNS_NAME"));
            jsonColumns.put(jsonDom);
        }
        jsonRow.put("COLUMNS", jsonColumns);
        return jsonRow;
    }

    /**
     * Keeps the text before the first dot unless the whole string is an IPv4 address; "host.a.b"
     * gives "host", null is returned as null.
     */
    public static String getNameFromFQDN(String name) {
        try{
                 if(name!=null && name.indexOf(".")>-1 && !isValidInet4Address(name)){
                    name = name.substring(0,name.indexOf("."));
                }
        }
        catch(Exception exp){
            exp.printStackTrace();
        }
        return name;
    }
    
    public static boolean isValidInet4Address(String inet4Address)
    {
		return IPV4_PATTERN.matcher(inet4Address).matches();
    }
    /**
     * Each octet alternative bounds the value to 0-255 and the anchors force exactly four
     * dot-separated octets.
     */
    private static final Pattern IPV4_PATTERN = Pattern.compile("^(([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.){3}([01]?\\d\\d?|2[0-4]\\d|25[0-5])$");


    /**
     * Same flattening as getDomainDetails: missing values become "" and the last duplicate name
     * wins.
     */
    private Properties getOMPTenantDetails(JSONObject row) throws Exception{
        Properties properties = new Properties();
        JSONArray columns = row.getJSONArray("COLUMNS");
        for (int i = 0; i < columns.length(); i++) {
           JSONObject column = columns.getJSONObject(i);
           properties.put(column.optString("NAME"),column.optString("VALUE"));
        }
        return properties;
    }
	    
    /**
     * Validates the tenant credentials, gathers its domain names when the Azure AD module is
     * available, adds the account, then records sync user details. Licensed tenants have their
     * task run early; unlicensed ones have their schedule disabled. Exceptions from these calls
     * propagate to execute.
     */
    public static void syncOMPO365TenantDetails(Properties tenantDetails) throws Exception
    {
        out.info("Syncing OMP Tenant configuration to ADAP");
   
        if(ManagedADHandler.manageddllLoaded){
            String retString = ManagedADHandler.isValidCredential(tenantDetails);
            AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
            String cdsName = tenantDetails.getProperty("TENANT_NAME");
            String username = tenantDetails.getProperty("USERNAME");
            String password = tenantDetails.getProperty("PASSWORD");
            Long cdsType=2L;
            // Any other return value is used as a resource bundle key for the logged reason.
            if (retString.equals("valid")) {
                String domainNames = new String();
                if(ManagedADHandler.isAzureADInstalled) {
                    ArrayList<Hashtable<String,Object>> domainList = ManagedADHandler.runAzureADCmdlet(tenantDetails,"Get-AzureADDomain", CDSConstants.AZUREADDOMAIN_COLUMNS);
                    // A null domain list is skipped by the loop condition, leaving the names
                    // empty.
                    for(int i=0; domainList!=null && i<domainList.size(); i++) {
                        Hashtable<String,Object> ht = domainList.get(i);
                        // Names are appended in list order with no separator between them.
                        domainNames=domainNames.concat((String)ht.get("Name"));
                    }
                }
                Long instanceId = CDSAccountsAPI.getInstance().addCDSAccount(cdsName, username, password,cdsType,CDSConstants.DEFAULT_PLAN,domainNames,null);
                boolean syncFlag=CDSAccountsAPI.getInstance().updateSyncUserDetails(cdsName, null, cdsType,CDSConstants.DEFAULT_PLAN);
                // A failed user sync is only logged and the license step still runs.
                if(!syncFlag){
                    out.info("OMPADAPTenantSync- Directory Not Synched From On Premesis");
                }
                // The preponed task is identified by the account instance id returned from
                // addCDSAccount.
                if(LicenseUtil.isCloudLicenseAvailable(cdsName)){
                    SchedulerBean test = new SchedulerBean();
                    test.preponeTask(instanceId);
                }else{
                    Long scheduleId=CDSUtil.getInstance().getScheduleIdFromCdsName(cdsName);
                    CDSAccountsAPI.enableDisableScheduler(scheduleId, "Disable");
                }
            }else{
                out.log(Level.INFO, "OMPADAPTenantSync- "+rb.getString(retString));
            }
        }else{
            out.info("OMPADAPTenantSync- Manageed DLL not loaded");
        }
    }
 
}
