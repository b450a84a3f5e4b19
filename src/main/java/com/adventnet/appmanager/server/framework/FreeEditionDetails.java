package com.adventnet.appmanager.server.framework;

import java.text.SimpleDateFormat;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.tools.prevalent.Wield;

/**
 * The state of the validated licence: its user type (F free, T trial, R registered; none validated
 * is the free edition), its expiry, the support period and the number of monitors it allows.
 */
public class FreeEditionDetails
{
    private static final FreeEditionDetails DETAILS = new FreeEditionDetails();
    private static boolean extraMonitorsPage;

    /** Null until read from the licence; set back to null to read it again. */
    Boolean isLicenseExpired;

    public static FreeEditionDetails getFreeEditionDetails()
    {
        return DETAILS;
    }

    /** Whether the page asking to remove the monitors beyond the licence's limit is shown. */
    public static void setExtraMonitorsPage(boolean show)
    {
        extraMonitorsPage = show;
    }

    public static boolean isExtraMonitorsPage()
    {
        return extraMonitorsPage;
    }

    private static boolean isFreeEdition()
    {
        String userType = Wield.getInstance().getUserType();
        return userType == null || userType.isEmpty() || "F".equals(userType);
    }

    /** A trial or registered licence whose days are over; the free edition does not expire. */
    public Boolean isLicenseExpired()
    {
        if (isLicenseExpired == null)
        {
            isLicenseExpired = !isFreeEdition() && !"never".equals(getDateOfLicenseExpiry()) && getExpiryDate() <= 0;
        }
        return isLicenseExpired;
    }

    /** The licence's expiry date, "never" for a licence without one. */
    public String getDateOfLicenseExpiry()
    {
        String date = Wield.getInstance().getEvaluationExpiryDate();
        return isFreeEdition() || date == null || date.isEmpty() ? "never" : date;
    }

    /** Days left until the licence expires. */
    public long getExpiryDate()
    {
        return Wield.getInstance().getEvaluationDays();
    }

    /** Days left of the licence's support period (module AMS, ExpiryDate yyyy-MM-dd); Long.MAX_VALUE when it has none. */
    public long getAMSExpiryDate()
    {
        Properties ams = Wield.getInstance().getModuleProperties("AMS");//No I18N
        String date = ams == null ? null : ams.getProperty("ExpiryDate");//No I18N
        if (date == null)
        {
            return Long.MAX_VALUE;
        }
        try
        {
            long end = new SimpleDateFormat("yyyy-MM-dd").parse(date).getTime();//No I18N
            return TimeUnit.MILLISECONDS.toDays(end - System.currentTimeMillis());
        }
        catch (Exception e)
        {
            AMLog.logLicenseRegisterErr("FreeEditionDetails : support expiry date " + date + " : " + e.getMessage());//No I18N
            return Long.MAX_VALUE;
        }
    }

    /** The number of monitors the licence allows (module Monitors, NumberOfMonitors); none without a licence. */
    public int getNumberOfMonitorsAllowed()
    {
        Properties monitors = Wield.getInstance().getModuleProperties("Monitors");//No I18N
        return monitors == null ? 0 : Integer.parseInt(monitors.getProperty("NumberOfMonitors", "0").trim());//No I18N
    }

    /** Reads the licence again after it changed. */
    public void update()
    {
        isLicenseExpired = null;
        isLicenseExpired();
    }
}
