/*
 * Post-processes the default threat details row only for event code 4624. The logon type code
 * becomes text, and a client machine name is resolved from the IP address when none is present.
 * Rows for other codes are returned as the base class built them.
 */
package com.adventnet.sym.adsm.auditing.server.threat.listener;

import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.EventVariablesAPI;
import com.adventnet.sym.adsm.auditing.server.threat.util.ThreatCommonUtil;
import com.adventnet.sym.adsm.common.server.util.ExceptionUtility;

import java.util.HashMap;
import java.util.logging.Logger;

public class PassTheHashSysmonListener extends DefaultThreatListener
{

    private static final Logger LOGGER = Logger.getLogger(PassTheHashSysmonListener.class.getName());

    @Override
    public Row getThreatDetailsRow(HashMap<String, Object> eventData, Row threatRow)
    {

        Row threatDetailRow = super.getThreatDetailsRow(eventData, threatRow);
        try
        {
            // The cast needs EVENT_NUMBER to be an Integer; a null value throws, is logged, and
            // the row is returned unchanged.
            if ((int) threatDetailRow.get("EVENT_NUMBER") == 4624)
            {
                String logonTypeText = EventVariablesAPI.getInstance().getLogonTypeCodeText(threatDetailRow.get("LOGON_TYPE").toString());
                threatDetailRow.set("LOGON_TYPE", logonTypeText);
                // As in PassTheHashListener, "-" is treated as a missing name.
                if (threatDetailRow.get("CLIENT_MACHINE_NAME") == null || threatDetailRow.get("CLIENT_MACHINE_NAME").equals("-"))
                {
                    String clientMachineName = ThreatCommonUtil.getHostName(eventData, threatDetailRow.get("CLIENT_MACHINE_IPADDRESS").toString());
                    threatDetailRow.set("CLIENT_MACHINE_NAME", clientMachineName);
                }

            }

        }
        catch (Exception e)
        {
            ExceptionUtility.traceCaller(e, LOGGER);
        }
        return threatDetailRow;
    }
}
