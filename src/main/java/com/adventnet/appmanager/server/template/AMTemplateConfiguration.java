package com.adventnet.appmanager.server.template;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.FormatUtil;

/**
 * A monitoring template (AM_PROCESS_TEMPLATE: TEMPLATEID, TEMPLATETYPE, MONITORCHOOSER) and the
 * servers it can be applied to, either by server type (chooser 0) or by picked monitors (1).
 */
public abstract class AMTemplateConfiguration
{
    /** The template being configured, -1 for a new one. */
    protected int templateid = -1;

    public abstract Map getAttributeDetails();

    public abstract List getAllAvailableServerList(String resourcetype);

    public abstract List getAllAvailableServerList(String resourcetype, HttpServletRequest request);

    public abstract List getAllServerList(String resourcetype);

    public abstract List getAllServerList(String resourcetype, HttpServletRequest request);

    public abstract HashMap getAllServerTypeList();

    /** How the template picks its servers: 0 by server type, 1 by monitors. */
    public int getMonitorChooser()
    {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try
        {
            ps = AMConnectionPool.getPreparedStatement("SELECT MONITORCHOOSER FROM AM_PROCESS_TEMPLATE WHERE TEMPLATEID=?");//No I18N
            ps.setInt(1, templateid);
            rs = AMConnectionPool.executeQuery(ps);
            return rs.next() ? rs.getInt(1) : 0;
        }
        catch (Exception e)
        {
            AMLog.debug("AMTemplateConfiguration : getMonitorChooser " + templateid + " : " + e.getMessage());//No I18N
            return 0;
        }
        finally
        {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /** The attributes templates of the type set thresholds on (type 0: process), id to display name. */
    protected Map getAttributeDetails(int templateType)
    {
        Map<String, String> attributes = new LinkedHashMap<>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try
        {
            ps = AMConnectionPool.getPreparedStatement("SELECT ATTRIBUTEID, DISPLAYNAME FROM AM_ATTRIBUTES WHERE RESOURCETYPE=? ORDER BY ATTRIBUTEID");//No I18N
            ps.setString(1, templateType == 0 ? "Process" : "Service");//No I18N
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next())
            {
                attributes.put(rs.getString(1), FormatUtil.getString(rs.getString(2)));
            }
        }
        catch (Exception e)
        {
            AMLog.debug("AMTemplateConfiguration : getAttributeDetails " + templateType + " : " + e.getMessage());//No I18N
        }
        finally
        {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return attributes;
    }
}
