/*
 * Serves JSON endpoints for viewing a domain's analytics profiles, switching them on or off, and
 * setting their notification e-mail. Each static handler reads a JSON string from the request's
 * data parameter and hands the work to AnalyticsServerHandler. Messages are localised through the
 * request's resource bundle. Each handler then writes a JSON body through JsonResponse, even after
 * a failure; in that case the body carries no success flag.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api.config;

import com.adventnet.sym.adsm.auditing.server.analytics.AnalyticsServerHandler;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.common.EmberTableConfig;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.JsonResponse;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.MailServerUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnalyticsConfigurationHandler {
    
    /**
     * Declared volatile so that a thread seeing a non-null instance also sees it fully constructed
     * under the double-checked lock.
     */
    private static volatile AnalyticsConfigurationHandler instance = null;

    /**
     * Lazily creates one shared instance. The second null check inside the lock keeps two racing
     * threads from each creating one.
     */
    public static AnalyticsConfigurationHandler getInstance() {
        if (instance == null) {
            synchronized (AnalyticsConfigurationHandler.class) {
                if (instance == null) {    
                    instance = new AnalyticsConfigurationHandler();
                }
            }
        }
        return instance;
    }
    public static Logger logger = Logger.getLogger("Logger");
    
    /**
     * Sends the domain's profile table plus a mailServerConfigured flag. If anything throws before
     * the table is built, the empty object {} is sent.
     */
    public static void viewAnalyticsProfiles(HttpServletRequest request, HttpServletResponse response){
        JSONObject ret = new JSONObject();
        AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
        try{
            // Table view id handed to EmberTableConfig.
            String cvid = "4000";
            String data = request.getParameter("data");
            JSONObject dataObj = new JSONObject(data);
            // optString yields an empty string when domainName is absent, and that string is then
            // used as the map key.
            String selectedDomain = dataObj.optString("domainName");
            AnalyticsServerHandler.getInstance();
            HashMap<String,ArrayList<HashMap<String,Object>>> map = AnalyticsServerHandler.getAnalyticsProfileList(selectedDomain);
            // The list is read back under the same domain key the service was asked about.
            ArrayList<HashMap<String,Object>> profileList = map.get(selectedDomain);
            JSONObject addnParams = new JSONObject();
            // readOnly is taken from a request attribute, not from the JSON payload.
            addnParams.put("readOnly", request.getAttribute("readOnly"));
            ret = EmberTableConfig.getInstance().getEmberTableData(cvid, profileList, addnParams, rb);
            Boolean mailConficCheck = MailServerUtil.mailServerConfig();
            ret.put("mailServerConfigured", mailConficCheck);
            
        }catch(Exception e){
            e.printStackTrace();
        }
        JsonResponse.getInstance().sendResponse(response, ret.toString());
        
    }
    
    /**
     * Enables or disables all listed profiles in a single call. Only an action exactly equal to
     * Enable selects the enabled message; every other value gets the disabled message.
     */
    public static void enableDisableAnalyticsProfiles(HttpServletRequest request, HttpServletResponse response) throws Exception{
        JSONObject ret = new JSONObject();
        AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
        try{
            String data = request.getParameter("data");
            JSONObject dataObj = new JSONObject(data);
            
            JSONArray analyticIdArray = dataObj.optJSONArray("analyticIds");
            
            // optJSONArray returns null when analyticIds is missing, so this length call throws
            // and the catch leaves the response as {}.
            Long[] analyticId=new Long[analyticIdArray.length()]; 
            
            for(int i=0;i<analyticIdArray.length();i++){
                analyticId[i]=analyticIdArray.getLong(i);
            }
            
            String domainName = dataObj.optString("domainName");
            String action = dataObj.optString("action");
            logger.log(Level.INFO, "Analytics:enableDisableAnalyticProfile:ids2:"+analyticIdArray);
            AnalyticsServerHandler.getInstance();
            boolean success = AnalyticsServerHandler.enableDisableAnalyticProfile(analyticId , action, domainName);
            // When the service reports false, ret stays empty and no message is added.
            if(success){
                ret.put("success",true);
                String message="";
                if(action.equals("Enable")){
                    message = rb.getString("adap.AnalyticsConfig.Successfully_enabled_analytic_profile");
                }else {
                    message = rb.getString("adap.AnalyticsConfig.Successfully_disabled_analytic_profile");
                }
                ret.put("message", message);
            }
        }catch (Exception e) {
            e.printStackTrace();
            // An exception whose message is ACCESS DENIED, in any letter case, also sets HTTP
            // status 401.
            if("ACCESS DENIED".equalsIgnoreCase(e.getMessage())){
                response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
            }
        }
        JsonResponse.getInstance().sendResponse(response, ret.toString());
    }
    
    /**
     * Applies the single mail value to every listed alert profile id. A failed or throwing update
     * leaves the response as {}.
     */
    public static void updateEMail(HttpServletRequest request, HttpServletResponse response) {
        JSONObject ret = new JSONObject();
        AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
        try{
            String data = request.getParameter("data");
            JSONObject dataObj = new JSONObject(data);
            
            JSONArray profileIdArray = dataObj.optJSONArray("alertProfileIds");
            
            Long[] alertProfileId=new Long[profileIdArray.length()]; 
            
            for(int i=0;i<profileIdArray.length();i++){
                alertProfileId[i]=profileIdArray.getLong(i);
            }
            
            // The address is read from the values key.
            String mailId = dataObj.optString("values");
            logger.log(Level.INFO, "Analytics:updateEMailAnalyticProfile:ids2:"+profileIdArray);
            AnalyticsServerHandler.getInstance();
            boolean success = AnalyticsServerHandler.updateAnalyticProfileEMail(alertProfileId, mailId);
            if(success){
                ret.put("success",true);
                String message;
                message = rb.getString("adap.AnalyticsConfig.Successfully_email_updated_analytic_profile");
                ret.put("message", message);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        JsonResponse.getInstance().sendResponse(response, ret.toString());
    }
}
