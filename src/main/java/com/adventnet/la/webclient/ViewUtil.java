/*
 * Chooses which saved view a web session works with, and writes that view's device list, collector
 * ID, collector time zone and access map into the session. setViewID reads the user and any view
 * chosen earlier from the session, then hands off to setViewIDInAdminServer. That method queries
 * the user's UserResourceView rows and passes them to processViewDetails; for administrators and
 * the guest login, a second query of collector-mapped default views follows. The session attribute
 * viewIdSet is cleared at the start and set once a view is picked, so at most one view per call
 * writes the session attributes and a later pass cannot override an earlier pick. Calls into the
 * admin-server utility go through ReflectionUtil by class name.
 */
package com.adventnet.la.webclient;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.la.LaUtil;
import com.adventnet.la.util.ProductBundle;
import com.adventnet.la.util.ReflectionUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewUtil{
    private static final Logger LOGGER  = Logger.getLogger(ViewUtil.class.getName());
    /**
     * Named only as a string, so the class is resolved at run time through ReflectionUtil for the
     * collector, time-zone and device lookups below.
     */
    private static final java.lang.String ADMIN_SERVER_UTIL_CLASS_PATH = "com.calvodex.ela.server.enterprise.AdminServerUtil";
    /**
     * Reads the user id and the last selected view id from the session and
     * delegates to setViewIDInAdminServer(...).
     * @param request
     */
    public static void setViewID(HttpServletRequest request){
		HttpSession									session = request.getSession();
		Long										userId = (Long)session.getAttribute("USER_ID");
		String 										strLastViewID = (String)session.getAttribute("lastSelectedViewID");
		// A stored view id that is not numeric throws NumberFormatException here, outside any try,
		// straight to the caller; a missing one leaves the choice to the default rules in
		// processViewDetails.
		Long 										lastSelectedViewID = strLastViewID != null ? new Long(strLastViewID) : null;
		Locale 										locale = (Locale)session.getAttribute("USER_LOCALE");
		ProductBundle     							proBundle = ProductBundle.getInstance();
		ResourceBundle    							myBundle = proBundle.getBundle(locale);
		// ResourceBundle.getString throws MissingResourceException if the locale's bundle lacks
		// this key.
		String 										allDeviceKey = myBundle.getString("DeviceList.AllDevices");
		
		setViewIDInAdminServer(userId, lastSelectedViewID, session, request, allDeviceKey);
	}
	
	/**
	 * This method gets the loginname/username from the session.
	 * For admin/guest users it processes the user created views (excluding the all devices view),
	 * checking whether a default view id exists, and then loads the default views of the collectors.
	 * For other users it processes the views of the user from the UserResourceView table.
	 * The default view id is an attribute in the UserResourceView table.
	 */
	public static void setViewIDInAdminServer(Long userId, Long viewID, HttpSession session, HttpServletRequest request, String allDeviceKey){
		try{
			LOGGER.log(Level.FINER,"setViewIDInAdminServer() Start ......");
			List  					viewIDsAvailable = new ArrayList();
			List 					viewNamesAvailable = new ArrayList();
			String                  userType = (String) session.getAttribute("USER_TYPE");
			String                  loginUser = (String)session.getAttribute("LoginName");
			// Falls back to the upper-case attribute name when LoginName is absent; the result
			// decides the guest branch below.
			loginUser = loginUser == null ? (String)session.getAttribute("LOGINNAME") : loginUser;
			// Cleared so that this call picks a view afresh; processViewDetails skips selection
			// while this attribute is present.
			session.removeAttribute("viewIdSet");
			
			SelectQueryImpl 		sql = new SelectQueryImpl(new Table("UserResourceView"));
			sql.addSelectColumn(new Column("UserResourceView","*"));
			
			DataObject           	dobj = null;
			Criteria crt = new Criteria(new Column("UserResourceView","USER_ID"), userId, 0);
			LOGGER.log(Level.FINER,"UserType ::::::::: "+userType+" loginUserName ::::::::: "+loginUser);
	   	    if(LaUtil.isAdministrator(userId) || "guest".equals(loginUser)){

				LOGGER.log(Level.FINER,"setViewIDInAdminServer() Inside Admin/guest check ........ ");
				// The value 1=1 in VIEW_RESOURCE is the all-devices marker, which
				// processViewDetails turns into -1; this criterion is joined to the user filter
				// only for the admin and guest query.
				Criteria excludeAllDevice = new Criteria(new Column("UserResourceView", "VIEW_RESOURCE"),"1=1", 1);
				sql.setCriteria(crt.and(excludeAllDevice));
				dobj = DataAccess.get(sql);
				LOGGER.log(Level.FINE," DataObject obatined to process the UserCreatedView's is :::::::::: "+dobj);
				
				boolean	   defaultViewIDExists = false;
				if(!dobj.isEmpty()){
				    Column     viewIDCol = new Column("UserResourceView","VIEW_ID");
				    Column     defaultViewIDCol = new Column("UserResourceView","DEFAULT_VIEWID");
				    // Compares two columns of the same row, so it matches only rows whose VIEW_ID
				    // equals their own DEFAULT_VIEWID.
				    Criteria   viewIdExistsCrt = new Criteria(viewIDCol,defaultViewIDCol,0);
				    
				    Iterator itr = dobj.getRows("UserResourceView",viewIdExistsCrt);
				    defaultViewIDExists = itr.hasNext();
				}

				LOGGER.log(Level.FINE," About to call the processViewDetails() with user created view "+dobj);
				// Uses the five-argument overload, which assumes a default view exists. If a view
				// is picked here, viewIdSet is stored and the collector pass below only adds to
				// the lists.
				processViewDetails(dobj,viewIDsAvailable,viewNamesAvailable,session,viewID);
				
				
				LOGGER.log(Level.FINE," About to process the default views for Admin/guest user ");
				// The real flag is passed here, so with no default row and no requested view the
				// pick falls to the collector in the session CID, or else to the first row.
				loadDefaultViewForCollectors(viewIDsAvailable,viewNamesAvailable,session,viewID,userId,defaultViewIDExists);
				
		    }
			else
			   {
				// Other users see only their own rows, including any all-devices view, and get no
				// collector default views.
				sql.setCriteria(crt);
				dobj = DataAccess.get(sql);
				processViewDetails(dobj,viewIDsAvailable,viewNamesAvailable,session,viewID);
			   }
			
					
		}catch(Exception exp){
		    // Errors are printed and passed on to the caller, as the session may be left partly updated.
		    exp.printStackTrace();
		    throw new RuntimeException(exp);
		}
	}
	
	public static void setCollectorTimeZone(HttpSession session, long cid) {
		try {
			// On any exception the trace is printed and the previous collTimeZone stays; a null
			// result removes the attribute, per the servlet API.
			String collectorTimeZone = (String)com.adventnet.la.util.ReflectionUtil.getAndInvokeMethod( ADMIN_SERVER_UTIL_CLASS_PATH,"getCollectorTimeZone", "getInstance", new Object[] {cid});
			session.setAttribute("collTimeZone",collectorTimeZone);		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**********************************************************************************************************************************************************************************************
	**********************************************************************************************************************************************************************************************
	********************************************** Methods which can load the View Id for the Default Views created for the Admin and Guest User by default ***********************************
	**********************************************************************************************************************************************************************************************
	**********************************************************************************************************************************************************************************************/
	private static void loadDefaultViewForCollectors(List viewIDsAvailable,List viewNamesAvailable,HttpSession session,Long viewIDSelected,Long userId,boolean defaultViewIDExists){
	    try{
	        LOGGER.log(Level.FINER,"loadDefaultViewForCollectors() Entering .......");
	        SelectQueryImpl    sql = new SelectQueryImpl(new Table("AaaLogin"));
			sql.addSelectColumn(new Column("AaaLogin","*"));
			sql.addSelectColumn(new Column("UserResourceView","*"));
			sql.addSelectColumn(new Column("CollectorToURVMapping","*"));
			
			String []      jCols1 = {"USER_ID"};
			String []      jCols2 = {"VIEW_ID"};
			// Chains AaaLogin to UserResourceView on USER_ID and on to CollectorToURVMapping on
			// VIEW_ID, so the result carries each view's mapping row for processViewDetails.
			sql.addJoin(new Join("AaaLogin","UserResourceView",jCols1,jCols1,2));
			sql.addJoin(new Join("UserResourceView","CollectorToURVMapping",jCols2,jCols2,2));
			
			// Criteria are tried in order: the demo admin server selects the views of login
			// distributed, the Administrator type those of admin, the guest login those of guest,
			// and anyone else their own USER_ID.
			if(("true".equals(System.getProperty("isDemo", "false"))) && ("true".equals(session.getAttribute("isAdminServer")))){
				sql.setCriteria( new Criteria(new Column("AaaLogin","NAME"),"distributed", 0));
			}else if ("Administrator".equals((String)session.getAttribute("USER_TYPE"))) {
				sql.setCriteria( new Criteria(new Column("AaaLogin","NAME"),"admin", 0));
			}else if("guest".equals((String)session.getAttribute("LoginName"))){
	        	sql.setCriteria(new Criteria(new Column("AaaLogin","NAME"),"guest", 0));
			}
			else {
				sql.setCriteria(new Criteria(new Column("UserResourceView","USER_ID"), (Long)session.getAttribute("USER_ID"), 0));
			}
			
			DataObject      dobj = DataAccess.get(sql);
			LOGGER.log(Level.FINER,"loadDefaultViewForCollectors() dobj is <===>"+dobj);
			
			// Failures are printed here and not rethrown, so a view already picked from the user's
			// own rows still stands.
			processViewDetails(dobj,viewIDsAvailable,viewNamesAvailable,session,viewIDSelected,defaultViewIDExists);
	        
	    }catch(Exception exp){
	        exp.printStackTrace();
	    }
	}
	
	/**********************************************************************************************************************************************************************************************
	**********************************************************************************************************************************************************************************************
	*************************************************************** Generic method to get the View Id,Name,Resources from the Data Object *********************************************
	**********************************************************************************************************************************************************************************************
	**********************************************************************************************************************************************************************************************/
	private  static void processViewDetails(DataObject dobj, List viewIdsAvailable,List viewNamesAvailable,HttpSession session,Long viewIDSelected) {
	     // Passing true means that, with no requested view, only a row whose VIEW_ID equals its
	     // DEFAULT_VIEWID can be picked.
	     processViewDetails(dobj,viewIdsAvailable,viewNamesAvailable,session,viewIDSelected,true);
	}
	
	/**********************************************************************************************************************************************************************************************
	**********************************************************************************************************************************************************************************************
	************************************************************** Over Loaded method of the above method ================= Added new Argument ->  Default View Id Exists ***********************
	**********************************************************************************************************************************************************************************************
	**********************************************************************************************************************************************************************************************/
	private  static void processViewDetails(DataObject dobj, List viewIdsAvailable, 
	                                          List viewNamesAvailable,HttpSession session,Long viewIDSelected,boolean defaultViewIDExists){
		try{
			// A DataObject with no tables adds nothing to the lists and picks nothing.
			if(dobj.getTableNames().size() == 0){
				return;
			}
// =======================================> Checking for the Collector Selected
			 Long             collectorSelected = (Long)session.getAttribute("CID");
			 LOGGER.log(Level.FINE," ViewUtil.processViewDetails() Collector Selected Value is :::::::::::::: {0} ",collectorSelected);
// ======================================> End Of Collector Selected Check 
			
			boolean   viewIdSet = session.getAttribute("viewIdSet") != null;
			// Present only in results from the join query; in that case each view's name and
			// collector come from its mapping row.
			boolean   mappingRowsExists = dobj.getTableNames().contains("CollectorToURVMapping");
			LOGGER.log(Level.FINE," Mapping Row in CollectorToURVMapping exists in DO is "+mappingRowsExists);
			
		    // Every UserResourceView row is examined and added to the lists; at most one view
		    // is picked.
		    Iterator itr =dobj.getRows("UserResourceView");
		    while(itr.hasNext()){
		    	Row r = (Row)itr.next();
		    	LOGGER.log(Level.FINE,"processViewDetails() ROW is "+r);
		    	Long    viewID = (Long)r.get("VIEW_ID");
		    	String  viewName=(String)r.get("VIEW_NAME");
		    	
		    	// Stays -1 when there is no mapping, so a selected CID never matches a row from
		    	// the plain UserResourceView query.
		    	Long    collectorIDFromRow = new Long(-1);
		    	
		    	if(mappingRowsExists){
			    	// getFirstRow fetches the mapping row joined to r; its DISPLAYNAME replaces
			    	// VIEW_NAME.
			    	Row     mappingRow = dobj.getFirstRow("CollectorToURVMapping",r);
			    	viewName = (String)mappingRow.get("DISPLAYNAME");
					collectorIDFromRow = (Long)mappingRow.get("CID");
					LOGGER.log(Level.FINE," ViewUtil.processViewDetails() Collector ID from DB is ::::::::::::::::::: {0} ",collectorIDFromRow);
		    	}
		    	
		    	String  viewResource = (String)r.get("VIEW_RESOURCE");
		    	Long    defaultViewID = (Long)r.get("DEFAULT_VIEWID");
		    	
		    	// Every row is listed, whether or not it is picked; ids are stored as strings.
		    	viewIdsAvailable.add(viewID+"");
		    	viewNamesAvailable.add(viewName);
		    	
		    	LOGGER.log(Level.FINE,"ViewUtil ::: value of VIEW_ID is ::::: "+viewID +" and default view id value is :::::::"+defaultViewID);
		    	
		    	if(!viewIdSet){
		    	    // The first applicable rule decides. A requested view id must equal VIEW_ID.
		    	    // Otherwise, when a default exists, VIEW_ID must equal DEFAULT_VIEWID.
		    	    // Otherwise a session CID must equal the row's collector. Otherwise the last
		    	    // arm is true, because defaultViewIDExists is false there, so the first row
		    	    // wins. Example: with no requested view, no default and CID 5, rows mapped to
		    	    // CIDs 3 and 5 pick the second.
		    	    if(viewIDSelected != null ? viewIDSelected.compareTo(viewID) == 0 
		    	    		                       : defaultViewIDExists ? viewID.compareTo(defaultViewID) == 0 //No I18n
		    	    		                                             : collectorSelected != null ? collectorSelected.compareTo(collectorIDFromRow) == 0 //No I18n
		    	    		                                                                 : viewID.compareTo(defaultViewID) == 0 || !defaultViewIDExists  ){   //No I18n

		    	        LOGGER.log(Level.FINE," ViewUtil Inside my loop");
		    	        String  deviceList = "1=1".equals(viewResource) ? "-1" : viewResource;
		    	        
		    	        // The all-devices marker becomes -1. Otherwise, when the isAdminServer
		    	        // system property is set, the admin-server utility converts the resource
		    	        // string; if not, the string is used as is.
		    	        String convertedDeviceList = "1=1".equals(viewResource) ? "-1" : System.getProperty("isAdminServer") != null ?  (String)com.adventnet.la.util.ReflectionUtil.getAndInvokeMethod(ADMIN_SERVER_UTIL_CLASS_PATH, "getSelectedViewDevice", "getInstance", new Object[]{viewResource}): viewResource;
		    	       
		    	        // Must run before the demo expansion below, which reads the CID this call
		    	        // stores.
		    	        setCollectorID(dobj,viewID,viewResource,session);		    	        
		    	        // In the event context the list is stored under groupList, and neither the
		    	        // converted list nor the demo expansion is applied.
		    	        String keyName = "event".equals(System.getProperty("Context","fw")) ? "groupList" : "deviceList"; //No I18N	
		    	        
		    	        if(!("event".equals(System.getProperty("Context","fw")))) {
		    	        	session.setAttribute("convertedDeviceList",convertedDeviceList);
		    	        	// For the distributed demo, expand "all devices" into the devices of the selected collector
		    	        	if("-1".equals(deviceList) && ("true".equals(System.getProperty("isDemo", "false"))) && ("true".equals(session.getAttribute("isAdminServer")))){
		    	        	    deviceList = getDeviceListForDistributedDemo((Long)session.getAttribute("CID"));
		    	        	}
		    	        }
		    	        
		    	        // The access map is fetched for the requested view id, or 0 when none was
		    	        // requested, not for the row just matched, and it is stored as a JSON
		    	        // string.
		    	        session.setAttribute("adminServerAccessMap",accessMapToJSON(LaUtil.getAccessMap((Long)session.getAttribute("USER_ID"), (long) (viewIDSelected == null ? 0 : viewIDSelected))).toString());
		    	        session.setAttribute(keyName,deviceList);

		    	        viewIdSet = true;
		    	        // Setting both the local flag and the session flag stops later rows in
		    	        // this loop, and the later collector pass, from choosing again.
		    	        session.setAttribute("viewIdSet","true");
		    	    }
		    	}
		    }
		}catch(Exception exp){
		    // An exception ends the loop, and the attributes already written stay in the session.
		    exp.printStackTrace();
		}
	}
	
	//Converts the input Map<String, Collection<?>> to a JSONObject.
		public static JSONObject accessMapToJSON(Map<String, Collection<?>> accessMap) {
			// Each value collection becomes a JSONArray under the same key, e.g. reports mapped to
			// a and b gives a reports array holding a and b. An entry that put rejects is printed
			// and left out, and an empty map gives an empty object.
			JSONObject jsonObject = new JSONObject();
			for (Map.Entry<String, Collection<?>> entry : accessMap.entrySet()) {
				JSONArray jsonArray = new JSONArray(entry.getValue());
				try {
					jsonObject.put(entry.getKey(), jsonArray);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return jsonObject;
		}
	
	/**********************************************************************************************************************************************************************************************
	**********************************************************************************************************************************************************************************************
	*************************************************************** Generic method added to set the Collector ID and the Collector Time Zone *********************************************
	**********************************************************************************************************************************************************************************************
	**********************************************************************************************************************************************************************************************/
	private static void setCollectorID(DataObject dobj ,Long viewID,String viewResource,HttpSession session){
	    try{
	        // With mapping rows, CID comes from the mapping for this view and overwrites any
	        // session value; with no matching row the session value is left as is.
	        if(dobj.getTableNames().contains("CollectorToURVMapping")){
	            LOGGER.log(Level.FINE,"setCollectorID() Called ............");
	            Iterator itr = dobj.getRows("CollectorToURVMapping",new Criteria(new Column("CollectorToURVMapping","VIEW_ID"),viewID,0));
	            if(itr.hasNext()){
	                Row r = (Row)itr.next();
	                Long CID = (Long)r.get("CID");
	                session.setAttribute("CID",CID);
	                
	                LOGGER.log(Level.FINE,"setCollectorID() CollectorToURVMapping check ... CID is "+CID);
	            }
	        }
	        else
			   {
	            LOGGER.log(Level.FINE,"setCollectorID() Inside ELSE BLOCK !!! ");
	            // Without mapping rows, the collector is looked up from the first device id of the
	            // comma-separated resource, e.g. 101,205 asks for device 101, and only when no CID
	            // is in the session yet.
	            String []  ids = viewResource.split(",");
	            

	            if(session.getAttribute("CID") == null){
	            	Long CID = (Long)com.adventnet.la.util.ReflectionUtil.getAndInvokeMethod(ADMIN_SERVER_UTIL_CLASS_PATH, "getCollectorID", "getInstance", new Object[]{Long.parseLong(ids[0])});
					LOGGER.log(Level.FINE,"setCollectorID() VIEW_ID is ======== "+ CID);
					session.setAttribute("CID",CID);
	            }else
	               {
	                LOGGER.log(Level.FINE,"setCollectorID() VIEW_ID is ======== "+ session.getAttribute("CID"));
	               }
			}

	        
	        // based on CID, get the time zone name and store in session.
            if(!(("true".equals(System.getProperty("isDemo", "false"))) && ("true".equals(session.getAttribute("isAdminServer"))))){
				// Skipped for the demo admin server; otherwise the time zone follows whichever CID
				// the session now holds.
				setCollectorTimeZone(session, (Long)session.getAttribute("CID"));
			}
	        
	     }catch(Exception exp){
	        exp.printStackTrace();
	     }
	}
	// Loads the IDs of the devices within the collector's ID range given by the AdminServerUtil class
	private static String  getDeviceListForDistributedDemo(Long cid){
	    // -1 is the all-devices marker, and it is returned if the range lookup or the query fails.
	    String   deviceList="-1";
	    try{
	    SelectQueryImpl   sql = new SelectQueryImpl(new Table("Resources"));
	    sql.addSelectColumn(new Column("Resources","*"));
	    Long[]            range = (Long[])com.adventnet.la.util.ReflectionUtil.getAndInvokeMethod(ADMIN_SERVER_UTIL_CLASS_PATH,"getIDRangeForCollector","getInstance",new Object[]{cid}) ;

	    // The collector's id range from the admin-server utility bounds RESOURCEID at both ends,
	    // using range[0] and range[1].
	    Criteria          crtStart = new Criteria(new Column("Resources","RESOURCEID"),range[0],4);
	    Criteria          crtEnd = new Criteria(new Column("Resources","RESOURCEID"),range[1],6);
	    
	    sql.setCriteria(crtStart.and(crtEnd));
	    DataObject        dobj = DataAccess.get(sql);
	    StringBuffer      sb = new StringBuffer();
	    Iterator          itr  = dobj.getRows("Resources");
	    while(itr.hasNext()){
	        Row r = (Row) itr.next();
	        String  displayName = (String)r.get("DISPLAYNAME");
	        Long    rID = (Long)r.get("RESOURCEID");
	        sb.append(rID+"");
	        // A comma goes only between ids, so rows 7, 8 and 9 give 7,8,9; with no rows the list
	        // is empty rather than -1.
	        if(itr.hasNext()){
	            sb.append(",");
	        }
	    }
	    deviceList = sb.toString();
	    }catch(Exception e){
	        e.printStackTrace();
	    }
	    return deviceList;
	}
}
