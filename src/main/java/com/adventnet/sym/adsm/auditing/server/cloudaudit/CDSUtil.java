/*
 * Lookups over the cloud-audit tables (AUDCDSAPIListing, AUDCDSAPIMapping, AUDCDSConfiguration,
 * PERIODIC and Scheduled_Task), plus a few helpers that need no database. Most lookups build a
 * criteria through DataObjectUtill, fetch a DataObject for one table, and then read one column
 * from the first row or collect one column over all rows. Some lookups chain, so a configuration
 * id leads to a schedule id and that leads to the PERIODIC interval. The helpers format and parse
 * UTC timestamps, do day and delay arithmetic in milliseconds, flatten a domain JSON reply into
 * text, and copy parallel key and value arrays into a row, map, properties or JSON object. Apart
 * from its lazily created singleton, the class keeps no state.
 */
package com.adventnet.sym.adsm.auditing.server.cloudaudit;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.db.util.DataObjectUtill;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CDSUtil {

    /**
     * Set on the first getInstance call. No instance method reads any field, so the singleton only
     * gives callers a shared handle.
     */
    private static CDSUtil instance=null;

    public static CDSUtil getInstance()
    {
        // The lock is taken on every call, not only the first, so two threads arriving together
        // cannot each construct an instance.
        synchronized(CDSUtil.class) {
            if(instance==null)
            {
                instance=new CDSUtil();
            }
        }
        return instance;
    }

    /**
     * Collects API_ID from every AUDCDSAPIListing row whose CDSTYPE_ID and PLAN_ID both match. Any
     * failure is printed and swallowed, so the caller gets whatever ids were gathered before it
     * (usually none) and cannot tell an error from no match.
     */
    public ArrayList<Long> getApiIdFromCdsTypeId(Long cdsType, long planType) {
        ArrayList<Long> apiId = new ArrayList<>();

        try
        {
            Criteria crit = DataObjectUtill.generateCriteria("AUDCDSAPIListing", "CDSTYPE_ID", cdsType, 0);
            crit = crit.and(DataObjectUtill.generateCriteria("AUDCDSAPIListing", "PLAN_ID", planType, 0));
            DataObject listObj = DataObjectUtill.getDataObjectFromCriteria("AUDCDSAPIListing", crit);
            // The sort runs in memory after the fetch and puts the ids in ascending API_ID order.
            listObj.sortRows("AUDCDSAPIListing", new SortColumn[]{new SortColumn("AUDCDSAPIListing", "API_ID",true)});

            Iterator it = listObj.getRows("AUDCDSAPIListing");
            Row row = null;
            while(it.hasNext())
            {
                row = (Row) it.next();
                apiId.add((Long) row.get("API_ID"));
            }

        }catch(Exception e)
        {
            e.printStackTrace();
        }
        return apiId;
    }

    /**
     * Unlike getApiIdFromCdsTypeId, the rows are not sorted and exceptions propagate. The list
     * keeps the order of the DataObject and is empty when the configuration has no mapped APIs.
     */
    public ArrayList<Long> getApiIdsFromCdsId(Long cdsId) throws Exception {
        ArrayList<Long> apiId = new ArrayList<>();

        Criteria crit = DataObjectUtill.generateCriteria("AUDCDSAPIMapping", "CDS_ID", cdsId, 0);
        DataObject listObj = DataObjectUtill.getDataObjectFromCriteria("AUDCDSAPIMapping", crit);

        Iterator it = listObj.getRows("AUDCDSAPIMapping");
        Row row = null;
        while(it.hasNext())
        {
            row = (Row) it.next();
            apiId.add((Long) row.get("API_ID"));
        }
        return apiId;
    }

    public String getLogUrlFromApiId(Long apiId) throws Exception {
        try
        {
            Criteria crit = DataObjectUtill.generateCriteria("AUDCDSAPIListing", "API_ID", apiId, 0);
            DataObject listObj = DataObjectUtill.getDataObjectFromCriteria("AUDCDSAPIListing", crit);
            // The first matching row is used. The handler prints the exception and then rethrows
            // it, so callers still see the failure.
            Row row = listObj.getRow("AUDCDSAPIListing");

            return (String) row.get("API_URL");

        }catch(Exception e)
        {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Same lookup as getLogUrlFromApiId, but reads API_FILTER. getApiIdFromType does the reverse
     * match, from a filter value to an id.
     */
    public String getFilterFromApiId(Long apiId) throws Exception {
        try
        {
            Criteria crit = DataObjectUtill.generateCriteria("AUDCDSAPIListing", "API_ID", apiId, 0);
            DataObject listObj = DataObjectUtill.getDataObjectFromCriteria("AUDCDSAPIListing", crit);
            Row row = listObj.getRow("AUDCDSAPIListing");

            return (String) row.get("API_FILTER");

        }catch(Exception e)
        {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Starts with a blank Row so that, if the query throws, the caller gets that blank row instead
     * of an exception. On success it is replaced by the first AUDCDSConfiguration row for the id.
     */
    public static Row getTenantDetailsFromCdsId(Long cdsId)
    {
        Row row = new Row();
        try
        {
            Criteria crit = DataObjectUtill.generateCriteria("AUDCDSConfiguration", "CDS_ID", cdsId, 0);
            DataObject listObj = DataObjectUtill.getDataObjectFromCriteria("AUDCDSConfiguration", crit);
            row = listObj.getRow("AUDCDSConfiguration");
        }catch(Exception e)
        {
            e.printStackTrace();
        }
        return row;
    }

    /**
     * Each element of the value array gives its id (when isMicrosoftAPI) or its name, then a
     * colon, then its isVerified flag. Example: [{id:a,isVerified:true},{id:b,isVerified:false}]
     * with isMicrosoftAPI true gives "a  :true     b  :false     ". A reply without value gives an
     * empty string, and an element missing one of the read keys makes get throw JSONException.
     */
    public String getDomainsFromJson(JSONObject jsonObj, boolean isMicrosoftAPI)
    {
        StringBuilder domainNames = new StringBuilder();

        if (jsonObj.has("value")) {
            JSONArray jsonArr = jsonObj.getJSONArray("value");
            for (int j = 0; j < jsonArr.length(); j++) {
                JSONObject jobj = (JSONObject) jsonArr.get(j);
                domainNames.append(isMicrosoftAPI ? jobj.get("id") : (jobj.get("name"))).append("  :");
                domainNames.append(jobj.get("isVerified")).append("     ");
            }
        }
        return domainNames.toString();
    }

    /**
     * First step of getEventFetchIntervalFromCdsId. There is no catch here, so query failures
     * reach the caller unprinted.
     */
    public Long getScheduleIdFromCdsId(Long cdsId) throws Exception {
        Criteria crit = DataObjectUtill.generateCriteria("AUDCDSConfiguration", "CDS_ID", cdsId, 0);
        DataObject listObj = DataObjectUtill.getDataObjectFromCriteria("AUDCDSConfiguration", crit);
        Row row = listObj.getRow("AUDCDSConfiguration");

        return (Long) row.get("SCHEDULE_ID");
    }

    public Long getScheduleIdFromCdsName(String cdsName) throws Exception {
        try
        {
            Criteria crit = DataObjectUtill.generateCriteria("AUDCDSConfiguration", "CDS_NAME", cdsName, 0);
            DataObject listObj = DataObjectUtill.getDataObjectFromCriteria("AUDCDSConfiguration", crit);
            Row row = listObj.getRow("AUDCDSConfiguration");

            return (Long) row.get("SCHEDULE_ID");
        }catch(Exception e)
        {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Second step of the interval chain: the schedule's TIME_PERIOD is read from PERIODIC.
     */
    public Long getTimeIntervalFromScheduleId(Long scheduleId) throws Exception {

        try
        {
            Criteria crit = DataObjectUtill.generateCriteria("PERIODIC", "SCHEDULE_ID", scheduleId, 0);
            DataObject listObj = DataObjectUtill.getDataObjectFromCriteria("PERIODIC", crit);
            Row row = listObj.getRow("PERIODIC");

            return (Long) row.get("TIME_PERIOD");

        }catch(Exception e)
        {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Chains CDS_ID to SCHEDULE_ID in AUDCDSConfiguration, then SCHEDULE_ID to TIME_PERIOD in
     * PERIODIC. A failure in the second step is printed twice, once there and once here, before it
     * is rethrown.
     */
    public Long getEventFetchIntervalFromCdsId(Long cdsId) throws Exception {

        Long scheduleId;
        try
        {
            scheduleId = getScheduleIdFromCdsId(cdsId);
            return getTimeIntervalFromScheduleId(scheduleId);
        }catch(Exception e)
        {
            e.printStackTrace();
            throw e;
        }
    }

    public String getApiNameFromApiId(Long apiId) throws Exception {

        try
        {
            Criteria crit = DataObjectUtill.generateCriteria("AUDCDSAPIListing", "API_ID", apiId, 0);
            DataObject listObj = DataObjectUtill.getDataObjectFromCriteria("AUDCDSAPIListing", crit);
            Row row = listObj.getRow("AUDCDSAPIListing");

            return (String) row.get("API_NAME");

        }catch(Exception e)
        {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * The column is unboxed to int before the comparison, so a null ADMIN_STATUS throws instead of
     * yielding false.
     */
    public Boolean isEnabledFromScheduleId(Long scheduleId) throws Exception {

        Criteria crit = DataObjectUtill.generateCriteria("Scheduled_Task", "SCHEDULE_ID", scheduleId, 0);
        DataObject dataObj = DataObjectUtill.getDataObjectFromCriteria("Scheduled_Task", crit);
        Row row = dataObj.getRow("Scheduled_Task");

        // admin status 3 marks an enabled schedule
        return (Integer) row.get("ADMIN_STATUS") == 3;

    }

    /**
     * Builds one JSONObject per AUDCDSAPIMapping row of the configuration, in ascending API_ID
     * order. Each object holds that API's RECENT_EVENT_TIME, STATUS, TIME_READ and EVENT_READ,
     * plus its id and its name from AUDCDSAPIListing. The name costs one more query per row, so a
     * configuration with n APIs issues n + 1 queries.
     */
    public ArrayList getEventReadFromCdsId(Long cdsId) throws Exception {

        JSONObject eventRead;
        ArrayList apiList = new ArrayList();
        try
        {
            Criteria crit = DataObjectUtill.generateCriteria("AUDCDSAPIMapping", "CDS_ID", cdsId, 0);
            DataObject listObj = DataObjectUtill.getDataObjectFromCriteria("AUDCDSAPIMapping", crit);

            listObj.sortRows("AUDCDSAPIMapping", new SortColumn[]{new SortColumn("AUDCDSAPIMapping", "API_ID",true)});
            Iterator iterator = listObj.getRows("AUDCDSAPIMapping");

            while(iterator.hasNext())
            {
                Row row = (Row) iterator.next();
                eventRead = new JSONObject();

                eventRead.put("RECENT_EVENT_TIME", row.get("RECENT_EVENT_TIME"));
                eventRead.put("STATUS", row.get("STATUS"));
                eventRead.put("TIME_READ", row.get("TIME_READ"));

                // The cast unboxes the stored Long. The same value feeds both the name lookup and
                // the API_ID key.
                long apiId = (long) row.get("API_ID");
                String apiName = getApiNameFromApiId(apiId);

                eventRead.put("EVENT_READ", row.get("EVENT_READ"));
                eventRead.put("API_ID", apiId);
                eventRead.put("API_NAME", apiName);

                apiList.add(eventRead);
            }
        }catch(Exception e)
        {
            e.printStackTrace();
            throw e;
        }
        return apiList;
    }

    /**
     * Checks the row before reading it, so a schedule that no configuration uses yields null.
     */
    public static String getCdsNameFromScheduleId(Long scheduleId) throws Exception {

        String cdsName = null;

        try
        {
            Criteria crit = DataObjectUtill.generateCriteria("AUDCDSConfiguration", "SCHEDULE_ID" , scheduleId, 2);

            DataObject dataObj = DataObjectUtill.getDataObjectFromCriteria("AUDCDSConfiguration", crit);
            Row row = dataObj.getRow("AUDCDSConfiguration");

            if (row != null) {
                cdsName = (String) row.get("CDS_NAME");
            }
        }catch(Exception e)
        {
            e.printStackTrace();
            throw e;
        }
        return cdsName;
    }

    /**
     * Returns the CDSTYPE_ID column, held in a local named cdsId. If no configuration has this
     * name, it returns 0.
     */
    public static Long getCdsTypeFromCdsName(String cdsName) throws Exception {

        Long cdsId = 0L;

        try
        {
            Criteria crit = DataObjectUtill.generateCriteria("AUDCDSConfiguration", "CDS_NAME" , cdsName, 2);

            DataObject dataObj = DataObjectUtill.getDataObjectFromCriteria("AUDCDSConfiguration", crit);
            Row row = dataObj.getRow("AUDCDSConfiguration");

            if (row != null) {
                cdsId =(Long) row.get("CDSTYPE_ID");
            }
        }catch(Exception e)
        {
            e.printStackTrace();
            throw e;
        }
        return cdsId;
    }

    /**
     * Falls back to CDSConstants.DEFAULT_PLAN when no row matches. The cast to long unboxes
     * PLAN_ID, so a matching row with a null plan throws.
     */
    public static long getPlanTypeFromCdsName(String cdsName) throws Exception {

        long plan = CDSConstants.DEFAULT_PLAN;

        try
        {
            Criteria crit = DataObjectUtill.generateCriteria("AUDCDSConfiguration", "CDS_NAME" , cdsName, 2);

            DataObject dataObj = DataObjectUtill.getDataObjectFromCriteria("AUDCDSConfiguration", crit);
            Row row = dataObj.getRow("AUDCDSConfiguration");

            if (row != null) {
                plan =(long) row.get("PLAN_ID");
            }
        }catch(Exception e)
        {
            e.printStackTrace();
            throw e;
        }
        return plan;
    }

    /**
     * Yields null when no configuration has this id.
     */
    public static String getCdsNameFromCdsId(Long cdsId) throws Exception {

        String cdsName = null;

        try
        {
            Criteria crit = DataObjectUtill.generateCriteria("AUDCDSConfiguration", "CDS_ID" , cdsId, 0);

            DataObject dataObj = DataObjectUtill.getDataObjectFromCriteria("AUDCDSConfiguration", crit);
            Row row = dataObj.getRow("AUDCDSConfiguration");

            if (row != null) {
                cdsName = (String) row.get("CDS_NAME");
            }
        }catch(Exception e)
        {
            e.printStackTrace();
            throw e;
        }
        return cdsName;
    }

    /**
     * An unknown name yields 0L, not null.
     */
    public static Long getCdsIdFromCdsName(String cdsName) throws Exception {

        Long cdsId = 0L;

        try
        {
            Criteria crit = DataObjectUtill.generateCriteria("AUDCDSConfiguration", "CDS_NAME" , cdsName, 2);

            DataObject dataObj = DataObjectUtill.getDataObjectFromCriteria("AUDCDSConfiguration", crit);
            Row row = dataObj.getRow("AUDCDSConfiguration");

            if (row != null) {
                cdsId =(Long) row.get("CDS_ID");
            }
        }catch(Exception e)
        {
            e.printStackTrace();
            throw e;
        }
        return cdsId;
    }

    /**
     * Finds the AUDCDSAPIListing row whose API_FILTER matches recordType and returns its API_ID,
     * or 0 if no row matches. When several rows match, only the first counts.
     */
    public static Long getApiIdFromType(String recordType) throws Exception {

        Long apiId = 0L;

        try
        {
            Criteria crit = DataObjectUtill.generateCriteria("AUDCDSAPIListing", "API_FILTER", recordType, 2);

            DataObject dataObj = DataObjectUtill.getDataObjectFromCriteria("AUDCDSAPIListing", crit);
            Row row = dataObj.getRow("AUDCDSAPIListing");

            if (row != null) {
                apiId =(Long) row.get("API_ID");
            }
        }catch(Exception e)
        {
            e.printStackTrace();
            throw e;
        }
        return apiId;
    }

    /**
     * Formats epoch milliseconds in UTC using the given pattern. A new formatter is built per
     * call, so no SimpleDateFormat is shared between threads. Example: 0 with pattern HH:mm gives
     * 00:00. A bad pattern throws IllegalArgumentException, which is printed and rethrown.
     */
    public String convertMillisToDate(Long mills, String pattern)
    {
        Date date = null;
        try {
            date = new Date(mills);
            SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            return dateFormat.format(date);
        }catch(Exception e)
        {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Subtracts n days of 86,400,000 ms each. Because n is long, the product is computed in long
     * and a large n cannot overflow int. Example: n = 2 subtracts 172,800,000.
     */
    public Long getNDaysBefore (Long mills, long n)
    {
        Long delayBeforeMills = mills - (n * 24 * 3600 * 1000);
        return delayBeforeMills;
    }

    /**
     * Mirror of getNDaysBefore: adds n * 86,400,000 ms.
     */
    public Long getNDaysAfter (Long mills, long n)
    {
        Long aDaysAfter = mills + (n * 24 * 3600 * 1000);
        return aDaysAfter;
    }

    /**
     * Returns true only when the CDS_NAME query with the value "*" finds no configuration rows.
     */
    public static boolean isTenantEmpty() throws Exception
    {
        Criteria crit= DataObjectUtill.generateCriteria("AUDCDSConfiguration", "CDS_NAME","*", 2);
        DataObject dataObj = DataObjectUtill.getDataObjectFromCriteria("AUDCDSConfiguration", crit);
        if(dataObj.isEmpty())
        {
            return true;
        }
        return false;
    }

    /**
     * True when no configuration row has CDSTYPE_ID 2.
     */
    public static boolean isO365TenantEmpty() throws Exception
    {
        Criteria crit= DataObjectUtill.generateCriteria("AUDCDSConfiguration", "CDSTYPE_ID",2L, 0);
        DataObject dataObj = DataObjectUtill.getDataObjectFromCriteria("AUDCDSConfiguration", crit);
        if(dataObj.isEmpty())
        {
            return true;
        }
        return false;
    }

    /**
     * Moves the timestamp back by CDSConstants.eventFetchDelayTimeInMillis; both values are epoch
     * milliseconds.
     */
    public static Long getNMinutesDelayTime(Long timeMills)
    {
        return (timeMills - (CDSConstants.eventFetchDelayTimeInMillis));
    }

    /**
     * Keeps the first 19 characters, which is the length of a seconds-precision ISO timestamp, so
     * any fraction or offset is dropped. It then appends Z and parses with
     * CDSConstants.azureDateFormat in UTC. Example: yyyy-MM-ddTHH:mm:ss.fffffffZ becomes
     * yyyy-MM-ddTHH:mm:ssZ. Input shorter than 19 characters throws
     * StringIndexOutOfBoundsException.
     */
    public static Long getEventTimeFromDate(String eventDate) throws ParseException {

        eventDate = eventDate.substring(0, 19) + "Z";

        SimpleDateFormat sdf = new SimpleDateFormat(CDSConstants.azureDateFormat);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = sdf.parse(eventDate);
        return date.getTime();
    }

    /**
     * Keeps 23 characters (seconds plus three fraction digits) and parses them as UTC. Extra
     * fraction digits and any zone suffix are ignored, and a shorter string throws.
     */
    public static Long getContentTimeFromDate(String contentDate) throws ParseException {

        contentDate = contentDate.substring(0, 23);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = sdf.parse(contentDate);
        return date.getTime();
    }

    /**
     * Both criteria must match, so the row read is the progress record of one API under one
     * configuration.
     */
    public static Long getRecentEventTime(Long apiId, Long cdsId) throws Exception
    {
        Criteria cri1 = DataObjectUtill.generateCriteria("AUDCDSAPIMapping", "API_ID", apiId, 0);
        Criteria cri2 = DataObjectUtill.generateCriteria("AUDCDSAPIMapping", "CDS_ID", cdsId, 0);

        Criteria cri = cri1.and(cri2);
        DataObject dataObj = DataObjectUtill.getDataObjectFromCriteria("AUDCDSAPIMapping", cri);
        Row row = dataObj.getRow("AUDCDSAPIMapping");

        return (Long) row.get("RECENT_EVENT_TIME");
    }


    /**
     * Same API and configuration pair lookup as getRecentEventTime, but returns EVENT_READ.
     */
    public static Long getRecentContentTime(Long apiId, Long cdsId) throws Exception
    {
        Criteria cri1 = DataObjectUtill.generateCriteria("AUDCDSAPIMapping", "API_ID", apiId, 0);
        Criteria cri2 = DataObjectUtill.generateCriteria("AUDCDSAPIMapping", "CDS_ID", cdsId, 0);

        Criteria cri = cri1.and(cri2);
        DataObject dataObj = DataObjectUtill.getDataObjectFromCriteria("AUDCDSAPIMapping", cri);
        Row row = dataObj.getRow("AUDCDSAPIMapping");

        return (Long) row.get("EVENT_READ");
    }

    /**
     * Puts each keys[i] with values[i] into obj, whose class must match the type name row,
     * hashMap, properties or jsonObject (case is ignored). An unknown type name does nothing.
     * values must be at least as long as keys, and a mismatched obj fails on the cast. As a
     * Hashtable, Properties rejects null values.
     */
    public static void setValues(Object obj, String[] keys, Object[] values, String type) throws JSONException {

        if (type.equalsIgnoreCase("row")) {
            for (int i = 0; i < keys.length; i++) {
                ((Row) obj).set(keys[i], values[i]);
            }
        } else if (type.equalsIgnoreCase("hashMap")) {

            for (int i = 0; i < keys.length; i++) {
                ((HashMap) obj).put(keys[i], values[i]);
            }
        } else if(type.equalsIgnoreCase("properties")){
            for (int i = 0; i < keys.length; i++) {
                ((Properties) obj).put(keys[i], values[i]);
            }
        } else if (type.equalsIgnoreCase("jsonObject")) {
            for (int i = 0; i < keys.length; i++) {
                ((JSONObject) obj).put(keys[i], values[i]);
            }
        }
    }
}
