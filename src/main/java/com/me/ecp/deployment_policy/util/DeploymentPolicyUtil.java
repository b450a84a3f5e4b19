package com.me.ecp.deployment_policy.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

/** Checks and text forms shared by the deployment policy models. */
public class DeploymentPolicyUtil
{
    private static final Logger LOGGER = Logger.getLogger(DeploymentPolicyUtil.class.getName());
    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final long DAY_MINUTES = 24 * 60;

    /** The model as JSON, each non-null field by its bean name. */
    public static String getStringFromObject(Object object)
    {
        try
        {
            return MAPPER.writeValueAsString(object);
        }
        catch (JsonProcessingException e)
        {
            LOGGER.log(Level.WARNING, "Cannot write " + object.getClass().getName() + " as JSON", e);
            return object.getClass().getName();
        }
    }

    /** True when the value is present and matches the whole pattern. */
    public static boolean isMatched(String value, String regex)
    {
        return value != null && Pattern.matches(regex, value);
    }

    /**
     * True when the window from start to stop (times of day in the given format; a stop before the
     * start ends on the next day) lasts at least the given minutes.
     */
    public static boolean isValidTimeInterval(String start, String stop, String format, Long minMinutes)
    {
        try
        {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            long minutes = (sdf.parse(stop).getTime() - sdf.parse(start).getTime()) / 60000L;
            if (minutes < 0)
            {
                minutes += DAY_MINUTES;
            }
            return minutes >= minMinutes;
        }
        catch (ParseException e)
        {
            return false;
        }
    }
}
