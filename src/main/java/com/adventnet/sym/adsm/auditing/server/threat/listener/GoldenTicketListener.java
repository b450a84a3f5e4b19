/*
 * Adds readable text to the default threat details row, choosing the conversion by the row's
 * EVENT_NUMBER.
 */
package com.adventnet.sym.adsm.auditing.server.threat.listener;

import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.EventVariablesAPI;
import com.adventnet.sym.adsm.auditing.server.threat.util.ThreatCommonUtil;
import com.adventnet.sym.adsm.common.server.util.ExceptionUtility;

import java.util.HashMap;
import java.util.logging.Logger;

public class GoldenTicketListener extends DefaultThreatListener
{

    private static final Logger LOGGER = Logger.getLogger(GoldenTicketListener.class.getName());

    @Override
    public Row getThreatDetailsRow(HashMap<String, Object> eventData, Row threatRow)
    {

        // The base row is built first, so the columns read below already carry their mapped column
        // names.
        Row threatDetailRow = super.getThreatDetailsRow(eventData, threatRow);
        try
        {

            // For event code 4624 only the logon type code becomes text. Other codes get error
            // code text plus a client machine name resolved from the IP address. A missing column
            // throws, is logged, and the row is returned as far as it was filled.
            if ((int) threatDetailRow.get("EVENT_NUMBER") == 4624)
            {
                String logonTypeText = EventVariablesAPI.getInstance().getLogonTypeCodeText(threatDetailRow.get("LOGON_TYPE").toString());
                threatDetailRow.set("LOGON_TYPE", logonTypeText);
            }
            else
            {
                String errCodeTxt = EventVariablesAPI.getInstance().getKerberosErrorCodeText(threatDetailRow.get("ERROR_CODE_HEX").toString());
                threatDetailRow.set("ERROR_CODE_TEXT", errCodeTxt);
                threatDetailRow.set("CLIENT_MACHINE_NAME", ThreatCommonUtil.getHostName(eventData, threatDetailRow.get("CLIENT_MACHINE_IPADDRESS").toString()));
            }
        }
        catch (Exception e)
        {
            ExceptionUtility.traceCaller(e, LOGGER);
        }
        return threatDetailRow;
    }
}
