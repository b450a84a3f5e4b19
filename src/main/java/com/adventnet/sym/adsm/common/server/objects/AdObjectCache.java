/*
 * Loads a set of process-wide boolean switches from persisted parameters and exposes them as
 * public static fields. The first getInstance call builds the single instance. Its constructor
 * overwrites each flag with the stored value when one exists, keeps the built-in default
 * otherwise, and logs the results. Because the flags are static, code that reads them before
 * getInstance has run sees only the defaults.
 */
package com.adventnet.sym.adsm.common.server.objects;

import com.adventnet.sym.adsm.common.server.util.ADSMPersUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class AdObjectCache {
    /**
     * Volatile so that a thread passing the unlocked null check in getInstance sees a fully
     * constructed instance.
     */
    private static volatile AdObjectCache adObjectCacheParams = null;
    private static Logger reportLogger = Logger.getLogger("ReportLogger");
    
    public static boolean isDisplayNameNeed = Boolean.TRUE;
    public static boolean logonDisplayName = Boolean.TRUE;
    public static boolean adDisplayName = Boolean.TRUE;
    public static boolean faDisplayName = Boolean.TRUE;
    public static boolean saDisplayName = Boolean.TRUE;
    public static boolean nameToSIDResolve = Boolean.FALSE;
    public static boolean printDebugLog = Boolean.FALSE;
    public static boolean isExtraGcNeeded = Boolean.TRUE;
    
    private AdObjectCache() {
        initializeCacheVariables();
    }

    public static AdObjectCache getInstance() {
        // The first check skips locking once the instance exists. The second check, made under the
        // lock, stops two racing threads from each building an instance and reloading the flags.
        if(adObjectCacheParams==null){
            synchronized(AdObjectCache.class){
                if (adObjectCacheParams==null){
                    adObjectCacheParams = new AdObjectCache();
                }
            }
        }
        return adObjectCacheParams;
    }

    private void initializeCacheVariables() {
        try {
        	String displayValue = ADSMPersUtil.getAdObjectCacheParams("isDispName");
        	// Boolean.parseBoolean gives true only for "true" in any letter case, so any other
        	// non-null stored value, such as "yes", sets the flag to false.
        	isDisplayNameNeed =  displayValue==null ? isDisplayNameNeed : Boolean.parseBoolean(displayValue);
        	
        	String logonDisplayValue = ADSMPersUtil.getAdObjectCacheParams("logonDispName");
        	logonDisplayName =  logonDisplayValue==null ? logonDisplayName : Boolean.parseBoolean(logonDisplayValue);
        	
        	String adDisplayValue = ADSMPersUtil.getAdObjectCacheParams("adDispName");
        	adDisplayName =  adDisplayValue==null ? adDisplayName : Boolean.parseBoolean(adDisplayValue);
        	
        	String faDisplayValue = ADSMPersUtil.getAdObjectCacheParams("faDispName");
        	faDisplayName =  faDisplayValue==null ? faDisplayName : Boolean.parseBoolean(faDisplayValue);
        	
        	String saDisplayValue = ADSMPersUtil.getAdObjectCacheParams("saDispName");
        	saDisplayName =  saDisplayValue==null ? saDisplayName : Boolean.parseBoolean(saDisplayValue);
        	
        	String nameToSidvalue = ADSMPersUtil.getAdObjectCacheParams("nameToSIDResolve");
        	nameToSIDResolve =  nameToSidvalue==null ? nameToSIDResolve : Boolean.parseBoolean(nameToSidvalue);
        	
        	String printDebugValue = ADSMPersUtil.getAdObjectCacheParams("printDebugLog");
        	printDebugLog =  printDebugValue==null ? printDebugLog : Boolean.parseBoolean(printDebugValue);
        	
        	String isExtraGcNeedVal = ADSMPersUtil.getAdObjectCacheParams("isExtraGcCallNeeded");
        	isExtraGcNeeded = isExtraGcNeedVal==null ? isExtraGcNeeded : Boolean.parseBoolean(isExtraGcNeedVal);
        	
        	reportLogger.log(Level.INFO, "displayName:" + isDisplayNameNeed);
			reportLogger.log(Level.INFO, "logonDisplayName:" + logonDisplayName);
			reportLogger.log(Level.INFO, "adDisplayName:" + adDisplayName);
			reportLogger.log(Level.INFO, "faDisplayName:" + faDisplayName);
			reportLogger.log(Level.INFO, "saDisplayName:" + saDisplayName);
			reportLogger.log(Level.INFO, "nameToSIDResolve:" + nameToSIDResolve);
			reportLogger.log(Level.INFO, "isExtraGcNeeded :" + isExtraGcNeeded);
        }
        catch (Exception ex) {
            // A failure part way leaves the flags already read with their stored values and the
            // rest with their defaults. The instance is still created, so the load is not retried.
            ex.printStackTrace();
        }
    }
}
