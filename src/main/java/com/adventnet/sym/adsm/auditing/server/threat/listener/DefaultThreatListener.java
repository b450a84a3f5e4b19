/*
 * Builds the database rows that record a detected threat. getThreatRow fills an AdapThreat row
 * from the action info, the source, the domain and the first event in threatData.
 * getThreatDetailsRow copies one event's fields into an AdapThreatDetails row and takes THREAT_ID
 * from the threat row. When the event carries no account name, fillSubjectAccountName first
 * derives one from event-specific fields, and domain parts are then stripped from it. The message
 * is rendered last, because setThreatMessageString reads account, source, domain and time back out
 * of the finished row.
 */
package com.adventnet.sym.adsm.auditing.server.threat.listener;

import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.threat.category.goldensilverticket.GoldenSilverTicketUtil;
import com.adventnet.sym.adsm.auditing.server.threat.constants.ThreatFlyweightConstants;
import com.adventnet.sym.adsm.auditing.server.threat.threatchecker.action.ThreatActionInfo;
import com.adventnet.sym.adsm.auditing.server.threat.threatchecker.action.ThreatEventActionMapper;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.ExceptionUtility;
import com.adventnet.sym.adsm.common.server.util.TimeUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.logging.Logger;

public class DefaultThreatListener implements ThreatListener
{

    private static final Logger LOGGER = Logger.getLogger(DefaultThreatListener.class.getName());
    private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();

    /**
     * Fills the first event map only, picking the source field by event code: subjectAccountName
     * for most codes, accountName for 4776.
     */
    private static void fillSubjectAccountName(String domainName, ArrayList<HashMap<String, Object>> threatData)
    {
        // The cast unboxes an Integer, so a missing event code throws a NullPointerException here
        // rather than reaching the default case.
        int eventCode = (int) threatData.get(0).get(ThreatFlyweightConstants.eventCode);

        switch (eventCode)
        {
            case 4104:
                // Resolves the event's userSid in two steps: the domain name is mapped to its flat
                // name through domainFlatNameMap, and that flat name selects a userSid-to-name map
                // in usersMap.
                String name = GoldenSilverTicketUtil.usersMap.get(GoldenSilverTicketUtil.domainFlatNameMap.get(domainName)).get(threatData.get(0).get(ThreatFlyweightConstants.userSid));
                // When the lookup has no entry, the raw userSid value is stored instead, so the
                // stored name is never null.
                if (name == null)
                {
                    name = String.valueOf(threatData.get(0).get(ThreatFlyweightConstants.userSid));
                }
                threatData.get(0).put(ThreatFlyweightConstants.subjectAccountName, name);
                break;

            case 13:
                // A missing User field is stored as "-", which getThreatRow treats like an absent
                // subject name, falling back to accountName.
                threatData.get(0).put(ThreatFlyweightConstants.subjectAccountName, threatData.get(0).get("User") == null ? "-" : threatData.get(0).get("User"));
                break;

            case 4776:
                // Only this case fills accountName, copied from logonAccount; subjectAccountName
                // stays null, so getThreatRow uses accountName.
                threatData.get(0).put(ThreatFlyweightConstants.accountName, threatData.get(0).get(ThreatFlyweightConstants.logonAccount));
                break;

            case 8:
                threatData.get(0).put(ThreatFlyweightConstants.subjectAccountName, threatData.get(0).get(ThreatFlyweightConstants.sourceUser));
                break;

            case 1:
                threatData.get(0).put(ThreatFlyweightConstants.subjectAccountName, threatData.get(0).get(ThreatFlyweightConstants.user));
                break;

            case 10:
                threatData.get(0).put(ThreatFlyweightConstants.subjectAccountName, threatData.get(0).get(ThreatFlyweightConstants.sourceUser));
                break;

            default:
                // Writes the current value back, so a subject name that was null when called from
                // getThreatRow stays null.
                threatData.get(0).put(ThreatFlyweightConstants.subjectAccountName, threatData.get(0).get(ThreatFlyweightConstants.subjectAccountName));
                break;
        }
    }

    @Override
    public Row getThreatRow(String threatName, ThreatActionInfo actionInfo, String source, String domainName, ArrayList<HashMap<String, Object>> threatData)
    {
        Row threatRow = new Row("AdapThreat");

        threatRow.set("THREAT_NAME", threatName);
        threatRow.set("EVENT_SOURCE", source);
        threatRow.set("THREAT_SEVERITY", actionInfo.getSeverity());
        threatRow.set("TECHNIQUE_NAME", actionInfo.getTechniqueName());
        threatRow.set("FORMAT_MESSAGE", actionInfo.getFormatMessage());
        threatRow.set("DOMAIN_NAME", domainName);
        // Both times are whole seconds since the epoch; setThreatMessageString multiplies
        // TIME_GENERATED by 1000 to format it.
        threatRow.set("TIME_GENERATED", System.currentTimeMillis() / 1000L);
        threatRow.set("MODIFIED_TIME", System.currentTimeMillis() / 1000L);

        String accountName;

        // Event-specific fields are consulted only when both names are absent; an existing value
        // of either is left untouched.
        if (threatData.get(0).get(ThreatFlyweightConstants.subjectAccountName) == null && threatData.get(0).get((ThreatFlyweightConstants.accountName)) == null)
        {
            fillSubjectAccountName(domainName, threatData);
        }
        if (threatData.size() > 0)
        {
            // A subject name that is null or "-" gives way to accountName.
            accountName = (String) (threatData.get(0).get(ThreatFlyweightConstants.subjectAccountName) == null
                    || threatData.get(0).get(ThreatFlyweightConstants.subjectAccountName).equals("-") ? threatData.get(0).get(ThreatFlyweightConstants.accountName) : threatData.get(0).get(ThreatFlyweightConstants.subjectAccountName));
            accountName = accountName.contains("@") ? accountName.substring(0, accountName.indexOf("@")) : (accountName.contains("\\") ? accountName.substring(accountName.indexOf("\\") + 1) : accountName);
            threatRow.set("ACCOUNT_NAME", accountName);
        }
        // FORMAT_MESSAGE first held the raw key and is overwritten with the rendered text, which
        // becomes "" if rendering fails.
        threatRow.set("FORMAT_MESSAGE", setThreatMessageString(actionInfo.getFormatMessage(), threatRow, threatData));
        return threatRow;
    }

    /**
     * Each eventData key is renamed to a column through columnDisplayMap, so the event's keys
     * decide which columns are filled.
     */
    @Override
    public Row getThreatDetailsRow(HashMap<String, Object> eventData, Row threatRow)
    {
        Row threatDetailRow = new Row("AdapThreatDetails");

        threatDetailRow.set("THREAT_ID", threatRow.get("THREAT_ID"));

        for (final String columnName : eventData.keySet())
        {
            threatDetailRow.set(ThreatEventActionMapper.columnDisplayMap.get(columnName), eventData.get(columnName));
        }
        trimIpv6Prefix(threatDetailRow);
        threatDetailRow.set("TARGET_OBJECT_TYPE", ThreatListenerUtil.categoryObjectMap.get(threatRow.get("THREAT_NAME")));
        return threatDetailRow;
    }

    public void trimIpv6Prefix(Row threatDetailRow)
    {
        if (threatDetailRow.get("CLIENT_MACHINE_IPADDRESS") != null)
        {
            threatDetailRow.set("CLIENT_MACHINE_IPADDRESS", threatDetailRow.get("CLIENT_MACHINE_IPADDRESS").toString().replace("::ffff:", ""));
        }

    }

    /**
     * A hook that does nothing by default; subclasses override it to rewrite entries of threatData
     * in place.
     */
    @Override
    public void modifyThreatDetailsRow(ArrayList<HashMap<String, Object>> threatData)
    {

    }

    /**
     * Fills the bundle entry named by formatString with four arguments in order: account, source,
     * domain and formatted time, using "-" for a missing text value.
     */
    @Override
    public String setThreatMessageString(String formatString, Row threatRow, ArrayList<HashMap<String, Object>> threatData)
    {
        String out = "";

        AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();

        try
        {
            // TIME_GENERATED holds seconds, hence the multiplication by 1000. Any exception, such
            // as a missing time, is logged and "" is returned.
            out = rb.handleGetObject(formatString, new String[]
            {

                threatRow.get("ACCOUNT_NAME") != null ? (String) threatRow.get("ACCOUNT_NAME") : "-",
                threatRow.get("EVENT_SOURCE") != null ? (String) threatRow.get("EVENT_SOURCE") : "-",
                threatRow.get("DOMAIN_NAME") != null ? (String) threatRow.get("DOMAIN_NAME") : "-",
                TimeUtil.getSimpleDateFormat(new Date(((long) threatRow.get("TIME_GENERATED")) * 1000)),});

        }
        catch (Exception e)
        {
            ExceptionUtility.traceCaller(e, LOGGER);
        }
        return out;
    }

}
