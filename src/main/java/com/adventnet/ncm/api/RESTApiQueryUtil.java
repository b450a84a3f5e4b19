package com.adventnet.ncm.api;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.adventnet.db.api.RelationalAPI;

/** Date forms of the vulnerability feed, and the move of a loaded update into the vulnerability table. */
public class RESTApiQueryUtil
{
    private static final Logger LOGGER = Logger.getLogger(RESTApiQueryUtil.class.getName());
    private static final RESTApiQueryUtil INSTANCE = new RESTApiQueryUtil();
    /** How the feed gives times (Modified_Time) and how the product shows them. */
    static final String DATE_FORMAT = "dd-MMM-yyyy HH:mm:ss";

    public static RESTApiQueryUtil getInstance()
    {
        return INSTANCE;
    }

    public String getDateFromEpoch(long epoch)
    {
        return new SimpleDateFormat(DATE_FORMAT).format(new Date(epoch));
    }

    /** The epoch ms of a feed time, or null when it is no such time. */
    public Long getEpochValFromDate(String date)
    {
        try
        {
            return new SimpleDateFormat(DATE_FORMAT).parse(date).getTime();
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Replaces the rows of NCMFirmwareVulnerabilities with the loaded update in
     * NCMFirmwareVulnerabilitiesTemp, in one transaction, and empties the latter. False when there is
     * no loaded update or the move fails (the old rows then stay).
     */
    public boolean updateVulDbFromTemp()
    {
        try (Connection con = RelationalAPI.getInstance().getConnection(); Statement stmt = con.createStatement())
        {
            try (ResultSet rs = stmt.executeQuery("SELECT COUNT(*) FROM NCMFirmwareVulnerabilitiesTemp"))
            {
                if (!rs.next() || rs.getLong(1) == 0)
                {
                    return false;
                }
            }
            con.setAutoCommit(false);
            try
            {
                stmt.executeUpdate("DELETE FROM NCMFirmwareVulnerabilities");
                stmt.executeUpdate("INSERT INTO NCMFirmwareVulnerabilities SELECT * FROM NCMFirmwareVulnerabilitiesTemp");
                stmt.executeUpdate("DELETE FROM NCMFirmwareVulnerabilitiesTemp");
                con.commit();
                return true;
            }
            catch (Exception e)
            {
                con.rollback();
                throw e;
            }
            finally
            {
                con.setAutoCommit(true);
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "Vulnerability update not applied", e);
            return false;
        }
    }
}
