/*
 * Measures the free space of the server's drive and compares it with the limit set for the disk
 * space alert. calculateDiskSpace reads the usable space of the directory named by the
 * "server.home" system property, or the working directory, and keeps it in one AUDDISKSPACE row.
 * isLowDiskSpace compares that stored figure with the alert's INPUT_VALUE, so it only sees what
 * the last calculateDiskSpace call stored. sendAlertMail takes the two figures it reports, as
 * strings. Failures are logged and never thrown.
 */
package com.adventnet.sym.adsm.common.server.admin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.mail.SendMailAPI;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The free disk space of the drive the server runs from (AUDDISKSPACE FREE_DISK_SPACE, in MB)
 * against the limit set for the disk space alert (INPUT_VALUE of its AUDConfiguredAlertMeActions
 * row, in MB).
 */
public class ConfigureDiskSpace
{
    private static final Logger LOGGER = Logger.getLogger(ConfigureDiskSpace.class.getName());
    private static final String TABLE = "AUDDISKSPACE";

    private ConfigureDiskSpace()
    {
    }

    public static DataObject getDataObject() throws Exception
    {
        return DataAccess.get(TABLE, (Criteria) null);
    }

    /** Measures the free space and stores it. */
    public static void calculateDiskSpace()
    {
        // Integer division truncates to whole MB, so 5,500,000,000 usable bytes are stored as
        // 5245. getUsableSpace gives 0 when the path names no partition.
        long freeMB = new File(System.getProperty("server.home", ".")).getAbsoluteFile().getUsableSpace() / (1024L * 1024L);
        try
        {
            DataObject dobj = getDataObject();
            // An empty table gets its first row inserted; afterwards that row is overwritten, so
            // the table keeps one current figure rather than a history.
            if (dobj.isEmpty())
            {
                Row row = new Row(TABLE);
                row.set("FREE_DISK_SPACE", freeMB);
                row.set("UPDATED_TIME", System.currentTimeMillis());
                dobj.addRow(row);
                DataAccess.add(dobj);
            }
            else
            {
                // Only the first row is read and updated.
                Row row = dobj.getFirstRow(TABLE);
                row.set("FREE_DISK_SPACE", freeMB);
                row.set("UPDATED_TIME", System.currentTimeMillis());
                dobj.updateRow(row);
                DataAccess.update(dobj);
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "Unable to store the free disk space", e);
        }
    }

    /**
     * FREE_DISK_SPACE and CONFIGURE_SPACE (MB) when the free space is below the alert's limit;
     * empty otherwise or when no limit is set.
     */
    public static Hashtable<String, Long> isLowDiskSpace()
    {
        Hashtable<String, Long> result = new Hashtable<String, Long>();
        try
        {
            // The alert action's generated id is resolved from its pattern; its configured row is
            // then looked up by that id.
            Long actionId = DBObjectUtil.getUVHValues("AUDAlertMeActions", "AUDAlertMeActions:alert_action_id:10");
            DataObject configured = DataAccess.get("AUDConfiguredAlertMeActions",
                new Criteria(Column.getColumn("AUDConfiguredAlertMeActions", "ALERT_ACTION_ID"), actionId, 0));
            DataObject space = getDataObject();
            if (configured.isEmpty() || space.isEmpty())
            {
                return result;
            }
            Object limit = configured.getFirstValue("AUDConfiguredAlertMeActions", "INPUT_VALUE");
            Object free = space.getFirstValue(TABLE, "FREE_DISK_SPACE");
            // A missing or blank limit counts as no limit set, so no alert data is returned.
            if (limit == null || free == null || limit.toString().trim().isEmpty())
            {
                return result;
            }
            // A limit that is not a whole number throws here; the catch below then leaves the
            // result empty. With a limit of 2048 and 1500 free, both values are returned; with
            // exactly 2048 free the comparison is strict, so nothing is returned.
            long limitMB = Long.parseLong(limit.toString().trim());
            long freeMB = Long.parseLong(free.toString());
            if (freeMB < limitMB)
            {
                result.put("FREE_DISK_SPACE", freeMB);
                result.put("CONFIGURE_SPACE", limitMB);
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "Unable to check the free disk space", e);
        }
        return result;
    }

    /** Mails the alert recipients (SystemParams of EventErrorAlert) that the disk runs low. */
    public static void sendAlertMail(String configuredSpace, String freeSpace)
    {
        try
        {
            DataObject dobj = EventErrorAlert.getDataObj();
            if (dobj.isEmpty())
            {
                return;
            }
            // PARAM_VALUE holds the recipients as a comma-separated list; the value "no" turns the
            // mail off. The split does not trim spaces around the addresses.
            String toAddress = (String) dobj.getRow("SystemParams").get("PARAM_VALUE");
            if (toAddress == null || toAddress.equals("no"))
            {
                return;
            }
            AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
            HashMap<String, Object> sendMailMap = new HashMap<String, Object>();
            sendMailMap.put("toAddress", toAddress.split(","));
            sendMailMap.put("subject", rb.getString("adap.ConfigureDiskSpace.low_disk_space.subject"));
            // The message takes the free space first and the limit second, the reverse of this
            // method's parameter order.
            sendMailMap.put("message", rb.handleGetObject("adap.ConfigureDiskSpace.low_disk_space.message", new String[]{freeSpace, configuredSpace}));
            SendMailAPI.getInstance().sendMail(sendMailMap);
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "Unable to send the low disk space mail", e);
        }
    }
}
