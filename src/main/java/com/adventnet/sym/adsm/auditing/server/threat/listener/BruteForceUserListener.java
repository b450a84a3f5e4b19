/*
 * Listener for brute-force logins from a single user, with the same three adjustments as the
 * password variant: the account name is chosen by event code, Kerberos error or logon-type codes
 * are turned into text, client name and address are mirrored, and a localized message is built
 * from the threat row. Each override starts from the default listener's row and only changes
 * selected columns.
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

/**
 * Listener for Brute Force login from single user
 */
public class BruteForceUserListener extends DefaultThreatListener {
    private static final Logger LOGGER = Logger.getLogger(BruteForceUserListener.class.getName());

    @Override
    public Row getThreatRow(String threatName, ThreatActionInfo actionInfo, String source, String domainName, ArrayList<HashMap<String, Object>> eventData) {
        Row threatRow = super.getThreatRow(threatName, actionInfo, source, domainName, eventData);
        // The first event's code picks the column; an empty list or a null code throws, and
        // nothing here catches it.
        switch ((int)eventData.get(0).get(ThreatFlyweightConstants.eventCode)) {
            case 4768:
            case 4771:
                // For Kerberos codes 4768 and 4771 the client address is used as the account
                // identifier.
                threatRow.set("ACCOUNT_NAME",eventData.get(0).get(ThreatFlyweightConstants.clientAddress));
                break;
            case 4625:
                threatRow.set("ACCOUNT_NAME",eventData.get(0).get(ThreatFlyweightConstants.workstationName));
                break;
            case 4776:
                threatRow.set("ACCOUNT_NAME",eventData.get(0).get(ThreatFlyweightConstants.sourceWorkstation));
                // Other codes keep whatever ACCOUNT_NAME the base listener assigned.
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
            // A null EVENT_NUMBER throws on intValue; the catch then logs it and returns the row
            // unchanged.
            if (((Integer)threatDetailRow.get("EVENT_NUMBER")).intValue() != 4625) {
                // Taken for every code except 4625, so 4776 also gets ERROR_CODE_TEXT from
                // ERROR_CODE_HEX.
                String errCodeTxt = EventVariablesAPI.getInstance().getKerberosErrorCodeText(threatDetailRow.get("ERROR_CODE_HEX").toString());
                threatDetailRow.set("ERROR_CODE_TEXT", errCodeTxt);
            } else {
                String logonTypeText = EventVariablesAPI.getInstance().getLogonTypeCodeText(threatDetailRow.get("LOGON_TYPE").toString());
                // Replaces the numeric logon type with its text in the same column.
                threatDetailRow.set("LOGON_TYPE", logonTypeText);
            }
            if (((Integer)threatDetailRow.get("EVENT_NUMBER")).intValue() == 4771 || ((Integer)threatDetailRow.get("EVENT_NUMBER")).intValue() == 4768) {
                // Unlike the password listener this calls toString, so a null address throws and
                // the machine name is left as it was.
                threatDetailRow.set("CLIENT_MACHINE_NAME", threatDetailRow.get("CLIENT_MACHINE_IPADDRESS").toString());
            }
            if (((Integer)threatDetailRow.get("EVENT_NUMBER")).intValue() == 4776) {
                // For 4776 the address column receives the machine name, so both columns hold the
                // same value.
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
        String                  out         = "";
        AdventNetResourceBundle rb          = ResourceBundleMgr.getInstance().getBundle();
        try {
            // Arguments are event source, domain name and time; TIME_GENERATED is held in seconds
            // and multiplied by 1000 to get the milliseconds Date expects, e.g. 60 becomes 60,000.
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
        // An empty string is returned if the bundle lookup or the time conversion throws.
        return out;
    }
}
