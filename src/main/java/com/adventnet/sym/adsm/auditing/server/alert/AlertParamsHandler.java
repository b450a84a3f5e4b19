package com.adventnet.sym.adsm.auditing.server.alert;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This is the Edge class for all API's related to AUDAlertParams table
 */

public class AlertParamsHandler {

    private static Logger logger = Logger.getLogger(AlertParamsHandler.class.getName());

    /**
     * This method is used to get the parameter value given its name
     * 
     * @param paramKey String key for which value is expected
     * @return paramvalue String value associated with param name or null (if value doesnot exists)
     */

    public static String getAlertParameter(String paramKey){
        // Any failure is logged and yields null, the same result as a missing name, so callers
        // cannot tell the two apart.
        try{
            Column col = Column.getColumn("AUDAlertParams", "PARAM_NAME");
            Criteria criteria = new Criteria(col, paramKey, QueryConstants.EQUAL);

            DataObject alertDO = CommonUtil.getPersistence().get("AUDAlertParams", criteria);
            // No row with this PARAM_NAME exists.
            if(alertDO.isEmpty()){
                return null;
            }
            // If several rows share the name, only the first one's value is returned.
            Row sfrow = alertDO.getFirstRow("AUDAlertParams");
            String paramValue = (String)sfrow.get("PARAM_VALUE");
            return paramValue;
        }catch(Exception ex){
            logger.log(Level.WARNING, "Caught exception while retrieving Parameter:"+paramKey+" from DB.", ex);
        }
        return null;
    }

    /**
     * This method is used to set the parameter value given its name
     * @param paramKey String key for which value is expected
     * @param paramValue String value associated with param name
     * @param useCachedPersistence boolean have user specified whether to go for CachedPersistence
     */

    public static void setAlertParameter(String paramKey, String paramValue, boolean useCachedPersistence){
        try {
            Column col = Column.getColumn("AUDAlertParams", "PARAM_NAME");
            Criteria criteria = new Criteria(col, paramKey, QueryConstants.EQUAL);

            DataObject alertDO = null;
            // The update below takes the same branch, so the DataObject is always written back
            // through the layer that loaded it.
            if(useCachedPersistence) {
                alertDO = CommonUtil.getPersistence().get("AUDAlertParams", criteria);
            } else {
                alertDO = DataAccess.get("AUDAlertParams", criteria);
            }
            // This fresh row is used only for an insert; otherwise it is replaced by the stored
            // row, so the update keeps that row's identity.
            Row row = new Row("AUDAlertParams");
            if(alertDO.isEmpty()){
                row.set("PARAM_NAME", paramKey);
                row.set("PARAM_VALUE", paramValue);
                alertDO.addRow(row);
            } else {
                row = alertDO.getFirstRow("AUDAlertParams");
                row.set("PARAM_VALUE", paramValue);
                alertDO.updateRow(row);
            }
            if(useCachedPersistence) {
                CommonUtil.getPersistence().update(alertDO);
            } else {
                DataAccess.update(alertDO);
            }
        } catch (Exception ex) {
            // Failures are only logged; the caller is not told whether the value was stored.
            logger.log(Level.WARNING, "Caught exception while retrieving Parameter:"+paramKey+" from DB.", ex);
        }

    }

}
