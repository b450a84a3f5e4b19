package com.adventnet.sym.adsm.auditing.webclient.ember.api.serveraudit;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.agent.sync.AgentSyncTaskUtil;
import com.adventnet.sym.adsm.auditing.server.config.ServerConfigAPI;
import com.adventnet.sym.adsm.auditing.server.fileaudit.ExcludeFilesHandler;
import com.adventnet.sym.adsm.auditing.server.fileintegrity.FIMConstants;
import com.adventnet.sym.adsm.auditing.server.fileintegrity.FileIntegrityManager;
import com.adventnet.sym.adsm.auditing.server.reports.ReportUtil;
import com.adventnet.sym.adsm.auditing.server.util.EventDataUtil;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.authorization.AuthorizationHandler;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.common.EmberTableConfig;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.APIUtil;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.JsonResponse;
import com.adventnet.sym.adsm.common.server.DomainHandler;
import com.adventnet.sym.adsm.common.server.WorkGroupHandler;
import com.adventnet.sym.adsm.common.server.admin.authentication.ADAPAuthObject;
import com.adventnet.sym.adsm.common.server.admin.delegation.TDConstants;
import com.adventnet.sym.adsm.common.server.admin.delegation.TDHandler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;
import com.adventnet.sym.adsm.common.server.util.JSONUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing FIMConstants brings in MACHINE_TYPES_STRING, which getConfiguredDomainList uses
 * unqualified.
 */
public class FIMConfigHandler implements FIMConstants
{

	/**
	 * Shared logger; createFIMConfiguration writes one INFO line for each change set it applies,
	 * so a saved configuration can be traced step by step.
	 */
	private static final Logger REPORT_LOGGER = Logger.getLogger("ReportLogger");
	/**
	 * Manager singleton fetched once when the class is initialised and used by most handlers;
	 * getConfiguredDomainList calls FileIntegrityManager.getInstance() again instead of using this
	 * field.
	 */
	private static final FileIntegrityManager FILE_INTEGRITY_MANAGER = FileIntegrityManager.getInstance();

    /**
     * Holder idiom: the JVM initialises InstanceHolder once, on the first getInstance call, so
     * concurrent first callers all get the same handler.
     */
    private static class InstanceHolder
    {
        public static final FIMConfigHandler INSTANCE = new FIMConfigHandler();
    }

    public static FIMConfigHandler getInstance()
    {
        return FIMConfigHandler.InstanceHolder.INSTANCE;
    }
    
    /**
     * Private so that the holder's INSTANCE is the only object ever created.
     */
    private FIMConfigHandler()
    {
    }
    
    /**
     * Applies one action from the domain table to one FIM domain row: "delete" removes it,
     * "enable" turns it on and any other action turns it off. The row is named by the first entry
     * of inputParams.selectedObjectIdList, which is the UNIQUE_ID getConfiguredDomainList puts in
     * each row. After the change it rebuilds the manager's enabled-domain list and replies through
     * getServers with a status banner; on any exception it only prints the trace and writes no
     * response.
     */
    public void updateFIMDomains(HttpServletRequest request, HttpServletResponse response) throws Exception
    {
		// Defaults for the banner: if the delete call returns false, this text stays and the type
		// remains "success", because only the enable/disable paths switch the type to "failure".
		String msgTxt = "domain not deleted";
		String msgType = "success";
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
		try
		{
			JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
			JSONObject serverInputParams = null;
			serverInputParams = reportReqData.getJSONObject("inputParams");
			String domainName = (String) reportReqData.optString("domainName");
			HttpSession session = request.getSession();
			ADAPAuthObject authObject = (ADAPAuthObject) session.getAttribute("ADAP_AUTH_OBJ");
			// Delegated domains are handed to the manager calls below so the change is limited to
			// domains the logged-in user may manage.
			String[] delegatedDomains = AuthorizationHandler.getInstance().getDomainsList(authObject, rb);
			ArrayList<Object> objectGuidList =  null;
			// Only index 0 of this list is read; an empty or missing list makes the get(0) below
			// throw, which is caught and leaves the request without a response.
			objectGuidList = (ArrayList<Object>) JSONUtil.JSONArrayToList(serverInputParams.optJSONArray("selectedObjectIdList"));
			if(serverInputParams.optString("action").equalsIgnoreCase("delete"))
			{
				// Parsed through toString so both a JSON number and a numeric string work, e.g. 42
				// or "42" both give 42L.
				long uniqueId = Long.parseLong(objectGuidList.get(0).toString());
				Boolean result = FILE_INTEGRITY_MANAGER.deleteFimDomainUniqueId(uniqueId,delegatedDomains);
				if(result)
				{	msgTxt = rb.getString("adap_ServerConfig_domain_deleted_from_fim");	}
				// The audit entry is written whether or not the delete succeeded; domainName from
				// the request fills the placeholder of the audit message.
				TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[] {request.getSession().getAttribute("CREDENTIAL"), 8, "File Integrity",  rb.handleGetObject("adap.ConfigureFileIntegrity.audit_entry.Domain_deleted_from_FIM", new String[]{domainName}), 16, 8, "adap.ADAPUserAuditSeverities.audit_name.deleted_FIM_Domain", "-" }));
			}
			else
			{
				long uniqueId = Long.parseLong(objectGuidList.get(0).toString());
				String action = serverInputParams.optString("action");
				// Starts as disabled with the "disabled" audit text, so any action other than
				// "enable" (case-insensitive) is treated as a disable.
				int isEnabled = 0;
				String message = rb.handleGetObject("adap.ConfigureFileIntegrity.audit_entry.domain_disabled_for_FIM", new String[]{domainName});
				if(action.equalsIgnoreCase("enable"))
				{
					isEnabled = 1;
					message = rb.handleGetObject("adap.ConfigureFileIntegrity.audit_entry.domain_enabled_for_FIM", new String[]{domainName});
				}
				// The same delegated-domain list restricts the status change as it does the
				// delete.
				Boolean result = FILE_INTEGRITY_MANAGER.changeDomainStatusInFIM(uniqueId,isEnabled,delegatedDomains);
				// Picks one of four localised messages from the action and the result; only a
				// false result here sets the banner type to "failure".
				if(action.equalsIgnoreCase("enable"))
				{
					if(result)
					{	msgTxt = rb.getString("adap_ServerConfig_domain_enabled_for_fim");}
					else
					{	msgTxt = rb.getString("adap_ServerConfig_error_domain_enabled_for_fim"); msgType = "failure";}
				}
				else
				{
					if(result)
					{	msgTxt = rb.getString("adap_ServerConfig_domain_disabled_for_fim");}
					else
					{	msgTxt = rb.getString("adap_ServerConfig_error_domain_disabled_for_fim"); msgType = "failure";}
				}
				// Audited whatever the result, using the enable or disable message chosen above.
				TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[] {request.getSession().getAttribute("CREDENTIAL"), 4, "File Integrity",message , 8, 8, "adap.ADAPUserAuditSeverities.audit_name.updated_FIM", "-" }));
			}
			// Run before getServers so the manager's enabled-domain list already reflects the
			// change when the reply is built.
			FILE_INTEGRITY_MANAGER.setFimEnabledDomainList();
			// getServers re-reads the same JSONString parameter, so the request's inputParams
			// (sorting, paging) carry over to the refreshed table.
			getServers(request, response, msgTxt, msgType);
		}
		catch(Exception ex)
		{	ex.printStackTrace();	}
    }
	
	/**
	 * Builds and sends the FIM domain table: it reads the table-view settings for one custom-view
	 * id, fills in default sorting and page texts, takes the rows from getConfiguredDomainList and
	 * lets EmberTableConfig format them. msgTxt and msgType are added as a banner only when msgTxt
	 * is not null. Errors are printed and nothing is sent.
	 */
	public void getServers(HttpServletRequest request, HttpServletResponse response , String msgTxt, String msgType) throws Exception
	{
		try{
			AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
			JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
			JSONObject serverInputParams = null;
			serverInputParams = reportReqData.getJSONObject("inputParams");
			// The UVH string is resolved to the custom-view id, which selects both the
			// AUDTableViewConfig row and the visible columns below.
			String uvhString = "AUDCVConfig:cv_id:15015";
			Long cvId = DBObjectUtil.getUVHValues("AUDCVConfig", uvhString);
			Criteria crit = new Criteria(Column.getColumn("AUDTableViewConfig", "CV_ID"), cvId, 0);
			DataObject dob = CommonUtil.getPersistence().get("AUDTableViewConfig", crit);
			HashMap<String, String> tableDetails = new HashMap<String, String>();
			// If no view row exists, tableDetails stays empty, TABLE_VIEW_ID is null and
			// Long.parseLong throws, so the catch runs and no response is written.
			if (!dob.isEmpty()) {
				Row r = dob.getFirstRow("AUDTableViewConfig");
				List<String> al = r.getColumns();
				// Every column of the first row is copied as a string; String.valueOf turns a null
				// cell into the text "null".
				for (int i = 0; i < al.size(); i++) {
					String key = String.valueOf(al.get(i));
					String value = String.valueOf(r.get(al.get(i)));
					tableDetails.put(key, value);
				}
			}
			Long tableId = Long.parseLong(tableDetails.get("TABLE_VIEW_ID"));
			// A client-supplied sort is kept; the stored SORTCOLUMN and SORTORDER apply only when
			// sortColumn is absent, and then the sort table is fixed to
			// ADSMComputerGeneralDetails.
			if (!serverInputParams.has("sortColumn"))
			{
				serverInputParams.put("sortColumn", tableDetails.get("SORTCOLUMN"));
				serverInputParams.put("sortOrder", tableDetails.get("SORTORDER"));
				serverInputParams.put("sortTableName", "ADSMComputerGeneralDetails");
			}
			// Column descriptors for the same custom view; they are returned to the client
			// unchanged as serverColumnList.
			ArrayList<HashMap<String, Object>> tableAllColumnList = ServerConfigHandler.getInstance().getVisibleColumnList(cvId, true, true, true, null, null, rb);
			// The domain and audit-policy filters of the shared table are turned off for this
			// list.
			serverInputParams.put("showDomainFilter", false);
			serverInputParams.put("showAuditPolicyFilter", false);
			serverInputParams.put("pageHeaderText", rb.getString("adap_ServerConfig.fim.page_header.list_config_domains"));
			serverInputParams.put("tabHeaderText", rb.getString("adap_ServerConfig.fim.tab_header.list_config_domains"));
			serverInputParams.put("addServerTxt", rb.getString("adap.domain_settings.view_domain.text.add_domain"));
			// Rows are already filtered to the user's delegated domains, so count is the number of
			// domains this user can see, not of all FIM rows.
			ArrayList<HashMap<String, Object>> reportsList = (ArrayList<HashMap<String, Object>>)getConfiguredDomainList(request, rb);
			int count = reportsList.size();
			HashMap<String, Object> returnListMap = new HashMap<String, Object>();
			serverInputParams.put("totalCount",count);
			// With no rows, the table gets an empty-state message plus an action key and a second
			// "click here" line for configuring a domain.
			if(count == 0)
			{
				serverInputParams.put("emptyTableMessage", rb.getString("adap_ServerConfig.fim_not_configured_for_available_domain"));
				serverInputParams.put("emptyTableAction", "emptyTableAction");
				serverInputParams.put("emptyTableMessage2", rb.getString("adap_ServerConfig.click_here_to_configure"));
			}
			if(msgTxt != null){
				serverInputParams.put("message", msgTxt);
				serverInputParams.put("type", msgType);
			}
			// Formats the rows for the table; only the tableDataList part of its tableData is sent
			// back as serverData.
			JSONObject resultObj = EmberTableConfig.getInstance().getEmberTableData1(tableId, reportsList, tableAllColumnList, serverInputParams, rb);
			JSONObject tableData = resultObj.getJSONObject("tableData");
			returnListMap.put("serverData", tableData.get("tableDataList"));
			returnListMap.put("serverColumnList",tableAllColumnList);
			returnListMap.put("serverInputParams", serverInputParams);
			// The three parts are copied into a new raw HashMap before being turned into the JSON
			// string that is sent.
			JsonResponse.getInstance().sendResponse(response, APIUtil.getInstance().mapToJSONString(new HashMap(returnListMap)));
		}
		catch(Exception ex)
		{	ex.printStackTrace();	}
	}
	

    /**
     * Returns one map per FIM domain row the user may access, with IS_CONFIGURED, DOMAIN_NAME,
     * DOMAIN_CONTROLLERS, MEMBER_SERVERS, WORK_STATIONS, GPO_CREATION and UNIQUE_ID. Each
     * machine-type column is either "<enabled> out of <total>" with localised joining text or the
     * localised "disabled" text, chosen from that type's IS_SELECTED flag. An exception ends the
     * loop and the rows built so far are returned.
     */
    public List<HashMap<String, Object>> getConfiguredDomainList(HttpServletRequest request, AdventNetResourceBundle rb)
	{	
        ArrayList<HashMap<String, Object>> rowList = new ArrayList<HashMap<String, Object>>();
		 try
		{
            HttpSession session = request.getSession();
            ADAPAuthObject authObject = (ADAPAuthObject) session.getAttribute("ADAP_AUTH_OBJ");
            String[] delegatedDomains = AuthorizationHandler.getInstance().getDomainsList(authObject, rb);
            Column col = Column.getColumn("AUDFIMDomainConfiguration", "UNIQUE_ID");
            Criteria criteria = new Criteria(col, null, 1);
            DataObject defaultDO = CommonUtil.getPersistence().get("AUDFIMDomainConfiguration", criteria);
			if( !defaultDO.isEmpty() )
			{
				// The loop runs size() times and calls next() exactly once per pass before any
				// continue, so the iterator and the counter stay in step even when a row is
				// skipped.
				int rowCount = defaultDO.size("AUDFIMDomainConfiguration");
				Iterator<Row> iterator = defaultDO.getRows("AUDFIMDomainConfiguration");
				for(int i = 0 ; i < rowCount ; i++) 
				{
					HashMap<String, Object> colMap = new HashMap<>();
					Row row = iterator.next();
				
					ArrayList<Object> props = new ArrayList<Object>();
					props.add((Object) row.get("IS_CONFIGURED"));
					
					colMap.put("IS_CONFIGURED", row.get("IS_CONFIGURED"));					
				
					
					final String domainName = (String) row.get("DOMAIN_NAME");
                    // A return value of 200 from checkDomainAccess admits the row; any other value
                    // skips it, so the domain is missing from both the table and getServers'
                    // totalCount.
                    if (AuthorizationHandler.getInstance().checkDomainAccess(domainName, delegatedDomains) == 200) 
					{
						props.add(domainName);
						
						colMap.put("DOMAIN_NAME", domainName);
					}
					else
					{	continue;	}
					
					// Per-domain map keyed by the MACHINE_TYPES_STRING entries; index 0 feeds
					// DOMAIN_CONTROLLERS, 1 MEMBER_SERVERS and 2 WORK_STATIONS below.
					HashMap<String, HashMap<String, Object>> fimEnabledOn = (HashMap<String, HashMap<String, Object>>)FileIntegrityManager.getInstance().getFimEnabledMachineTypes(domainName);
					 
					HashMap<String, Object> serverProps = fimEnabledOn.get(MACHINE_TYPES_STRING[0]);
					
					// IS_SELECTED is cast to Integer and unboxed in the comparison below; 0 means
					// FIM is not selected for that machine type.
					Integer isFimEnabled = (Integer)serverProps.get("IS_SELECTED");
					
					// Element 1 is shown as the part and element 0 as the whole, e.g. {10, 3}
					// becomes "3 <out of> 10".
					int[] dcCount = FileIntegrityManager.getInstance().getConfiguredDCCount(domainName,"",1);
					
					// The WorkGroup row always shows the disabled text in the domain-controller
					// column, even when the type is selected.
					if(isFimEnabled != 0 && !domainName.equalsIgnoreCase("WorkGroup"))
					{	
						props.add(dcCount[1]+" "+rb.getString( "adap.configureFIM.Out_Of" )+" "+dcCount[0]);
						
						colMap.put("DOMAIN_CONTROLLERS", dcCount[1]+" "+rb.getString( "adap.configureFIM.Out_Of" )+" "+dcCount[0]);
					}
					else
					{	
						props.add(rb.getString( "adap.common.text.filter_link.disabled" ));
						
						colMap.put("DOMAIN_CONTROLLERS", rb.getString( "adap.common.text.filter_link.disabled" ));
					}
					
					serverProps = fimEnabledOn.get(MACHINE_TYPES_STRING[1]);
					isFimEnabled = (Integer)serverProps.get("IS_SELECTED");	
					
					// Element 0 holds the total and element 1 the FIM-enabled count, matching the
					// order of the manager's counters used for other domains.
					int[] msCount = new int[2];
					Criteria crit = null;
					
					if(domainName.equalsIgnoreCase("WorkGroup"))
					{           
								// For WorkGroup, member servers are counted from
								// AUDWorkGroupEventRead by masking MACHINE_TYPE_LONG with 16 and
								// with 32 and joining the two tests with OR.
								Column updCol = Column.createFunction("AND", new Object[] {  Column.getColumn("AUDWorkGroupEventRead", "MACHINE_TYPE_LONG"), 16 });
								updCol.setType(-5);
								crit = new Criteria(updCol, Integer.valueOf(16), 0);
								updCol = Column.createFunction("AND", new Object[] {  Column.getColumn("AUDWorkGroupEventRead", "MACHINE_TYPE_LONG"), 32 });
								updCol.setType(-5);
								crit = crit.or(updCol, Integer.valueOf(32), 0);
								// The total is taken first, before the IS_FIM_ENABLED test is
								// added to the same criteria for the enabled count.
								msCount[0] = ServerConfigAPI.getConfiguredWorkGroupCount(null, null,crit, null); 
								// Reusing crit with and() narrows the machine-type test to rows
								// whose IS_FIM_ENABLED is 1, so msCount[1] is a subset of
								// msCount[0].
								crit = crit.and(new Criteria(Column.getColumn("AUDWorkGroupEventRead", "IS_FIM_ENABLED"), 1, 0)); 
								msCount[1] = ServerConfigAPI.getConfiguredWorkGroupCount(null, null,crit, null); 
					}				
					else
					{
						// Other domains use the manager's count for the "member" category; the
						// last argument 1 is the same one the DC count above receives.
						msCount = FileIntegrityManager.getInstance().getConfiguredMemberServersCount(domainName,"","member",1);
					}
					// Unlike the domain-controller column, WorkGroup is not excluded here, so its
					// member servers show counts whenever the type is selected.
					if(isFimEnabled == 0)
					{	
						props.add(rb.getString( "adap.common.text.filter_link.disabled" ));
											
						colMap.put("MEMBER_SERVERS", rb.getString( "adap.common.text.filter_link.disabled" ));
					}						
					else
					{   
						props.add((msCount[1])+" "+rb.getString( "adap.configureFIM.Out_Of" )+" "+msCount[0]);
						
						colMap.put("MEMBER_SERVERS", (msCount[1])+" "+rb.getString( "adap.configureFIM.Out_Of" )+" "+msCount[0]);
					}
						// Workstations follow the same pattern with machine-type index 2, counting
						// WorkGroup rows through the 4096 and 8192 masks and other domains through
						// the "workStation" category.
						serverProps = fimEnabledOn.get(MACHINE_TYPES_STRING[2]);
						isFimEnabled = (Integer)serverProps.get("IS_SELECTED");				
						int[] wsCount =  new int[2];
						if(domainName.equalsIgnoreCase("WorkGroup"))
						{           
							Column updCol = Column.createFunction("AND", new Object[] {  Column.getColumn("AUDWorkGroupEventRead", "MACHINE_TYPE_LONG"), 4096 });
							updCol.setType(-5);
							crit = new Criteria(updCol, Integer.valueOf(4096), 0);
							updCol = Column.createFunction("AND", new Object[] {  Column.getColumn("AUDWorkGroupEventRead", "MACHINE_TYPE_LONG"), 8192 });
							updCol.setType(-5);
							crit = crit.or(updCol, Integer.valueOf(8192), 0);				   
							wsCount[0] = ServerConfigAPI.getConfiguredWorkGroupCount(null, null,crit, null); 
							crit = crit.and(new Criteria(Column.getColumn("AUDWorkGroupEventRead", "IS_FIM_ENABLED"), 1, 0));						  
							wsCount[1] = ServerConfigAPI.getConfiguredWorkGroupCount(null, null,crit, null); 
					    }					
						else
						{
							wsCount = FileIntegrityManager.getInstance().getConfiguredMemberServersCount(domainName,"","workStation",1);
						}
							if(isFimEnabled == 0)
							{
								props.add(rb.getString( "adap.common.text.filter_link.disabled" ));
								
								colMap.put("WORK_STATIONS", rb.getString( "adap.common.text.filter_link.disabled" ) );
							}
							else
							{
								props.add(wsCount[1]+" "+rb.getString( "adap.configureFIM.Out_Of" )+" "+wsCount[0]);
								
								colMap.put("WORK_STATIONS", wsCount[1]+" "+rb.getString( "adap.configureFIM.Out_Of" )+" "+wsCount[0] );
							}
					// GPO_CREATION holds a resource-bundle key, so the localised text is what
					// reaches the table; a null or unknown key throws and ends the loop through
					// the catch.
					props.add(rb.getString( (String) row.get("GPO_CREATION") ));
					
					colMap.put("GPO_CREATION", rb.getString( (String) row.get("GPO_CREATION") ));
					
					// UNIQUE_ID is the value updateFIMDomains reads back as the first entry of
					// selectedObjectIdList.
					colMap.put("UNIQUE_ID", row.get("UNIQUE_ID"));
							
					rowList.add(colMap);
				}
			}	 
		}
        catch(Exception ex)
		{	ex.printStackTrace();	}
		// On an exception the rows added before it are still returned, so the table can be partial
		// rather than empty.
		return rowList;
    }
	
   
    
    /**
     * Sends the manager's configured-domain map under "configuredDomain"; org.json wraps the map
     * in a JSONObject, so its Long keys appear as strings.
     */
    public void viewFIMConfiguredDomains(HttpServletRequest request, HttpServletResponse response) throws JSONException{
    	HashMap<Long,ArrayList<Object>> configuredDomainProps = FILE_INTEGRITY_MANAGER.getConfiguredDomainList();
    	JSONObject resultantJson = new JSONObject();
    	resultantJson.put("configuredDomain", configuredDomainProps);
    	JsonResponse.getInstance().sendResponse(response, resultantJson.toString());
    	
    }
    
    /**
     * Offers the domains that the user may see but that have no FIM configuration yet. The
     * candidate list comes from DomainHandler for the login id and the DELEGATED_DOMAIN of the
     * login details, and every name already in the manager's configured map is removed. WorkGroup
     * is offered only when workgroup servers exist and the auth object says workgroups are
     * configured. The first remaining name is sent as selectedDomain; when none remains, that key
     * is left out.
     */
    public void addNewDomain(HttpServletRequest request, HttpServletResponse response) throws Exception{
    	HttpSession session = request.getSession();
    	ADAPAuthObject authObject = (ADAPAuthObject) session.getAttribute("ADAP_AUTH_OBJ");
    	HashMap<String, Object> loginUserDetails = authObject.getLoginUserDetails();
    	String authDomainName = (String) loginUserDetails.get("DELEGATED_DOMAIN");
    	// Both the server count and the user's workgroup setting must hold before WorkGroup can be
    	// offered.
    	boolean isWGConfigured = (WorkGroupHandler.getWorkGroupServerCount() > 0 && authObject.getIsWGConfigured());
    	Long loginId = (Long) session.getAttribute("ADMP_SESSION_LOGIN_ID");
    	ArrayList<Properties> domainList =  DomainHandler.getConfiguredList(loginId, false,authDomainName);
    	HashMap<Long,ArrayList<Object>> configuredDomainProps = FILE_INTEGRITY_MANAGER.getConfiguredDomainList();
    	ArrayList<String> fimConfiguredDomains = new ArrayList<String>();
    	Set<Long> keys = configuredDomainProps.keySet();
		Iterator<Long> ite = keys.iterator();
		while(ite.hasNext()){
        	Long key = ite.next();
        	ArrayList<Object> props = configuredDomainProps.get(key);
        	// Index 1 of each configured-domain property list is read as the domain name.
        	fimConfiguredDomains.add((String)props.get(1));
        }
    	ArrayList<String> fimUnConfiguredDomains = new ArrayList<String>();
    	String[] domainNames = new String[domainList.size()];
    	for(int i=0;i<domainList.size();i++){
    		Properties domainProp = domainList.get(i);
    		domainNames[i] = domainProp.getProperty("DOMAIN_NAME");
    		// List.contains compares exactly, so a configured name that differs only in letter
    		// case does not remove the domain from the offer.
    		if(!fimConfiguredDomains.contains(domainNames[i]))
    			fimUnConfiguredDomains.add(domainNames[i]);
    	}
    	// WorkGroup is not part of DomainHandler's list, so it is appended last, after the real
    	// domains.
    	if(isWGConfigured && !fimConfiguredDomains.contains("WorkGroup")){
    		fimUnConfiguredDomains.add("WorkGroup");
    	}
    	
    	JSONObject resultantJson = new JSONObject();
    	JSONArray fimUnConfiguredDomainsArray = APIUtil.getInstance().listToJSONArray(fimUnConfiguredDomains);
    	resultantJson.put("domainList", fimUnConfiguredDomainsArray);
    	// Without this guard get(0) on an empty list would throw; the client then receives
    	// domainList with no selectedDomain.
    	if(!fimUnConfiguredDomains.isEmpty())
    		resultantJson.put("selectedDomain",fimUnConfiguredDomains.get(0));
    	JsonResponse.getInstance().sendResponse(response, resultantJson.toString());
    }
    
    /**
     * Loads one domain's FIM settings for the edit screen: five tabs (folder, folderExcl,
     * fileType, process, user) in that fixed order, the per-machine-type selection state and the
     * modal parameters for the DC, member-server and workstation pickers. Viewing is audited. The
     * response is sent after the catch, so an error yields whatever keys were filled before it.
     */
    public void viewFIMDomainBasedConf(HttpServletRequest request, HttpServletResponse response) throws Exception{
    	JSONObject resultantJson = new JSONObject();
    	AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
    	try {
    		// This handler reads the "data" parameter, not the "JSONString" that updateFIMDomains
    		// and getServers use.
    		JSONObject reportReqData = new JSONObject(request.getParameter("data"));
    		String domainName = (String) reportReqData.optString("domainName");
    		JSONArray tabList = new JSONArray();
    		// The third argument separates included folders (false) from excluded folders (true);
    		// the other categories pass null.
    		JSONArray folderConfTable = FILE_INTEGRITY_MANAGER.getConfiguration(domainName, "folder", false);
    		JSONObject tabObject = ExcludeFilesHandler.getInstance().getTabObject("FIM", "folder", folderConfTable);
    		tabList.put(tabObject);
    		JSONArray folderExclConfTable = FILE_INTEGRITY_MANAGER.getConfiguration(domainName, "folderExcl", true);
    		tabObject = ExcludeFilesHandler.getInstance().getTabObject("FIM", "folderExcl", folderExclConfTable);
    		tabList.put(tabObject);
    		JSONArray fileConfTable = FILE_INTEGRITY_MANAGER.getConfiguration(domainName, "fileType",null);
    		tabObject = ExcludeFilesHandler.getInstance().getTabObject("FIM", "fileType", fileConfTable);
    		tabList.put(tabObject);
    		JSONArray processExclConfTable = FILE_INTEGRITY_MANAGER.getConfiguration(domainName, "process",null);
    		tabObject = ExcludeFilesHandler.getInstance().getTabObject("FIM", "process", processExclConfTable);
    		tabList.put(tabObject);
    		JSONArray userExclConfTable = FILE_INTEGRITY_MANAGER.getConfiguration(domainName, "user",null);
    		tabObject = ExcludeFilesHandler.getInstance().getTabObject("FIM", "user", userExclConfTable);
    		tabList.put(tabObject);
    		// Copied into a fresh HashMap because getFIMStatus takes a HashMap.
    		HashMap<String, HashMap<String, Object>> fimEnabledOnMap = new HashMap<String, HashMap<String, Object>>(FILE_INTEGRITY_MANAGER.getFimEnabledMachineTypes(domainName));
    		Map<Object, Object> fimEnabledStatus = getFIMStatus(fimEnabledOnMap);
    		JSONObject fimEnabledOn = APIUtil.getInstance().mapToJSONObject(fimEnabledStatus);
    		resultantJson.put("inputDataList", tabList);
    		// The misspelt "ouptutDataMap" key is the same one createFIMConfiguration reads back,
    		// so the two must change together.
    		resultantJson.put("ouptutDataMap", new JSONObject());
    		resultantJson.put("fimEnabledOn", fimEnabledOn);
    		resultantJson.put("selectedDomain", domainName);
    		// 0, 1 and 2 are the objectClass values viewConfiguredServers branches on for domain
    		// controllers, member servers and workstations.
    		JSONObject dcInputParams = getServerInputModalList(0, rb);
    		JSONObject msInputParams = getServerInputModalList(1, rb);
    		JSONObject wsInputParams = getServerInputModalList(2, rb);
    		resultantJson.put("dcInputParams", dcInputParams);
    		resultantJson.put("msInputParams", msInputParams);
    		resultantJson.put("wsInputParams", wsInputParams);
    		TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[] {request.getSession().getAttribute("CREDENTIAL"), 1, "File Integrity",  rb.handleGetObject("adap.ConfigureFileIntegrity.audit_entry.FIM_Configuration_viewd", new String[]{domainName}), 4, 8, "adap.ADAPUserAuditSeverities.audit_name.view_FIM", "-" }));
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	JsonResponse.getInstance().sendResponse(response, resultantJson.toString());
    }
    
    //SUPPORT METHOD FOR viewFIMDomainBasedConf
    private Map<Object, Object> getFIMStatus(HashMap<String, HashMap<String, Object>> fimEnabledOnMap)
    {
    	// Flattens the three machine-type entries into six flat keys holding each IS_SELECTED flag
    	// and UNIQUE_ID. The entries are looked up by literal resource-key names; if one is
    	// missing, get returns null, the next call throws, the trace is printed and the keys of
    	// the later types are left out of the map.
    	HashMap<Object, Object> fimStatus = new HashMap<Object, Object>();
    	try{
    		HashMap<String, Object> temp = fimEnabledOnMap.get("adap.FIM.Enabled_On_Domain_Controllers");
    		fimStatus.put("isFIMEnabledOnDCs", temp.get("IS_SELECTED"));
    		fimStatus.put("fimDcUniqueID", temp.get("UNIQUE_ID"));
    		
    		temp = fimEnabledOnMap.get("adap.FIM.Enabled_On_Member_Servers");
    		fimStatus.put("isFIMEnabledOnMSs", temp.get("IS_SELECTED"));
    		fimStatus.put("fimMsUniqueID", temp.get("UNIQUE_ID"));
    		
    		temp = fimEnabledOnMap.get("adap.FIM.Enabled_On_Work_Stations");
    		fimStatus.put("isFIMEnabledOnWSs", temp.get("IS_SELECTED"));
    		fimStatus.put("fimWsUniqueID", temp.get("UNIQUE_ID"));
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	return fimStatus;
    }
    
    /**
     * Describes the configured and unconfigured tabs of a server-picker modal for one machine
     * type; both start at index 1 with a page size of 25 and an empty selection, and carry
     * isConigured 1 or 0. viewConfiguredServers later reads startValue, rangeValue, objectClass
     * and isConigured from these same inputs.
     */
    public JSONObject getServerInputModalList(Integer machineType, AdventNetResourceBundle rb) throws Exception {
		JSONObject serverTabMap = new JSONObject();
		JSONArray tabList = new JSONArray();
		JSONObject tab1 = new JSONObject();
		JSONObject tab2 = new JSONObject();
		// newJsonWith pairs keys and values by position, so both value arrays must keep this
		// length and order; the key "isConigured" is spelt as viewConfiguredServers expects it.
		String[] keys = { "tabDisplayName", "tabId", "tabIdh", "startValue","rangeValue", "objectClass", "isConigured", "selectedObjectIdList" };
		Object[] confValues = { rb.getString("adap.configuration.heading.configured_servers"), "configured", "#configured", 1, 25, machineType, 1, new JSONArray() };
		Object[] unConfvalues = { rb.getString("adap.configuration.heading.unconfigured_servers"), "unconfigured", "#unconfigured", 1, 25, machineType, 0, new JSONArray() };
		
		tab1.put("tabInputParams", JSONUtil.newJsonWith(keys, confValues));
		tab2.put("tabInputParams", JSONUtil.newJsonWith(keys, unConfvalues));
		tabList.put(tab1);
		tabList.put(tab2);
		
		serverTabMap.put("tabList", tabList);
		return serverTabMap;
	
	}
    
	/**
	 * Saves every edit made to one domain's FIM configuration: the machine-type selection, six
	 * lists of server ids to enable or disable, and the add/delete/change sets of up to seven rule
	 * sections in ouptutDataMap. It then marks the domain configuration as successful, audits and
	 * replies {"status":"success"}. The finally block always refreshes the manager's
	 * configuration, updates the domain's FIM flag and pushes changes to agents, even after an
	 * exception that prevented the reply.
	 */
	public void createFIMConfiguration(HttpServletRequest request, HttpServletResponse response) throws Exception 
	{
		// Becomes true as soon as any server list is non-empty; if it stays false, the finally
		// block runs a machine-type sync for the domain instead of per-server syncs.
		boolean machineTypeSynched = false;
		String domainName = null;
		// Member servers and workstations are collected together, while DCs go to a separate list
		// because the agent sync is called with true only for DCs.
		List<Object> memberServerList = new ArrayList<>();
		List<Object> dcList = new ArrayList<Object>();
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
		try
		{
			JSONObject jsonObj = new JSONObject(request.getParameter("data"));
			JSONObject resultantJson = new JSONObject();
			domainName = jsonObj.optString("domainName");
			REPORT_LOGGER.log(Level.INFO, "FIM->Changes For Domain: {0}", domainName);
			// getJSONObject and the later getJSONArray calls throw when a key is missing, so
			// fimEnabledOnMap, all six server lists and ouptutDataMap must be present or the
			// remaining steps are skipped.
			JSONObject fimEnabledOnMapJSON = jsonObj.getJSONObject("fimEnabledOnMap");
			if(fimEnabledOnMapJSON.length() != 0)
			{
				
				// The machine-type selection is written through the same modifySelection call the
				// rule sections use, here on AUDFIMSeverConf.
				FILE_INTEGRITY_MANAGER.modifySelection(domainName,fimEnabledOnMapJSON,"AUDFIMSeverConf");
				REPORT_LOGGER.log(Level.INFO, "FIM->fimEnabledOnMapJSON :: {0}", fimEnabledOnMapJSON);
			}
			List<Object> enableFiMDC = JSONUtil.JSONArrayToList(jsonObj.getJSONArray("enableFiMDC"));
			if(!enableFiMDC.isEmpty())
			{
				// Domain controllers live in AUDDCEventRead keyed by DOMAIN_CONTROLLER_ID; 1 is
				// the value for enabling and 0 for disabling below.
				FILE_INTEGRITY_MANAGER.updateServerSelectionForFIM("AUDDCEventRead", "DOMAIN_CONTROLLER_ID", enableFiMDC, 1);
				REPORT_LOGGER.log(Level.INFO, "FIM->Enabled DC Selection :: {0}", enableFiMDC);
				dcList.addAll(enableFiMDC);
				machineTypeSynched = true;
			}
			// Member servers and workstations share one table; WorkGroup machines are updated in
			// AUDWorkGroupEventRead instead of AUDComputerEventRead.
			String tableName = domainName.equalsIgnoreCase("WorkGroup") ? "AUDWorkGroupEventRead" : "AUDComputerEventRead"; 
			List<Object> enableFiMMS = JSONUtil.JSONArrayToList(jsonObj.getJSONArray("enableFiMMS"));
			if(!enableFiMMS.isEmpty())
			{
				FILE_INTEGRITY_MANAGER.updateServerSelectionForFIM(tableName, "COMPUTER_ID", enableFiMMS, 1);
				REPORT_LOGGER.log(Level.INFO, "FIM->Enabled MS Selection :: {0}", enableFiMMS);
				memberServerList.addAll(enableFiMMS);
				machineTypeSynched = true;
			}
			List<Object> enableFiMWS = JSONUtil.JSONArrayToList(jsonObj.getJSONArray("enableFiMWS"));
			if(!enableFiMWS.isEmpty())
			{
				FILE_INTEGRITY_MANAGER.updateServerSelectionForFIM(tableName, "COMPUTER_ID", enableFiMWS, 1);
				REPORT_LOGGER.log(Level.INFO, "FIM->Enabled WS Selection :: {0}", enableFiMWS);
				memberServerList.addAll(enableFiMWS);
				machineTypeSynched = true;
			}
			// The disable lists run after all enable lists, so an id present in both gets the 0
			// update last.
			List<Object> disablFIMDC = JSONUtil.JSONArrayToList(jsonObj.getJSONArray("disablFIMDC"));
			if(!disablFIMDC.isEmpty())
			{
				FILE_INTEGRITY_MANAGER.updateServerSelectionForFIM("AUDDCEventRead", "DOMAIN_CONTROLLER_ID",disablFIMDC, 0);
				REPORT_LOGGER.log(Level.INFO, "FIM->Disabled DC Selection :: {0}", disablFIMDC);
				dcList.addAll(disablFIMDC);
				machineTypeSynched = true;
			}
			List<Object> disablFIMMS = JSONUtil.JSONArrayToList(jsonObj.getJSONArray("disablFIMMS"));
			if(!disablFIMMS.isEmpty())
			{
				FILE_INTEGRITY_MANAGER.updateServerSelectionForFIM(tableName,"COMPUTER_ID",disablFIMMS,0);
				REPORT_LOGGER.log(Level.INFO, "FIM->Disabled MS Selection :: {0}", disablFIMMS);
				memberServerList.addAll(disablFIMMS);
				machineTypeSynched = true;
			}
			List<Object> disablFIMWS = JSONUtil.JSONArrayToList(jsonObj.getJSONArray("disablFIMWS"));
			if(!disablFIMWS.isEmpty())
			{
				FILE_INTEGRITY_MANAGER.updateServerSelectionForFIM(tableName,"COMPUTER_ID",disablFIMWS,0);
				REPORT_LOGGER.log(Level.INFO, "FIM->Disabled WS Selection :: {0}", disablFIMWS);
				memberServerList.addAll(disablFIMWS);
				machineTypeSynched = true;
			}
			JSONObject ouptutDataMap = jsonObj.getJSONObject("ouptutDataMap");
			// Each section carries deletedValues, newValues and selectionChanged, applied in that
			// order; all three must be present once the section is, because length() is called on
			// each.
			if(ouptutDataMap.has("fileType"))
			{
				JSONObject fileType = ouptutDataMap.getJSONObject("fileType");
				JSONObject changedJson = fileType.optJSONObject("selectionChanged");
				JSONObject newJson = fileType.optJSONObject("newValues");
				JSONObject deletedJson = fileType.optJSONObject("deletedValues");
				if(deletedJson.length() != 0){
					// fileType, process and user rules all go to AUDFIMFileConf, told apart by the
					// category passed to addNewData; deletions are made by UNIQUE_ID.
					ExcludeFilesHandler.deleteExcludeConfig("AUDFIMFileConf", deletedJson, "UNIQUE_ID");
					REPORT_LOGGER.log(Level.INFO, "FIM->Deleted FileTypes :: {0}", deletedJson);
				}
				if(newJson.length() != 0){
					FILE_INTEGRITY_MANAGER.addNewData("AUDFIMFileConf", domainName, newJson, "fileType", null);
					REPORT_LOGGER.log(Level.INFO, "FIM->New FileTypes :: {0}", newJson);
				}
				if(changedJson.length() != 0){
					FILE_INTEGRITY_MANAGER.modifySelection(domainName,changedJson,"AUDFIMFileConf");
					REPORT_LOGGER.log(Level.INFO, "FIM->Modified FileTypes :: {0}", changedJson);
				}
			}
			if(ouptutDataMap.has("process"))
			{
				JSONObject process = ouptutDataMap.getJSONObject("process");
				JSONObject changedJson = process.optJSONObject("selectionChanged");
				JSONObject newJson = process.optJSONObject("newValues");
				JSONObject deletedJson = process.optJSONObject("deletedValues");
				if(deletedJson.length() != 0)
				{
					ExcludeFilesHandler.deleteExcludeConfig("AUDFIMFileConf", deletedJson, "UNIQUE_ID");
					REPORT_LOGGER.log(Level.INFO, "FIM->Deleted Process :: {0}", deletedJson);
				}
				if(newJson.length() != 0)
				{
					FILE_INTEGRITY_MANAGER.addNewData("AUDFIMFileConf", domainName, newJson, "process", null);
					REPORT_LOGGER.log(Level.INFO, "FIM->New Process :: {0}", newJson);
				}
				if(changedJson.length() != 0)
				{
					FILE_INTEGRITY_MANAGER.modifySelection(domainName,changedJson,"AUDFIMFileConf");
					REPORT_LOGGER.log(Level.INFO, "FIM->Modified Process :: {0}", changedJson);
				}
			}
			if(ouptutDataMap.has("user"))
			{
				JSONObject user = ouptutDataMap.getJSONObject("user");
				JSONObject changedJson = user.optJSONObject("selectionChanged");
				JSONObject newJson = user.optJSONObject("newValues");
				JSONObject deletedJson = user.optJSONObject("deletedValues");
				if(deletedJson.length() != 0)
				{
					ExcludeFilesHandler.deleteExcludeConfig("AUDFIMFileConf", deletedJson, "UNIQUE_ID");
					REPORT_LOGGER.log(Level.INFO, "FIM->Deleted Users :: {0}", deletedJson);
				}
				if(newJson.length() != 0)
				{
					FILE_INTEGRITY_MANAGER.addNewData("AUDFIMFileConf", domainName, newJson, "user", null);
					REPORT_LOGGER.log(Level.INFO, "FIM->New Users :: {0}", newJson);
				}
				if(changedJson.length() != 0)
				{
					FILE_INTEGRITY_MANAGER.modifySelection(domainName,changedJson,"AUDFIMFileConf");
					REPORT_LOGGER.log(Level.INFO, "FIM->Modified Users :: {0}", changedJson);
				}
			}
			// folder, regex, folderExcl and regexExcl rules all go to AUDFIMFolderConf; the last
			// addNewData argument is false for include sections and true for exclusion sections.
			if(ouptutDataMap.has("folder"))
			{
				JSONObject folder = ouptutDataMap.getJSONObject("folder");
				JSONObject changedJson = folder.optJSONObject("selectionChanged");
				JSONObject newJson = folder.optJSONObject("newValues");
				JSONObject deletedJson = folder.optJSONObject("deletedValues");
				if(deletedJson.length() != 0){
					ExcludeFilesHandler.deleteExcludeConfig("AUDFIMFolderConf", deletedJson, "UNIQUE_ID");
					REPORT_LOGGER.log(Level.INFO, "FIM->Deleted Folders:: {0}", deletedJson);
				}
				if(newJson.length() != 0){
					FILE_INTEGRITY_MANAGER.addNewData("AUDFIMFolderConf", domainName, newJson, "folder", false);
					REPORT_LOGGER.log(Level.INFO, "FIM->New Folders:: {0}", newJson);
				}
				if(changedJson.length() != 0){
					FILE_INTEGRITY_MANAGER.modifySelection(domainName,changedJson,"AUDFIMFolderConf");
					REPORT_LOGGER.log(Level.INFO, "FIM->Modified Folders :: {0}", changedJson);
				}
			}
			if(ouptutDataMap.has("regex"))
			{
				JSONObject regex = ouptutDataMap.getJSONObject("regex");
				JSONObject changedJson = regex.optJSONObject("selectionChanged");
				JSONObject newJson = regex.optJSONObject("newValues");
				JSONObject deletedJson = regex.optJSONObject("deletedValues");
				if(deletedJson.length() != 0){
					ExcludeFilesHandler.deleteExcludeConfig("AUDFIMFolderConf", deletedJson, "UNIQUE_ID");
					REPORT_LOGGER.log(Level.INFO, "FIM->Deleted Regex :: {0}", deletedJson);
				}
				if(newJson.length() != 0){
					FILE_INTEGRITY_MANAGER.addNewData("AUDFIMFolderConf", domainName, newJson, "regex", false);
					REPORT_LOGGER.log(Level.INFO, "FIM->New Regex :: {0}", newJson);
				}
				if(changedJson.length() != 0){
					FILE_INTEGRITY_MANAGER.modifySelection(domainName,changedJson,"AUDFIMFolderConf");
					REPORT_LOGGER.log(Level.INFO, "FIM->Modified Regex :: {0}", changedJson);
				}
			}
			if(ouptutDataMap.has("folderExcl"))
			{
				JSONObject folderExcl = ouptutDataMap.getJSONObject("folderExcl");
				JSONObject changedJson = folderExcl.optJSONObject("selectionChanged");
				JSONObject newJson = folderExcl.optJSONObject("newValues");
				JSONObject deletedJson = folderExcl.optJSONObject("deletedValues");
				if(deletedJson.length() != 0)
				{
					ExcludeFilesHandler.deleteExcludeConfig("AUDFIMFolderConf", deletedJson, "UNIQUE_ID");
					REPORT_LOGGER.log(Level.INFO, "FIM->Deleted FolderExcl :: {0}", deletedJson);
				}
				if(newJson.length() != 0)
				{
					// Excluded folders are stored with the "folder" category and the true flag
					// rather than a category of their own; regexExcl is stored as "regex" with
					// true in the same way.
					FILE_INTEGRITY_MANAGER.addNewData("AUDFIMFolderConf", domainName, newJson, "folder", true);
					REPORT_LOGGER.log(Level.INFO, "FIM->New FolderExcl :: {0}", newJson);
				}
				if(changedJson.length() != 0)
				{
					FILE_INTEGRITY_MANAGER.modifySelection(domainName,changedJson,"AUDFIMFolderConf");
					REPORT_LOGGER.log(Level.INFO, "FIM->Modified FolderExcl :: {0}", changedJson);
				}
			}
			if(ouptutDataMap.has("regexExcl"))
			{
				JSONObject regexExcl = ouptutDataMap.getJSONObject("regexExcl");
				JSONObject changedJson = regexExcl.optJSONObject("selectionChanged");
				JSONObject newJson = regexExcl.optJSONObject("newValues");
				JSONObject deletedJson = regexExcl.optJSONObject("deletedValues");
				if(deletedJson.length() != 0)
				{
					ExcludeFilesHandler.deleteExcludeConfig("AUDFIMFolderConf", deletedJson, "UNIQUE_ID");
					REPORT_LOGGER.log(Level.INFO, "FIM->Deleted RegexExcl :: {0}", deletedJson);
				}
				if(newJson.length() != 0)
				{
					FILE_INTEGRITY_MANAGER.addNewData("AUDFIMFolderConf", domainName, newJson, "regex", true);
					REPORT_LOGGER.log(Level.INFO, "FIM->New RegexExcl :: {0}", newJson);
				}
				if(changedJson.length() != 0)
				{
					FILE_INTEGRITY_MANAGER.modifySelection(domainName,changedJson,"AUDFIMFolderConf");
					REPORT_LOGGER.log(Level.INFO, "FIM->Modified RegexExcl :: {0}", changedJson);
				}
			}
			// Reached only when every step above succeeded; it records the success status for the
			// domain before the audit entry and the reply.
			FILE_INTEGRITY_MANAGER.insertOrUpdateFimDomainConfTable(domainName, "adap.common.text.status_msg.success", 1);
			TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[] {request.getSession().getAttribute("CREDENTIAL"), 4, "File Integrity",  rb.handleGetObject("adap.ConfigureFileIntegrity.audit_entry.FIM_configured_successfully", new String[]{domainName}), 8, 8, "adap.ADAPUserAuditSeverities.audit_name.confured_FIM", "-" }));
			resultantJson.put("status", "success");
			JsonResponse.getInstance().sendResponse(response, resultantJson.toString());
		}
		catch(Exception ex)
		{	ex.printStackTrace();	}
		finally
		{	
			// Runs on success and on failure; if parsing failed before domainName was read, null
			// is passed to updateFIMFlag and to the machine-type sync.
			FILE_INTEGRITY_MANAGER.populateFIMConfigCache();
			EventDataUtil.updateFIMFlag(domainName);
			// Agents are told about exactly the ids changed in this request: member servers and
			// workstations with false, domain controllers with true.
			if(!memberServerList.isEmpty())
			{	AgentSyncTaskUtil.syncFIMConfigToAgent(false, memberServerList);	}
			if(!dcList.isEmpty())
			{	AgentSyncTaskUtil.syncFIMConfigToAgent(true, dcList);	}
			if(!machineTypeSynched)
			{	AgentSyncTaskUtil.syncMachineTypeWhileFIMDomainUpdates(domainName);	}
		}
	}
	
	/**
	 * Pages the servers of one machine type in one domain, either those with FIM enabled or those
	 * without, for the picker modal. Paging comes from inputParamsDetails: startValue, and
	 * rangeValue or, when rangeValue equals the localised "custom" text, customRangeValue.
	 * objectClass 0 always takes the DC path; WorkGroup member servers and workstations are read
	 * from AUDWorkGroupEventRead, all others from the manager. The reply echoes inputParamsDetails
	 * with rangeList, the effective range and totalCount.
	 */
	public void viewConfiguredServers(HttpServletRequest request, HttpServletResponse response){
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
		JSONObject resultantJson = new JSONObject();
		try {
			JSONObject jsonObj = new JSONObject(request.getParameter("data"));
			String domainName = jsonObj.optString("domainName");
			String searchString  = jsonObj.optString("searchString");
			int range = 0 ;
			JSONObject inputParamsDetails = jsonObj.getJSONObject("inputParamsDetails");
			int startIndex = inputParamsDetails.getInt("startValue");
			String rangeValue = inputParamsDetails.optString("rangeValue");
			// The custom choice is recognised by the localised text the client shows; e.g.
			// rangeValue "50" is parsed to 50, while "Custom" selects customRangeValue.
			if (rangeValue.equalsIgnoreCase(rb.getString("adap.common.text.custom"))) {
				range = inputParamsDetails.getInt("customRangeValue");
			} else {
				// A rangeValue that is neither numeric nor the custom text throws
				// NumberFormatException, which the JSONException handler does not catch, so it
				// leaves the method and no reply is written.
				range = Integer.parseInt(rangeValue);
			}
			// The isSearch flag tells the table whether the rows are a filtered result, based on a
			// non-empty searchString.
			if (!searchString.equals(""))
			{	inputParamsDetails.put("isSearch", true);	}
			else
			{	inputParamsDetails.put("isSearch", false);	}
			int machineType = inputParamsDetails.getInt("objectClass");
			int isConigured = inputParamsDetails.getInt("isConigured");
			int[] count;
			ArrayList<Properties> configuredServersList;
			// The 0, 1 and 2 checked here match the objectClass values built by
			// getServerInputModalList; any value other than 0 or 1 is handled as workstations.
			if (machineType == 0){
				count = FILE_INTEGRITY_MANAGER.getConfiguredDCCount(domainName,searchString,isConigured);
				configuredServersList = (ArrayList) FILE_INTEGRITY_MANAGER.getConfiguredDCs(domainName, searchString, startIndex, range, isConigured);
			}
			else if (machineType == 1 && !domainName.equalsIgnoreCase("WorkGroup")){
				count = FILE_INTEGRITY_MANAGER.getConfiguredMemberServersCount(domainName,searchString, "member",isConigured);
				configuredServersList = (ArrayList) FILE_INTEGRITY_MANAGER.getConfiguredMemberServers(domainName, searchString, startIndex, range, "member",isConigured);
			}
			else if (machineType == 1 && domainName.equalsIgnoreCase("WorkGroup")){
				// Only count[1] is used later, as totalCount, so the WorkGroup branches leave
				// count[0] at 0.
				count = new int[2];
				count[0] = 0;
				Criteria crit = null;
				// Turns the search text into a NAME LIKE condition with single quotes doubled and
				// then appends the IS_FIM_ENABLED test, e.g. search "O'Neil" with isConigured 1
				// gives "AUDWorkGroupEventRead.NAME LIKE '%O''Neil%' AND
				// AUDWorkGroupEventRead.IS_FIM_ENABLED = 1", and an empty search gives only the
				// IS_FIM_ENABLED part.
				searchString = ( ( !searchString.equalsIgnoreCase("")) ? ( "AUDWorkGroupEventRead.NAME LIKE '%"+searchString.replace("'", "''")+"%'" ) : searchString );
				searchString =  ( ( !searchString.equalsIgnoreCase("")) ? (  searchString+  " AND AUDWorkGroupEventRead.IS_FIM_ENABLED = "+isConigured)  :  "AUDWorkGroupEventRead.IS_FIM_ENABLED = "+isConigured );
				// Same 16 and 32 mask tests joined with OR that getConfiguredDomainList uses for
				// WorkGroup member servers.
				Column updCol = Column.createFunction("AND", new Object[] {  Column.getColumn("AUDWorkGroupEventRead", "MACHINE_TYPE_LONG"), 16 });
				updCol.setType(-5);
				crit = new Criteria(updCol, Integer.valueOf(16), 0);
				updCol = Column.createFunction("AND", new Object[] {  Column.getColumn("AUDWorkGroupEventRead", "MACHINE_TYPE_LONG"), 32 });
				updCol.setType(-5);
				crit = crit.or(updCol, Integer.valueOf(32), 0);
				count[1] = ServerConfigAPI.getConfiguredWorkGroupCount(null, searchString,crit, null);
				JSONObject serverInputParams  = new JSONObject();
				serverInputParams.put("sortOrder","ASC") ;
				serverInputParams.put("sortColumn","NAME") ;
				// Fetched sorted by NAME ascending; startIndex and range are not passed to this
				// call.
				ArrayList configWGList = ServerConfigAPI.getConfiguredWorkGroup(null, serverInputParams, searchString,crit, null);
				configuredServersList = new ArrayList<>();
				// Each row map is copied into a Properties object so that all branches produce the
				// ArrayList<Properties> the table builder receives.
				for(int i=0;i<configWGList.size();i++){
					HashMap<String, String> map = (HashMap<String, String>) configWGList.get(i);
					Properties prop = new Properties ();
					prop.putAll(map);
					configuredServersList.add(prop);
				}
			}
            else if (domainName.equalsIgnoreCase("WorkGroup"))
            {
                count = new int[2];
                count[0] = 0;
                Criteria crit = null;
                searchString = ((!searchString.equalsIgnoreCase("")) ? ("AUDWorkGroupEventRead.NAME LIKE '%" + searchString.replace("'", "''") + "%'") : searchString);
                searchString = ((!searchString.equalsIgnoreCase("")) ? (searchString + " AND AUDWorkGroupEventRead.IS_FIM_ENABLED = " + isConigured) : "AUDWorkGroupEventRead.IS_FIM_ENABLED = " + isConigured);
                // Same structure as the member-server branch, with the 4096 and 8192 masks used
                // for WorkGroup workstations.
                Column updCol = Column.createFunction("AND", new Object[]{Column.getColumn("AUDWorkGroupEventRead", "MACHINE_TYPE_LONG"), 4096});
                updCol.setType(-5);
                crit = new Criteria(updCol, Integer.valueOf(4096), 0);
                updCol = Column.createFunction("AND", new Object[]{Column.getColumn("AUDWorkGroupEventRead", "MACHINE_TYPE_LONG"), 8192});
                updCol.setType(-5);
                crit = crit.or(updCol, Integer.valueOf(8192), 0);
                count[1] = ServerConfigAPI.getConfiguredWorkGroupCount(null, searchString, crit, null);
                JSONObject serverInputParams = new JSONObject();
                serverInputParams.put("sortOrder", "ASC");
                serverInputParams.put("sortColumn", "NAME");
                ArrayList configWGList = ServerConfigAPI.getConfiguredWorkGroup(null, serverInputParams, searchString, crit, null);
                configuredServersList = new ArrayList<>();
                for (int i = 0; i < configWGList.size(); i++)
                {
                    HashMap<String, String> map = (HashMap<String, String>) configWGList.get(i);
                    Properties prop = new Properties();
                    prop.putAll(map);
                    configuredServersList.add(prop);
                }
            }
            else{
                count = FILE_INTEGRITY_MANAGER.getConfiguredMemberServersCount(domainName, searchString, "workStation", isConigured);
                configuredServersList = (ArrayList) FILE_INTEGRITY_MANAGER.getConfiguredMemberServers(domainName, searchString, startIndex, range, "workStation", isConigured);
            }
			JSONArray rangeList = new JSONArray();
            // Builds the page-size choices 25, 50, 75 and 100, i = 0..3 giving (i + 1) * 25.
            for (int i = 0; i < 4; i++) {
                JSONObject rangeItem = new JSONObject();
                rangeItem.put("value", (i + 1) * 25);
                rangeList.put(rangeItem);
            }
            // Only the workstation type (objectClass 2) also offers 1000 and the localised custom
            // entry, which is the text matched against rangeValue above.
            if(machineType == 2){
            	JSONObject rangeItem = new JSONObject();
                rangeItem.put("value", 1000);
                rangeList.put(rangeItem);
                String custom = rb.getString("adap.common.text.custom");
                rangeItem = new JSONObject();
                rangeItem.put("value", custom);
                rangeList.put(rangeItem);
            }
            inputParamsDetails.put("rangeList", rangeList);
            inputParamsDetails.put("startValue", startIndex);
            inputParamsDetails.put("rangeValue", range);
            // count[1] is the number of servers matching the search and configured state; it
            // drives the table's paging total.
            inputParamsDetails.put("totalCount", count[1]);
            // "15025" is the table-view id the table builder uses to format these rows.
            JSONObject ret = EmberTableConfig.getInstance().getEmberTableData("15025", configuredServersList, inputParamsDetails, rb);
    		JSONObject tableData = ret.getJSONObject("tableData");
    		resultantJson.put("tableData", tableData);
    		resultantJson.put("tableInputParams", inputParamsDetails);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JsonResponse.getInstance().sendResponse(response, resultantJson.toString());
	}
    /**
     * Returns one level of a lazily loaded folder tree of the server's file system: "#" asks for
     * the file-system roots, any other id is a directory whose subdirectories are listed. Each
     * node has text, an id ending in the path separator, a closed state and a children flag.
     * Entries are sorted by name; at root level the last root is opened. An empty listing or an
     * exception sends error status 50, and the JSON array is still passed to sendResponse
     * afterwards.
     */
    public void selectFolder(HttpServletRequest request, 
                             HttpServletResponse response){
    	JSONArray dirListArray = new JSONArray();
    	String id = request.getParameter("id");
        boolean sendErr = false;
        try  { 
        	// TreeMap keeps entries sorted by display name in case-sensitive String order; roots
        	// use their full path as both name and value.
        	SortedMap<String, String> dirList = new TreeMap<String, String>();
        	if(id.equals("#")) {
            	File[] roots = File.listRoots();
            	for(int i = 0; i < roots.length; i++) {
            		dirList.put(roots[i].toString(),roots[i].toString());
            	}
            }else {
            	File dir = new File(id);
            	File[] listDir = dir.listFiles();
            	// listFiles returns null for a path that is not a readable directory, which leaves
            	// the map empty and leads to the error status below.
            	if(listDir!= null){
            		for(int i = 0; i < listDir.length; i++) {
            			if(listDir[i].isDirectory()) {
            				dirList.put(listDir[i].getName(), listDir[i].getPath());
            			}
            		}
            	}
            }
        	int i=0;
        	for (Map.Entry<String, String> entry : dirList.entrySet()) {
        		i++;
        		String key = entry.getKey().toString();
        		String value = entry.getValue().toString();
        		JSONObject pathObj = new JSONObject();
        		pathObj.put("text", key);
        		// Ids always end with the separator so a child request names the directory itself,
        		// e.g. "C:\Users" becomes "C:\Users\"; roots already end with it.
        		if(!value.endsWith(File.separator)){
        			value = value+File.separator;
        		}
        		pathObj.put("id", value);
        		JSONObject stateObj = new JSONObject();
        		stateObj.put("opened", false);
        		pathObj.put("state", stateObj);
        		boolean child = false;
        		File parentFldr = new File(value);
        		// Any entry counts, files included, so a folder that holds only files is still
        		// shown as expandable even though it has no subfolders to list.
        		if(parentFldr.isDirectory()){
        			File[] subFiles = new File(value).listFiles();
                	if(subFiles!= null){ 
                		if(0<subFiles.length){
                			child = true;
                		}
                	}
        		}
        		// i equals the map size only on the last entry, so only the last root is opened,
        		// and only at root level.
        		if(id.equals("#") && dirList.size() == i){
        			stateObj.put("opened", true);
        		}
        		pathObj.put("children", child);
        		dirListArray.put(pathObj);
        	}
        	// An empty result is treated like a failure and triggers the error status in finally.
        	sendErr = dirList.isEmpty();
    	}catch(Exception e){
    		sendErr = true;
    		e.printStackTrace();
    	}finally{
    		if(sendErr){
    			try {
					response.sendError(50);
				} catch (IOException e) {
					e.printStackTrace();
				}    						
    		}
    	}
    	JsonResponse.getInstance().sendResponse(response, dirListArray.toString());
	}
    /**
     * Rewrites a folder path under the system drive into environment-variable form and sends it
     * back as folderName. The whole path is lower-cased first and the first matching prefix in the
     * table wins. "c:\program files (x86)\app" already matches the first entry and becomes
     * "%ProgramFiles% (x86)\app", the same as the second entry would give; "c:\windows\temp"
     * becomes "%SystemRoot%\temp"; the last entry matches any other path on the drive, e.g.
     * "c:\data" becomes "%SystemDrive%\data". Paths on other drives come back only lower-cased.
     */
    public void validatefolder(HttpServletRequest request, 
            HttpServletResponse response) {
		try {
	        // Read from the environment, e.g. "C:"; if the variable is unset, toLowerCase below
	        // throws and no response is written.
	        String sysroot = System.getenv("SystemDrive");
			String folderDetails = request.getParameter("folderDetails");
			JSONObject folderDetailsObj = new JSONObject(folderDetails);
	        String folderName = folderDetailsObj.optString("folderName");
	        // The two arrays are paired by index and must stay the same length and order.
	        String[] localString = {"Program Files","Program Files (x86)","windows",""};
			String[] replaceString = {"%ProgramFiles%","%ProgramFiles% (x86)","%SystemRoot%","%SystemDrive%\\"};
			folderName = folderName.toLowerCase();
			for(int i=0;i<localString.length;i++){
				String path = sysroot.toLowerCase() + File.separator + localString[i].toLowerCase();
				if(folderName.startsWith(path)){
					// String.replace changes every occurrence of the prefix text in the path, not
					// only the leading one.
					folderName = folderName.replace(path, replaceString[i]);
					break;
				}
			}
	        JSONObject resultantJson = new JSONObject();
			resultantJson.put("folderName", folderName);
			JsonResponse.getInstance().sendResponse(response, resultantJson.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}       
    }
    /**
     * Tests a regular expression against a fixed sample path, "C:" + separator + "Test Folder" +
     * separator + "TestFile.txt". String.matches needs the whole path to match. result is
     * "success" when the pattern compiled, whether or not it matched; an invalid pattern gives
     * "Error : " plus the exception message and a false patternResult.
     */
    private JSONObject matchPattern(String patern) {
		JSONObject rsltJsn = new JSONObject();
		String result = "";
		boolean patternResult = false;
		try {
			// Built with File.separator, so the sample uses backslashes only when the server runs
			// on Windows.
			String testPath = "C:" + File.separator + "Test Folder" + File.separator + "TestFile.txt";
			patternResult = testPath.matches(patern);
			result = "success";
		} catch (Exception e) {
			e.printStackTrace();
			patternResult = false;
			result = "Error : " + e.getMessage();
		}		
		try {
			rsltJsn.put("patternResult", patternResult);
			rsltJsn.put("patern", patern);
			rsltJsn.put("result", result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return rsltJsn;
	}
    /**
     * Checks the pattern from the patternDetails parameter with matchPattern and echoes closeModal
     * back; a missing closeModal makes getBoolean throw, and then no response is written.
     */
    public void validatepattern(HttpServletRequest request, 
            HttpServletResponse response) {
		try {
			String patternDetails = request.getParameter("patternDetails");
			JSONObject patternDetailsObj = new JSONObject(patternDetails);
			String patern = patternDetailsObj.optString("patern");
			boolean closeModal = patternDetailsObj.getBoolean("closeModal");
			JSONObject rsltJsn = matchPattern(patern);
			rsltJsn.put("closeModal", closeModal);
			JsonResponse.getInstance().sendResponse(response, rsltJsn.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    /**
     * Checks whether a file type already exists for the domain in AUDFIMFileConf, comparing the
     * lower-cased value against FILE_TYPE and passing deletedList to the manager along with it. A
     * duplicate is answered with error status 51; otherwise nothing is written, and the client
     * reads an empty reply as acceptance.
     */
    public void validateFileType(HttpServletRequest request, 
            HttpServletResponse response){
		try {
			String fileType = request.getParameter("fileType");
			String domainName = request.getParameter("domainName");
			String deletedList = request.getParameter("deletedList");
			// Lower-cased before the duplicate check, so "TXT" and "txt" are checked as the same
			// type; a missing fileType parameter throws here and is only printed.
			fileType = fileType.toLowerCase();
			if(FILE_INTEGRITY_MANAGER.isDuplicate(domainName, "AUDFIMFileConf", "FILE_TYPE", fileType, deletedList))
				response.sendError(51);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	
}
