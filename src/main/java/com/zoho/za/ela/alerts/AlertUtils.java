package com.zoho.za.ela.alerts;

import java.util.logging.Logger;

/** Helpers of the alert engine. */
public class AlertUtils
{
    /** The logger that alert engine classes write to (the "alerts" log, under the given name). */
    public static Logger getAlertLogger(String name)
    {
        return Logger.getLogger("alerts." + name);
    }

    /**
     * The value made safe to place inside a double-quoted Java string literal of a generated
     * criteria class: backslash, quote and line breaks are escaped.
     */
    public static String getEscapedString(String value)
    {
        if (value == null)
        {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (char c : value.toCharArray())
        {
            switch (c)
            {
                case '\\': sb.append("\\\\"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
