/*
 * Turns the logon type code of the default threat details row into text. It fills in a client
 * machine name only when the event did not supply a usable one.
 */
package com.adventnet.sym.adsm.auditing.server.threat.listener;

import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.EventVariablesAPI;
import com.adventnet.sym.adsm.auditing.server.threat.util.ThreatCommonUtil;
import com.adventnet.sym.adsm.common.server.util.ExceptionUtility;

import java.util.HashMap;
import java.util.logging.Logger;

public class PassTheHashListener extends DefaultThreatListener
{

    private static final Logger LOGGER = Logger.getLogger(PassTheHashListener.class.getName());

    @Override
    public Row getThreatDetailsRow(HashMap<String, Object> eventData, Row threatRow)
    {

        Row threatDetailRow = super.getThreatDetailsRow(eventData, threatRow);
        try
        {

            // If LOGON_TYPE is missing, the exception skips the rest of the block, so the client
            // name is left unresolved.
            String logonTypeText = EventVariablesAPI.getInstance().getLogonTypeCodeText(threatDetailRow.get("LOGON_TYPE").toString());
            threatDetailRow.set("LOGON_TYPE", logonTypeText);
            // A name of "-" counts as missing, and the host is then resolved from the client IP
            // address; a real name from the event is kept.
            if (threatDetailRow.get("CLIENT_MACHINE_NAME") == null || threatDetailRow.get("CLIENT_MACHINE_NAME").equals("-") )
            {
                String clientMachineName = ThreatCommonUtil.getHostName(eventData, threatDetailRow.get("CLIENT_MACHINE_IPADDRESS").toString());
                threatDetailRow.set("CLIENT_MACHINE_NAME", clientMachineName);
            }

        }
        catch (Exception e)
        {
            ExceptionUtility.traceCaller(e, LOGGER);
        }
        return threatDetailRow;
    }
}
