package com.calvodex.appmanager.util;

import java.util.ArrayList;
import java.util.List;

import com.adventnet.appmanager.util.DBUtil;

/**
 * Real-user monitoring: the domains its agents serve their script from (AM_GLOBALCONFIG
 * "am.rum.agent.domains", separated by blanks or commas).
 */
public class RUMUtil
{
    public static List<String> getRUMAgentDomains()
    {
        List<String> domains = new ArrayList<>();
        String value = DBUtil.getGlobalConfigValue("am.rum.agent.domains");//No I18N
        if (value != null)
        {
            for (String domain : value.split("[\\s,]+"))
            {
                if (!domain.isEmpty())
                {
                    domains.add(domain);
                }
            }
        }
        return domains;
    }
}
