/*
 * Stores a batch of alert rows and forwards each one to the SIEM forwarder as it goes. A flag read
 * once from the alert parameters decides where the rows go: to the file writer for batched
 * insertion, or straight into the database as one data object.
 */
package com.adventnet.sym.adsm.auditing.server.alert;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.siem.SIEMForwarder;
import com.adventnet.sym.adsm.common.server.sql.FileWriterObject;
import com.adventnet.sym.adsm.common.server.util.ADSMPersUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.ArrayList;
import java.util.Vector;

public class FaultManager {
    /**
     * Read once when the class is initialised, so a later change to IS_ALERT_BATCH_ENABLED does
     * not reach this field; Boolean.parseBoolean gives false for a missing (null) value.
     */
    public static Boolean isBatchEnabled = Boolean.parseBoolean(ADSMPersUtil.getAlertParameter("IS_ALERT_BATCH_ENABLED"));

    public static boolean addAlertRows(Vector alertVector, Boolean skipFile){        
        boolean status=false;
        try {            
            DataObject dataObject = CommonUtil.getPersistence().constructDataObject();
            ArrayList<Row> eventRowList = new ArrayList<Row>();
            // Each row is forwarded to the SIEM forwarder inside the loop, before the rows are
            // stored.
            for (Object object : alertVector) {
                dataObject.addRow((Row) object);
                eventRowList.add((Row)object);
                SIEMForwarder.getInstance().sendToSIEMTool((Row) object);
            }

            // skipFile lets a caller force the direct database insert even when batching is on.
            if(isBatchEnabled && !skipFile) {
                FileWriterObject.getInstance().addRows(eventRowList, null, null);                
            } else {
                CommonUtil.getPersistence().add(dataObject);
            }
            // Reached only when every step above finished without throwing; any exception makes
            // the method return false.
            status=true;
        } catch (Exception e) {
            status=false;
            e.printStackTrace();
        }
        return status;
    }

    
}
