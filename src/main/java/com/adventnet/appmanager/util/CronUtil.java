package com.adventnet.appmanager.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The cron jobs configured for host monitors (AM_HOST_CRON: id, monitor, name, interval in minutes
 * and the last time it ran).
 */
public class CronUtil
{
    private static final String[] COLUMNS = {"CRONID", "RESOURCEID", "NAME", "INTERVAL", "LASTRUNTIME"};//No I18N

    /**
     * The cron jobs of the monitor (of every monitor when allMonitors), only the one of that name
     * when cronName is given; each a map of its columns.
     */
    public static List<Map<String, String>> getConfiguredCron(String cronName, int resourceId, boolean allMonitors)
    {
        StringBuilder query = new StringBuilder("SELECT CRONID, RESOURCEID, NAME, INTERVAL, LASTRUNTIME FROM AM_HOST_CRON WHERE 1=1");//No I18N
        if (!allMonitors)
        {
            query.append(" AND RESOURCEID=").append(resourceId);//No I18N
        }
        if (cronName != null)
        {
            query.append(" AND NAME='").append(cronName.replace("'", "''")).append('\'');//No I18N
        }
        List<Map<String, String>> crons = new ArrayList<>();
        for (ArrayList<String> row : DBUtil.getRows(query.toString()))
        {
            Map<String, String> cron = new HashMap<>();
            for (int i = 0; i < COLUMNS.length; i++)
            {
                if (row.get(i) != null)
                {
                    cron.put(COLUMNS[i], row.get(i));
                }
            }
            crons.add(cron);
        }
        return crons;
    }
}
