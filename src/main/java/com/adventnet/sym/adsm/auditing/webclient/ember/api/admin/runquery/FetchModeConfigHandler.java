/*
 * Serves three admin JSON endpoints as static methods. One lists machines with their event fetch
 * mode, plus the modes offered for a machine type. One writes a chosen fetch mode for a set of
 * machine ids through a single update statement, and one reports details of the server host. Those
 * that take input read it as JSON from the request's "data" parameter. Each builds a JSONObject
 * and sends its text through JsonResponse after the try block, so an exception yields a partial or
 * empty object. Modes 0, 1 and 2 are labelled WMI, Native and EvtQuery, and the offered choices
 * use 3 for RealTime.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api.admin.runquery;

import com.adventnet.authentication.Credential;
import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.eventcollection.realtime.RealTimeEventUtil;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.admin.RunQueryHandler;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.JsonResponse;
import com.adventnet.sym.adsm.common.server.admin.TechnicianHandler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchModeConfigHandler {

	
	 /**
	  * Lazily created singleton; volatile so that the double-checked locking in getInstance sees a
	  * fully built object. The endpoint methods are static and do not use it.
	  */
	 private static volatile FetchModeConfigHandler instance = null;
    
	    /**
	     * To get the single instance of FetchModeConfigHandler class
	     *
	     * @return FetchModeConfigHandler
	     */
	    public static FetchModeConfigHandler getInstance()
	    {
	        if(instance == null)
	        {
	            synchronized (FetchModeConfigHandler.class)
	            {
	                // The second check inside the lock stops two threads that both saw null from
	                // each building an instance.
	                if(instance == null)
	                {
	                    instance = new FetchModeConfigHandler();
	                }
	            }
	        }
	        return instance;
     }
	    
	    /**
	     * "data" must carry a "type": "dc" and "dcLegacy" read domain-controller rows, and any
	     * other value reads computer rows. The reply holds "machinesArray" (labelled name, id as
	     * value, numeric mode) and "fetchModes", the choices allowed for that type.
	     */
	    public static void getFetchModeConfig(HttpServletRequest request, HttpServletResponse response){
			
			JSONObject ret = new JSONObject();
			
	    	try {
	    		String data = request.getParameter("data");
				JSONObject jo = new JSONObject(data);
				JSONArray machinesArray = new JSONArray();
				ArrayList machinesList = null;
				
				String type = jo.optString("type");
				
				
				if(type.equals("dc") || type.equals("dcLegacy")){
					machinesList = CommonUtil.getDCEventFetchMode("ADSMDCConfiguration", "AUDDCEventRead", "DOMAIN_CONTROLLER_ID", "DOMAIN_CONTROLLER_ID", "DOMAIN_CONTROLLER_NAME",type);
				}else{
					machinesList = CommonUtil.getComputersAndEventFetchMode("ADSMComputerGeneralDetails","AUDComputerEventRead", "OBJECT_GUID","COMPUTER_ID", "NAME",type);
				}
				
				for(int i=0; i<machinesList.size(); i++){
					Hashtable computerInfo= (Hashtable)machinesList.get(i);
					JSONObject machine=new JSONObject();	
					String name=(String)computerInfo.get("Name");
					
					
					// FetchMode arrives as a string; a missing or non-numeric value throws here,
					// jumps to the catch and leaves ret without machinesArray.
					Long fetchMode = Long.valueOf((String)computerInfo.get("FetchMode"));
					
					// Example: a machine DC1 with mode "2" is listed as "DC1 : EvtQuery"; any
					// value other than 0, 1 or 2 gets the RealTime label.
					if(fetchMode==0){
						name = name + " : WMI";
					}else if(fetchMode==1){
						name = name + " : Native";
					}else if(fetchMode==2){
						name = name + " : EvtQuery";
					}else{
						name = name + " : RealTime";
					}

					machine.put("name",name);
					machine.put("value", computerInfo.get("Id"));
					machine.put("fetchMode", fetchMode);
					
					machinesArray.put(machine);
				}
				
				ret.put("machinesArray", machinesArray);
				
				JSONArray fetchModes = new JSONArray();
				
				// WMI is offered for every type; Native only for types containing "Legacy", such
				// as "dcLegacy".
				fetchModes.put(new JSONObject("{name:'WMI',value:'0'}"));
				if(type.contains("Legacy")){
					fetchModes.put(new JSONObject("{name:'Native',value:'1'}"));
				}
				
				String localWinVersion = System.getProperty("os.version");
				// EvtQuery needs a non-Legacy type and CommonUtil accepting the server's own OS
				// version; RealTime additionally needs type exactly "dc". So "dc" can get modes 0,
				// 2 and 3, while "dcLegacy" gets 0 and 1.
				if(CommonUtil.isEvtQueryAble(localWinVersion) && !type.contains("Legacy")){
					fetchModes.put(new JSONObject("{name:'EvtQuery',value:'2'}"));
					if(type.equals("dc")){
						fetchModes.put(new JSONObject("{name:'RealTime',value:'3'}"));
					}
				}
				
				ret.put("fetchModes",fetchModes);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
	    	
	    	JsonResponse.getInstance().sendResponse(response, ret.toString());
	    }
	    
	    /**
	     * "data" must carry "machineType", "fetchMode" and a "machineIds" array. The type picks
	     * the event-read table and id column, one update covers all ids, and the result of
	     * RunQueryHandler.executeQuery becomes the reply.
	     */
	    public static void setFetchModeConfig(HttpServletRequest request, HttpServletResponse response){
			
	    	JSONObject ret = new JSONObject();
	    	
	    	try {
	    		
	    		ResourceBundleMgr.getInstance().getBundle(request);
	    		
	    		String data = request.getParameter("data");
				JSONObject jo = new JSONObject(data);
				String type = jo.optString("machineType");
				
				String tableName = "AUDComputerEventRead";
				
				if(type.equalsIgnoreCase("dc") || type.equals("dcLegacy")){
					tableName = "AUDDCEventRead";
				}
				
				// fetchMode must parse as an integer; otherwise the catch adds "errmsg" with the
				// exception text.
				Integer fetchMode = Integer.parseInt(jo.optString("fetchMode"));
				String query = "update "+tableName+" set EVENT_FETCH_MODE = "+fetchMode+" where ";
				
				if(type.equals("dc") || type.equals("dcLegacy")){
					query = query + "DOMAIN_CONTROLLER_ID in (";
				}else{
					query = query + "COMPUTER_ID in (";
				}
				
				JSONArray machineIds = jo.getJSONArray("machineIds");
				
				// ids are read as numbers so that only numeric values reach the query
				for(int i=0; i<machineIds.length(); i++){
					query = query + machineIds.getLong(i) + ",";
				}
				
				// Drops the trailing comma the loop leaves, e.g. "in (5,7," becomes "in (5,7"
				// before the closing parenthesis is added.
				query = query.substring(0,query.length()-1);
				query = query + ")";
				
				ret = RunQueryHandler.executeQuery(query, true, request, response);
				
				// Runs only for type "dc" and only after the update, passing each id and the new
				// mode to RealTimeEventUtil.checkAndUpdate.
				for(int i=0; type.equals("dc") && (i<machineIds.length()); i++) {
					RealTimeEventUtil.getInstance().checkAndUpdate(machineIds.getLong(i), Integer.valueOf(jo.optString("fetchMode")));
				}
				
				
			} catch (Exception e) {
				e.printStackTrace();
				try{
					// The error text is added to whatever ret already holds, which is the
					// executeQuery result if the failure came after it.
					ret.put("errmsg","Failed : "+e.getMessage());
				}catch(JSONException je){
					je.printStackTrace();
				}
			}
	    	
	    	JsonResponse.getInstance().sendResponse(response, ret.toString());
	    }
	    
	    /**
	     * Replies with "rows", a list of key/val pairs with localized labels describing the server
	     * host: OS, user, language, host name, build number and database server.
	     */
	    public static void getMachineDetails(HttpServletRequest request, HttpServletResponse response){
			
	    	AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
	    	JSONObject ret = new JSONObject();
	    	try {
	    		 JSONArray rows = new JSONArray();
				 Properties system = System.getProperties();
				 
			   String loginName;
			   if(request.getUserPrincipal() != null) {
							loginName = request.getUserPrincipal().getName();
			   }else {
							loginName = AuthUtil.getUserCredential().getLoginName();
			   }
			   Credential cred = AuthUtil.getUserCredential();
		       Long loggedOnUserId = cred.getUserId();
		       // The result decides whether a working-directory row is appended further down.
		       boolean isDefaultAdmin = TechnicianHandler.personalizeCheck(loginName, loggedOnUserId);
				 				 
				 String[] baseKey;
				 String[] baseKeyDPName;
				 
				 DataObject dObj = CommonUtil.getPersistence().get("ADAPInstalledMachineDetails", (Criteria)null);		
				 // When ADAPInstalledMachineDetails has a row, OS name, architecture and version
				 // come from it. Name and version fall back to JVM properties when null, and only
				 // user name and language are left to read from JVM properties. With no row, all
				 // five come from JVM properties.
				 if(dObj.size("ADAPInstalledMachineDetails") > 0) {
					 baseKey = new String[] {"user.name", "user.language"};
					 baseKeyDPName = new String[] {rb.getString("adap.AUDReportColumns.column_display_name.User_Name"), rb.getString("adap.TechnicainConfiguration.Language")};
					 
					 Row row = dObj.getRow("ADAPInstalledMachineDetails");
					 JSONObject obj = new JSONObject();
					 obj.put("key", rb.getString("adap.common.text.os_name"));
					 obj.put("val", ((String) row.get("OS_NAME")) != null ? ((String) row.get("OS_NAME")) : system.get("os.name"));
					 rows.put(obj);
					 
					 obj = new JSONObject();
					 obj.put("key", rb.getString("adap.common.text.os_arch"));
					 obj.put("val", ((String) row.get("OS_ARCHITECTURE")));
					 rows.put(obj);
					 
					 obj = new JSONObject();
					 obj.put("key", rb.getString("adap.AUDColumnConfiguration.displayname.OS_Version"));
					 obj.put("val", ((String) row.get("OS_VERSION"))!= null ? ((String) row.get("OS_VERSION")) : system.get("os.version"));
					 rows.put(obj);
				 } else {				 				 
					 baseKey = new String[] {"os.name", "os.arch", "os.version", "user.name", "user.language"};
					 baseKeyDPName = new String[] {rb.getString("adap.common.text.os_name"), rb.getString("adap.common.text.os_arch"), rb.getString("adap.AUDColumnConfiguration.displayname.OS_Version"), rb.getString("adap.AUDReportColumns.column_display_name.User_Name"), rb.getString("adap.TechnicainConfiguration.Language")};	
				 					 
				 }
				 
				 // key and keyDPName are parallel arrays: index i pairs a JVM property name with
				 // its label, so both must grow together.
				 String[] key = baseKey;
				 String[] keyDPName = baseKeyDPName;
				 
				 if (isDefaultAdmin) {
					 // copyOf with one extra slot appends user.dir, e.g. the 2 keys of the
					 // stored-row case become 3.
					 key = Arrays.copyOf(key, key.length + 1);
					 key[key.length - 1] = "user.dir";
					 
					 keyDPName = Arrays.copyOf(keyDPName, keyDPName.length + 1);
					 keyDPName[keyDPName.length - 1] = rb.getString("adap.common.text.user_dir");					 
				 }
				 for(int i = 0; i < key.length; i++) {
					 JSONObject row = new JSONObject();
					 row.put("key", keyDPName[i]);
					 row.put("val", system.get(key[i]));
					 
					 rows.put(row);
				 }
				 JSONObject hostName = new JSONObject();
		   		 hostName.put("key", rb.getString("adap.AccountLockoutUtil.HostName"));
		   		 // The host name is resolved per request; a lookup failure lands in the catch, and
		   		 // the reply then has no "rows".
		   		 hostName.put("val", InetAddress.getLocalHost().getHostName());
		   		 rows.put(hostName);
				 
		   		 JSONObject buildNo = new JSONObject();
		   		 buildNo.put("key", rb.getString("adap.support.tab.text.build_number"));
		   		 buildNo.put("val", CommonUtil.getBuildNumber());
		   		 rows.put(buildNo);
		   		 
		   		 JSONObject db = new JSONObject();
		   		 db.put("key", rb.getString("adap.archive.db"));
		   		 db.put("val", CommonUtil.getDBServerName());
		   		 rows.put(db);
		   		 
		   		 ret.put("rows", rows);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
	    	
	    	JsonResponse.getInstance().sendResponse(response, ret.toString());
	    }
}
