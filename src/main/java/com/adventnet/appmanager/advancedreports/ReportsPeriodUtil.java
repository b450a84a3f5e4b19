package com.adventnet.appmanager.advancedreports;

import java.util.LinkedHashMap;
import java.util.Map;

import com.adventnet.appmanager.util.FormatUtil;

/**
 * The periods that reports cover, by the number stored with a report: 0 today, -7 yesterday,
 * 1 the last 7 days, 2 the last 30 days, 3 the last year, 5 this week, 6 this month, 7 last
 * week, 8 last month.
 */
public class ReportsPeriodUtil
{
    private static final Map<Integer, String> PERIOD_KEYS = new LinkedHashMap<>();

    static
    {
        PERIOD_KEYS.put(0, "am.webclient.period.today");//No I18N
        PERIOD_KEYS.put(-7, "am.webclient.period.yesterday");//No I18N
        PERIOD_KEYS.put(1, "am.webclient.period.last7days");//No I18N
        PERIOD_KEYS.put(2, "am.webclient.period.last30days");//No I18N
        PERIOD_KEYS.put(3, "am.webclient.period.last1year");//No I18N
        PERIOD_KEYS.put(5, "am.webclient.period.thisweek");//No I18N
        PERIOD_KEYS.put(6, "am.webclient.period.thismonth");//No I18N
        PERIOD_KEYS.put(7, "am.webclient.period.lastweek");//No I18N
        PERIOD_KEYS.put(8, "am.webclient.period.lastmonth");//No I18N
    }

    /** The period's name; the number itself when it is no known period. */
    public static String getPeriodDisplayValue(int period)
    {
        String key = PERIOD_KEYS.get(period);
        return key == null ? String.valueOf(period) : FormatUtil.getString(key);
    }
}
