/*
 * Serves the auto-configuration settings screen of one domain; each request carries its JSON in
 * the "data" parameter. viewAutoConfigSettings reads the domain's stored row through
 * AutoConfigUtil and flattens add, remove, share and schedule settings into one JSON object, which
 * it sends with JsonResponse. saveAutoConfigSettings stores the posted selectedDomainConfig and
 * then calls viewAutoConfigSettings, so the reply shows the stored state. runNow starts a schedule
 * at once and returns its result. Keys are built by joining prefixes with the suffixes MS, WS and
 * FS, so view keys and column names must stay in step.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api.admin;

import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.util.ADAPFilterBox;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.JsonResponse;
import com.adventnet.sym.adsm.common.server.autoconfig.AutoConfigHandler;
import com.adventnet.sym.adsm.common.server.autoconfig.AutoConfigScheduleHandler;
import com.adventnet.sym.adsm.common.server.autoconfig.AutoConfigUtil;
import com.adventnet.sym.adsm.common.server.util.TimeUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class AutoConfigSettingsHandler {

	private static Logger logger = Logger.getLogger(AutoConfigSettingsHandler.class.getName());
    
    /**
     * volatile with the double-checked lock in getInstance yields a single instance. Every other
     * method is static, so the instance holds no state.
     */
    private static volatile AutoConfigSettingsHandler instance = null;
	
    public static AutoConfigSettingsHandler getInstance(){
        if(instance == null){
            synchronized(AutoConfigSettingsHandler.class){
                if(instance == null){
                    instance = new AutoConfigSettingsHandler();
                }
            }
        }
        return instance;
    }
	
	/**
	 * resultantJson is filled only at the end of the try, so on any exception the client still
	 * gets a reply, the empty object {}.
	 */
	public static void viewAutoConfigSettings(HttpServletRequest request, HttpServletResponse response) {
    	JSONObject resultantJson = new JSONObject();
        try {
    		String configSettings = request.getParameter("data");
    	    JSONObject configSettingsObject = new JSONObject(configSettings);
    	    String domainName = configSettingsObject.optString("domainName");
    	    JSONObject addDelConfig = new JSONObject();
    	    Row row = AutoConfigUtil.getRow(domainName);
    	    // These four calls must run before showSchedule is computed, because getBoolean throws
    	    // when autoAddMS, autoRemoveMS, autoAddWS or autoRemoveWS is missing.
    	    setAddconfigJSONObj(addDelConfig, row, "Add","ADD","MS");
    	    setAddconfigJSONObj(addDelConfig, row, "Add","ADD","WS");
    	    setRemoveconfigJSONObj(addDelConfig, row, "Remove","REMOVE","MS");
    	    setRemoveconfigJSONObj(addDelConfig, row, "Remove","REMOVE","WS");
    	    setScheduleConfigJSONObj(addDelConfig, domainName, "Computer_Schedule","comp");
    	    addDelConfig.put("showSchedule", addDelConfig.getBoolean("autoAddMS") || addDelConfig.getBoolean("autoRemoveMS") || addDelConfig.getBoolean("autoAddWS")
				|| addDelConfig.getBoolean("autoRemoveWS"));
    	    addDelConfig.put("autoAddShares", AutoConfigUtil.getAutoBool(row,"AUTO_ADD_SHARES"));
    	    addDelConfig.put("autoRemoveShares", AutoConfigUtil.getAutoBool(row,"AUTO_REMOVE_SHARES"));
    	    addDelConfig.put("isSaclConfigure", AutoConfigUtil.getAutoBool(row,"SACL_CONFIGURE"));
    	    addDelConfig.put("showFileSchedule", addDelConfig.getBoolean("autoAddShares") || addDelConfig.getBoolean("autoRemoveShares"));
    	    // The file-server list uses the fixed object class "computer" and the key suffix FS.
    	    // It runs last among the list calls, so its "value" is the one left in the result.
    	    setObjectList(addDelConfig,AutoConfigUtil.getAutoString(row,"OBJECT_GUID_FS"),"computer", "FS");
    	    setScheduleConfigJSONObj(addDelConfig, domainName, "Share_Schedule","share");
    	    resultantJson.put("selectedDomain",domainName);
    	    resultantJson.put("selectedDomainConfig",addDelConfig);
        }
        catch(Exception e) {
        	e.printStackTrace();
        }
    	JsonResponse.getInstance().sendResponse(response,resultantJson.toString());
    }
	
	/**
	 * Copies one schedule's info into keys prefixed with type. Example: "comp" gives comp_message,
	 * comp_interval, comp_statusTxt, comp_status and comp_lastRunTime. status is required, since
	 * getInt throws without it; message defaults to "" and interval to "-".
	 */
	private static void setScheduleConfigJSONObj(JSONObject addDelConfig,String domainName,String scheduleName,String type) throws Exception{
		JSONObject scheduleInfo = AutoConfigScheduleHandler.getScheduleInfo(domainName,scheduleName);
	    addDelConfig.put(type+"_message", scheduleInfo.optString("message", ""));
	    addDelConfig.put(type+"_interval", scheduleInfo.optString("interval","-"));
	    addDelConfig.put(type+"_statusTxt",AutoConfigScheduleHandler.getStatus(scheduleInfo.getInt("status")));
	    addDelConfig.put(type+"_status", scheduleInfo.getInt("status"));
	    // optLong gives 0 when the key is absent, and 0 is shown as "-" rather than as a date.
	    Long lastRunTime = scheduleInfo.optLong("lastRunTime");
	    if(lastRunTime.compareTo(0L)==0) {
	    	addDelConfig.put(type+"_lastRunTime","-");
	    }
	    else {
	    	addDelConfig.put(type+"_lastRunTime", TimeUtil.formatDate(lastRunTime));
	    }
	}
	
	/**
	 * With typeL "Add", type "ADD" and mType "MS" this sets autoAddMS from AUTO_ADD_MS,
	 * isAuditPolicyEnabledMS, autoInstallAgentMS and the object-list keys ending in ADD_MS.
	 */
	private static void setAddconfigJSONObj(JSONObject addDelConfig,Row row,String typeL,String type,String mType) throws Exception {
		addDelConfig.put("auto" + typeL + mType, AutoConfigUtil.getAutoBool(row,"AUTO_"+type+"_"+ mType));
		addDelConfig.put("isAuditPolicyEnabled"+mType,AutoConfigUtil.getAutoBool(row,"AUDIT_POLICY_CONFIGURE_"+mType));
		addDelConfig.put("autoInstallAgent"+mType,AutoConfigUtil.getAutoBool(row,"AUTO_INSTALL_AGENT_" +mType));
		setObjectList(addDelConfig,AutoConfigUtil.getAutoString(row, "OBJECT_GUID_"+ type + "_" + mType), AutoConfigUtil.getAutoString(row, "OBJECT_CLASS_"+type+"_"+mType),type+"_"+mType);
	}
	
	/**
	 * disableDeleteComputers is "delete" when IS_DELETE_CONFIG is true and "disable" otherwise;
	 * the list keys end in REMOVE_MS or REMOVE_WS.
	 */
	private static void setRemoveconfigJSONObj(JSONObject addDelConfig, Row row,String typeL,String type,String mType) throws Exception {
		addDelConfig.put("auto" + typeL + mType, AutoConfigUtil.getAutoBool(row,"AUTO_"+type+"_"+ mType));
		addDelConfig.put("deletedComp"+mType,AutoConfigUtil.getAutoBool(row,"DELETED_AD_COMPUTERS_"+mType));
		addDelConfig.put("disabledComp"+mType,AutoConfigUtil.getAutoBool(row,"DISABLED_AD_COMPUTERS_" +mType));
		addDelConfig.put("disableDeleteComputers"+mType,AutoConfigUtil.getAutoBool(row,"IS_DELETE_CONFIG_"+mType)?"delete":"disable");
		setObjectList(addDelConfig,AutoConfigUtil.getAutoString(row, "OBJECT_GUID_"+ type + "_" + mType), AutoConfigUtil.getAutoString(row, "OBJECT_CLASS_"+type+"_"+mType),type+"_"+mType);
	}

	
	
	
	/**
	 * Writes the selected objects under keys ending in addnl, plus an unsuffixed "value" that each
	 * call overwrites. A null iterator means no selection: names stay "All" and the arrays stay
	 * empty. An exception is printed and the keys not yet written are skipped.
	 */
	private static void setObjectList(JSONObject addDelConfig,String objectGuids,String objectClass,String addnl) {
		try {
			String names = "All";
			JSONArray objectGuidArray = new JSONArray();
			Row r;
			Iterator<Row> it = AutoConfigUtil.getObjectListIterator(objectGuids, objectClass);
			
			
			ArrayList nameList = new ArrayList();
			String guid="";
			if (it!=null) {
	        	names="";
	        	while(it.hasNext()) {
		            r = (Row)it.next();
		            // names and guid start as the literal "", so the identity check "!=" is false
		            // only for the first row, which starts each list; later rows are joined with
		            // ";". Example: names A and B give "A;B".
		            names = names!="" ? names+";"+(String)r.get("NAME") : (String)r.get("NAME");
		            guid = guid!="" ? guid+";"+(String)r.get("OBJECT_GUID") : (String)r.get("OBJECT_GUID");
		            nameList.add((String)r.get("NAME"));
		            objectGuidArray.put((String)r.get("OBJECT_GUID"));
	        	}
	        }
	        addDelConfig.put("value", names);
	        String[] nameArray = (String[]) nameList.toArray(new String[nameList.size()]);
	        
	        JSONObject obj = new JSONObject();
	        // obj is new, so the starting filter passed is null. With no GUIDs, "".split(";")
	        // yields one empty string, not an empty array.
	        JSONObject objects = ADAPFilterBox.setFilterValue("autoConfig",obj.optJSONObject("objects"),nameArray,objectClass,false,guid.split(";"),null,null);
	        obj.put("objects", objects);
	        obj.put("showFilterPopup", true);
	        addDelConfig.put("objects"+addnl,obj.getJSONObject("objects"));
		    addDelConfig.put("topSelectedObj"+addnl, names);
		    addDelConfig.put("objectGuid"+addnl,objectGuidArray);
		    addDelConfig.put("objectClass"+addnl,objectClass);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	 }
	
	/**
	 * A failed save only prints the stack trace; the view is still sent with the settings
	 * currently stored and carries no failure flag.
	 */
	public static void saveAutoConfigSettings(HttpServletRequest request, HttpServletResponse response) {
		try {
			String configSettings = request.getParameter("data");
    	    JSONObject configSettingsObject = new JSONObject(configSettings);
    	    AutoConfigHandler.getInstance().setAutoAddDeleteConfig(configSettingsObject.getJSONObject("selectedDomainConfig"),configSettingsObject.optString("domainName"));
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		viewAutoConfigSettings(request, response);
	}
	
	public static void runNow(HttpServletRequest request,HttpServletResponse response) {
		JSONObject resultantJson = new JSONObject();
        try {
            String scheduleSettings = request.getParameter("data");
    	    JSONObject scheduleSettingsObject = new JSONObject(scheduleSettings);
    	    String scheduleType =scheduleSettingsObject.getString("scheduleType");
    	    String domainName = scheduleSettingsObject.getString("domainName");
    	    // The login id comes from the session. A missing attribute passes null, and a value of
    	    // another type makes the cast throw.
    	    Long loginId =  (Long) request.getSession().getAttribute("ADAP_SESSION_LOGIN_ID");
    	    resultantJson = AutoConfigScheduleHandler.runScheduleNow(scheduleType, domainName, loginId);
        }
        catch(Exception e) {
        	e.printStackTrace();
        }
    	// On exception resultantJson is still the empty object created above.
    	JsonResponse.getInstance().sendResponse(response,resultantJson.toString());
    }
	
	
}
