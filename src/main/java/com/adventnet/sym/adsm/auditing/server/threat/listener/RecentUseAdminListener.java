/*
 * Adds error code text and a client machine name, resolved from the client IP address, to the
 * threat details row built by DefaultThreatListener.
 */
package com.adventnet.sym.adsm.auditing.server.threat.listener;

import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.EventVariablesAPI;
import com.adventnet.sym.adsm.auditing.server.threat.util.ThreatCommonUtil;
import com.adventnet.sym.adsm.common.server.util.ExceptionUtility;

import java.util.HashMap;
import java.util.logging.Logger;

public class RecentUseAdminListener extends DefaultThreatListener
{

    private static final Logger LOGGER = Logger.getLogger(RecentUseAdminListener.class.getName());

    @Override
    public Row getThreatDetailsRow(HashMap<String, Object> eventData, Row threatRow)
    {

        Row threatDetailRow = super.getThreatDetailsRow(eventData, threatRow);
        try
        {

            // Both lookups read columns that the base row copied from the event. If either is
            // absent, toString throws, the exception is logged, and the row keeps what was set
            // before.
            String errCodeTxt = EventVariablesAPI.getInstance().getKerberosErrorCodeText(threatDetailRow.get("ERROR_CODE_HEX").toString());
            threatDetailRow.set("ERROR_CODE_TEXT", errCodeTxt);
            threatDetailRow.set("CLIENT_MACHINE_NAME", ThreatCommonUtil.getHostName(eventData, threatDetailRow.get("CLIENT_MACHINE_IPADDRESS").toString()));

        }
        catch (Exception e)
        {
            ExceptionUtility.traceCaller(e, LOGGER);
        }
        return threatDetailRow;
    }
}
