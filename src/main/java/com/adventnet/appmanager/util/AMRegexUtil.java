package com.adventnet.appmanager.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Regular-expression checks over threshold conditions such as "GT10ORLT5".
 */
public class AMRegexUtil
{
    private static final Pattern THRESHOLD_CONDITION = Pattern.compile("(GT|LT|EQ|NE|LE|GE)([\\-\\+]?[0-9]+(\\.[0-9]+)?)((OR|AND)(GT|LT|EQ|NE|LE|GE)([\\-\\+]?[0-9]+(\\.[0-9]+)?))");//No I18N

    /** Whether the whole text matches the expression (false for null text). */
    public static boolean matches(String regex, String text)
    {
        return text != null && Pattern.matches(regex, text);
    }

    /**
     * The parts of a two-part condition: operator, value, decimals, second part, joiner, operator,
     * value, decimals ("GT10ORLT5" gives GT, 10, null, ORLT5, OR, LT, 5, null). With symbols the
     * operators come as &gt;, &lt;, =, !=, &lt;=, &gt;=.
     */
    public static List<String> getThresholdGroups(String condition, boolean symbols)
    {
        List<String> groups = new ArrayList<>();
        Matcher m = THRESHOLD_CONDITION.matcher(condition);
        if (!m.find())
        {
            return groups;
        }
        for (int i = 1; i <= m.groupCount(); i++)
        {
            String group = m.group(i);
            groups.add(symbols && (i == 1 || i == 6) ? toSymbol(group) : group);
        }
        return groups;
    }

    private static String toSymbol(String operator)
    {
        switch (operator)
        {
            case "GT":
                return ">";
            case "LT":
                return "<";
            case "EQ":
                return "=";
            case "NE":
                return "!=";
            case "LE":
                return "<=";
            default:
                return ">=";
        }
    }
}
