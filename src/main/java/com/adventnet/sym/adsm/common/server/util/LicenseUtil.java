/*
 * Reads license details from the licensing API and makes configured monitoring match them by
 * disabling or enabling servers, cloud schedulers and cloud accounts. The license type and
 * per-module license properties are cached in static fields, and several checks read the cached
 * type instead of asking again, so getLicenseType should run before setRMPLicense or
 * isRMPModuleLicensed. validateLicense is the main entry: it either turns everything down to the
 * free limits or passes each licensed count to enableDisableCloudSchedulers and
 * disableEnableMemberServers. Each of those counts what is enabled, works out the excess or
 * shortfall against the license, and switches that many items through the matching handler.
 */
package com.adventnet.sym.adsm.common.server.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UnionQueryImpl;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.asa.account.AzureAccountHandler;
import com.adventnet.sym.adsm.asa.common.ASAAccounts;
import com.adventnet.sym.adsm.asa.core.AsaAccount;
import com.adventnet.sym.adsm.asa.utils.QueryExecutorUtil;
import com.adventnet.sym.adsm.auditing.azure.core.fileshare.client.AzureFsConfigHandler;
import com.adventnet.sym.adsm.auditing.server.cloudaudit.CDSAccountsAPI;
import com.adventnet.sym.adsm.auditing.server.config.SERVER_CONFIG_CONSTANTS;
import com.adventnet.sym.adsm.auditing.server.config.ServerConfigAPI;
import com.adventnet.sym.adsm.auditing.server.eventcollection.util.EventSchedulerUtil;
import com.adventnet.sym.adsm.auditing.server.fileaudit.FileServerHandler;
import com.adventnet.sym.adsm.auditing.server.fileaudit.cluster.ClusterHandler;
import com.adventnet.sym.adsm.auditing.server.fileaudit.emc.EMCHandler;
import com.adventnet.sym.adsm.auditing.server.fileaudit.hitachi.HitachiNASHandler;
import com.adventnet.sym.adsm.auditing.server.fileaudit.nas.amazonfsx.AmazonHandler;
import com.adventnet.sym.adsm.auditing.server.fileaudit.nas.huawei.HuaweiHandler;
import com.adventnet.sym.adsm.auditing.server.fileaudit.nas.netapp.NetAppHandler;
import com.adventnet.sym.adsm.auditing.server.printAudit.PrintHandler;
import com.adventnet.sym.adsm.common.server.MSHandler;
import com.adventnet.sym.adsm.common.server.admin.EventErrorAlert;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.mail.SendMailAPI;
import com.adventnet.sym.adsm.common.server.syslog.SyslogDataHandler;
import com.adventnet.tools.prevalent.Validation;
import com.adventnet.tools.prevalent.Wield;
import com.calvodex.rmp.licensing.ProductSubscriptionInfo;
import com.calvodex.rmp.settings.DomainSettingsAction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LicenseUtil {

	/**
	 * Last value computed by getLicenseType; isRMPModuleLicensed and setRMPLicense read this field
	 * directly, so it is stale or empty until getLicenseType has run.
	 */
	private static String  licenseType = "";
	/**
	 * Per-module Properties cache filled lazily by getLicenseProperty; entries stay until
	 * resetValues swaps in a new table.
	 */
	private static Hashtable<String, Properties>  licenseProp = new Hashtable<String, Properties>();

	public static final int DOMAIN_CONTROLLER    = 1;
	public static final int FILE_SERVER          = 4;
	public static final int MEMBER_SERVER	     = 22;
	public static final String COMPUTER_EVENT_TABLE_NAME = "AUDComputerEventRead";
	public static final String DC_EVENT_TABLE_NAME = "AUDDCEventRead";
	public static final String COMPUTER_DETAILS_TABLE = "ADSMComputerGeneralDetails";
	/**
	 * Resource bundle for the alert mail text and subject built in sendLicenseExpiryAlert.
	 */
	private static final AdventNetResourceBundle RB = ResourceBundleMgr.getInstance().getBundle();
	private static Logger logger = Logger.getLogger("ReportLogger");

	public static void resetLicenseType(){
		// getLicenseType overwrites this field on every call, so clearing it only affects the
		// readers that use the field without calling getLicenseType first.
		licenseType = null;
	}

	/**
	 * Resolves the user type in up to two tries: the cached licensing state first, then a fresh
	 * validateInvoke against the server.dir home before reading again. An empty or null result
	 * after both tries, or any exception, yields "F", so callers never receive null from this
	 * method.
	 */
	public static String getLicenseType(){
		try{
			Wield wield = Wield.getInstance();
			licenseType = wield.getUserType();
			if(licenseType == null || licenseType.equals("")){
				String homeDir = System.getProperty("server.dir");
				wield.validateInvoke("License Agreement",homeDir,false,"lib",true);
				licenseType = wield.getUserType();
				if(licenseType == null || licenseType.equals("")){
					licenseType = "F";
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			licenseType = "F";
		}
		return licenseType;
	}

	/**
	 * Unlike getLicenseType, this retries only when the value is null and has no fallback, so it
	 * can still return null if validation does not produce a type string.
	 */
	public static String getLicenseTypeString(){
		Wield wield = Wield.getInstance();
		String licensType = wield.getLicenseTypeString();
		if(licensType == null){
			String homeDir = System.getProperty("server.dir");
			wield.validateInvoke("License Agreement",homeDir,false,"lib",true);
			licensType = wield.getLicenseTypeString();
		}
		return licensType;
	}
	public static String getUserType(){
		// Returns the licensing API's value as is, with no retry and no fallback.
		return Wield.getInstance().getUserType();
	}
	/**
	 * Returns the evaluation days only when an alert action is configured for the action id looked
	 * up here and the days do not exceed that action's INPUT_VALUE threshold. For example, with 10
	 * days left and a threshold of 15 it returns 10; with 20 days left it returns null. A missing
	 * configuration or a data access error also gives null.
	 */
	public static Long getExpiryDays(){
		long days = Wield.getInstance().getEvaluationDays();
		try{
			Long actionId=(Long)DBObjectUtil.getUVHValues("AUDAlertMeActions","AUDAlertMeActions:alert_action_id:8");
			Criteria crit=new Criteria(Column.getColumn("AUDConfiguredAlertMeActions", "ALERT_ACTION_ID"), actionId, 0);
			DataObject dobj=CommonUtil.getPersistenceLite().get("AUDConfiguredAlertMeActions", crit);
			if(dobj.isEmpty()){
				return null;
			}
			else{
				Row r=dobj.getFirstRow("AUDConfiguredAlertMeActions");
				// INPUT_VALUE is stored in a form that has to be converted through its string
				// value before comparing it with the day count.
				if(days>Long.valueOf(r.get("INPUT_VALUE").toString()))
					return null;
			}
		}
		catch(DataAccessException e){
			e.printStackTrace();
			return null;
		}
		return days;
	}
	/**
	 * Synchronized so two callers do not both load the same module and race on the cache. The
	 * first lookup of a module fetches its Properties from the licensing API and stores them;
	 * later lookups for that module never reach the API until resetValues runs.
	 */
	public static synchronized String getLicenseProperty(String module,String property){
		String val = null;
		Properties moduleProp = null;
		if(licenseProp.get(module) == null){
			Wield wield = Wield.getInstance();
			if(wield == null){
				System.out.println("License API not Initialized");
				return null;
			}
			moduleProp = wield.getModuleProperties(module);
			licenseProp.put(module, moduleProp);
		}
		else{
			moduleProp = licenseProp.get(module);
		}

		// A module whose Properties came back null gives null for every property.
		if(moduleProp != null){
			val =(String) moduleProp.getProperty(property);
		}
		return val;
	}

	public static void resetValues(){
		//Clear licenseProp so that it will load new values when getLicenseProperty method is called.
		licenseProp = new Hashtable<String, Properties>();
	}

	/**
	 * Any license type string other than "Standard" (checked case-insensitively) counts as
	 * professional; a Standard license counts only while the evaluation window is open.
	 */
	public static boolean isProfEdn(){
		if(getLicenseTypeString().equalsIgnoreCase("Standard")) {
			return isProfEvalPeriod();
		}
		else{
			return true;
		}
	}

	/**
	 * Reads the start of the professional evaluation from SystemParams as epoch seconds and
	 * reports whether fewer than 30 days have passed. For example, a start 10 days ago gives a
	 * difference of 864000 seconds, below 2592000, so the result is true. A missing row, or a data
	 * access error, leaves the result false.
	 */
	public static boolean isProfEvalPeriod(){
		boolean isProfEval = false;

		try{
			SelectQuery query = new SelectQueryImpl(Table.getTable("SystemParams"));
			Criteria criteria = new Criteria(Column.getColumn("SystemParams","PARAM_NAME") , "ProfEvalPeriod", 0);
			query.setCriteria(criteria);
			query.addSelectColumn(Column.getColumn("SystemParams","*"));
			DataObject dataObj = CommonUtil.getPersistence().get(query);

			if(!dataObj.isEmpty()){
				Row row = dataObj.getRow("SystemParams");
				Long startingTime = Long.parseLong((String)row.get("PARAM_VALUE"));
				// System time is divided by 1000 so it is in seconds, the same unit as the stored
				// start time.
				Long timeDiff = (System.currentTimeMillis()/1000) - ((long)startingTime);
				if(timeDiff < 30*24*60*60){
					isProfEval = true;
				}
			}
		}catch(DataAccessException ex){ex.printStackTrace();}
		return isProfEval;
	}

	/**
	 * Builds an HTML alert for a free license, or an expiry notice when getExpiryDays returns a
	 * value within the configured threshold, and mails it to the recipients stored for error
	 * alerts. When no message was built, nothing is sent.
	 */
	public static void sendLicenseExpiryAlert() throws Exception{
		String message="";
		Wield w=Wield.getInstance();
		String productExpiryDate=w.getEvaluationExpiryDate();
		// A null here means no alert action is configured or the expiry is still beyond its
		// threshold, which suppresses the expiry branch below.
		Long expiryDays=getExpiryDays();

		if(getLicenseType().equals("F")){
			message=RB.getString("adap.MSHandler.You_are_using_a_free");
		} else if((expiryDays!=null && getLicenseType().equals("T")) || (expiryDays!=null && getLicenseType().equals("R")) && (!productExpiryDate.equalsIgnoreCase("never"))){
			// The inline image is referenced by content id, so the mail layer has to attach an
			// image under that id for it to render.
			message="<img src=\"cid:image\" Style=\"max-height:40px;max-width:200px;display:block;margin-left: auto;margin-right: auto;\">";
			message=message+"Hi,<br>";
			message=message+ RB.handleGetObject("adap.license_page.upgrade_license.license_content.subscription_expires_in",new String[]{expiryDays.toString()});
			message=message+" "+RB.getString("adap.license_page.license_expiry.support_contact_mail")+"<br>";
			message=message+"<a href='"+RB.getString("http://calvodex.com/products/active-directory-audit/get-quote.html")+"'>"+RB.getString("adap.support.supportpage.get_quote")+"</a>";

		}

		logger.log(Level.INFO,"License Expiration days :: "+(expiryDays));
		// An empty message means neither branch applied, so no recipients are looked up.
		if(!message.equals("")){
			HashMap sendMailMap=new HashMap();
			DataObject dObj=EventErrorAlert.getDataObj();
			logger.log(Level.INFO,"Going to send License Alert Mail...");
			if(!dObj.isEmpty()){
				Row row = dObj.getRow("SystemParams");
				String toAddress = (String)row.get("PARAM_VALUE");
				// The stored recipient value "no" switches the alert off; any other value is split
				// on commas, so a value with two comma-separated entries becomes a two-element
				// recipient array.
				if(!toAddress.equals("no")){
					sendMailMap.put("toAddress",toAddress.split(","));
					sendMailMap.put("subject",RB.getString("adap.LicenseUtil.LicenseExpiryAlert"));
					sendMailMap.put("message",message);
					sendMailMap.put("contentType","html");
					SendMailAPI.getInstance().sendMail(sendMailMap);
				}
			}
		}
	}

    /**
     * Applies the current license to everything the product monitors. A free license disables
     * every scheduler that getEventSchedulers returns for status 3, allows zero cloud accounts,
     * and limits each server type to zero except type 4096, which keeps 25 servers, or 50 when the
     * product's default locale is ja_JP. Any other license passes the cloud count and each server
     * type's licensed count on. Every server call passes disableOnly as true, so this method only
     * turns items off and never back on.
     */
    public static void validateLicense(){
        try{
        	String licenseType = getLicenseType();
            if(licenseType.equalsIgnoreCase("F")){
            	ArrayList enabledEventSchedulers = EventSchedulerUtil.getEventSchedulers(3);
            	for(Object object : enabledEventSchedulers){
            		Long scheduleId = (Long)object;
            		EventSchedulerUtil.enableDisableScheduler(scheduleId, "Disable");
            	}
            	enableDisableCloudSchedulers("0");
            	disableEnableMemberServers(16L, 0, true);
            	disableEnableMemberServers(4L, 0, true);
            	disableEnableMemberServers(64L, 0, true);
                disableEnableMemberServers(256L, 0, true);
                disableEnableMemberServers(131072L, 0, true);
                disableEnableMemberServers(524288L, 0, true);
                disableEnableMemberServers(16777216L, 0, true);
                disableEnableMemberServers(4398046511104L, 0, true);
                disableEnableMemberServers(536870912L, 0, true);
                disableEnableMemberServers(274877906944L, 0, true);
                disableEnableMemberServers(SERVER_CONFIG_CONSTANTS.AZURE_FILE_SHARE_ENABLED, 0, true);
                int noOfWSs = 25;
                Properties buildProperties = com.calvodex.ads.fw.util.CommonUtil.getProductDetails();
                if(buildProperties.containsKey("product.default_locale") && "ja_JP".equalsIgnoreCase(buildProperties.getProperty("product.default_locale"))) {
                	noOfWSs = 50;
                }
            	disableEnableMemberServers(4096L, noOfWSs, true);
            }else {
            	// The cloud count comes back as a string and is parsed later in
            	// enableDisableCloudSchedulers, so it must hold a plain integer.
            	String noOfClouds=CDSAccountsAPI.getInstance().getLicenseCount("CloudDirectory", "NumberOfCloudDirectory");
            	enableDisableCloudSchedulers(noOfClouds);
            	disableServers( 16L);
            	disableServers( 4L);
            	disableServers( 64L);
                disableServers( 256L);
                disableServers( 524288L );
                disableServers( 131072L );
                disableServers( 16777216L);
                disableServers( 4398046511104L);
                disableServers( 536870912L);
            	disableServers( 4096L);
                disableServers( SERVER_CONFIG_CONSTANTS.AZURE_FILE_SHARE_ENABLED);
            }
        }catch(Exception e){
        	e.printStackTrace();
        }
    }

    /**
     * Brings the number of enabled cloud accounts (CDS schedulers plus licensed ASA accounts) in
     * line with the licensed count. For example, with 5 enabled and a license of 3 the excess is
     * 2: the two last CDS schedulers in the enabled list are disabled first, then ASA accounts
     * from the front of their list make up any shortfall. With 3 enabled and a license of 5, two
     * more accounts are enabled, CDS before ASA. An equal count changes nothing, and any
     * exception, including a non-numeric count, is printed and leaves the remaining steps undone.
     */
    public static void enableDisableCloudSchedulers(String noOfClouds){
    	try{
	    	// Status 3 matches the ADMIN_STATUS value that getEnabledCloudAccountNames filters on,
	    	// so this list and the count below agree on which CDS schedulers are enabled.
	    	ArrayList enabledSchedulers = EventSchedulerUtil.getEventCloudSchedulers(3);
	    	int cdsSchedulersCount = enabledSchedulers.size();
	    	List<String> enabledAccounts = getEnabledCloudAccountNames();
			int count = enabledAccounts.size();
			logger.log(Level.INFO, "License : Enabled CDS Schedulers Count : " + cdsSchedulersCount);
			logger.log(Level.INFO, "License : Total Cloud Count : " + count);
	        int licenseCount = Integer.parseInt(noOfClouds);
	        logger.log(Level.INFO, "License : Cloud Count from License : " + licenseCount);
	        int excessCount = count - licenseCount;
	        ArrayList cdsAccounts = CDSAccountsAPI.getInstance().getCDSAccounts();
	        Map<Long, String> schedulerIdNameMap = formCdsScheduleIdNameMap(cdsAccounts);
	        if (excessCount > 0){
            	/*
                 * CDS and  ASA account the less-priority should be disabled first.
            	 * */
            	int cdsDisabledCount = 0;
            	for( int i=0;i< excessCount && i < cdsSchedulersCount;i++){
            		// Walks the enabled list from its end, so the last entries are disabled first;
            		// each CDS scheduler disabled also disables the tenant of the same name.
            		Long scheduleId = (Long)enabledSchedulers.get((cdsSchedulersCount)-i-1);
            		logger.log(Level.INFO, "Disabling CDS Scheduler : " + scheduleId);
                    CDSAccountsAPI.getInstance().enableDisableScheduler(scheduleId,"Disable");
                    String tenantName = schedulerIdNameMap.get(scheduleId);
                    AzureAccountHandler.enableDisableTenant(tenantName, false);
                    cdsDisabledCount++;
            	}
            	// Only the part of the excess that CDS schedulers could not cover falls to ASA
            	// accounts; for example, an excess of 3 with 1 enabled CDS scheduler disables 2
            	// ASA accounts.
            	int excessASACount = excessCount - cdsDisabledCount;
            	List<AsaAccount> asaAccounts = ASAAccounts.getEnabledAccounts();
            	for(int i=0; i<excessASACount && i < asaAccounts.size();i++){
            		long accountId = asaAccounts.get(i).getAccountId();
            		logger.log(Level.INFO, "Disabling ASA Account : " + accountId);
            		ASAAccounts.enableDisableAccount(accountId, false);
            	}
            } else if( excessCount < 0 )
            {
				/*
				* If there is difference between already enabled CDS and ASA account combination, then eliminate
				* the existing CDS/ASA pair and then start to enable the accounts based on higher priority.
				* CDS accounts run first followed by ASA account.
				*  */
           		ArrayList disabledSchedulers = EventSchedulerUtil.getEventCloudSchedulers(4);
           		List<AsaAccount> disabledAsaAccounts = ASAAccounts.getDisabledAccounts();
				List<AsaAccount> enabledAsaAccount = ASAAccounts.getEnabledAccounts();
				// lessCount is the number of free license slots to fill.
				int lessCount = licenseCount - count;
				// These two pairing steps run before the slot loops and enable the missing half of
				// any CDS/ASA pair that shares a name, case-insensitively. They do not reduce
				// lessCount, and they remove what they enabled from the disabled lists so the
				// loops below skip it.
				enableCdsWithAlreadyEnabledAsa(enabledAsaAccount, schedulerIdNameMap,disabledSchedulers);
				enableAsaWithAlreadyEnabledCds(enabledSchedulers, schedulerIdNameMap,disabledAsaAccounts);
				//Cds accounts takes priority followed by Asa.
           		int cdsEnabledCount =0;
           		for(int i = 0; i < lessCount && i < disabledSchedulers.size(); i++){
           			Long scheduleId = (Long)disabledSchedulers.get(i);
           			logger.log(Level.INFO, "Enabling CDS Scheduler : " + scheduleId);
                    CDSAccountsAPI.getInstance().enableDisableScheduler(scheduleId,"Enable");
                    String tenantName = schedulerIdNameMap.get(scheduleId);
                    AzureAccountHandler.enableDisableTenant(tenantName, true);
                    // Removing the ASA account named like the tenant just enabled stops the ASA
                    // loop from spending a slot on it.
                    disabledAsaAccounts.removeIf(acc -> acc.getAccountName().equalsIgnoreCase(tenantName));
                    cdsEnabledCount++;
           		}
           		// ASA accounts get only the slots left after CDS schedulers; for example, 3 free
           		// slots with 1 disabled CDS scheduler leaves 2 for ASA.
           		int lessCountForAsa = lessCount - cdsEnabledCount;
           		for (int i =0 ; i< lessCountForAsa && i<disabledAsaAccounts.size(); i++){
           			AsaAccount account = disabledAsaAccounts.get(i);
           			long accountId = account.getAccountId();
           			logger.log(Level.INFO, "Enabling ASA Account : " + accountId);
					ASAAccounts.enableDisableAccount(accountId,true);
				}
           	}
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }

    /**
     * Maps each CDS account's SCHEDULE_ID to its CDS_NAME, reading both from the Hashtable rows
     * that getCDSAccounts returns; a repeated schedule id keeps the last name seen.
     */
    private static Map<Long, String> formCdsScheduleIdNameMap(ArrayList<?> cdsAccounts){
		Map<Long,String> idNameMap = new HashMap<>();
		for(Object cdsAccount : cdsAccounts ){
			long id = Long.parseLong(((Hashtable)cdsAccount).get("SCHEDULE_ID").toString());
			String cdsName = ((Hashtable)cdsAccount).get("CDS_NAME").toString();
			idNameMap.put(id ,cdsName);
		}
		return idNameMap;
	}

	/**
	 * For each enabled CDS scheduler, enables the disabled ASA account with the same name, then
	 * removes those accounts from the caller's disabled list. The caller relies on that removal so
	 * its own ASA loop does not count them again.
	 */
	private static void enableAsaWithAlreadyEnabledCds(ArrayList<?> enabledSchedulers, Map<Long,String> schedulerIdNameMap,
													   List<AsaAccount> disabledAsaAccounts) throws DataAccessException {
		List<Long> enabledAccounts = new ArrayList<>();
		for (Object enabledScheduler : enabledSchedulers) {
			Long scheduleID = (Long) enabledScheduler;
			String cdsName = schedulerIdNameMap.get(scheduleID);
			long accountId = getAsaAccountIdForTenant(cdsName, disabledAsaAccounts);
			if (accountId != -1) {
				ASAAccounts.enableDisableAccount(accountId,true);
				enabledAccounts.add(accountId);
			}
		}
		// Removal happens after the loop, not inside it, because getAsaAccountIdForTenant walks
		// this same list during the loop.
		disabledAsaAccounts.removeIf(acc -> enabledAccounts.contains(acc.getAccountId()));
	}

	/**
	 * For each disabled CDS scheduler whose name matches an enabled ASA account, enables the
	 * scheduler and removes it from the caller's list in place. The iterator's remove is used so
	 * the list can shrink during the walk.
	 */
	private static void enableCdsWithAlreadyEnabledAsa(List<AsaAccount> enabledAsaAccount, Map<Long,String> scheduleIdNameMap,
													   ArrayList<?> disabledSchedulers) throws Exception {
		for (Iterator<?> iterator = disabledSchedulers.iterator(); iterator.hasNext();) {
			Object disabledScheduler = iterator.next();
			Long scheduleID = (Long) disabledScheduler;
			String cdsName = scheduleIdNameMap.get(scheduleID);
			if (getAsaAccountIdForTenant(cdsName,enabledAsaAccount) != -1) {
				CDSAccountsAPI.enableDisableScheduler(scheduleID,"Enable");
				iterator.remove();
			}
		}
	}

	/**
	 * Returns the id of the first account whose name matches case-insensitively, or -1 when none
	 * does; a null tenant name never matches, so it also gives -1.
	 */
	private static long getAsaAccountIdForTenant(String tenantName, List<AsaAccount> asaAccounts ){
		for(AsaAccount account : asaAccounts){
			if(account.getAccountName().equalsIgnoreCase(tenantName)){
				return account.getAccountId();
			}
		}
		return -1L;
	}


    /**
     * Looks up the licensed count for this machine type and lets disableEnableMemberServers
     * disable any servers above it; with disableOnly set to true, nothing is enabled when the
     * count is below the license.
     */
    public static void disableServers(final Long machineType) throws Exception{
    	Integer noOfServers = MSHandler.getLicenseCount(machineType);
    	disableEnableMemberServers(machineType, noOfServers, true);
    }

    @SuppressWarnings("unchecked")
	public static void disableEnableMemberServers(final Long machineType, final Integer noOfServers, final Boolean disableOnly){
    	try{
    		ArrayList list = null;
    		String message = null;
    		long[] machineTypes = null;
    		boolean excludeSyncDevice = false;
    		// Types are counted in groups, so servers of every type in the group together count
    		// against the one license value passed in.
    		if(MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(4L, 64L))) {
    			machineTypes = new long[] {4L, 64L};
    		} else if(MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(16L))) {
    			machineTypes = new long[] {16L};
    			excludeSyncDevice = true;
    		} else if (MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(256L, 524288L, 131072L, 16777216L, 536870912L, 4294967296L, 17179869184L, 274877906944L, SERVER_CONFIG_CONSTANTS.AZURE_FILE_SHARE_ENABLED, 4398046511104L))) {
				machineTypes = new long[] {256L, 524288L, 131072L, 16777216L, 536870912L, 4294967296L, 17179869184L, 274877906944L, SERVER_CONFIG_CONSTANTS.AZURE_FILE_SHARE_ENABLED, 4398046511104L};
			} else if (MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(4096L))) {
				machineTypes = new long[] {4096L};
				excludeSyncDevice = true;
			}
    		int count = ServerConfigAPI.getConfiguredServerCount(machineTypes, excludeSyncDevice);
    		for(int i=0;i<machineTypes.length; i++) {
    			// Groups holding 536870912, 16777216 or 4398046511104 also add the Isilon count
    			// once; the break keeps it from being added more than once.
    			if(machineTypes[i] == 536870912L || machineTypes[i] == 16777216L || machineTypes[i] == 4398046511104L) {
    				count += ServerConfigAPI.getConfiguredIsilonCount();
    				break;
    			}
    		}
			ArrayList<String> printerGuidList = new ArrayList<String>();
			if(MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(16L))) {
				// Type 16 also counts print servers, minus the ones already counted as member
				// servers of that type, so the same server is not counted twice.
				count += ServerConfigAPI.getPrintServerCount() - ServerConfigAPI.getPrintMemberServerCount(16L, false);
			}
    		logger.log(Level.INFO,"License: MachineType : "+machineType);
    		logger.log(Level.INFO,"License: Enabled Servers : "+count);
    		logger.log(Level.INFO,"License: Count From License: "+noOfServers);
    		boolean excess = true;
    		String enableDisable = "Disable";
    		// A positive difference means too many are enabled; a negative one switches the method
    		// into enabling only when disableOnly is false.
    		int diffCount = count - noOfServers;
    		logger.log(Level.INFO,"License:Excess Count is"+diffCount);
    		if(diffCount<0 && !disableOnly) {
    			diffCount = noOfServers - count;
    			excess = false;
    			enableDisable = "Enable";
    		}
    		
    		// Servers are sorted by RECENT_EVENT_TIME, ascending when disabling and descending
    		// when enabling, and the page size is the absolute difference, so only as many
    		// candidates as needed are fetched.
    		HashMap<String,Object> cri = new HashMap<String,Object>();
    		cri.put("sortColumn", "RECENT_EVENT_TIME");
			cri.put("tableName", LicenseUtil.COMPUTER_EVENT_TABLE_NAME);

			cri.put("startIndex",1);
			cri.put("noOfObjects",Math.abs(diffCount));

    		if(excess){
    			if(MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(16777216L, 536870912L, 4398046511104L))) {
    				list = (ArrayList)SyslogDataHandler.getConfiguredSyslogServers(null, new long[]{machineType} , null);
    			} else{
    				cri.put("sortOrder", "asc");
    				list = ((ArrayList) ServerConfigAPI.getConfiguredServersExceptSyncedDevice(null, cri, null, null, null,new long[]{
                            machineType
                        }, 0));
    			}
    		}else{
    			if(MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(16777216L, 536870912L, 4398046511104L))) {
    				// When enabling, the lookup passes machineType*2 instead of machineType, for
    				// both the syslog and the server queries.
    				list = (ArrayList) SyslogDataHandler.getConfiguredSyslogServers(null, new long[]{machineType*2} , null);
    			} else{
    				cri.put("sortOrder","desc");
    				list =((ArrayList) ServerConfigAPI.getConfiguredServers(null, cri, null, null,null,new long [] {machineType*2},0));
    			}
    		}

			logger.log(Level.INFO,"List size:" + list.size());
			ArrayList printServersList = new ArrayList();

			if (MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(16L))) {
				printServersList = PrintHandler.getConfiguredServers(null, new HashMap());
			}

			// A zero or negative difference here, including a shortfall when disableOnly is true,
			// skips every update.
			if(diffCount>0 && (list.size()>0 || printServersList.size() > 0)){

				ArrayList idsList = new ArrayList();
				ArrayList nameList = new ArrayList();

				for(int i=0; i<list.size()  && diffCount>0; i++)
				{
					Properties props = (Properties)list.get(i);
					// True when IS_DELETED is 0. While enabling, only such rows are taken; while
					// disabling, every row is taken.
					Boolean isDeleted = ((Integer) props.get("IS_DELETED")).intValue() == 0;
					if((isDeleted && enableDisable.equalsIgnoreCase("enable")) || enableDisable.equalsIgnoreCase("disable")){
						if(MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(16L))) {
							printerGuidList.add((String) props.get("OBJECT_GUID"));

						}
						idsList.add((Long) props.get("COMPUTER_ID"));
						nameList.add((String) props.get("COMPUTER_NAME"));
						// diffCount counts down with each server chosen, and the loop stops when
						// it reaches zero.
						diffCount--;
					}
				}

				if (excess) {
					// When disabling type 16, print servers are added while slots remain, or all
					// of them when the license is zero, since diffCount is then checked but the
					// zero license keeps the flag true.
					boolean printerGuidlistadd = (diffCount > 0 || noOfServers == 0) ? MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(16L)) : false;
					for (int i = 0; i < printServersList.size() && printerGuidlistadd; i++) {
						Properties props = (Properties) printServersList.get(i);
						printerGuidList.add((String) props.get("OBJECT_GUID"));
						diffCount--;
						printerGuidlistadd = diffCount > 0 || noOfServers == 0;
					}
				} else {
					// When enabling type 16, only print servers that are not enabled and not
					// already chosen are added, one slot each.
					boolean printerGuidlistadd = diffCount > 0 ? MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(16L)) : false;
					for (int i = 0; i < printServersList.size() && printerGuidlistadd; i++) {
						Properties props = (Properties) printServersList.get(i);
						boolean printerEnabled = (Boolean) props.get("ENABLED");
						String printerObjectGUID = (String) props.get("OBJECT_GUID");
						if (!printerEnabled && !printerGuidList.contains(printerObjectGUID)) {
							printerGuidList.add(printerObjectGUID);
							diffCount--;
							printerGuidlistadd = diffCount > 0 ? MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(16L)) : false;
						}
					}
				}

				logger.log(Level.INFO,"License : "+enableDisable+" list Name "+nameList);
				logger.log(Level.INFO,"License : "+enableDisable+" list "+idsList);

				// The handler is chosen by exact type, while the candidate search above used the
				// group test, so a type with no branch here still runs the counting steps but
				// updates nothing.
				if(MachineTypeUtil.machineTypeEquals(machineType, Arrays.asList(16L))){
					logger.log(Level.INFO,"PrinterGuids list"+printerGuidList);
					message = MSHandler.updateMemberServers(null, enableDisable , idsList , null,machineType,1);
					// The first argument is true when enabling and false when disabling.
					PrintHandler.enableDiablePrintServers(!excess, printerGuidList, null, null);
				}
				else if(MachineTypeUtil.machineTypeEquals(machineType, Arrays.asList(4L))){
					message = FileServerHandler.updateFileServers(null, enableDisable , idsList , null,1);
				}
				else if(MachineTypeUtil.machineTypeEquals(machineType, Arrays.asList(64L))){
					message = ClusterHandler.updateClusterNodes(null, null, null, idsList, enableDisable,null,null);
				}
				else if(MachineTypeUtil.machineTypeEquals(machineType, Arrays.asList(256L))){
					message = NetAppHandler.updateNetAppFilers(null, enableDisable , idsList , null,1) ;
				}
				else if(MachineTypeUtil.machineTypeEquals(machineType, Arrays.asList(524288L))){
					message = NetAppHandler.updateNetAppFilers(null, enableDisable , idsList , null,1) ;
				}else if(MachineTypeUtil.machineTypeEquals(machineType, Arrays.asList(131072L))){
					message = EMCHandler.updateEMCServers(null, enableDisable , idsList , null);
				}else if(MachineTypeUtil.machineTypeEquals(machineType, Arrays.asList(4096L))){
					message = MSHandler.updateMemberServers(null, enableDisable , idsList , null,machineType,1);
				}else if(machineType.equals(16777216L)){
					message = SyslogDataHandler.getInstance().updateSyslogServers(null, enableDisable, idsList , null);
				}else if(machineType.equals(536870912L)){
					message = SyslogDataHandler.getInstance().updateSyslogServers(null, enableDisable, idsList , null);
				}else if(machineType.equals(4398046511104L)){
					message = SyslogDataHandler.getInstance().updateSyslogServers(null, enableDisable, idsList , null);
				}else if(machineType.equals(4294967296L)){
					message = HitachiNASHandler.updateHitachiNAS(null, enableDisable, idsList, null);
				}else if(machineType.equals(17179869184L)){
					message = HuaweiHandler.updateHuaweiNAS(null, enableDisable, idsList, null);
				}else if(machineType.equals(274877906944L)){
					message = AmazonHandler.updateAmazonNAS(null, enableDisable, idsList, null);
				}else if(machineType.equals(SERVER_CONFIG_CONSTANTS.AZURE_FILE_SHARE_ENABLED)){
					message = AzureFsConfigHandler.updateAFS(null, enableDisable, idsList);
				}
			}

		}catch(	Exception ex){
			ex.printStackTrace();
		}
    }

    /**
     * Sets the subscription flags that the backup module reads. When isRMPModuleLicensed holds,
     * the subscribed user count comes from the Backup module property, with null read as 0 and
     * "unlimited" as -1, and the limit counts as exceeded only when it is not -1 and the tracked
     * count is above it; for example, 120 tracked against 100 subscribed is exceeded. Otherwise
     * the tracked count is reset to 0 and the limit to -1. Both branches read the cached
     * licenseType field, so getLicenseType must have run first.
     */
    public static void setRMPLicense(){
    	try{
			// By Default we don't use the license file validation.
			ProductSubscriptionInfo.isRmpLicensed = true;

			// These details are required only in RMP license.
			if(isRMPModuleLicensed()) {
				String noOfActiveUsers = getLicenseProperty("Backup", "NumberOfActiveUser");
				if (noOfActiveUsers == null) {
					noOfActiveUsers = "0";
				} else if (noOfActiveUsers.equalsIgnoreCase("unlimited")) {
					noOfActiveUsers = "-1";
				}
				ProductSubscriptionInfo.subscribedObjectCt = Integer.parseInt(noOfActiveUsers);
				ProductSubscriptionInfo.trackedObjectCt = com.calvodex.rmp.licensing.LicenseUtil.getEnableUserCount();
				if (ProductSubscriptionInfo.subscribedObjectCt != -1
						&& ProductSubscriptionInfo.trackedObjectCt > ProductSubscriptionInfo.subscribedObjectCt) {
					ProductSubscriptionInfo.isObjectLimitExceeded = true;
				} else {
					ProductSubscriptionInfo.isObjectLimitExceeded = false;
				}
				ProductSubscriptionInfo.isRegistered = (licenseType != null && licenseType.equals("R") ? true : false);
				ProductSubscriptionInfo.subscribedSocketCount = -1;
				ProductSubscriptionInfo.subscriptionType = com.calvodex.rmp.licensing.LicenseUtil.getSubscriptionType();
			}else{
				if(licenseType != null && licenseType.equals("T")) {
					ProductSubscriptionInfo.isObjectLimitExceeded = false;
				}else{
					// For any license type other than "T", every entry except one is disabled, and
					// an "R" license additionally clears the licensed flag.
					DomainSettingsAction.disableAllExcept1();
					ProductSubscriptionInfo.isObjectLimitExceeded = false;
					if(licenseType != null && licenseType.equals("R")) {
						ProductSubscriptionInfo.isRmpLicensed = false;
					}
				}
				ProductSubscriptionInfo.trackedObjectCt = 0;
				ProductSubscriptionInfo.subscribedObjectCt = -1;
			}
			// Runs after both branches, so the subscription type is set in every case that reaches
			// this line.
			ProductSubscriptionInfo.subscriptionType = com.calvodex.rmp.licensing.LicenseUtil.getSubscriptionType();
    	}catch (Exception e){
    		e.printStackTrace();
		}
	}

	/**
	 * True only when the cached license type is "R" and the Backup module's "Backup" property
	 * parses as true. A missing module, a missing property (parseBoolean of null gives false) or
	 * any exception gives false.
	 */
	public static boolean isRMPModuleLicensed(){
    	boolean status = false;
    	try{
			Properties RMPAddon=Validation.getInstance().getModuleProperties("Backup");
			Boolean isRMPLicensed=false;
			if(RMPAddon!=null){
				isRMPLicensed=Boolean.parseBoolean(LicenseUtil.getLicenseProperty("Backup", "Backup"));
			}
			if(licenseType != null && licenseType.equals("R") && isRMPLicensed){
				status = true;
			}
		}catch (Exception e){
    		e.printStackTrace();
		}
		return status;
	}

	/**
	 * Lists the names of every licensed ASA account together with each CDS account whose scheduled
	 * task has ADMIN_STATUS 3. Both selects alias their name column as CLOUD_ACCOUNT so the union
	 * lines up and the executor can read a single column. A query construction failure is rethrown
	 * unchecked.
	 */
	public static List<String> getEnabledCloudAccountNames(){
		SelectQuery asaQuery = new SelectQueryImpl(Table.getTable("AsaAccountConfiguration"));
		Column accountNameColumn = new Column("AsaAccountConfiguration","ACCOUNT_NAME","CLOUD_ACCOUNT");
		asaQuery.addSelectColumn(accountNameColumn);
		Criteria asaEnabledCriteria = new Criteria(Column.getColumn("AsaAccountConfiguration","IS_LICENSED"),true,0);
		asaQuery.setCriteria(asaEnabledCriteria);

		SelectQuery cdsQuery = new SelectQueryImpl(Table.getTable("AUDCDSConfiguration"));
		Column cdsNameColumn = new Column("AUDCDSConfiguration","CDS_NAME","CLOUD_ACCOUNT");
		cdsQuery.addSelectColumn(cdsNameColumn);
		Join cdsScheduleJoin = new Join("AUDCDSConfiguration","Scheduled_Task",new String[]{"SCHEDULE_ID"},new String[]{"SCHEDULE_ID"},2);
		cdsQuery.addJoin(cdsScheduleJoin);
		Criteria cdsEnabledCriteria = new Criteria(Column.getColumn("Scheduled_Task","ADMIN_STATUS"),Integer.valueOf(3),0);
		cdsQuery.setCriteria(cdsEnabledCriteria);

		UnionQueryImpl impl = new UnionQueryImpl(asaQuery,cdsQuery,false);
		String sqlQuery = null;
		try {
			sqlQuery = RelationalAPI.getInstance().getSelectSQL(impl);
		} catch (QueryConstructionException e) {
			throw new RuntimeException(e);
		}
		ArrayList<HashMap<String , Object>> resultMap = QueryExecutorUtil.executeQuery(sqlQuery,Collections.singletonList("CLOUD_ACCOUNT"), new ArrayList<>());
		List<String > accounts = new ArrayList<>();
		for(HashMap<String, Object> map : resultMap){
			accounts.add(map.get("CLOUD_ACCOUNT").toString());
		}
		return accounts;
	}

	public static int getTotalEnabledCloudAccCount(){
		// Runs the full union query each time; the result is not cached.
		return getEnabledCloudAccountNames().size();
	}


	/**
	 * Reports whether one more cloud account fits under the license. An account already enabled
	 * under the given name (case-insensitive) is not counted, so re-saving it does not need a new
	 * slot. For example, with 3 enabled and a license of 3, a listed name gives 2 < 3 and true,
	 * while a new or null name gives 3 < 3 and false.
	 */
	public static boolean isCloudLicenseAvailable(String accountName) throws Exception {
		int validCount;
		List<String> enabledAccountNames = getEnabledCloudAccountNames();
		int enabledAccountsCount = enabledAccountNames.size();
		if(accountName != null){
			validCount = enabledAccountsCount;
			for(String enabledAccountName : enabledAccountNames){
				if(enabledAccountName.equalsIgnoreCase(accountName)){
					// Only one slot is given back even if the name occurs more than once, because
					// the loop stops at the first match.
					validCount = enabledAccountsCount-1;
					break;
				}
			}
		} else {
			validCount = enabledAccountsCount;
		}
		String maxCloudAccountsLicensable=CDSAccountsAPI.getInstance().getLicenseCount("CloudDirectory", "NumberOfCloudDirectory");
		int maxLicensableCount = Integer.parseInt(maxCloudAccountsLicensable);
		return validCount < maxLicensableCount;
	}

}
