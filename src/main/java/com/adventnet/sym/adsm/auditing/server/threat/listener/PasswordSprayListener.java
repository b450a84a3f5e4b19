/*
 * Reworks the threat rows so that ACCOUNT_NAME holds a workstation or client address taken from
 * the first event, chosen by event code. getThreatDetailsRow adds error code or logon type text.
 * It copies the client address into the name column for 4768 and 4771, and the name into the
 * address column for 4776. The rendered message leaves the account out and takes three arguments
 * instead of four.
 */
package com.adventnet.sym.adsm.auditing.server.threat.listener;

import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.EventVariablesAPI;
import com.adventnet.sym.adsm.auditing.server.threat.constants.ThreatFlyweightConstants;
import com.adventnet.sym.adsm.auditing.server.threat.threatchecker.action.ThreatActionInfo;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.ExceptionUtility;
import com.adventnet.sym.adsm.common.server.util.TimeUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.logging.Logger;

public class PasswordSprayListener extends DefaultThreatListener
{

    private static final Logger LOGGER = Logger.getLogger(PasswordSprayListener.class.getName());

    @Override
    public Row getThreatRow(String threatName, ThreatActionInfo actionInfo, String source, String domainName, ArrayList<HashMap<String, Object>> threatData)
    {

        // super.getThreatRow renders the message through dynamic dispatch, so it uses the
        // three-argument override below and does not depend on the ACCOUNT_NAME overwritten
        // afterwards.
        Row threatRow = super.getThreatRow(threatName, actionInfo, source, domainName, threatData);
        // The switch has no default, so other codes keep the account name the base class derived;
        // a missing event code throws on unboxing.
        switch ((int) threatData.get(0).get(ThreatFlyweightConstants.eventCode))
        {
            case 4625:
                threatRow.set("ACCOUNT_NAME", threatData.get(0).get(ThreatFlyweightConstants.workstationName));
                break;

            case 4768:
            case 4771:
                threatRow.set("ACCOUNT_NAME", threatData.get(0).get(ThreatFlyweightConstants.clientAddress));
                break;

            case 4776:
                threatRow.set("ACCOUNT_NAME", threatData.get(0).get(ThreatFlyweightConstants.sourceWorkstation));
                break;
        }
        return threatRow;
    }

    @Override
    public Row getThreatDetailsRow(HashMap<String, Object> eventData, Row threatRow)
    {

        Row threatDetailRow = super.getThreatDetailsRow(eventData, threatRow);
        try
        {
            // Event code 4625 gets logon type text; every other code gets error code text.
            if ((int) threatDetailRow.get("EVENT_NUMBER") != 4625)
            {
                String errCodeTxt = EventVariablesAPI.getInstance().getKerberosErrorCodeText(threatDetailRow.get("ERROR_CODE_HEX").toString());
                threatDetailRow.set("ERROR_CODE_TEXT", errCodeTxt);
            }
            else
            {
                String logonTypeText = EventVariablesAPI.getInstance().getLogonTypeCodeText(threatDetailRow.get("LOGON_TYPE").toString());
                threatDetailRow.set("LOGON_TYPE", logonTypeText);
            }

            // For 4768 and 4771, the name column is filled from the address column, so both read,
            // for example, 10.0.0.5.
            if ((int) threatDetailRow.get("EVENT_NUMBER") == 4771 || (int) threatDetailRow.get("EVENT_NUMBER") == 4768)
            {
                threatDetailRow.set("CLIENT_MACHINE_NAME", threatDetailRow.get("CLIENT_MACHINE_IPADDRESS"));
            }

            // For 4776 the copy runs the other way: the address column takes the client machine
            // name.
            if ((int) threatDetailRow.get("EVENT_NUMBER") == 4776)
            {
                threatDetailRow.set("CLIENT_MACHINE_IPADDRESS", threatDetailRow.get("CLIENT_MACHINE_NAME"));
            }
        }
        catch (Exception e)
        {
            ExceptionUtility.traceCaller(e, LOGGER);
        }
        return threatDetailRow;

    }

    /**
     * Arguments are source, domain and formatted time, so the bundle entry must use these
     * positions, unlike the base message, which puts the account first.
     */
    @Override
    public String setThreatMessageString(String formatString, Row threatRow, ArrayList<HashMap<String, Object>> threatData)
    {
        String out = "";

        AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();

        try
        {
            out = rb.handleGetObject(formatString, new String[]
            {

                threatRow.get("EVENT_SOURCE") != null ? (String) threatRow.get("EVENT_SOURCE") : "-",
                threatRow.get("DOMAIN_NAME") != null ? (String) threatRow.get("DOMAIN_NAME") : "-",
                TimeUtil.getSimpleDateFormat(new Date(((long) threatRow.get("TIME_GENERATED")) * 1000))
            });

        }
        catch (Exception e)
        {
            ExceptionUtility.traceCaller(e, LOGGER);
        }
        return out;
    }

}
