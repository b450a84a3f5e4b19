/*
 * Builds and caches the authorization view of one logged-in technician. The constructor loads the
 * action-to-access map from the role tables, and every later lookup filters navigation tiles,
 * tabs, reports and domains by that action set. Action ids come from getUserActins, which
 * snapshots the map's keys once; getAvailableTabs then adds and removes ids in that same cached
 * list, so lookups that run after it see the adjusted set. Login details must be loaded before the
 * workgroup flags and the domain list are derived from DELEGATED_DOMAIN, and the domain list must
 * exist before OU delegation is resolved per domain. Database failures are caught and printed,
 * leaving the affected field at its default or partly filled.
 */
package com.adventnet.sym.adsm.common.server.admin.authentication;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.reports.ReportUtil;
import com.adventnet.sym.adsm.common.server.DomainHandler;
import com.adventnet.sym.adsm.common.server.admin.AdminHandler;
import com.adventnet.sym.adsm.common.server.admin.delegation.TDConstants;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.objects.DirectoryObjectAPI;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Logger;

public class ADAPAuthObject
{
	private HashMap<Long,Integer> actionVsAccesses; 				// actionId vs accessType
	private HashMap<String,java.util.ArrayList> userTabs;		// AVAILABLE_TABS -> list of tab details
	/**
	 * Holds one Properties per configured domain, each read through its DOMAIN_NAME key; filled by
	 * setConfiguredDomainList and walked by getDomainsList and setOUDelegationDetails.
	 */
	private ArrayList configuredDomainList;
	private String adminForward;
	private String configForward;
	private String serverAuditForward;
	private String fileAuditForward;
        /**
         * Stays 0 unless getFirstRouteName finds a file-audit tile whose TILE_MODEL_ID is set; see
         * setTileId, which fills this and the server-audit id below.
         */
        private Long  fileAuditModelId = 0l;
        private Long serverAuditModelId = 0l;
	private String reportsForwaed;
	private String cloudDirectoryForward;
	private String analyticsForward = null;
	private String endpointForward;
    /**
     * Each default-route table holds "routeName" and "modelId" from getDefaultRouteDetails, or is
     * empty when the tab has no matching permitted tile.
     */
    public Hashtable adminDefaultRoute;
    public Hashtable configDefaultRoute;
	public Hashtable azureDefaultRoute;
    public Long endpointDefaultReportId;
    /**
     * Starts true and only setFalseToFirstLogon changes it, so it flips once per object and never
     * back.
     */
    private boolean firstLogon = true;
	private boolean isWorkgroupConfigured = false;
	private boolean isCloudConfigured = false;
	/**
	 * Keys are the column names passed to ReportUtil.formMap in setLoginUserDetails;
	 * DELEGATED_DOMAIN holds the comma-joined or collapsed value built there.
	 */
	private HashMap<String, Object> loginUserDetails;
	/**
	 * Maps a domain name to a map with OU_DN, OU_GUID and IS_CHILD_OU_OBJ_INCLUEDED entries.
	 */
	private HashMap<String, HashMap> ouDelegDetails;
	
private Logger queryLogger = Logger.getLogger("QueryLogger");
/**
 * Shared by all instances and loaded when the class is first initialized; used to match the
 * localized all-domains label.
 */
private static  AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();

	/**
	 * longID keys the role-mapping and login-detail lookups, while userId is used only to read the
	 * OU delegation rows.
	 */
	public ADAPAuthObject(Long longID,Long userId) {
		 init(longID,userId);
		
	}	

 /**
 	 * init(user login id, user id)
 	 *
 	 * It will  init datas by user login id and user id
 	 * @param  user login Id
 	 * @return void
 	 */
	private void init(Long longID,Long userId) {
		// Must run first, because every later lookup reads the action set derived from the map it
		// fills. The forwards below are computed before getAAADetails adjusts the cached action
		// list, while the default report is computed after it and so sees the ids that
		// getAvailableTabs added.
		setUserActions(longID);
		 adminForward = getFirstTileName(TDConstants.ADMIN_TAB_ID);
		 configForward = getFirstTileName(TDConstants.CONFIG_TAB_ID);
		 reportsForwaed = getFirstRouteName(TDConstants.REPORTS_TAB_ID);
		 serverAuditForward = getFirstRouteName(TDConstants.SERVERAUDIT_TAB);
		 cloudDirectoryForward= getFirstRouteName(TDConstants.AZURE_TAB_ID);
		 // Relies on the userActions cache already being populated by the preceding
		 // getFirstTileName and getFirstRouteName calls.
		 analyticsForward  = setAnalyticsForward(TDConstants.ANALYTICS_TAB_ID);
		 fileAuditForward = getFirstRouteName(TDConstants.FILE_AUDIT_TAB);
		 userTabs = getAAADetails();
		 defaultReportId = setDefaultReport();
		 loginUserDetails = setLoginUserDetails(longID);
		 adminDefaultRoute = getDefaultRouteDetails(TDConstants.ADMIN_TAB_ID);
		 configDefaultRoute = getDefaultRouteDetails(TDConstants.CONFIG_TAB_ID);
		 azureDefaultRoute = getDefaultRouteDetails(TDConstants.AZURE_TAB_ID);
		 endpointDefaultReportId = setDefaultEndpointReport();
		 // This call and setConfiguredDomainList both read loginUserDetails, so they must follow
		 // setLoginUserDetails.
		 isWorkgroupConfigured();
		 setConfiguredDomainList(longID, false);
		 // Needs configuredDomainList from the previous call, since delegation is resolved domain
		 // by domain.
		 ouDelegDetails = setOUDelegationDetails(userId);
	}
	
	public void setFalseToFirstLogon() {
		firstLogon = false;
	}

	public boolean getFirstLogon() {
		return firstLogon;
	}

	/*
		Function to list the GUIDs and DNs of the OUs which are assigned to delegated user account, per domain.
		Returns the Hashmap with OU GUIDs's and OU DNs
	*/

	private HashMap setOUDelegationDetails(Long userId) {
		// All delegation rows for the user are fetched once and then filtered in memory for each
		// configured domain. When the user has no delegation rows at all, the returned map is
		// empty. Example: OU A delegated with child OUs B and C gives OU_GUID [B, C, A] and OU_DN
		// holding only the DN of A.
		HashMap ouDetails = new HashMap();
		try {
			Criteria criteria = new Criteria(Column.getColumn("ADAPTechOUBasedDelegation", "USER_ID"), userId, QueryConstants.EQUAL);
			DataObject dObj = CommonUtil.getPersistenceLite().get("ADAPTechOUBasedDelegation", criteria);
			if(dObj.size("ADAPTechOUBasedDelegation") > 0) {
				for(int size = 0; size < configuredDomainList.size(); size++) {
					Properties prop = (Properties)configuredDomainList.get(size);
					String domainName = (String)prop.get("DOMAIN_NAME");
					Criteria crit = new Criteria(Column.getColumn("ADAPTechOUBasedDelegation", "DELEGATED_DOMAIN"), domainName, QueryConstants.EQUAL);
					Iterator<Row> iter = dObj.getRows("ADAPTechOUBasedDelegation", crit);
					ArrayList<String> dnList = new ArrayList();
					ArrayList<String> ouList = new ArrayList();
					Boolean isChildOUObjIncl = false;
					while(iter.hasNext()) {
						Row row = iter.next();
						ouList.add((String)row.get("OU_GUID"));
					}
					/*
						Getting DNs for all the OUs of the domain 
					*/

					Criteria crit1 = new Criteria(Column.getColumn("ADSMOUDetails", "OBJECT_GUID"), ouList.toArray(new String[ouList.size()]), QueryConstants.IN);
					// DNs are looked up in both the OU table and the container table for the same
					// GUIDs, and only the directly delegated objects contribute DNs, not their
					// children.
					DataObject ouDO = CommonUtil.getPersistenceLite().get("ADSMOUDetails", crit1);
					iter = ouDO.getRows("ADSMOUDetails");
					while(iter.hasNext()) {
						Row row = iter.next();
						dnList.add((String)row.get("DISTINGUISHED_NAME"));
					}
					crit1 = new Criteria(Column.getColumn("ADSMContainerDetails", "OBJECT_GUID"), ouList.toArray(new String[ouList.size()]), QueryConstants.IN);
					ouDO = CommonUtil.getPersistenceLite().get("ADSMContainerDetails", crit1);
					iter = ouDO.getRows("ADSMContainerDetails");
					while(iter.hasNext()) {
						Row row = iter.next();
						dnList.add((String)row.get("DISTINGUISHED_NAME"));
					}
					/*
						Getting all the Child OUs of delegated OUs and setting them under delegation
						No need to get Objects
					*/
					queryLogger.info("OU List size by default "+ouList.size());
					ArrayList totalList = new ArrayList();
					for(int i=0; i<ouList.size(); i++) {
						String objectGuid = ouList.get(i);
						// Children are collected for each delegated OU; a GUID reached from
						// several parents is stored once because of the contains check.
						ArrayList list = DirectoryObjectAPI.getInstance().getChildObjects(domainName,"organizationalUnit","organizationalUnit", objectGuid, false);
						for(int j=0; j<list.size(); j++) {
							HashMap map = (HashMap)list.get(j);
							if(!totalList.contains((String)map.get("OBJECT_GUID"))) {
								totalList.add((String)map.get("OBJECT_GUID"));
							}
						}
					}
					HashMap delegDetails = new HashMap();
					delegDetails.put("OU_DN",dnList);
					// Appends the delegated OUs after their children, skipping any already
					// collected, so OU_GUID lists each GUID once.
					for(int k=0; k<ouList.size(); k++) {
						if(!totalList.contains(ouList.get(k))) {
							totalList.add(ouList.get(k));
						}
					}

					ouList = totalList;
					
					queryLogger.info("OU List size at last "+ouList.size());
					delegDetails.put("OU_GUID", ouList);
					// Always false here; nothing in this method sets it to true.
					delegDetails.put("IS_CHILD_OU_OBJ_INCLUEDED", isChildOUObjIncl);
					ouDetails.put(domainName,delegDetails);
				}
			}
		}
		catch(Exception ex) {
			// On any failure the map returned holds only the domains completed before the
			// exception.
			ex.printStackTrace();
		}
		return ouDetails;
	}

	/*
		Returns the OU delegation details of the user, per domain.
	*/
	public HashMap<String,HashMap> getOUDelegationDetails() {
		return ouDelegDetails;
	}		


	public java.util.ArrayList<java.lang.Long> getUserActins() {
		// Built lazily from the keys of actionVsAccesses on the first call and then reused.
		// setUserActions refills the map but does not clear this cache, and getAvailableTabs edits
		// the cached list in place. Element order follows HashMap key iteration.
		if(userActions == null) {
			userActions = new java.util.ArrayList<java.lang.Long>();
			Set entries = actionVsAccesses.keySet();
			Iterator iterator = entries.iterator();
			while(iterator.hasNext()) {
				Long actionId = (Long)iterator.next();
				userActions.add(actionId);				
			}
		}
		return userActions;
	}	
	/**
	 * getAaaDetails()
	 * This function return AAA data as HashMap
	 * @return HashMap
	 */
	public HashMap<String,java.util.ArrayList> getAaaDetails() {
		return userTabs;
	}

        /**
	 * getFirstTabDetails()
	 * This function return First available tab details
	 * @return HashMap
	 */
	public HashMap<String,Object> getFirstTabDetails() {
		// Tabs are ordered by ascending PRIORITY_ID, so index 0 is the tab with the lowest
		// priority value; an empty tab list makes get(0) throw IndexOutOfBoundsException.
		java.util.ArrayList tabList = (java.util.ArrayList)userTabs.get("AVAILABLE_TABS");
		return (HashMap)tabList.get(0);
	}

	private java.util.ArrayList<java.lang.Long> userActions = null;
	private Long defaultReportId;

	/**
	 * setUserActions
	 * This function detect userActions and actionVsAccesses
	 * @param longID
	 * @return void
	 */
	public void setUserActions(Long longID) {
		// Replaced with a fresh map on each call, so earlier grants are dropped before the query
		// runs.
		actionVsAccesses = new HashMap();
		try {
			Criteria crit = new Criteria(Column.getColumn("ADAPUserRoleMapping", "LOGIN_ID"), longID, QueryConstants.EQUAL);
			SelectQuery query = new SelectQueryImpl(Table.getTable("ADAPUserRoleMapping"));
			// The inner join keeps only roles that have action mappings; a login with several
			// roles gets the union of their actions.
			Join mapJoin = new Join(Table.getTable("ADAPUserRoleMapping"), Table.getTable("ADAPRoleActionMapping"),new String[] {"ROLE_ID"}, new String[] {"ROLE_ID"},Join.INNER_JOIN);
			query.addJoin(mapJoin);
			query.addSelectColumn(Column.getColumn("ADAPUserRoleMapping", "*"));
			query.addSelectColumn(Column.getColumn("ADAPRoleActionMapping", "*"));
			query.setCriteria(crit);
			DataObject dataObject=CommonUtil.getPersistence().get(query);
			Iterator iterator = dataObject.getRows("ADAPRoleActionMapping");
			while(iterator.hasNext()) {
				Row row = (Row)iterator.next();
				// When two roles grant the same action, the row read last sets the access type,
				// with order decided by the returned data.
				actionVsAccesses.put((Long)row.get("ACTION_ID"), (Integer)row.get("ACCESS_TYPE"));
			}
			
		}
		
		
		catch(Exception ex) {
			// On failure the map keeps whatever rows were added before the exception.
			ex.printStackTrace();
		}
			
	}
	

	/**
	 * getAAADetails
	 * This function return all aaa details
	 * @return HashMap
	 */
	public HashMap<String,java.util.ArrayList> getAAADetails() {
		HashMap aAAMap = new HashMap();
		// The only key is AVAILABLE_TABS, which getFirstTabDetails reads back.
		aAAMap.put("AVAILABLE_TABS", getAvailableTabs());		
		return aAAMap;
	}

	/**
	 * getAvailableTabs
	 * This function return available tab to current user
	 * @return java.util.ArrayList
	 */
	public java.util.ArrayList<java.util.Map<java.lang.String,java.lang.Object>> getAvailableTabs() {
		java.util.ArrayList<java.util.Map<java.lang.String,java.lang.Object>> tabList = new java.util.ArrayList();
		// This is the shared cached list, not a copy, so the additions and removals below persist
		// for every later getUserActins caller.
		java.util.ArrayList<java.lang.Long> userActions = getUserActins();
		try {
			boolean isSATabAvailable = false;
			// A single matching action from each constant array is enough to turn the
			// corresponding flag on.
			for(int i = 0; i < TDConstants.SERVER_AUDIT_ACTIONS.length; i++) {
				if(userActions.contains(TDConstants.SERVER_AUDIT_ACTIONS[i])) {
					isSATabAvailable = true;
					break;
				}
			}
			 boolean isReporTabNeeded=false;
			 for(int i = 0; i < TDConstants.REPORT_TAB_ACTIONS.length; i++) {
				if(userActions.contains(TDConstants.REPORT_TAB_ACTIONS[i])) {
					isReporTabNeeded=true;
					break;
				}
			 }
			boolean isAzureTabNeeded = false;
			for(int i = 0; i < TDConstants.AZURE_TAB_ACTIONS.length; i++) {
				if(userActions.contains(TDConstants.AZURE_TAB_ACTIONS[i])) {
					isAzureTabNeeded = true;
					break;
				}
			 }
			// ArrayList.remove with a Long argument removes one occurrence by equality. add
			// appends even when the id is already present, so the list can hold it twice, which
			// does not change the IN criteria below.
			if(!isReporTabNeeded){
				userActions.remove(TDConstants.REPORT_ACTION_ID);
			}else{
				userActions.add(TDConstants.REPORT_ACTION_ID);
			}
			if(!isAzureTabNeeded) {
				userActions.remove(TDConstants.AZURE_ACTION_ID);
			}
			else if(isAzureTabNeeded) {
				userActions.add(TDConstants.AZURE_ACTION_ID);
			}
			 // Profile-based report access also grants the report, Azure, server-audit and
			 // file-audit tab ids when they are missing. Each is recorded in actionVsAccesses with
			 // access type 32, so getAccessType returns a value for it.
			 if(userActions.contains(TDConstants.PROFILE_BASED_REPORTS) && !userActions.contains(TDConstants.REPORT_ACTION_ID))
			 {
			     userActions.add(TDConstants.REPORT_ACTION_ID);
				 actionVsAccesses.put(TDConstants.REPORT_ACTION_ID, 32);
			 }
			if(userActions.contains(TDConstants.PROFILE_BASED_REPORTS) && !userActions.contains(TDConstants.AZURE_ACTION_ID))
			 {
			     userActions.add(TDConstants.AZURE_ACTION_ID);
				 actionVsAccesses.put(TDConstants.AZURE_ACTION_ID, 32);
			 }
			 if(userActions.contains(TDConstants.PROFILE_BASED_REPORTS)&&!userActions.contains(TDConstants.SERVER_AUDIT_TAB_ID))
			 {
			     userActions.add(TDConstants.SERVER_AUDIT_TAB_ID);
				 actionVsAccesses.put(TDConstants.SERVER_AUDIT_TAB_ID, 32);
			 }
			if(userActions.contains(TDConstants.PROFILE_BASED_REPORTS)&&!userActions.contains(TDConstants.FILE_AUDIT_TAB_ID))
			 {
			    	userActions.add(TDConstants.FILE_AUDIT_TAB_ID);
			    	actionVsAccesses.put(TDConstants.FILE_AUDIT_TAB_ID, 32);
			 }
			 // Holding the action resolved from the first UVH key grants the action resolved from
			 // the second, copying the first action's access type.
			 if(userActions.contains(DBObjectUtil.getUVHValues("ADAPUserRoleActions", "ADAPUserRoleActions:action_id:3157")))
			 {
			    	userActions.add(DBObjectUtil.getUVHValues("ADAPUserRoleActions", "ADAPUserRoleActions:action_id:3024"));
			    	actionVsAccesses.put(DBObjectUtil.getUVHValues("ADAPUserRoleActions", "ADAPUserRoleActions:action_id:3024"), actionVsAccesses.get(DBObjectUtil.getUVHValues("ADAPUserRoleActions", "ADAPUserRoleActions:action_id:3157") ));
			 }
			
			// Tabs are matched on ACTION_ID against the adjusted action set. The server-audit tab
			// is OR'ed in when any server-audit action was found, even if its own id is absent.
			Criteria crit = new Criteria(Column.getColumn("ADAPTotalTabs", "ACTION_ID"),  userActions.toArray(), QueryConstants.IN);
			if(isSATabAvailable) {
				crit = crit.or(new Criteria(Column.getColumn("ADAPTotalTabs", "ACTION_ID"), TDConstants.SERVER_AUDIT_TAB_ID, QueryConstants.EQUAL));
			}
			DataObject dataObject = CommonUtil.getPersistence().get("ADAPTotalTabs", crit);
			// The TreeMap keyed by PRIORITY_ID orders tabs ascending; of two tab rows with the
			// same priority, only the one read last is kept.
			TreeMap hashMap = new TreeMap();
			Iterator<Row> it = dataObject.getRows("ADAPTotalTabs");
			while(it.hasNext()) {	
				Row tabRow = it.next();
				Map<String,Object> tabDetails = new HashMap();
				tabDetails.put("TAB_NAME",tabRow.get("TAB_NAME"));
				tabDetails.put("TAB_DISPLAY_NAME",(String)tabRow.get("TAB_DISPLAY_NAME"));
				tabDetails.put("TAB_URL",tabRow.get("TAB_URL"));
				// The home tab's URL is fixed here regardless of the stored TAB_URL.
				if (TDConstants.HOME_TAB_ID.longValue() == ((Long)tabRow.get("ACTION_ID")).longValue())
				{	
                    tabDetails.put("TAB_URL","ComplianceHome.do?selectedTab=home");
				}
				Long tabId = (Long)tabRow.get("TAB_ID");
				// Config and admin tabs link to their first permitted tile, computed earlier in
				// init; if no tile matched, TAB_URL becomes null.
				if (tabId.longValue() == TDConstants.CONFIG_TAB_ID.longValue())
				{
					tabDetails.put("TAB_URL",configForward);
				}
				else if(tabId.longValue() == TDConstants.ADMIN_TAB_ID.longValue()) {
					tabDetails.put("TAB_URL",adminForward);
				}
				tabDetails.put("ACTION_ID",(Long)tabRow.get("ACTION_ID"));
				Integer priorityId = (Integer)tabRow.get("PRIORITY_ID");
				tabDetails.put("PRIORITY_ID",priorityId);
				hashMap.put(priorityId,tabDetails);
			}
			
			// Tabs are copied into tabList only after all rows are read, so a failure during the
			// query or the row loop returns an empty list.
			Iterator iterator = hashMap.entrySet().iterator();
		    while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry)iterator.next();
			
			tabList.add((Map)entry.getValue());
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		return tabList;
	}

	/**
	 * getFirstTileName(Long tabId)
	 * This function return first tile of tab like admin or config and non available tile null
	 * @param tabId
	 * @return String
	 */
	private String getFirstTileName(Long tabId) {
		// Returns null when no permitted tile with a non-empty TILE_URL exists for the tab, or
		// when the query fails. The query has no sort, so "first" is whichever row the data object
		// yields first. The URL is passed through AdminHandler.categoryIdReplaceInURL before it is
		// returned.
		String forward = null;
		try {
			Criteria crit = new Criteria(Column.getColumn("AUDLeftTreeComponents", "TAB_ID"), tabId, QueryConstants.EQUAL);
			crit = crit.and(new Criteria(Column.getColumn("AUDLeftTreeComponents", "ACTION_ID"), getUserActins().toArray(), QueryConstants.IN));
			crit = crit.and(new Criteria(Column.getColumn("AUDLeftTreeComponents", "TILE_URL"), "", QueryConstants.NOT_EQUAL));
			DataObject dataObject = CommonUtil.getPersistence().get("AUDLeftTreeComponents", crit);
			if(!dataObject.isEmpty()) {
				Row row = dataObject.getFirstRow("AUDLeftTreeComponents");
				forward =AdminHandler.categoryIdReplaceInURL((String)row.get("TILE_URL"));
			} 
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		return forward;
	}

        /**
	 * setTileId(Row row)
	 * This function sets the model id of the file audit or server audit tab from the given tile row.
	 * @param row
	 * @return void
	 */
        private void setTileId(Row row) {
            // Only the file-audit and server-audit tabs record a model id; rows for other tabs
            // leave both fields unchanged. TILE_MODEL_ID must parse as a long, otherwise
            // Long.valueOf throws NumberFormatException.
            if(row.getLong("TAB_ID").equals(TDConstants.FILE_AUDIT_TAB) && row.get("TILE_MODEL_ID") != null) {
               fileAuditModelId =  Long.valueOf(row.getString("TILE_MODEL_ID"));
           }
           if(row.getLong("TAB_ID").equals(TDConstants.SERVERAUDIT_TAB) && row.get("TILE_MODEL_ID") != null) {
               serverAuditModelId =  Long.valueOf(row.getString("TILE_MODEL_ID"));
           }
        }


	/**
	 * getFirstRouteName(Long tabId)
	 * This function return first tile of tab like reports or Compliance  and non available tile null
	 * @param tabId
	 * @return String
	 */
	private String getFirstRouteName(Long tabId) {
		// Returns the TILE_ROUTE_NAME of the permitted tile with the lowest PRIORITY_ID, or null
		// when none exists or the query fails.
		String forward = null;
		try {
			SelectQuery query = new SelectQueryImpl(Table.getTable("AUDLeftTreeComponents"));
			Criteria crit = new Criteria(Column.getColumn("AUDLeftTreeComponents", "TAB_ID"), tabId, QueryConstants.EQUAL);
			crit = crit.and(new Criteria(Column.getColumn("AUDLeftTreeComponents", "ACTION_ID"), getUserActins().toArray(), QueryConstants.IN));
			crit = crit.and(new Criteria(Column.getColumn("AUDLeftTreeComponents", "TILE_ROUTE_NAME"), "", QueryConstants.NOT_EQUAL));
			// Rows with PARENT_ID 0 are excluded from the candidates.
			crit = crit.and(new Criteria(Column.getColumn("AUDLeftTreeComponents", "PARENT_ID"), Integer.valueOf(0), QueryConstants.NOT_EQUAL));
			SortColumn sortColumn = new SortColumn(Column.getColumn("AUDLeftTreeComponents", "PRIORITY_ID"), true);
			query.addSelectColumn(Column.getColumn("AUDLeftTreeComponents", "*"));
			query.setCriteria(crit);
			query.addSortColumn(sortColumn);
			DataObject dataObject = CommonUtil.getPersistence().get(query);
			if(!dataObject.isEmpty()) {
				Row row = dataObject.getFirstRow("AUDLeftTreeComponents");
				forward = row.getString("TILE_ROUTE_NAME");
                                // Runs after forward is assigned, so a NumberFormatException from
                                // setTileId is caught below and the route name is still returned.
                                setTileId(row);
			} 
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		return forward;
	}

        /**
        * setDefaultReport()
        * This function for set Default report
	*
        * @return Long
        */
	public Long setDefaultReport() {
		// Starts from the global default report id and keeps it unless a permitted report row is
		// found. The search runs in this order. First, reports whose ACTION_ID is permitted;
		// otherwise, reports in categories 1 or 7, depending on the actions held. From those rows,
		// the default id is taken if present, else the first row. Next, for MY_REPORTS or
		// MY_REPORTS_1 holders, the first custom-profile monitor report by category priority.
		// Last, for MY_REPORTS holders, the first category-7 report.
		Long reportId = DBObjectUtil.getDefaultReport();
		try {
			Criteria crit = new Criteria(Column.getColumn("AUDReports", "ACTION_ID"), getUserActins().toArray(), QueryConstants.IN);
			DataObject dataObject = CommonUtil.getPersistence().get("AUDReports", crit);
			if(dataObject.isEmpty()) {
				crit = new Criteria(Column.getColumn("AUDReportCategories", "ACTION_ID"), getUserActins().toArray(), QueryConstants.IN);
				// Example: a user with only MY_REPORTS and no report matched by action gets list
				// [7]. If the category query returns rows, the reports of category 7 are loaded,
				// and the global default is used when it is among them, else the first of them.
				ArrayList<Long> list = new ArrayList<Long>();
				if(getUserActins().contains(TDConstants.PROFILE_BASED_REPORTS)) {
					list.add(1L);
				}
				if(getUserActins().contains(TDConstants.MY_REPORTS) || getUserActins().contains(TDConstants.MY_REPORTS_1) || getUserActins().contains(TDConstants.CUSTOM_REPORT_FOLDER) || getUserActins().contains(TDConstants.AZURE_CUSTOM_REPORT_FOLDER)) {
					list.add(7L);
				}
				crit = crit.or(new Criteria(Column.getColumn("AUDReportCategories", "REPORT_CATEGORY_ID"), list.toArray(), QueryConstants.IN));
				dataObject = CommonUtil.getPersistence().get("AUDReportCategories", crit);
				if(!dataObject.isEmpty()) {
					// This reload filters by the collected category ids only, not by the
					// categories matched on ACTION_ID in the query above.
					crit = new Criteria(Column.getColumn("AUDReports", "REPORT_CATEGORY_ID"),list.toArray(), QueryConstants.IN);
					dataObject = CommonUtil.getPersistence().get("AUDReports", crit);
				}
			}
			// Prefers the global default when it is among the permitted rows, and only otherwise
			// falls back to the first permitted row.
			Row row = dataObject.getRow("AUDReports",new Criteria(Column.getColumn("AUDReports","AUDIT_REPORT_ID"),reportId,QueryConstants.EQUAL));
			if(row==null && !dataObject.isEmpty()){
				row = dataObject.getFirstRow("AUDReports");
			}
			if(row ==null && (getUserActins().contains(TDConstants.MY_REPORTS_1)||getUserActins().contains(TDConstants.MY_REPORTS))) 
			{
				Table audmonit = Table.getTable("AUDMonitor");
				Table audCateg = Table.getTable("AUDCategories");
				Table audmonitmap= Table.getTable("AUDMonitorReportMap");
				SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("AUDMonitor"));
				Join monitorCategoryJoin = new Join(audmonit,audCateg, new String[] {"CATEGORY_ID"}, new String[] {"CATEGORY_ID"}, Join.LEFT_JOIN);
				Join mrMapReportJoin = new Join(audmonit,audmonitmap, new String[] {"MONITOR_ID"}, new String[] {"MONITOR_ID"}, Join.LEFT_JOIN);
				selectQuery.addJoin(monitorCategoryJoin);
				selectQuery.addJoin(mrMapReportJoin);
				Criteria criteria = new Criteria(Column.getColumn("AUDMonitor", "IS_CUSTOM_PROFILE"), true, QueryConstants.EQUAL);
				selectQuery.setCriteria(criteria);
				selectQuery.addSelectColumn(Column.getColumn("AUDMonitorReportMap", "AUDIT_REPORT_ID"));
				selectQuery.addSelectColumn(Column.getColumn("AUDMonitorReportMap", "MONITOR_ID"));
				selectQuery.addSelectColumn(Column.getColumn("AUDMonitor", "CATEGORY_ID"));
				selectQuery.addSelectColumn(Column.getColumn("AUDMonitor", "MONITOR_ID"));
				selectQuery.addSelectColumn(Column.getColumn("AUDMonitor", "IS_CUSTOM_PROFILE"));
				selectQuery.addSelectColumn(Column.getColumn("AUDCategories", "CATEGORY_ID"));
				selectQuery.addSelectColumn(Column.getColumn("AUDCategories", "PRIORITY_ID"));
				SortColumn sortColumn1 = new SortColumn(Column.getColumn("AUDCategories", "PRIORITY_ID"), true);
				selectQuery.addSortColumn(sortColumn1);
				// Rows come sorted by AUDCategories.PRIORITY_ID ascending; the first
				// AUDMonitorReportMap row supplies AUDIT_REPORT_ID at the end.
				DataObject dataobject = CommonUtil.getPersistence().get(selectQuery);
				if(!dataobject.isEmpty())
				{	
					row = dataobject.getFirstRow("AUDMonitorReportMap");		
				}
			}
				if(row ==null && getUserActins().contains(TDConstants.MY_REPORTS)) {
				crit = new Criteria(Column.getColumn("AUDReports", "REPORT_CATEGORY_ID"), 7L, QueryConstants.EQUAL);
				dataObject = CommonUtil.getPersistence().get("AUDReports", crit);
				if(dataObject.size("AUDReports") > 0) {
					row = dataObject.getFirstRow("AUDReports");
				}
			}
			// Rows from each of the sources above carry AUDIT_REPORT_ID, so the same read works
			// whichever branch set row.
			reportId = row != null ? (Long)row.get("AUDIT_REPORT_ID") : reportId;
		}
		catch(Exception ex) {
			// On failure, the id held at that moment, initially the global default, is returned.
			ex.printStackTrace();
		}
		return reportId;
	}

        	/**
		* setAnalyticsForward(Long tabId)
		* This function checks whether have action id on 1039 or 126 -> non available tile null otherwise tile of Compliance tab
		* @return String
		*/
		private String setAnalyticsForward(Long tabId) {

			// Returns null when the user holds any of the actions resolved from the two UVH keys,
			// and otherwise the first route of the given tab. It reads the userActions field
			// directly, so getUserActins must have filled it first; in init the earlier forward
			// lookups do that.
			Long [] tabActions = DBObjectUtil.getUVHValues("ADAPUserRoleActions", new String[] {"ADAPUserRoleActions:action_id:1039","ADAPUserRoleActions:action_id:126"}, false);
			for(int i=0; i<tabActions.length; i++) {
				if(userActions.contains(tabActions[i])) {
					return null;
				}
			}
			return getFirstRouteName(tabId);
		}

       	public String getAnalyticsForward() {
		 	return analyticsForward;
		}

        	public Long getDefaultReport() {
		 		return defaultReportId;	
		}

			public Long getDefaultEndpointReport() {
		 		return endpointDefaultReportId;	
		}
	
	
     	/**
		* getDefaultRouteDetails(Long tabId)
		* This function return a table of default tab route name and first default model id.

		* @return Hashtable
		*/
		private Hashtable getDefaultRouteDetails(Long tabId) {
			// Returns an empty table when no permitted tile matches. Tiles are limited to the tab,
			// the permitted actions, a non-empty route name and a route-name condition chosen by
			// tab, then sorted by ascending TILE_ID.
			Hashtable forward = new Hashtable();
			try {
				 SelectQuery sq = new SelectQueryImpl(new Table("AUDLeftTreeComponents"));
				 Criteria crit = new Criteria(Column.getColumn("AUDLeftTreeComponents", "TAB_ID"), tabId, QueryConstants.EQUAL);
				 crit = crit.and(new Criteria(Column.getColumn("AUDLeftTreeComponents", "ACTION_ID"), getUserActins().toArray(), QueryConstants.IN));
				 crit = crit.and(new Criteria(Column.getColumn("AUDLeftTreeComponents", "TILE_ROUTE_NAME"), "", QueryConstants.NOT_EQUAL));
				 // tabId is unboxed for this comparison, so equal values match whichever Long
				 // instance is passed.
				 if(tabId == 4l){
	
					 crit = crit.and(new Criteria(Column.getColumn("AUDLeftTreeComponents", "TILE_ROUTE_NAME"), "config", 10));
				 }else if(tabId.longValue() == DBObjectUtil.getUVHValues("ADAPTotalTabs", "ADAPTotalTabs:tab_id:11").longValue()) {
					 crit = crit.and(new Criteria(Column.getColumn("AUDLeftTreeComponents", "TILE_ROUTE_NAME"), "azuread", 10));
				 }else{

					 crit = crit.and(new Criteria(Column.getColumn("AUDLeftTreeComponents", "TILE_ROUTE_NAME"), "admin", 10));
				 }
				
				 sq.setCriteria(crit);
				 ArrayList colList = new ArrayList();
				 colList.add(Column.getColumn("AUDLeftTreeComponents", "*"));
				 sq.addSelectColumns(colList);
				 SortColumn sortColumn = new SortColumn("AUDLeftTreeComponents", "TILE_ID", true);
				 sq.addSortColumn(sortColumn);  
				 
				 DataObject dataObject = CommonUtil.getPersistence().get(sq);
				 Row row = null;
				 // For tab 4, the tile named viewAlertProfile is preferred when it is among the
				 // results; otherwise the lowest TILE_ID row is used.
				 if(tabId == 4l) {
					row = dataObject.getRow("AUDLeftTreeComponents",new Criteria(Column.getColumn("AUDLeftTreeComponents","TILE_NAME"),"viewAlertProfile", QueryConstants.EQUAL));
				 }

				 if(!dataObject.isEmpty()) {
					row = row == null ? dataObject.getFirstRow("AUDLeftTreeComponents") : row;
					String routeName = (String)row.get("TILE_ROUTE_NAME");
					// Both values go into a Hashtable, which rejects null values with
					// NullPointerException. That exception is caught below and leaves the table
					// with whatever was put before it.
					String modelId = AdminHandler.categoryIdReplaceInURL((String)row.get("TILE_MODEL_ID"));
					forward.put("routeName", routeName);
					forward.put("modelId", modelId);
			 
			   } 
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
			return forward;
		}

  	/**
  	 * Example: two mapping rows with DELEGATED_DOMAIN "a.com" and "b.com" give "a.com,b.com". If
  	 * the joined value contains the all-domains key, its localized text or "All Domains", it
  	 * becomes exactly "All Domains". ROLE_ID and the name, email, audit and locale fields come
  	 * from the last row read. With no rows, delegatedDomain stays null, contains throws, and the
  	 * empty map is returned.
  	 */
  	private HashMap<String, Object> setLoginUserDetails(Long loginId) {
		HashMap<String, Object> detailsMap = new HashMap<String, Object>();
		try {
			DataObject dObj = CommonUtil.getPersistence().get("ADAPUserRoleMapping", new Criteria(Column.getColumn("ADAPUserRoleMapping", "LOGIN_ID"), loginId, QueryConstants.EQUAL));
			Iterator iter = dObj.getRows("ADAPUserRoleMapping");
			String delegatedDomain = null;
			Row row = null;
			while(iter.hasNext()) {
				row = (Row)iter.next();
				delegatedDomain = (delegatedDomain == null) ? (String)row.get("DELEGATED_DOMAIN") : delegatedDomain+","+(String)row.get("DELEGATED_DOMAIN");
			}
			if(delegatedDomain.contains("adap.common.text.All_Domains") || delegatedDomain.contains(rb.getString("adap.common.text.All_Domains")) || delegatedDomain.contains("All Domains")) {
				delegatedDomain = "All Domains";
			}
			detailsMap = ReportUtil.formMap(new String[] {"ROLE_ID", "DELEGATED_DOMAIN", "COMMON_NAME", "DISPLAY_NAME", 
				"EMAIL_ADDRESS", "IS_AUDIT_ENABLED", "LOCALE_ID" },  
				new Object[] {row.get("ROLE_ID"), delegatedDomain, row.get("COMMON_NAME"), row.get("DISPLAY_NAME"), 
				row.get("EMAIL_ADDRESS"), row.get("IS_AUDIT_ENABLED"), row.get("LOCALE_ID") });
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		return detailsMap;
	}

	public HashMap<String,Object> getLoginUserDetails() {
		return loginUserDetails;
	}

	/**
	 * When isFullConfigList is false, the domains come from getConfiguredList, filtered by the
	 * delegated string unless it denotes all domains. When it is true, getFullConfiguredList
	 * receives the delegated string. On failure, configuredDomainList keeps its previous value.
	 */
	public void setConfiguredDomainList(Long loginId, boolean isFullConfigList) {
		ArrayList<String> domainsList = new ArrayList();
		try {
			HashMap<String, Object> loginUserDetails = getLoginUserDetails();
			queryLogger.info("Login User Details :: "+loginUserDetails);
			String delegatedDomain = (String) loginUserDetails.get("DELEGATED_DOMAIN");
			if(!isFullConfigList) {
				AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
				// The equals checks cover the collapsed "All Domains" value; the contains check
				// catches the untranslated key inside a comma-joined list.
				if(delegatedDomain.equals("All Domains") || delegatedDomain.equals(rb.getString("adap.common.text.All_Domains")) || delegatedDomain.equals("adap.common.text.All_Domains") || delegatedDomain.contains("adap.common.text.All_Domains")) {
					configuredDomainList = DomainHandler.getConfiguredList(loginId,true);
				}
				else {
					configuredDomainList = DomainHandler.getConfiguredList(loginId, true, (String)loginUserDetails.get("DELEGATED_DOMAIN"));
				}
			}
			else {
				configuredDomainList = DomainHandler.getFullConfiguredList(loginId, true, delegatedDomain);
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	public ArrayList getConfiguredDomainList() {
		return configuredDomainList;
	}

	public ArrayList<String> getDomainsList() {
		ArrayList<String> domainsList = new ArrayList();
		try {
			// Each element must be a Properties. A missing domain list makes size throw, which is
			// caught, so an empty list is returned.
			for(int size = 0; size < configuredDomainList.size(); size++) {
				Properties prop = (Properties)configuredDomainList.get(size);
				domainsList.add((String)prop.get("DOMAIN_NAME"));
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		return domainsList;
	}

	private void setLocale(Long loginId) {

	}

	private void isWorkgroupConfigured() {
		try {
			// Both flags are only set to true here, never reset. The workgroup flag is set for any
			// all-domains value or a delegated string containing "WorkGroup", and the cloud flag
			// likewise for "Cloud Directory". A null DELEGATED_DOMAIN throws before either flag is
			// set, leaving both false.
			loginUserDetails = getLoginUserDetails();
				queryLogger.info("Login User Details :: "+loginUserDetails);
				String delegatedDomain = (String) loginUserDetails.get("DELEGATED_DOMAIN");
				AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
				if(delegatedDomain.equals("All Domains") || delegatedDomain.equals(rb.getString("adap.common.text.All_Domains")) || delegatedDomain.equals("adap.common.text.All_Domains") || delegatedDomain.contains("WorkGroup") || delegatedDomain.contains("adap.common.text.All_Domains")) {
					isWorkgroupConfigured = true;
				}
				queryLogger.info("isWorkgroupConfigured "+isWorkgroupConfigured);
				if(delegatedDomain.equals("All Domains") || delegatedDomain.equals(rb.getString("adap.common.text.All_Domains")) || delegatedDomain.equals("adap.common.text.All_Domains") || delegatedDomain.contains("Cloud Directory") || delegatedDomain.contains("adap.common.text.All_Domains")) {
					isCloudConfigured = true;
				}
				queryLogger.info("isCloudConfigured "+isCloudConfigured);
			

		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}

        	/**
		* setDefaultEndpointReport
		* This function returns the default endpoint report id
		*
		* @return Long - Endpoint report id
		*/
		public Long setDefaultEndpointReport() {
			// A fixed id resolved from the UVH key, independent of the user's actions.
			Long reportId = DBObjectUtil.getUVHValues("AUDReports", "AUDReports:audit_report_id:84001");
			return reportId;
		}

	public boolean getIsWGConfigured() {
		return isWorkgroupConfigured;
	}
	public boolean getIsCloudConfigured() {
		return isCloudConfigured;
	}

	public HashMap<Long,Integer> getAccesses() {
		// Returns the live map, including ids added by getAvailableTabs, so changes made by
		// callers affect this object.
		return actionVsAccesses;
	}
	public String getConfigTabFirstForward() {
		return configForward;
	}
	public String getAdminTabFirstForward() {
		return adminForward;
	}
	public String getReportsTabForward() {
		return reportsForwaed;
	}
	public String getServerAuditForward() {
		return serverAuditForward;
	}
	public String getCloudDirectoryForward() {
		return cloudDirectoryForward;
	}
	public String getFileAuditForwardForward() {
		return fileAuditForward;
	}
	public Long getFileAuditModelId() {
		return fileAuditModelId;
	}
	public Long getServerAuditModelId() {
		return serverAuditModelId;
	}
    public String getEndpoinAuditForwardForward() {
		return endpointForward;
	}
	public Integer getAccessType(Long actionId) {
		// Null for any action the user was not granted.
		return actionVsAccesses.get(actionId);
	}

}
