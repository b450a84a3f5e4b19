package com.adventnet.appmanager.util;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Locale;
import java.util.Vector;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.FreeEditionDetails;
import com.adventnet.sym.adsm.common.server.mail.SendMailAPI;
import com.me.apm.server.messages.AMMessagesProvider;

/**
 * Facts about this installation and small monitor helpers.
 */
public class AppManagerUtil
{
    /** The build number (am.build.number in conf/AMServer.properties). */
    public static String getAPMBuildNumber()
    {
        return IPHandler.getAMServerProperties().getProperty("am.build.number", "0");//No I18N
    }

    /** The country the server is installed in (am.installation.country, else the system's locale). */
    public static String getAPMInstallationCountry()
    {
        String country = IPHandler.getAMServerProperties().getProperty("am.installation.country");//No I18N
        return country != null ? country : Locale.getDefault().getDisplayCountry(Locale.ENGLISH);
    }

    /** Records who added the monitor (the audit log and AM_MONITOR_ADDITION_LOG). */
    public static void logMonitorAdditon(String resourceId, String addedBy)
    {
        AMLog.info("Monitor " + resourceId + " added by " + addedBy);//No I18N
        try
        {
            DBUtil.update("INSERT INTO AM_MONITOR_ADDITION_LOG (RESOURCEID, ADDEDBY, ADDEDTIME) VALUES (?,?,?)", Long.parseLong(resourceId.trim()), addedBy, System.currentTimeMillis());//No I18N
        }
        catch (Exception e)
        {
            AMLog.debug("AppManagerUtil : logMonitorAdditon " + resourceId + " : " + e.getMessage());//No I18N
        }
    }

    /** The INSTANCEID setting of the monitor in AM_ARGS_&lt;type id&gt;, "" when it has none. */
    public static String getInstanceId(String typeId, Object resourceId)
    {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try
        {
            ps = AMConnectionPool.getPreparedStatement("SELECT " + DBQueryUtil.escapeDBColumn("INSTANCEID") + " FROM AM_ARGS_" + Long.parseLong(typeId.trim()) + " WHERE RESOURCEID=?");//No I18N
            ps.setLong(1, Long.parseLong(String.valueOf(resourceId).trim()));
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next() && rs.getString(1) != null)
            {
                return rs.getString(1);
            }
        }
        catch (Exception e)
        {
            AMLog.debug("AppManagerUtil : getInstanceId " + resourceId + " : " + e.getMessage());//No I18N
        }
        finally
        {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return "";
    }

    /**
     * Mails the licence expiry or monitor limit notice to the address of AM_GLOBALCONFIG
     * am.license.notification.mail.address, copying am.support.mail.address when asked; nothing goes
     * out while no address is set.
     */
    public static void sendLicenseExpiryNotificationEmail(TaskSchedulerUtil.TASK_SCHEDULER_MODULE module, Boolean includeSupportEMail)
    {
        sendLicenseExpiryNotificationEmail(module, includeSupportEMail, null);
    }

    public static void sendLicenseExpiryNotificationEmail(TaskSchedulerUtil.TASK_SCHEDULER_MODULE module, Boolean includeSupportEMail, Long percent)
    {
        String to = DBUtil.getGlobalConfigValue("am.license.notification.mail.address");//No I18N
        if (to == null || to.trim().isEmpty())
        {
            AMLog.logLicenseRegisterInfo("AppManagerUtil : no notification address, " + module + " mail not sent");//No I18N
            return;
        }
        FreeEditionDetails details = FreeEditionDetails.getFreeEditionDetails();
        HashMap<String, Object> mail = new HashMap<String, Object>();
        mail.put("toAddress", to.split(","));//No I18N
        String support = DBUtil.getGlobalConfigValue("am.support.mail.address");//No I18N
        if (Boolean.TRUE.equals(includeSupportEMail) && support != null && !support.trim().isEmpty())
        {
            mail.put("ccAddress", support.split(","));//No I18N
        }
        if (module == TaskSchedulerUtil.TASK_SCHEDULER_MODULE.Monitor_Limit_Notification)
        {
            mail.put("subject", "Monitor limit " + percent + "% reached");//No I18N
            mail.put("message", "The monitors have reached " + percent + "% of the " + details.getNumberOfMonitorsAllowed() + " that the licence allows.");//No I18N
        }
        else if (details.isLicenseExpired())
        {
            mail.put("subject", "Licence expired");//No I18N
            mail.put("message", "The licence expired on " + details.getDateOfLicenseExpiry() + ".");//No I18N
        }
        else
        {
            mail.put("subject", "Licence expires soon");//No I18N
            mail.put("message", "The licence expires on " + details.getDateOfLicenseExpiry() + ".");//No I18N
        }
        Vector<HashMap<String, Object>> queue = new Vector<HashMap<String, Object>>();
        queue.add(mail);
        SendMailAPI.getInstance().addSendMailInQue(queue);
    }

    /** Shows or hides the web client's notices of the monitors at 90% and at 100% of the licence's limit. */
    public static void sendMonitorLimitRelatedNotifications(HashMap<String, String> limit90, HashMap<String, String> limit100)
    {
        boolean full = Boolean.parseBoolean(limit100.get("hasReachedLimit"));//No I18N
        boolean near = !full && Boolean.parseBoolean(limit90.get("hasReachedLimit"));//No I18N
        if (near)
        {
            AMMessagesProvider.enableMessageStatus("MONITOR_LIMIT_90_PERCENT_REACHED");//No I18N
        }
        else
        {
            AMMessagesProvider.disableMessageStatus("MONITOR_LIMIT_90_PERCENT_REACHED");//No I18N
        }
        if (full)
        {
            AMMessagesProvider.enableMessageStatus("MONITOR_LIMIT_REACHED");//No I18N
        }
        else
        {
            AMMessagesProvider.disableMessageStatus("MONITOR_LIMIT_REACHED");//No I18N
        }
    }
}
