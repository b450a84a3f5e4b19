/*
 * Tells whether the Mac agent is enabled for a customer, as the string "true" or "false", using a
 * cached map keyed by customer ID with a database fallback. On a cache miss,
 * getMacSettingsfromCache reads MacAgentSettings joined to Credential and passes the stored flag
 * to setMacSettings, so later calls for that customer are served from the cache. setMacSettings
 * reads the whole map, changes one entry and writes the whole map back. A cache read failure is
 * treated as an empty map, which sends the lookup to the database; a cache write failure is only
 * logged.
 */
package com.adventnet.sym.server.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

@SuppressWarnings({"rawtypes", "unchecked"})
public class SoMAgentSettingsUtil {
    static Logger logger = Logger.getLogger(SoMAgentSettingsUtil.class.getName());
    
    public String getMacSettingsfromCache(Long customerId) throws Exception{
        
        String sourceMethod = "AgentSettingsUtil::getMacSettingsfromCache";
        try{
            logger.log(Level.FINEST, "{0} Method starts here", sourceMethod);

            // The map is empty rather than null when the cache holds nothing or cannot be read.
            HashMap macSettingHash = getMacSettingsDetailFromCache();
            //To Check current customer If MacAgent Settings is available in the cache .
            
            String isMacEnabled = "false";
            if(!macSettingHash.isEmpty() && macSettingHash.containsKey(customerId))
            {
                
                String finalIsMacEnabled = isMacEnabled;
                logger.log(Level.FINEST, () -> sourceMethod + "The ismacenabled hash is : " + finalIsMacEnabled);
                // The cached value is the "true" or "false" string that setMacSettings stored for
                // this customer.
                isMacEnabled = macSettingHash.get(customerId).toString();
            }
            else{
                // When no settings row exists, the result stays "false" and nothing is cached, so
                // the next call queries the database again.
                DataObject dataObject = getMacAgentSettingsDO(customerId);
                if(!dataObject.isEmpty()){
                    Row row = dataObject.getFirstRow("MacAgentSettings");
                    if (row != null) {
                        // Only a stored value of 1 counts as enabled; any other number gives
                        // "false".
                        int macEnabled = (int) row.get("IS_MAC_ENABLED");
                        // The flag is cached before the return value is decided, so this
                        // customer's next call is a cache hit.
                        setMacSettings(macEnabled, customerId);

                        if (macEnabled == 1) {
                            isMacEnabled = "true";
                        
                        }
                    }
                }
            }
            
            String finalIsMacEnabled1 = isMacEnabled;
            logger.log(Level.FINE, () -> sourceMethod +" The mac enable detail  for the customer ID " + customerId +" is : " + finalIsMacEnabled1);           
            return isMacEnabled;
        }
        
        catch(Exception exp){
            logger.log(Level.WARNING, sourceMethod+ " -> Caught exception while Getting mac enable detail  Id from cache : ",exp);
            // Any exception, including one from the database query, gives null rather than
            // "false", so callers must handle null.
            return null;
        }
    }
    
      // With a null customerId no criteria is set and settings rows for all customers are
      // returned.
      public static DataObject getMacAgentSettingsDO(Long customerId) throws Exception{
        SelectQuery query = new SelectQueryImpl(Table.getTable("MacAgentSettings"));
        query.addJoin(new Join("MacAgentSettings", "Credential", new String[]{"CREDENTIAL_ID"}, new String[]{"CREDENTIAL_ID"}, 1));
        if(customerId != null){
            Criteria criteria = new Criteria(Column.getColumn("MacAgentSettings","CUSTOMER_ID"), customerId, 0);
            query.setCriteria(criteria);
        }
        // The wildcard column selects every column of both joined tables.
        query.addSelectColumn(Column.getColumn(null, "*"));
        DataObject dataObject = DataAccess.get(query);
        return dataObject;
    }
    
    public void setMacSettings(Integer isMacEnabled,Long customerID) throws Exception{
        String sourceMethod = "AgentSettingsUtil::setMacSettings";
        logger.log(Level.FINEST, () -> sourceMethod+" -> customerID : "+customerID);
        String macEnabled = "false";
        
        HashMap macSettingHash = getMacSettingsDetailFromCache();
        
        // A null flag throws NullPointerException here when it is unboxed for the comparison.
        if(isMacEnabled==1){
            macEnabled = "true";
        }
        // Entries for other customers are written back unchanged; only this customer's key is
        // added or replaced.
        macSettingHash.put(customerID, macEnabled);
        setMacDetailsToCache(macSettingHash);
    }
    
 private HashMap getMacSettingsDetailFromCache() throws Exception{
       HashMap macSettingHash = new HashMap<>();
       Object macSettingObj = null;
       try {
        macSettingObj = ApiFactoryProvider.getCacheAccessAPI().getCache("IS_MAC_ENABLED", 2);
       }catch (Exception ex){
           logger.log(Level.WARNING, "Exception in getting mac cache, hence proceeding with DB..");
       }
        // A cached object is expected to be a HashMap; anything else fails the cast and is caught
        // by the caller's handler.
        if(macSettingObj != null){ 
            macSettingHash =(HashMap)macSettingObj;
        }
        
        logger.log(Level.FINEST, "AgentSettingsUtil::getMacSettingsDetailFromCache ->  : {0}",macSettingHash);
        return macSettingHash;
    }
 
 private void setMacDetailsToCache(HashMap macSettingHash){
        logger.log(Level.FINEST, "AgentSettingsUtil::setMacDetailsToCache ->  {0}",macSettingHash);
        
        try {
            // Replaces the entire cached map rather than a single entry.
            ApiFactoryProvider.getCacheAccessAPI().putCache("IS_MAC_ENABLED", macSettingHash, 2);
        } catch(Exception ex) {
             logger.log(Level.WARNING, "Unable to set mac details to cache ->  {0}",macSettingHash);
        }
    }
        
}
