/*
 * Listener for brute-force password threats built from Windows logon and Kerberos events.
 * getThreatRow sets the account name from a machine-identifying field that depends on the first
 * event's code; getThreatDetailsRow turns raw codes into readable text and copies the client name
 * or address so that both columns are filled; setThreatMessageString fills a localized message
 * from the threat row. Each override starts from the default listener's result and only adjusts
 * it.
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

public class BruteForcePwdListener extends DefaultThreatListener
{
    
    private static final Logger LOGGER = Logger.getLogger(BruteForcePwdListener.class.getName());
    
    @Override
    public Row getThreatRow(String threatName, ThreatActionInfo actionInfo, String source, String domainName, ArrayList<HashMap<String, Object>> eventData){
        Row threatRow = super.getThreatRow(threatName, actionInfo, source, domainName,eventData);
        // Only the first event decides; an empty list throws IndexOutOfBoundsException, and a null
        // or non-Integer code fails the unboxing cast, neither of which is caught here.
        switch ((int)eventData.get(0).get(ThreatFlyweightConstants.eventCode)) {
            case 4768:
            case 4771:
                // For 4768 and 4771 the account column holds the client address, not a user name.
                threatRow.set("ACCOUNT_NAME",eventData.get(0).get(ThreatFlyweightConstants.clientAddress));
                break;
            case 4625:
                threatRow.set("ACCOUNT_NAME",eventData.get(0).get(ThreatFlyweightConstants.workstationName));
                break;
            case 4776:
                threatRow.set("ACCOUNT_NAME",eventData.get(0).get(ThreatFlyweightConstants.sourceWorkstation));
                // Any other event code leaves ACCOUNT_NAME exactly as the base listener set it.
                break;
        }
        return threatRow;
    }

    @Override
    public Row getThreatDetailsRow(HashMap<String, Object> eventData, Row threatRow)
    {
        Row threatDetailRow = super.getThreatDetailsRow(eventData,threatRow);
        try
        {
            // Every code other than 4625, including 4776, takes the Kerberos error path, so
            // ERROR_CODE_HEX must be present for them; a null value throws and the catch skips the
            // remaining steps.
            if (((Integer)threatDetailRow.get("EVENT_NUMBER")) != 4625) {
                String errCodeTxt = EventVariablesAPI.getInstance().getKerberosErrorCodeText(threatDetailRow.get("ERROR_CODE_HEX").toString());
                threatDetailRow.set("ERROR_CODE_TEXT", errCodeTxt);
            } else {
                String logonTypeText = EventVariablesAPI.getInstance().getLogonTypeCodeText(threatDetailRow.get("LOGON_TYPE").toString());
                // LOGON_TYPE is overwritten with its text, so the numeric code is no longer on the
                // row.
                threatDetailRow.set("LOGON_TYPE", logonTypeText);
            }
            if (((Integer)threatDetailRow.get("EVENT_NUMBER")) == 4771 || ((Integer)threatDetailRow.get("EVENT_NUMBER")) == 4768) {
                // For 4768 or 4771 the machine-name column is copied from the IP address, so both
                // columns show the same value.
                threatDetailRow.set("CLIENT_MACHINE_NAME", threatDetailRow.get("CLIENT_MACHINE_IPADDRESS"));
            }
            if (((Integer)threatDetailRow.get("EVENT_NUMBER")) == 4776) {
                // The reverse copy for 4776 fills the IP column from the machine name.
                threatDetailRow.set("CLIENT_MACHINE_IPADDRESS", threatDetailRow.get("CLIENT_MACHINE_NAME"));
            }
        
        }
        catch (Exception e)
        {
            ExceptionUtility.traceCaller(e, LOGGER);
        }
        return threatDetailRow;
    }
    
    @Override
    public String setThreatMessageString(String formatString, Row threatRow, ArrayList<HashMap<String, Object>> threatData) {
        String out         = "";
        AdventNetResourceBundle rb  = ResourceBundleMgr.getInstance().getBundle();
        try {
            // Three placeholders in order: event source, domain, and formatted time; null source
            // or domain becomes "-". TIME_GENERATED is in seconds, so 1000 becomes 1,000,000 ms
            // before formatting.
            out = rb.handleGetObject(
                    formatString,
                    new String[] {
                            (threatRow.get("EVENT_SOURCE") != null ? (String)threatRow.get("EVENT_SOURCE") : "-"),
                            (threatRow.get("DOMAIN_NAME")!= null ? (String)threatRow.get("DOMAIN_NAME") : "-"),
                            TimeUtil.getSimpleDateFormat(new Date((Long)(threatRow.get("TIME_GENERATED")) * 1000l))
                    });
        } catch(Exception e) {
            ExceptionUtility.traceCaller(e, LOGGER);
        }
        // Stays "" when anything fails, for example when TIME_GENERATED is null.
        return out;
    }

}
