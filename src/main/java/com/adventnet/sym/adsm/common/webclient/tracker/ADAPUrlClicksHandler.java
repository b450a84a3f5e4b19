/*
 * Counts clicks per tracked page or feature in an in-memory DataObject of ADAPReportURLClicks rows
 * that is loaded once when the single shared instance is built, and writes the whole object back
 * to persistence after every ten counted clicks. Servlet requests enter through updateClicks,
 * which matches the request path against stored URL prefixes, while client calls enter through
 * updateEmberClientClicks, which matches by feature id or report id. Report rows are matched
 * further by comparing their UVH_VALUE with a pattern looked up per report id in a lazily filled
 * cache. Every path ends in updateNoOfClicks, which owns the flush counter; reset zeroes all
 * counts and persists at once.
 */
package com.adventnet.sym.adsm.common.webclient.tracker;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.json.JSONObject;

public class ADAPUrlClicksHandler
{
    /**
     * Shared instance handed out by getInstance; its dataObj and counter are shared by every
     * caller.
     */
    private static ADAPUrlClicksHandler handler = null;

    private static final Logger LOGGER = Logger.getLogger(ADAPUrlClicksHandler.class.getSimpleName());

    /**
     * Rows loaded by getURLs; counting edits these rows in memory, and only update or updateAudit
     * write them to persistence.
     */
    private DataObject dataObj                  = null;

    /**
     * Clicks counted since the last flush; it stays between 0 and 10 because updateNoOfClicks
     * flushes and resets it on reaching 10.
     */
    private int noOfClicksReport                = 0;
    
    /**
     * Cache from report id (GENVALUES) to PATTERN, filled by setUVHValuesMap; it is created only
     * after the constructor returns.
     */
    private static HashMap<Long,String> uvhMaps = null;

    private ADAPUrlClicksHandler()
    {
        try
        {
            // getURLs catches its own exceptions, so a failed query leaves dataObj null and later
            // counting calls fail inside their own catch blocks.
            getURLs();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static ADAPUrlClicksHandler getInstance()
    {
        if (handler == null)
        {
            synchronized (ADAPUrlClicksHandler.class)
            {
                handler = new ADAPUrlClicksHandler();
                uvhMaps = new HashMap<Long, String>();
            }
        }
        return handler;
    }
    
    /**
     * Feature 1 counts a report by reportId from the "data" JSON; feature 289 maps
     * inputParams.machineType to feature 289, 291 or 292, and any other machine type counts
     * nothing; every other id is counted directly.
     */
    public void updateEmberClientClicks(HttpServletRequest request,Long meTrackerFeatureId)
    {
        try
        {
            if(meTrackerFeatureId == 1)
            {
                JSONObject reportReqData    = new JSONObject(request.getParameter("data"));
                HashMap paramHashMap        = new HashMap();
                JSONObject reportInputParams= reportReqData.getJSONObject("reportInputParams");
                updateEmberClientReportClicks(reportInputParams.getLong("reportId"));
            }
            else if (meTrackerFeatureId == 289)
            {
                JSONObject reportReqData    = new JSONObject(request.getParameter("JSONString"));
                JSONObject serverInputParams= reportReqData.getJSONObject("inputParams");
                Long machineType            = serverInputParams.getLong("machineType");
                if(machineType == 4)
                {
                    updateEmberClientOtherClicks(289l);
                }
                else if(machineType == 256)
                {
                    updateEmberClientOtherClicks(291l);
                }
                else if(machineType == 131072)
                {
                    updateEmberClientOtherClicks(292l);
                }
            }
            else
            {
                updateEmberClientOtherClicks(meTrackerFeatureId);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Scans the rows whose URL_STRING starts with the report URL prefix and keeps the last one
     * whose UVH_VALUE equals the pattern cached for reportId; rows come sorted by FEATURE_ID, so
     * the highest such id wins.
     */
    public void updateEmberClientReportClicks(Long reportId)
    {
        try
        {
            Iterator rows = dataObj.getRows("ADAPReportURLClicks");
            Row r;
            String s;
            Row matchRow = null;
            while (rows.hasNext())
            {
                r = (Row) rows.next();
                s = (String) r.get("URL_STRING");
                String tableName = (String) r.get("TABLE_NAME");
                if(s.startsWith("AuditReports.do?selectedTab=reports&methodToCall=report&init=true&reportId="))
                {
                    String tableUVH = (String)r.get("UVH_VALUE");
                    String value    = getUVHValue(reportId);
                    if (tableUVH != null && tableUVH.equals(value) )
                    {
                        matchRow            = r;
                    }
                }
            }
            // With no match this passes null, which counts nothing but still runs the flush check.
            updateNoOfClicks(matchRow);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void updateEmberClientOtherClicks(Long featureId)
    {
        try
        {
            Row r;
            // getRow takes the first row in dataObj whose FEATURE_ID matches; an unknown id leaves
            // r null and nothing is counted.
            Criteria crit = new Criteria(Column.getColumn("ADAPReportURLClicks", "FEATURE_ID"), featureId, 0);
            r       = dataObj.getRow("ADAPReportURLClicks", crit);
            if(r != null)
            {
                updateNoOfClicks(r);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public void updateClicks(HttpServletRequest servletrequest)
    {
        // Java string concatenation turns a missing query string into the text "null", so such a
        // URL ends in "?null".
        String url  = servletrequest.getRequestURI() + "?" + servletrequest.getQueryString();
        // Drops the leading '/' of the URI so the URL can be compared with the stored URL_STRING
        // prefixes.
        url         = url.substring(1);
        if (url.contains("AuditReports.do?"))
        {
            updateReportClicks(url, servletrequest);
        }
        else
        {
            updateOtherClicks(url, servletrequest);
        }
    }

    /**
     * Picks, among rows whose URL_STRING is a prefix of url and whose UVH value fits, the row with
     * the longest prefix, then counts it.
     */
    private void updateReportClicks(String url, HttpServletRequest servletrequest)
    {
        try
        {
            HttpSession session = servletrequest.getSession();
            Iterator rows       = dataObj.getRows("ADAPReportURLClicks");
            Row r;
            String s;
            int minRemainCount  = -1;
            Row matchRow        = null;
            while (rows.hasNext())
            {
                r       = (Row) rows.next();
                s       = (String) r.get("URL_STRING");
                String tableName = (String) r.get("TABLE_NAME");
                if (url.startsWith(s))
                {
                    String parameterName    = (String) r.get("PARAMETER_NAME");
                    String uvhId            = (String) r.get("UVH_VALUE");
                    // With PARAMETER_NAME set, the request parameter is parsed as a long, or if
                    // absent the session's AUDIT_REPORT_ID is used; a non-numeric parameter or a
                    // missing session value throws, and the catch below ends the scan with nothing
                    // counted.
                    Long paramValue         = parameterName != null ? Long.valueOf( servletrequest.getParameter(parameterName) != null ? Long.parseLong(servletrequest.getParameter(parameterName)) : (Long)session.getAttribute("AUDIT_REPORT_ID")) : null;
                    String value            = getUVHValue(paramValue);
                    // A row is skipped unless its UVH_VALUE equals the looked-up pattern or both
                    // are null.
                    if ((uvhId == null || !uvhId.equals(value)) && ((uvhId == null || !uvhId.equals(value)) && (uvhId != null || value != null)))
                    {
                        continue;
                    }

                    // Because s is a prefix of url, compareTo returns the length difference: for
                    // url "AuditReports.do?a=1&b=2" (23 chars), prefix "AuditReports.do?" gives 7
                    // and "AuditReports.do?a=1" gives 4, so the longer prefix wins.
                    int remainCount     = url.compareTo(s);
                    // Only a strictly larger difference is skipped, so on a tie the later row,
                    // with the higher FEATURE_ID, replaces the earlier one.
                    if (minRemainCount != -1 && remainCount > minRemainCount)
                    {
                        continue;
                    }
                    minRemainCount      = remainCount;
                    matchRow            = r;
                }
            }
            updateNoOfClicks(matchRow);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same longest-prefix choice as updateReportClicks, without the parameter or UVH
     * check.
     */
    private void updateOtherClicks(String url, HttpServletRequest servletrequest)
    {
        try
        {
            Iterator rows           = dataObj.getRows("ADAPReportURLClicks");
            Row r;
            String s;
            int minRemainCount      = -1;
            Row matchRow            = null;
            while (rows.hasNext())
            {
                r       = (Row) rows.next();
                s       = (String) r.get("URL_STRING");
                if (url.startsWith(s))
                {
                    int remainCount = url.compareTo(s);
                    if (minRemainCount != -1 && remainCount > minRemainCount)
                    {
                        continue;
                    }
                    minRemainCount  = remainCount;
                    matchRow        = r;
                }
            }
            updateNoOfClicks(matchRow);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Adds one to the row's NO_OF_CLICKS in memory and flushes all rows to persistence on every
     * tenth counted click.
     */
    private void updateNoOfClicks(Row matchRow) throws Exception
    {
        if (matchRow != null)
        {
            Long val    = (Long)matchRow.get("NO_OF_CLICKS");
            // A null NO_OF_CLICKS throws here when unboxed, before the counter moves.
            matchRow.set("NO_OF_CLICKS",new Long(val+1));
            try{
            dataObj.updateRow(matchRow);
            }
            catch(java.lang.NullPointerException e)
            {
                // Logs the whole DataObject for diagnosis and rethrows, so the caller's catch ends
                // the count.
                LOGGER.info("ME_TRACK_DEBUG :: "+dataObj.toString());
                throw e;
            }
            noOfClicksReport++;
        }
        if(noOfClicksReport == 10 )
        {
            update();
            noOfClicksReport = 0;
        }
    }

    /**
     * Returns null for a null id; a cache miss reloads every pattern, so an id with no pattern
     * triggers a reload on each call and still returns null.
     */
    public String getUVHValue(Long reportId)
    {
        if(reportId == null)
        {
            return null;
        }
        if(uvhMaps.get(reportId) == null)
        {
            setUVHValuesMap();
        }
        return uvhMaps.get(reportId);
    }

    public void setUVHValuesMap()
    {
        try
        {
            // Loads only UVHValues rows whose TABLE_NAME matches AUDReports; put overwrites
            // existing keys and nothing is ever removed from the cache.
            Criteria crit = new Criteria(Column.getColumn("UVHValues", "TABLE_NAME"), "AUDReports", 0);
            DataObject dObj = CommonUtil.getPersistence().get("UVHValues", crit);
            Iterator iterator = dObj.getRows("UVHValues");
            while (iterator.hasNext())
            {
                Row row = (Row) iterator.next();
                uvhMaps.put((Long)row.get("GENVALUES"), (String)row.get("PATTERN"));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

	/**
	 * Sets every loaded row's count to 0 in memory, then persists at once instead of waiting for
	 * the ten-click flush.
	 */
	public void reset()
	{
		try
		{
			Iterator rows = dataObj.getRows("ADAPReportUrlClicks");
			while(rows.hasNext())
			{
				Row r = (Row) rows.next();
				r.set("NO_OF_CLICKS", new Long(0));
				dataObj.updateRow(r);
            }
			update();
		}
        catch (Exception e)
        {
            e.printStackTrace();
        }
	}

    public void update()
    {
        try
        {
            // Writes every row of the shared DataObject, not just the rows changed since the last
            // flush.
            CommonUtil.getPersistence().update(this.dataObj);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // For a "Datatype cannot be null" failure the DataObject is also logged, to show which
            // row held the empty value.
            if(e.getMessage().contains("Datatype cannot be null"))
            {
                LOGGER.info("ME_TRACK_DEBUG :: "+dataObj.toString());
            }
        }

    }
    
    public void updateAudit()
    {
        try
        {
            // Same write as update, without the extra logging on failure.
            CommonUtil.getPersistence().update(this.dataObj);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    private void getURLs()
    {
        try
        {
            SelectQuery query = new SelectQueryImpl(new Table("ADAPReportURLClicks"));            
            Criteria criter = new Criteria(new Column("ADAPReportURLClicks", "URL_STRING"), "", 1);
            query.setCriteria(criter);
            // Ascending FEATURE_ID order sets the scan order used above, and with it which row
            // wins a tie.
            query.addSortColumn(new SortColumn("ADAPReportURLClicks", "FEATURE_ID", true));
            query.addSelectColumn(new Column("ADAPReportURLClicks", "*"));
            dataObj = CommonUtil.getPersistence().get(query);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
