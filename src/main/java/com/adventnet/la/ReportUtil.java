package com.adventnet.la;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

/** Report lookups shared by the scheduled report task and the report table tag. */
public class ReportUtil
{
    private static final Logger LOGGER = Logger.getLogger(ReportUtil.class.getName());

    /**
     * The change-management report group (RBBGID) that ChangeMgmt2RptConfig gives the report, or 0
     * when the report is no change-management report.
     */
    public Long checkRbbgidForReportConfig(Long reportId)
    {
        try
        {
            DataObject dobj = DataAccess.get("ChangeMgmt2RptConfig", new Criteria(new Column("ChangeMgmt2RptConfig", "REPORTID"), reportId, QueryConstants.EQUAL));
            Object rbbgId = dobj.isEmpty() ? null : dobj.getFirstValue("ChangeMgmt2RptConfig", "RBBGID");
            return rbbgId == null ? Long.valueOf(0) : Long.valueOf(rbbgId.toString());
        }
        catch (Exception e)
        {
            LOGGER.log(Level.INFO, "Unable to read the change-management group of report " + reportId, e);
            return Long.valueOf(0);
        }
    }

    /** The SQL criteria of a change-management report: its devices, "RID IN (...)" ("1=1" when none). */
    public String getresCritForChangeMgmt(Long reportId)
    {
        StringBuilder rids = new StringBuilder();
        try
        {
            DataObject dobj = DataAccess.get("ChangeMgmt2RptConfig", new Criteria(new Column("ChangeMgmt2RptConfig", "REPORTID"), reportId, QueryConstants.EQUAL));
            Iterator it = dobj.getRows("ChangeMgmt2RptConfig");
            while (it.hasNext())
            {
                Object rid = ((Row) it.next()).get("RID");
                if (rid != null)
                {
                    rids.append(rids.length() == 0 ? "" : ",").append(Long.parseLong(rid.toString()));
                }
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.INFO, "Unable to read the devices of change-management report " + reportId, e);
        }
        return rids.length() == 0 ? "1=1" : "RID IN (" + rids + ")";
    }

    /**
     * The event ids of the selected compliance ids (a comma list), as a quoted comma list for an SQL
     * IN list: "1,2" gives "'4624','4625'". Ids that are no number are left out.
     */
    public static String convertSelectedCompIdsToEvents(String compIds)
    {
        StringBuilder events = new StringBuilder();
        try
        {
            java.util.List<Long> ids = new java.util.ArrayList<>();
            for (String id : compIds.split(","))
            {
                if (id.trim().matches("\\d+"))
                {
                    ids.add(Long.valueOf(id.trim()));
                }
            }
            if (ids.isEmpty())
            {
                return "";
            }
            DataObject dobj = DataAccess.get("ComplianceToEvents", new Criteria(new Column("ComplianceToEvents", "COMPLIANCE_ID"), ids.toArray(), QueryConstants.IN));
            Iterator it = dobj.getRows("ComplianceToEvents");
            while (it.hasNext())
            {
                String event = String.valueOf(((Row) it.next()).get("EVENT_ID")).replace("'", "''");
                events.append(events.length() == 0 ? "" : ",").append('\'').append(event).append('\'');
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.INFO, "Unable to read the events of compliance ids " + compIds, e);
        }
        return events.toString();
    }
}
