/*
 * Listener for AS-REP roasting threats: it builds the detail row through the default listener and
 * then replaces the raw object attribute value with the readable flag text that UserAttributeUtil
 * produces.
 */
package com.adventnet.sym.adsm.auditing.server.threat.listener;

import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.util.ExceptionUtility;
import com.adventnet.sym.adsm.common.server.util.UserAttributeUtil;

import java.util.HashMap;
import java.util.logging.Logger;

/**
 * Listener for AS REP Roasting
 */
public class AsRepRoastingListener extends DefaultThreatListener
{
    private static final Logger LOGGER = Logger.getLogger(AsRepRoastingListener.class.getName());
    
    @Override
    public Row getThreatDetailsRow(HashMap<String, Object> eventData, Row threatRow)
    {
        Row threatDetailRow = super.getThreatDetailsRow(eventData,threatRow);
        try
        {
            // If the attribute is absent, toString throws NullPointerException; the catch logs it
            // and the row keeps the base value.
            String attributeValue = UserAttributeUtil.getUserFlagString(threatDetailRow.get("OBJECT_ATTRIBUTE_VALUE").toString());                
            threatDetailRow.set("OBJECT_ATTRIBUTE_VALUE", attributeValue);
        }
        catch (Exception e)
        {
            ExceptionUtility.traceCaller(e, LOGGER);
        }
        // The row is returned even after a failure, so callers always get the base listener's
        // result.
        return threatDetailRow;
    }
    
   
    
}
