/*
 * Reads and writes log-forwarding settings kept in ADSLogForwardConfig and its parameter table
 * ADSLogForwardConfigParams, and shapes them as JSON for an admin API. getAppLogDO loads the
 * joined rows, optionally for one forwarder, and getAppLogData, getELATestData and
 * saveProductDetails work directly on that data object. setAppLogData and setAppLogCategories
 * instead rebuild a forwarder's full settings with getForwarderJSON, change a few fields and save
 * them through LogForwardHandler. getAddMeAppUrl builds a URL from the stored "ela" PRODUCT_PARAMS
 * plus REST API details. Public methods catch exceptions, log them and return whatever they had
 * built so far.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api.admin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.calvodex.ads.fw.api.RestAPIUtil;
import com.calvodex.ads.fw.common.util.CommonUtil;
import com.calvodex.ads.fw.logforward.LogForwardHandler;

import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppLogUtil {
    private static final Logger LOGGER = Logger.getLogger(com.adventnet.sym.adsm.auditing.webclient.ember.api.admin.AppLogUtil.class.getName());
    
    /**
     * Inner-joins each config row to its parameter rows on CONFIG_ID, so a config with no
     * parameter rows is left out. A null or empty name loads every forwarder; otherwise only rows
     * whose FORWARDER_NAME equals it. The "*" column with a null table pulls the columns of both
     * tables into one DataObject.
     */
    private static DataObject getAppLogDO(String forwarderName) throws Exception{
      SelectQuery selectQuery=new SelectQueryImpl(Table.getTable("ADSLogForwardConfig"));
      selectQuery.addJoin(new Join("ADSLogForwardConfig", "ADSLogForwardConfigParams", new String[]{"CONFIG_ID"},new String[]{"CONFIG_ID"}, Join.INNER_JOIN));
      if(forwarderName!=null && !forwarderName.isEmpty()){
        Criteria criteria=new Criteria(Column.getColumn("ADSLogForwardConfig", "FORWARDER_NAME"),forwarderName,QueryConstants.EQUAL);    
        selectQuery.setCriteria(criteria);
      }
      selectQuery.addSelectColumn(Column.getColumn(null, "*"));
      DataObject dataObject=CommonUtil.getPersistence().get(selectQuery);
      return dataObject;
      
    }
    /**
     * Returns CATEGORIES, an overall isEnabled flag and the AppLogConfig array. On any exception
     * the result holds only the keys put before the failure, which is none, because all three are
     * put after the loop.
     */
    public static JSONObject getAppLogData(){
        JSONObject result=new JSONObject();
        JSONObject categories=null;
        try {
            DataObject dataObject=getAppLogDO(null);
            // Becomes true as soon as any forwarder row has IS_ENABLED set, so it means "at least
            // one forwarder is on".
            Boolean isAppLogEnabled=Boolean.FALSE;
            JSONArray resultArray=new JSONArray();
            // Index 0 holds the placeholder 0 until the "ela" row overwrites it, which keeps ela
            // first in the array. Example: rows "a", "ela", "b" give [ela, a, b]. With no "ela"
            // row the 0 stays.
            resultArray.put(0);//putting first element reserved for ela
            Row r;
            Criteria criteria;
            Iterator<Row> iterator=dataObject.getRows("ADSLogForwardConfig");
            while (iterator.hasNext()) {
                JSONObject object = new JSONObject();
                r = iterator.next();
                // Matches this config's parameter rows; each lookup below combines it with a
                // PARAM_NAME match to read one named value from the already loaded DataObject.
                criteria=new Criteria(Column.getColumn("ADSLogForwardConfigParams","CONFIG_ID"),r.get("CONFIG_ID"),QueryConstants.EQUAL);
                Long configID=(Long)r.get("CONFIG_ID");
                Boolean isEnabled=(Boolean)r.get("IS_ENABLED");
                // IS_ENABLED is unboxed here, so a null value throws and ends the whole listing
                // through the catch below.
                if(isEnabled)
                    isAppLogEnabled=Boolean.TRUE;
                String name=r.get("FORWARDER_NAME").toString();
                object.put("NAME",name);
                object.put("isEnabled", isEnabled);
                object.put("TYPE", r.get("TYPE"));
                object.put("HOST", r.get("HOST"));
                object.put("PORT", r.get("PORT"));
                object.put("version", dataObject.getValue("ADSLogForwardConfigParams", "PARAM_VALUE", criteria.and(new Criteria(Column.getColumn("ADSLogForwardConfigParams", "PARAM_NAME"), "version", QueryConstants.EQUAL))));
                object.put("protocol",dataObject.getValue("ADSLogForwardConfigParams", "PARAM_VALUE", criteria.and(new Criteria(Column.getColumn("ADSLogForwardConfigParams", "PARAM_NAME"), "protocol", QueryConstants.EQUAL))));
                // CATEGORIES is read from the first forwarder only. setAppLogCategories writes the
                // same object to every forwarder, which is what makes one copy enough.
                if(categories==null)
                   categories=new JSONObject(dataObject.getValue("ADSLogForwardConfigParams", "PARAM_VALUE", criteria.and(new Criteria(Column.getColumn("ADSLogForwardConfigParams", "PARAM_NAME"), "CATEGORIES", QueryConstants.EQUAL))).toString());
                
                // put at index 0 replaces the placeholder; every other forwarder is appended in
                // row order.
                if(name.equals("ela"))
                    resultArray.put(0, object);
                else
                    resultArray.put(object);
            }
            result.put("CATEGORIES",categories);
            result.put("isEnabled",isAppLogEnabled);
            result.put("AppLogConfig", resultArray);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while executing AppLogUtil.getAppLogData(): ",e.getMessage());
        }
        return result;
    }
    
    /**
     * Copies the request's CATEGORIES object into PARAMS of every configured forwarder and saves
     * each one separately. A failure part way leaves earlier forwarders saved and later ones
     * unchanged, and ret then gets only the error message, with no success key. If CATEGORIES is
     * missing or not an object, optJSONObject gives null, and org.json's put with null removes the
     * key from PARAMS.
     */
    public static JSONObject setAppLogCategories(JSONObject data,JSONObject ret, AdventNetResourceBundle rb){
        try {
            JSONObject categories=data.optJSONObject("CATEGORIES");
            JSONObject map,forwarderSettings;
            JSONObject params;
            JSONArray forwarderArray=LogForwardHandler.getInstance().getAllConfigs();
            for(int i=0;i<forwarderArray.length();i++){
                map=(JSONObject)forwarderArray.get(i);
                // Settings are rebuilt from the handler's stored config, so only CATEGORIES
                // changes.
                forwarderSettings=getForwarderJSON(map.get("FORWARDER_NAME").toString());
                params=forwarderSettings.getJSONObject("PARAMS");
                params.put("CATEGORIES",categories);
                forwarderSettings.put("PARAMS", params);
                LogForwardHandler.getInstance().setLogForwarderProfile(forwarderSettings);
            }
            ret.put("success", true);
            ret.put("message", rb.getString("adap.admin.apploginteg.check.success"));
        } 
        catch(Exception e){
          ret.put("message", rb.getString("adap.admin.apploginteg.check.error"));
          LOGGER.log(Level.SEVERE, "Exception while executing AppLogUtil.setAppLogCategories() : ",e.getMessage());
         
        }
        return ret;
    }
    
    /**
     * Updates HOST, PORT, IS_ENABLED, protocol and version of the forwarder named in NAME and
     * keeps its other stored settings from getForwarderJSON. Absent fields fall back to opt
     * defaults: empty strings, port 0 and false. An unknown name fails inside getForwarderJSON and
     * ret gets the error message.
     */
    public static JSONObject setAppLogData(JSONObject data,JSONObject ret,AdventNetResourceBundle rb) {
        try {
            JSONObject forwarderSettings;
            String forwarderName=data.optString("NAME");
            forwarderSettings=getForwarderJSON(forwarderName);
            forwarderSettings.put("HOST", data.optString("HOST"));
            forwarderSettings.put("PORT", data.optLong("PORT"));
            forwarderSettings.put("IS_ENABLED",data.optBoolean("isEnabled"));
            JSONObject paramObj=forwarderSettings.getJSONObject("PARAMS");
            paramObj.put("protocol",data.optString("protocol"));
            paramObj.put("version", data.optString("version"));
            paramObj.put("protocol",data.optString("protocol"));
            forwarderSettings.put("PARAMS", paramObj);
            
            LogForwardHandler.getInstance().setLogForwarderProfile(forwarderSettings);
            ret.put("success", true);
            ret.put("message", rb.getString("adap.admin.apploginteg.check.success"));
        } 
        catch(Exception e){
          ret.put("message", rb.getString("adap.admin.apploginteg.check.error"));
          LOGGER.log(Level.SEVERE, "Exception while executing AppLogUtil.setAppLogData : ",e.getMessage());
         
        }
        return ret;
        
    }
    
    /**
     * Returns the "ela" forwarder's PRODUCT_PARAMS value parsed as JSON. It returns null when no
     * such row exists, since the null row throws and is caught, or when the text does not parse.
     */
    public static JSONObject getELATestData(){
        JSONObject elaTestData = null;
        try {
        DataObject appLogDO=getAppLogDO("ela");
        Row row = appLogDO.getRow("ADSLogForwardConfigParams", new Criteria(Column.getColumn("ADSLogForwardConfigParams", "PARAM_NAME"),
                    "PRODUCT_PARAMS", QueryConstants.EQUAL));
        elaTestData = new JSONObject(row.get("PARAM_VALUE").toString());
        }
        catch(Exception e){
            LOGGER.log(Level.SEVERE, "Exception While fetching ELA test data");
        }
        return elaTestData;
    }
    
    /**
     * Turns the handler's HashMap for one forwarder into the nested shape setLogForwarderProfile
     * accepts, with connection fields at the top and formatting fields under PARAMS. PRODUCT_NAME
     * is always "ADAP". IS_ENABLED and PORT are cast to String before parsing, so they must be
     * stored as text. A missing key that is read with toString throws NullPointerException, which
     * the callers catch.
     */
    private static JSONObject getForwarderJSON(String forwarderName){
        HashMap map=LogForwardHandler.getInstance().getLogForwarderConfig(forwarderName);
        JSONObject forwarderSettings=new JSONObject();
        forwarderSettings.put("FORWARDER_NAME", forwarderName);
        forwarderSettings.put("FORWARDER_CLASS", map.get("FORWARDER_CLASS").toString());
        forwarderSettings.put("TYPE", map.get("TYPE").toString());
        forwarderSettings.put("IS_ENABLED", Boolean.parseBoolean((String) map.get("IS_ENABLED")));
        forwarderSettings.put("PORT", Long.parseLong((String) map.get("PORT")));
        forwarderSettings.put("HOST", map.get("HOST").toString());
        
        JSONObject params=new JSONObject();
        params.put("PRODUCT_NAME","ADAP");
        params.put("protocol", map.get("protocol").toString());
        params.put("severity", map.get("severity").toString());
        params.put("version", map.get("version").toString());
        params.put("keyValueSeparator", map.get("keyValueSeparator").toString());
        params.put("keyPrefix", map.get("keyPrefix").toString());
        params.put("valueSuffix", map.get("valueSuffix").toString());
        params.put("SAVE_AS_FILE", map.get("SAVE_AS_FILE"));
        params.put("PRODUCT_PARAMS", map.get("PRODUCT_PARAMS").toString());
        // CATEGORIES is stored as JSON text and parsed back into an object here, so invalid text
        // throws.
        JSONObject categoriesJSON=new JSONObject(map.get("CATEGORIES").toString());
        params.put("CATEGORIES",categoriesJSON);
        forwarderSettings.put("PARAMS",params);
        forwarderSettings.put("IS_DEFAULT", Boolean.parseBoolean(map.get("IS_DEFAULT").toString()));
        forwarderSettings.put("SAVE_AS_FILE", Boolean.parseBoolean(map.get("SAVE_AS_FILE").toString()));
        forwarderSettings.put("CONFIG_ID", map.get("CONFIG_ID").toString());
        return forwarderSettings;
    }
    
    /**
     * Overwrites the PRODUCT_PARAMS value of the named forwarder with props serialized as text. If
     * no such row is loaded, getRow yields null, the exception is logged and nothing is saved.
     */
    public static void saveProductDetails(JSONObject props,String forwarderName){
        try {
            DataObject dataObject = getAppLogDO(forwarderName);
            Row row = dataObject.getRow("ADSLogForwardConfigParams", new Criteria(Column.getColumn("ADSLogForwardConfigParams", "PARAM_NAME"),
                    "PRODUCT_PARAMS", QueryConstants.EQUAL));
            row.set("PARAM_VALUE", props.toString());
            // updateRow marks the row as changed in the DataObject; the persistence update on the
            // next line is what writes it to the database.
            dataObject.updateRow(row);
            CommonUtil.getPersistence().update(dataObject);
        } catch (Exception e) {
           LOGGER.log(Level.SEVERE,"Exception while Integrating Log Forwarding Product :",e.getMessage());
        }
    }
    
    public static StringBuilder getAddMeAppUrl(Long productID,String hostName){
     StringBuilder url=new StringBuilder();
     try{
     JSONObject productParam = getELATestData();
     Long apiId=RestAPIUtil.getAPIId(productID, "ADD_ME_APPLICATION");
     JSONObject apiDetails=RestAPIUtil.getAPIDetails(apiId);
     url.append(productParam.optString("PROTOCOL"));
     url.append("://");
     url.append(hostName);
     url.append(":");
     url.append(productParam.optString("PORT"));
     url.append("/event");  //it uses ela url
     url.append(apiDetails.optString("API_URL"));
     url.append("?mTCall=");
     url.append(apiDetails.optString("MTCALL_VALUE"));
     }
     catch(Exception e){
         LOGGER.log(Level.SEVERE, "Exception while generating MEApplication API url: ", e.getMessage());
     }
     return url;
    }
    
}
