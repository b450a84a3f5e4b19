package com.adventnet.sym.adsm.common.server.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.adsm.common.server.ADHandler;
import com.adventnet.sym.adsm.common.server.DomainAction;

import java.util.ArrayList;
import java.util.Properties;

/**
 * Password policies of a domain: the domain's own (maxPwdAge of the domain object) and the
 * fine-grained ones (password settings objects, kept by DomainAction.addPwdSettingObjects).
 */
public class CustomPolicyUtil
{
    /**
     * The maximum password age in milliseconds of the user's resultant password settings object
     * (the first of pso) when it is known, else of the domain; 0 when passwords do not expire.
     */
    public static long getMaxPwdAge(ArrayList pso, String domainName) throws Exception
    {
        if (pso != null && !pso.isEmpty()) {
            Criteria c = new Criteria(Column.getColumn(DomainAction.PSO_TABLE, "DOMAIN_NAME"), domainName, QueryConstants.EQUAL, false)
                    .and(new Criteria(Column.getColumn(DomainAction.PSO_TABLE, "DISTINGUISHED_NAME"), pso.get(0), QueryConstants.EQUAL, false));
            DataObject dObj = CommonUtil.getPersistence().get(DomainAction.PSO_TABLE, c);
            if (!dObj.isEmpty()) {
                return ((Number) dObj.getFirstRow(DomainAction.PSO_TABLE).get("MAX_PWD_AGE")).longValue();
            }
        }
        ArrayList attributes = new ArrayList();
        attributes.add("maxPwdAge");
        ArrayList domainProps = ADHandler.getDomainObjectProps(domainName, attributes, "(objectClass=domainDNS)");
        if (domainProps == null || domainProps.isEmpty()) {
            return 0L;
        }
        return toMillis(((Properties) domainProps.get(0)).get("maxPwdAge"));
    }

    /** The password settings object's policy as the HTML list the change-password page shows in place of the domain's. */
    public static String getPwdPolicy(String domainName, String pso) throws Exception
    {
        Properties p = com.adventnet.sym.adsm.common.server.DomainHandler.getPSOProp(domainName, pso);
        String[][] rows = {{"minPwdlength", "Minimum password length"}, {"pwdHistoryLength", "Passwords remembered"},
                {"minPwdAge", "Minimum password age (days)"}, {"maxPwdAge", "Maximum password age (days)"}, {"pwdProperties", "Complexity required (1 yes)"}};
        StringBuilder html = new StringBuilder("<ul>");
        for (String[] row : rows) {
            if (p.getProperty(row[0]) != null) {
                html.append("<li>").append(row[1]).append(": ").append(p.getProperty(row[0])).append("</li>");
            }
        }
        return html.append("</ul>").toString();
    }

    /**
     * A directory password age (a negative count of 100-nanosecond intervals, as text or as the
     * first of a list) in milliseconds; 0 for "never" or no value.
     */
    public static long toMillis(Object directoryValue)
    {
        if (directoryValue instanceof ArrayList) {
            directoryValue = ((ArrayList) directoryValue).isEmpty() ? null : ((ArrayList) directoryValue).get(0);
        }
        if (directoryValue == null || directoryValue.toString().trim().isEmpty()) {
            return 0L;
        }
        long intervals = Long.parseLong(directoryValue.toString().trim());
        if (intervals == Long.MIN_VALUE) {
            return 0L;
        }
        return Math.abs(intervals) / 10000L;
    }
}
