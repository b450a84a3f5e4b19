/*
 * Reads a CONF_VALUE by CONF_NAME from a configuration table, SystemConfigurations for the public
 * methods, and lets callers supply a fallback for missing entries.
 */
package com.adventnet.la.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;

/**
 * LA common util 
 */
public class CommonUtil {
    
    /**
     * Returns null both when no row matches and when the lookup throws, so callers cannot tell a
     * missing setting from a failed query.
     */
    private static Object getConfValueFromConfTable(String table, String confName) {
        try {
            Criteria criteria = new Criteria(Column.getColumn(table, "CONF_NAME"), confName, 0);
            DataObject keyStoreDO = DataAccess.get(table, criteria);
            if(keyStoreDO.isEmpty()){
                return null;
            }
            return keyStoreDO.getFirstRow(table).get("CONF_VALUE");
        }
        catch (Exception exp) {
            exp.printStackTrace();
            return null;
        }
    }
    
    public static Object getSysConfiguration(String parameter){
        return getConfValueFromConfTable("SystemConfigurations", parameter);
    }
    
    /**
     * The default is used whenever the stored value is null, including a row whose CONF_VALUE is
     * null.
     */
    public static Object optSysConfiguration(String parameter, String defaultValue){
        Object confValue = getSysConfiguration(parameter);
        return confValue != null ? confValue :  defaultValue;
    }
}
