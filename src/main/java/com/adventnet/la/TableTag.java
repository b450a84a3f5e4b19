/*
 * A JSP tag that collects request parameters, session attributes and page attributes into one
 * report-context map. It passes that map, with the rbbname report name, to
 * SQLConstructor.generateReport and stores the returned TableDatasetModel as a page attribute
 * named by the attribute property. doStartTag builds a fresh map on each call. It first fills
 * fixed keys: time range, login user, device and group criteria, and interface index. It then
 * copies the remaining request parameters, which cannot replace those keys. doEndTag clears the
 * report name, attribute name, useParams flag and map through init.
 */
package com.adventnet.la;

import com.adventnet.persistence.DataObject;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class TableTag extends TagSupport {

    private static final Logger LOGGER = Logger.getLogger(TableTag.class.getName());
    private String rbbname = null;
    private String title = null;
    private String type = null;
    private String xColumn = null;
    private String yColumn = null;
    private String attribute = null;
    private boolean useParams = true;
    /**
     * Built anew in every doStartTag and attached to the resulting dataset; init sets it back to
     * null after each use.
     */
    private Map reportCtxt = null;

    /**
     * Set when completeData is "true" or totalRecords is present; it makes the dataset format its
     * data and receive paging bounds and a record count.
     */
    private boolean setRecordCount = false;

    public TableTag() {
        super();
    }

    public void setRbbname(final String value) {
        rbbname = value;
    }

    public void setAttribute(final String value) {
        attribute = value;
    }

    /**
     * Boolean.valueOf returns true only for "true" in any case, so null or any other text turns
     * parameter copying off.
     */
    public void setUseparams(final String value) {
        useParams = Boolean.valueOf(value);
    }

    /**
     * Returns the request parameter if present, otherwise the session attribute with the same key.
     * A request value is also saved to the session for later pages unless the request carries
     * updateSession=false or bwAlert=true. For example, startDate with bwAlert=true is used now
     * but not remembered.
     */
    private String getTimeParameter(final String key) {
        String value = (String) pageContext.getRequest().getParameter(key);
        final HttpSession session = pageContext.getSession();
        if (value == null) {
            value = (String) session.getAttribute(key);
        } else if (!"false".equals(pageContext.getRequest().getParameter("updateSession"))
                && !"true".equals(pageContext.getRequest().getParameter("bwAlert"))) {
            session.setAttribute(key, value);
        }
        return value;
    }

    private List getUserSessionDNSList() {
        final HttpSession session = pageContext.getSession();
        final List userSessionDNSList = (List) session.getAttribute("userDNSSession");
        return userSessionDNSList;
    }

    /**
     * A missing ifIndex gives 0. A non-numeric value throws NumberFormatException out of
     * doStartTag.
     */
    private Long getInterfaceCriteria() {
        final String value = pageContext.getRequest().getParameter("ifIndex");
        if (value != null) {
            return new Long(value);
        }
        return new Long(0L);
    }

    /**
     * Turns the session's ID list into an SQL fragment stored under mapKey. A missing list or "-1"
     * gives a condition matching every row. Otherwise, for example, "3,7" with Resources and
     * RESOURCEID gives "Resources.RESOURCEID IN (3,7) ".
     */
    private void setUserSpecificDeviceList(final String sessionKey, final String mapKey, final String tableName, final String columnName) {
        final HttpSession session = pageContext.getSession();
        String sessionCriteria = null;
        if (session.getAttribute(sessionKey) != null) {
            final String userDevList = (String) session.getAttribute(sessionKey);
            if ("-1".equals(userDevList)) {
                sessionCriteria = " 1=1 ";
            } else {
                sessionCriteria = tableName + "." + columnName + " IN (" + userDevList + ") ";
            }
        } else {
            sessionCriteria = "1=1";
        }
        reportCtxt.put(mapKey, sessionCriteria);
    }

    /**
     * Acts only when applyTimeCriteria is "true", read from the request parameter first and then
     * the request attribute. Each of the four time keys goes through getTimeParameter, so session
     * values fill in for missing parameters, and keys with no value anywhere are left out of the
     * map.
     */
    private void updateTimeParams() {
        String applyTimeCriteria = (String) pageContext.getRequest().getParameter("applyTimeCriteria");
        if (applyTimeCriteria == null) {
            applyTimeCriteria = (String) pageContext.getRequest().getAttribute("applyTimeCriteria");
	}
        if ("true".equals(applyTimeCriteria)) {
            reportCtxt.put("applyTimeCriteria", applyTimeCriteria);
            final String[] array = {"DateRange", "startDate", "endDate", "timeFrame"};
            for (int i = 0; i < array.length; ++i) {
                final String value = getTimeParameter(array[i]);
                if (value != null) {
                    reportCtxt.put(array[i], value);
	}
            }
        }
    }

    @Override
    public int doStartTag() throws JspException {
        String frm_index = null;
        String to_index = null;
        // Any Context value other than "event", including an unset property, selects the firewall
        // product name.
        String productName = "event".equals(System.getProperty("Context", "fw")) ? "EventLogAnalyzer" : "FirewallAnalyzer";
        boolean isPostgres = "postgres".equals(System.getProperty("DBType"));

        reportCtxt = new HashMap();
        updateTimeParams();

        // Only these report names get the client time zone, read from the request or session like
        // the other time values.
        if (rbbname != null && (rbbname.contains("SAAlertAudit") || rbbname.equals("AlertCountDetails_SYS") || rbbname.equals("DashboardAlertAudit_Count"))) {
            reportCtxt.put("clientTimeZone", getTimeParameter("clientTimeZoneID"));
        }
        
        final Long user_id = (Long) pageContext.findAttribute("USER_ID");
        if (user_id != null) {
            reportCtxt.put("loginUserID", user_id);
        }
        final String userType =(String) pageContext.findAttribute("USER_TYPE");
        
        // Non-administrators are limited to their own user ID. On the event product with
        // PostgreSQL the ID is quoted, so user 42 gives "IN ('42')" instead of "IN (42)".
        // Administrators and requests without a user get a LIKE pattern that matches any value.
        if(user_id != null && !"Administrator".equals(userType)){
            if(productName.contains("EventLogAnalyzer") && isPostgres){
                final StringBuffer sb = new StringBuffer();
                sb.append("'").append(user_id.toString()).append("'");
                reportCtxt.put("loginUserIDSA", "IN ("+sb.toString()+")");
            }
            else{
                 reportCtxt.put("loginUserIDSA", "IN ("+user_id+")");
            }
        }
        else{
            reportCtxt.put("loginUserIDSA", "like '%'");
        }
        
        reportCtxt.put("userDNSSession", getUserSessionDNSList());

        final Long ifCriteria = getInterfaceCriteria();
        reportCtxt.put("ifCrit", ifCriteria);
        // getInterfaceCriteria never returns null, so ifIndex is always stored as text, for
        // example "0" when the parameter is absent.
        if (ifCriteria != null) {
            final long ifInd = (long) ifCriteria;
            reportCtxt.put("ifIndex", ifInd + "");
        }

        setUserSpecificDeviceList("deviceList", "devCrit", "Resources", "RESOURCEID");
        // groupList feeds two criteria, one against HostGroup.ID and one against
        // HostGroupMapping.GROUPID.
        setUserSpecificDeviceList("groupList", "grpCrit", "HostGroup", "ID");
        setUserSpecificDeviceList("groupList", "grpMapCrit", "HostGroupMapping", "GROUPID");
        
        
        // Only the first value of each parameter is kept. Keys already placed in the map above are
        // skipped, so the request cannot override the user, device or time criteria.
        if (useParams) {
            final Map map = pageContext.getRequest().getParameterMap();
            final Iterator it = map.keySet().iterator();
            while (it.hasNext()) {
                final String key = (String) it.next();                
                if (reportCtxt.containsKey(key)) {
                    continue;
                }
                final String[] array = (String[]) map.get(key);
                String value = array[0];
                // Single quotes are stripped before ReportUtil converts the selected IDs.
                if ("selectedCompEvents".equalsIgnoreCase(key)) {
                    value = value != null ? ReportUtil.convertSelectedCompIdsToEvents(value.replaceAll("'","")) : value;
                }
                reportCtxt.put(key, value);
                
            }
            
            // An attribute from any scope wins over the session's CID. Either one overwrites a
            // collectorSelected request parameter copied above.
            String valueAsRequestAttr = (String) pageContext.findAttribute("collectorSelected");
            final Long collectorIDFrmSession = (Long) pageContext.getSession().getAttribute("CID");
            valueAsRequestAttr = valueAsRequestAttr != null ? valueAsRequestAttr : (collectorIDFrmSession != null ? collectorIDFrmSession.toString() : null);
            if(valueAsRequestAttr != null) {
               reportCtxt.put("collectorSelected", valueAsRequestAttr); 
            }  
            
            final String isDistributedDemo = (String) pageContext.findAttribute("isDistributedDemo");
            if(isDistributedDemo != null){
               reportCtxt.put("isDistributedDemo", isDistributedDemo);            
            }
            
            // cdSearch and HOST_NAME are re-read from the raw query string and URL-decoded. An
            // exception keeps the copied value, while a null result from getDecodedString replaces
            // it with null.
            if(reportCtxt.get("cdSearch") != null)
            {
                try 
                {
                    final String searchStr =  getDecodedString("cdSearch");
                    reportCtxt.put("cdSearch", searchStr);
                } 
                catch (final Exception e) 
                {

                }
            }
            
            if(reportCtxt.get("HOST_NAME") != null)
            {
                try 
                {
                    final String hostName = getDecodedString("HOST_NAME");
                    reportCtxt.put("HOST_NAME", hostName);
                } 
                catch (final Exception e) 
                {

                }
            }

            // Three cases. With neither FROM_INDEX nor RANGE, start is "0" and the range comes
            // from session HOST_RANGE, then the EC_range property, then "10". With only RANGE,
            // start is "0". Otherwise FROM_INDEX is treated as one-based: FROM_INDEX=11 gives
            // Start_Index "10", while 0 stays "0".
            frm_index = (String) pageContext.getRequest().getParameter("FROM_INDEX");
            to_index = (String) pageContext.getRequest().getParameter("RANGE");
            if (frm_index == null && to_index == null) {
                frm_index = "0";
                try {
                    final HttpSession session = pageContext.getSession();
                    to_index = (String) session.getAttribute("HOST_RANGE");
                    if (to_index == null) {
                        to_index = System.getProperty("EC_range", "10");
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                }
                if (to_index == null) {
                    to_index = "10";
                }
            } else if (frm_index == null && to_index != null) {
                frm_index = "0";
                to_index = "" + to_index;
            } else {
                final long l = Long.parseLong(frm_index);
                if (l > 0) {
                    frm_index = "" + (l - 1);
                }
            }

            reportCtxt.put("Start_Index", frm_index);
            reportCtxt.put("End_Index", to_index);

            // A totalRecords parameter alone is enough to force completeData to "true" and turn on
            // record counting.
            if ("true".equals((String) reportCtxt.get("completeData"))
                    || reportCtxt.get("totalRecords") != null) {
                reportCtxt.put("completeData", "true");
                setRecordCount = true;
            }
        }
        // Copied even when useParams is false.
        final String cdCount = (String) pageContext.getRequest().getParameter("cdCount");
        if (cdCount != null) {
            reportCtxt.put("cdCount", cdCount);
        }

        final DataObject doo = (DataObject) pageContext.findAttribute("_DO");
        if (doo != null) {
            reportCtxt.put("_DO", doo);
        }
        LaUtil.handleSpecialTimeEnd(rbbname, reportCtxt, pageContext);

        final String isSearchResultPage = (String) pageContext.getRequest().getAttribute("isSearchResultPage");
        LOGGER.log(Level.FINE,"TableTag: isSearchResultPage value is {0}   ",isSearchResultPage);

        TableDatasetModel data = null;

        // On search result pages the searchText entry is copied to value and the request's
        // searchRBB replaces _DO. Both branches then call generateReport the same way.
        if (isSearchResultPage != null) {
            final DataObject searchRbbs = (DataObject) pageContext.getRequest().getAttribute("searchRBB");
            final String searchText = (String) reportCtxt.get("searchText");
            reportCtxt.put("value", searchText);

            if (searchRbbs != null) {
                reportCtxt.put("_DO", searchRbbs);
            }
            
            data = SQLConstructor.generateReport(rbbname, reportCtxt, 2);
        } else {
            data = SQLConstructor.generateReport(rbbname, reportCtxt, 2);
        }
        // The map is attached to the dataset after generation, so keys added during generation are
        // visible to it. When record counting is on, a TO_INDEX entry in the map takes precedence
        // over End_Index as the end bound.
        if (data != null) {
            pageContext.setAttribute(attribute, data);
            data.setReportContext(reportCtxt);
            pageContext.setAttribute("orderBy", (String) reportCtxt.get("orderBy"));
            pageContext.setAttribute("mode", (String) reportCtxt.get("mode"));
            if (setRecordCount) {
                data.formatData(true);
            }
            if (setRecordCount) {
                data.setStartIndex(Long.parseLong((String) reportCtxt.get("Start_Index")));
                if (reportCtxt.get("TO_INDEX") != null) {
                    data.setEndIndex(Long.parseLong((String) reportCtxt.get("TO_INDEX")));
                } else {
                    data.setEndIndex(Long.parseLong((String) reportCtxt.get("End_Index")));
                }
                pageContext.setAttribute("RECORDS_COUNT", "" + data.getTotalRecordsCount());
                pageContext.setAttribute("completeData", "true");
            }
        } else {
            System.err.println("Data Null TableDatasetModel in Tag");
        }

        return EVAL_BODY_INCLUDE;
    }

    /**
     * Resetting here lets a pooled tag instance start its next use without this use's report name,
     * attribute or map.
     */
    @Override
    public int doEndTag() {
        init();
        return EVAL_PAGE;
    }

    private void init() {
        rbbname = null;
        title = null;
        type = null;
        xColumn = null;
        yColumn = null;
        attribute = null;
        useParams = true;
        reportCtxt = null;
    }

    public static void main(final String[] arg) {
        new TableTag();
        final HashMap map = new HashMap();
        map.put("ABC", "abc");
    }


    // Reads the raw value of the parameter from the query string and URL-decodes it.
    private String getDecodedString(String paramName)
    {
        // Returns null when there is no query string or no matching pair. A pair without "="
        // throws inside the try, and the loop moves on to the next pair.
        String outputString = null;
        final HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
        String queryStr = request.getQueryString();
        if(queryStr !=null)
        {
            final String[] params = queryStr.split("&");
            for(int i=0;i< params.length;i++)
            {
                if(params[i].startsWith(paramName))
                {
                    try
                    {
                        outputString =  URLDecoder.decode(params[i].split("=")[1], "UTF-8");
                        break;
                    }
                    catch (final Exception e)
                    {

                    }
                }
            }
        }
        return outputString;
    }

}
