/*
 * Writes session-monitor state into persistence rows found by object GUID: the status message in
 * the server-details table, and the SM_STATUS flag in either the computer or the domain-controller
 * event-read table. Each method loads the matching data object, sets a value on its row, marks the
 * row updated and saves the object through the shared persistence. When no row matches, nothing is
 * written. The lazily created singleton holds no state, and every method is static.
 */
package com.adventnet.sym.adsm.auditing.server.sessionmonitor.clientutil.action;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.db.util.DataObjectUtill;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.logging.Logger;

import org.json.JSONObject;

public class SMServerUpdateHandlerUtil {
    
    private static volatile SMServerUpdateHandlerUtil instance = null;
    private static Logger sMonitorLogger = Logger.getLogger("sMonitorLogger");
    private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
    
    /**
     * Double-checked locking on a volatile field, so concurrent first callers all receive one
     * instance.
     */
    public static SMServerUpdateHandlerUtil getInstance() {
        if (instance == null) {
            synchronized (SMServerUpdateHandlerUtil.class) {
                if (instance == null) {
                    instance = new SMServerUpdateHandlerUtil();
                }
            }
        }
        return instance;
    }
    
    /**
     * Exceptions are caught and printed here, so the result only says whether a row was found:
     * status is set before MESSAGE is read and saved, so a missing MESSAGE key or a failed save
     * still returns true, while no row or a failed lookup returns false.
     */
    public static boolean updateSMScheduleStatus(String objectGuid, JSONObject scheduleObject) throws Exception{
        boolean status = false;
        try {
            DataObject dataObject = DataObjectUtill.getDataObject("AUDSMServerDetails", "OBJECT_GUID", objectGuid, 0);
            if(!dataObject.isEmpty()) {
                status = true;
                // Only this single row is changed, even if the GUID matched more than one.
                Row row = dataObject.getRow("AUDSMServerDetails");
                row.set("STATUS", (String)scheduleObject.getString("MESSAGE"));
                dataObject.updateRow(row);
                CommonUtil.getPersistence().update(dataObject);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return status;
    }
    
    /**
     * Unlike updateSMScheduleStatus, this method and updateDCConfiguration let lookup and save
     * exceptions reach the caller.
     */
    public static void updateFSConfiguration(String objectGuid, boolean enableStatus) throws Exception{
            DataObject dataObject = DataObjectUtill.getDataObject("AUDComputerEventRead", "OBJECT_GUID", objectGuid, 0);
            if (!dataObject.isEmpty()) {
                 Row row = dataObject.getRow("AUDComputerEventRead");
                 row.set("SM_STATUS", enableStatus);
                 dataObject.updateRow(row);
                 CommonUtil.getPersistence().update(dataObject);
            }
    }
    
    public static void updateDCConfiguration(String objectGuid, boolean enableStatus) throws Exception{
            DataObject dataObject = DataObjectUtill.getDataObject("AUDDCEventRead", "OBJECT_GUID", objectGuid, 0);
            if (!dataObject.isEmpty()) {
                 Row row = dataObject.getRow("AUDDCEventRead");
                 row.set("SM_STATUS", enableStatus);
                 dataObject.updateRow(row);
                 CommonUtil.getPersistence().update(dataObject);
            }
    }
}
