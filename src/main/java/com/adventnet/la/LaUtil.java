package com.adventnet.la;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.la.util.DateFormatUtil;
import com.adventnet.la.util.ProductBundle;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.Date;
import java.util.Iterator;
import java.util.ResourceBundle;

import javax.servlet.jsp.PageContext;

/** Who may see what in the log analysis web client. */
public class LaUtil
{
    private static final LaUtil INSTANCE = new LaUtil();

    /** Whether report schedules may be change-management schedules of virtual devices (vdom). */
    public static boolean shouldCheckForPsuedoQuery = false;

    public static LaUtil getInstance()
    {
        return INSTANCE;
    }

    /** Rows per page of a pdf report (EC_pdfRowCount, default 10). */
    public static String getPdfRowCount()
    {
        return System.getProperty("EC_pdfRowCount", "10");
    }

    /** The folder scheduled reports are also saved to (fwa_ReportSavePath), or null for none. */
    public static String getReportSavePath()
    {
        return System.getProperty("fwa_ReportSavePath");
    }

    /**
     * What the report mail and pdf front page tell of the report: "resourceName" (its devices from
     * ResourcesToReportConfig, or the bundle's pdf_AllDevices), "criteria" (null: no criteria are kept), "reportList"
     * (its profile name, after "<br/>" and a tab) and the labels pdfHome_* and pdf_* of the bundle.
     */
    public HashMap getCriteriaMap(Long reportId, Map subReportParams)
    {
        HashMap criteriaMap = new HashMap();
        StringBuilder devices = new StringBuilder();
        String profileName = "";
        try
        {
            SelectQuery query = new SelectQueryImpl(new Table("ResourcesToReportConfig"));
            query.addJoin(new Join("ResourcesToReportConfig", "Resources", new String[] {"RESOURCEID"}, new String[] {"RESOURCEID"}, 2));
            query.addSelectColumn(new Column("Resources", "*"));
            query.addSelectColumn(new Column("ResourcesToReportConfig", "*"));
            query.setCriteria(new Criteria(new Column("ResourcesToReportConfig", "REPORTID"), reportId, 0));
            Iterator it = DataAccess.get(query).getRows("Resources");
            while (it.hasNext())
            {
                devices.append(devices.length() == 0 ? "" : ", ").append(((Row) it.next()).get("RESOURCENAME"));
            }
            DataObject config = DataAccess.get("ReportConfig", new Criteria(new Column("ReportConfig", "REPORTID"), reportId, 0));
            if (!config.isEmpty())
            {
                profileName = (String) config.getFirstValue("ReportConfig", "PROFILENAME");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw new IllegalStateException("Devices or profile of report " + reportId + " could not be read", e);
        }
        criteriaMap.put("resourceName", devices.length() == 0 ? ProductBundle.getInstance().getString("pdf_AllDevices") : devices.toString());
        criteriaMap.put("reportList", "<br/>&nbsp;&nbsp;&nbsp;&nbsp;" + profileName);
        ResourceBundle rb = ProductBundle.getInstance().getBundle();
        for (String key : new String[] {"pdfHome_ReportName", "pdfHome_GroupName", "pdfHome_Devices", "pdfHome_GenTime", "pdfHome_FromTime",
                "pdfHome_ToTime", "pdfHome_ReportList", "pdfHome_Criteria", "pdf_NoData", "pdf_To", "pdf_Of", "pdf_Applicable", "pdf_LogType",
                "pdf_Compliance", "pdf_RFM"})
        {
            if (rb.containsKey(key))
            {
                criteriaMap.put(key, rb.getString(key));
            }
        }
        return criteriaMap;
    }

    /**
     * The time criteria of a report view: with applyTimeCriteria "true", startDate and endDate give
     * TimeCriteria " AND TIMESTAMP BETWEEN start AND end" (epoch ms), as scheduled reports have it. An
     * end later than now ends now.
     */
    public static void handleSpecialTimeEnd(String rbbname, Map reportCtxt, PageContext pageContext)
    {
        if (!"true".equals(reportCtxt.get("applyTimeCriteria")) || reportCtxt.get("startDate") == null || reportCtxt.get("endDate") == null)
        {
            return;
        }
        try
        {
            long start = DateFormatUtil.getCalendarDate((String) reportCtxt.get("startDate")).getTime();
            long end = Math.min(DateFormatUtil.getCalendarDate((String) reportCtxt.get("endDate")).getTime(), System.currentTimeMillis());
            reportCtxt.put("endDate", DateFormatUtil.getCalendarDateString(new Date(end)));
            reportCtxt.put("TimeCriteria", " AND TIMESTAMP BETWEEN " + start + " AND " + end);
        }
        catch (Exception e)
        {
            java.util.logging.Logger.getLogger(LaUtil.class.getName()).info("Time range not applied to " + rbbname + ": " + e);
        }
    }

    /** Whether the user holds the Administrator role (AaaLogin, AaaAuthorizedRole, AaaRole). */
    public static boolean isAdministrator(Long userId) throws Exception
    {
        SelectQuery query = new SelectQueryImpl(new Table("AaaLogin"));
        query.addJoin(new Join("AaaLogin", "AaaAccount", new String[] {"LOGIN_ID"}, new String[] {"LOGIN_ID"}, 2));
        query.addJoin(new Join("AaaAccount", "AaaAuthorizedRole", new String[] {"ACCOUNT_ID"}, new String[] {"ACCOUNT_ID"}, 2));
        query.addJoin(new Join("AaaAuthorizedRole", "AaaRole", new String[] {"ROLE_ID"}, new String[] {"ROLE_ID"}, 2));
        query.addSelectColumn(new Column("AaaLogin", "*"));
        query.setCriteria(new Criteria(new Column("AaaLogin", "USER_ID"), userId, 0)
                .and(new Criteria(new Column("AaaRole", "NAME"), "Administrator", 0)));
        return !DataAccess.get(query).isEmpty();
    }

    /**
     * The devices the user may reach in the view: "devices" maps to the device ids of its
     * UserResourceView row (VIEW_RESOURCE, a comma list; "1=1" means all devices and gives -1).
     */
    public static Map<String, Collection<?>> getAccessMap(Long userId, long viewId) throws Exception
    {
        Map<String, Collection<?>> accessMap = new HashMap<>();
        List<String> devices = new ArrayList<>();
        Criteria crit = new Criteria(new Column("UserResourceView", "USER_ID"), userId, 0)
                .and(new Criteria(new Column("UserResourceView", "VIEW_ID"), viewId, 0));
        DataObject dobj = DataAccess.get("UserResourceView", crit);
        if (!dobj.isEmpty())
        {
            String viewResource = (String) dobj.getFirstValue("UserResourceView", "VIEW_RESOURCE");
            if ("1=1".equals(viewResource))
            {
                devices.add("-1");
            }
            else if (viewResource != null)
            {
                for (String id : viewResource.split(","))
                {
                    if (!id.trim().isEmpty())
                    {
                        devices.add(id.trim());
                    }
                }
            }
        }
        accessMap.put("devices", devices);
        return accessMap;
    }
}
