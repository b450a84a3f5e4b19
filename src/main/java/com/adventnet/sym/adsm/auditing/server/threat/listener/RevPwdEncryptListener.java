/*
 * Replaces the raw OBJECT_ATTRIBUTE_VALUE in the default threat details row with the flag string
 * produced by UserAttributeUtil.
 */
package com.adventnet.sym.adsm.auditing.server.threat.listener;

import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.util.ExceptionUtility;
import com.adventnet.sym.adsm.common.server.util.UserAttributeUtil;

import java.util.HashMap;
import java.util.logging.Logger;

public class RevPwdEncryptListener extends DefaultThreatListener
{

    private static final Logger LOGGER = Logger.getLogger(RevPwdEncryptListener.class.getName());

    @Override
    public Row getThreatDetailsRow(HashMap<String, Object> eventData, Row threatRow)
    {

        Row threatDetailRow = super.getThreatDetailsRow(eventData, threatRow);
        try
        {

            // If the column is missing, the exception is logged and the row is returned without
            // the replacement.
            String attributeValue = UserAttributeUtil.getUserFlagString(threatDetailRow.get("OBJECT_ATTRIBUTE_VALUE").toString());
            threatDetailRow.set("OBJECT_ATTRIBUTE_VALUE", attributeValue);

        }
        catch (Exception e)
        {
            ExceptionUtility.traceCaller(e, LOGGER);
        }
        return threatDetailRow;
    }

}
