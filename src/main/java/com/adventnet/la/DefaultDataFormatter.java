/*
 * Turns raw report cell values into display values, choosing a rule from the column name. Byte
 * columns are scaled to megabytes, count columns are rounded to two decimals, sc_bytes and
 * cs_bytes get a B to TB suffix, and timestamp, duration, file-size and date columns get their own
 * text forms. format checks the rule sets in a fixed order, so a name that matches more than one
 * set takes the first. The column-name sets are static and shared by every instance, and under a
 * Postgres DBType they hold lower-case names. Static helpers also format single field values by
 * key and mask credential fields in a JSON log in place.
 */
package com.adventnet.la;

import com.adventnet.la.util.DateFormatUtil;
import com.calvodex.itsf.common.util.JSONUtil;
import com.calvodex.itsf.common.util.StringUtil;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class DefaultDataFormatter implements DataFormatter
{
    private static final Logger LOGGER =Logger.getLogger(DefaultDataFormatter.class.getName());
    /**
     * Read once at class load; it must stay declared above numColList and byteColList, because
     * their initialisers call getColsAsSet, which reads it.
     */
    private static boolean  isPostgres = "postgres".equals(System.getProperty("DBType"));
    
    /**
     * toFormat matches these names exactly or as prefixes, so "Total" also claims any column whose
     * name starts with "Total".
     */
    private static String[] numberColumns = {"Total_Request","Perc","COUNT","count", "PERC_BYTES", "Request_Count","TotalCount","Total_Events","TotalEvents","ALERT_COUNT","TotalTime","MaxIn","MaxOut","MinIn","MinOut","AvgIn","AvgOut","Kbps","EVT_COUNT","EVENT_CNT","Times","ErrorCount","WarningCount","InfoCount","SuccCount","FailCount","Attempts","Per_Attempts","High","Medium","Low", "Count", "Per_Count","Event_Count", "Hits", "Per_Hits", "Error", "Warning", "Failure", "Others","Total","CRITICAL_CNT","ERROR_CNT","WARNING_CNT","INFORMATION_CNT","TOTAL_CNT","hits","percent","page_view", "EVTCOUNT", "errorno", "severity", "state", "transfer","SUCCESS_CNT","FAILURE_CNT","OTHERS_CNT", "Total_Changes", "changefreq","JOBS","jobs","CREATED_CNT","MODIFIED_CNT","DELETED_CNT","RENAMED_CNT","PERMISSION_CNT" };
    /**
     * Static and mutable: addNumColList adds to it for every instance at once.
     */
    private static HashSet<String> numColList = getColsAsSet(numberColumns);
    private static String[] byteColumns = {"BYTES","TotalBytes","Total_Bytes","Bytes","Sum_of_Bytes","Sum_of_Total_Bytes"};
    private static HashSet byteColList = getColsAsSet(byteColumns);
    /**
     * Matched by prefix through the List overload of toFormat; unlike the static sets, these names
     * are never lower-cased.
     */
    String[] byteColumns2 = {"sc_bytes","cs_bytes"};
    List byteColList2 = Arrays.asList(byteColumns2);    
    /**
     * Filled by the constructor with keys "0" to "99"; for example, key "3" maps to "2000-3000".
     */
    private HashMap durationMap = new HashMap();
    /**
     * Unit suffixes indexed by how many times the sc_bytes/cs_bytes branch divided by 1024.
     */
    private String[] bw={" B"," KB"," MB"," GB"," TB"};

    private static final String AWS_ACCESS_KEY_ID             = "accesskeyid";
    private static final String AZURE_PRINCIPAL_ID            = "principalid";
    /**
     * Holds lower-case names so that maskCredentials can compare lower-cased keys against it.
     */
    private static final Set<String> CREDENTIAL_FIELDS        = new HashSet();
    
    
    static
    {
        CREDENTIAL_FIELDS.addAll(Arrays.asList(AWS_ACCESS_KEY_ID,AZURE_PRINCIPAL_ID));
    }
    public DefaultDataFormatter()
    {
        for(int i = 0;i< 100; i++)
        {
            String range = ""+(i-1)*1000+"-"+(i)*1000;
            durationMap.put(""+i, range);
        }
            
        durationMap.put("Total", "Total");    
    }

    /**
     * When isPostgres is set, each name is lower-cased in place, so the caller's array is changed
     * as well as the returned set.
     */
    private static HashSet<String> getColsAsSet(String[] columns)
    {
        HashSet set = new HashSet();
        
        for(int i=0;i<columns.length;i++)
        {
            columns[i] = isPostgres ?  columns[i].toLowerCase() : columns[i];
            set.add(columns[i]); 
        }
        return set;
    }
    /**
     * Returns an empty unit for every column.
     */
    public String unit(String columnName)
    {
        return "";
    }
    /**
     * True when the column name is in the list or starts with any entry; for example,
     * "sc_bytes_total" matches "sc_bytes".
     */
    public boolean toFormat(List list,String columnName)
    {
        if(list.contains(columnName))
        {
            return true;
        }
        else {
            for (int i = 0; i < list.size(); i++) {
                if(columnName.startsWith((String)list.get(i)))
                {
                    return true;
                }                    
            }
        }
        return false;    
    }
    /**
     * Same exact-or-prefix test over a set; the iteration order doesn't change the answer, since
     * any matching prefix returns true.
     */
    public boolean toFormat(HashSet set,String columnName)
    {
        if(set.contains(columnName))
        {
            return true;
        }
        else {
            for (Iterator iterator = set.iterator(); iterator.hasNext();) {
                String str = (String) iterator.next();
                
                if(columnName.startsWith(str))
                {
                    return true;
                }                  
                
            }
        }
        return false;    
    }    
    /**
     * Null and empty input become "" before any rule runs. The branches are tried in order and
     * only the first match applies. For example, "Total_Bytes" is in byteColList and also starts
     * with "Total" from numColList, but the byte test runs first, so the value is scaled to
     * megabytes. Any exception is logged and the value is returned as it stood when the failure
     * happened.
     */
    public Object format(String columnName,Object obj)
    {
        if(obj == null || "".equals(obj) ){
        return "";
        }
        try
        {
            // Rounding is done by formatting and then parsing back with this same instance, which
            // keeps at most 2 fraction digits; parse yields a Long when the result is whole.
            NumberFormat nf=NumberFormat.getInstance();
            nf.setMaximumIntegerDigits(12);
            nf.setMaximumFractionDigits(2);
            double tmpdbl=0d;
            if(toFormat(byteColList, columnName) )
            {
                // Bytes to megabytes: 5242880 / 1048576 = 5.0, which the format/parse round trip
                // returns as the Long 5. A value that isn't a Number fails the cast and goes to
                // the catch.
                tmpdbl= ((Number)obj).doubleValue()/(1024*1024);
                obj = (nf.parse(nf.format(tmpdbl)));
            }
            else if(toFormat(numColList, columnName))
            {
                if(obj instanceof String)
                {
                    // Strings that don't fit the digit pattern are returned untouched; numeric
                    // strings are converted so that NumberFormat can format them.
                    if(!obj.toString().matches("\\d+(.\\d+)?"))
                    {
                        return obj;
                    }
                    obj = new Double(obj.toString());
                }
                obj = (nf.parse(nf.format(obj)));
            }
            else if(toFormat(byteColList2, columnName) )
            {
                // Each 10-bit shift stands for one division by 1024 while anything is left. For
                // 1536, the first shift leaves 1, so retVal becomes 1.5 and count 1; the second
                // shift leaves 0 and stops, giving "1.5 KB". Values below 1024, including 0, keep
                // count 0 and get " B".
                long bytes = ((Number)obj).longValue();
                int count=0;
                boolean flag = true;
                double retVal = bytes;
                do{
                    bytes >>= 10;
                    flag = bytes > 0 ? true :false;
                    if(flag){
                        retVal=retVal/1024;
                        count++;
                    }
                }
                while(flag);
                tmpdbl = retVal;
                obj= nf.parse(nf.format(tmpdbl))+bw[count];
            }
            else if(columnName.toUpperCase().startsWith("TIMESTAMP") )
            {
                // Epoch milliseconds given as a String or a Long return the display date at once;
                // any other type falls through and is returned unchanged.
                if(obj instanceof String)
                { 
                    return DateFormatUtil.getDisplayDateString(new Date(new Long((String)obj).longValue()));
                }
                else if(obj instanceof Long)
                {
                    return DateFormatUtil.getDisplayDateString(new Date(((Long)obj).longValue()));
                }
            }
            else if(columnName.equalsIgnoreCase("Changed_On") || columnName.equalsIgnoreCase("ChangedOn"))
            {
                String timeValue = obj.toString();
                // Drops everything from the first dot onward, so "12:30:45.0" becomes "12:30:45".
                int dotIndex = timeValue.indexOf(".");
                if(dotIndex > -1)
                {
                    timeValue = timeValue.substring(0, dotIndex);
                }
                obj = timeValue;
            }
            else if(columnName.equalsIgnoreCase("Duration"))
            {
               try
               {
                  // The value is taken as whole seconds; if it isn't a Number, its string form is
                  // used instead.
                  obj = formatDuration((int)((Number)obj).intValue());             
               }
               catch(Exception ee)
               {
                   obj = obj.toString();
               }
            }
            else if(columnName.equalsIgnoreCase("TimeConsumed"))
            {
               // Divides by 3600 before rounding; for example, 5400 becomes 1.5.
               obj = nf.parse(nf.format(((Number)obj).doubleValue()/3600));             
            }
            else if((columnName.equals("CREATED_CURR")) || (columnName.equals("MODIFIED_CURR")) || (columnName.equals("LAST_ACCESS_CURR")) || (columnName.equals("CREATED_INIT")) || (columnName.equals("MODIFIED_INIT")) || (columnName.equals("LAST_ACCESS_INIT")))
            {
                //no i18n
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                //no i18n
                SimpleDateFormat sdf1 = new SimpleDateFormat("EEEEEEEEEE, dd MMM yyyy, HH:mm:ss");
                // Expects a compact yyyyMMddHHmmss string; one that fails to parse goes to the
                // catch and is returned as given.
                Date dateval = sdf.parse(obj.toString());
                obj = sdf1.format(dateval);
            }
            else if((columnName.equals("SIZE_CURR")) || (columnName.equals("SIZE_INIT")))
            {
                // Sizes get a Bytes/KB/MB/GB suffix through the Long overload of getFileSize.
                Long sizeVal = ((Number)obj).longValue();  
                obj = getFileSize(sizeVal);
            }
        }
        catch(Exception e)
        {
        e.printStackTrace();
        LOGGER.log(Level.FINER, "Exception <->{0}<->{1}" , new Object[]{e,obj});
        }
        return obj;
    }
    /**
     * Formats a count of seconds using only the two largest units. The thresholds are strict, so
     * exactly 86400 gives "24 Hrs 0 Mins" and exactly 3600 gives "60 Mins 0 Secs". For 90061: days
     * = 1, 90061 % 86400 = 3661, and dayhours = 3661 / 3600 = 1, giving "1 Day 1 Hrs"; the
     * leftover minutes and seconds are dropped.
     */
    public String formatDuration(int value)
    {
         StringBuffer result = new StringBuffer();
         int hours = 0;
         int mins  = 0;
         int secs = 0;
         int days = 0;
         if(value > (24*60*60))
         {
             int dayhours = 0;
             days = value/(24*60*60);
             dayhours = (value%(24*60*60))/3600;
             if(days == 1)
             {
                //No I18n
                result.append("1 Day ");
             }
             else
             {
                result.append(days);
                //No I18n
                result.append(" Days ");
             }
             result.append(dayhours);
             //No I18n
             result.append(" Hrs");
         }
         else if(value > (60*60))
         {
             hours = value /(60*60);
             mins = (value%(60*60))/60;
             if(hours == 1)
             {
               //No I18n
                result.append("1 Hr ");
             }
             else
             {
                result.append(hours);
                //No I18n
                result.append(" Hrs ");
             }
             result.append(mins);
             //No I18n
             result.append(" Mins");
         }
         else if(value > 60)
         {
             mins = value /60;
             secs = (value %60);
             if(mins == 1)
             {
                //No I18n
                result.append("1 Min ");
             }
             else
             {
                result.append(mins);
                //No I18n
                result.append(" Mins ");
             }
             result.append(secs);
             //No I18n
             result.append(" Secs");
         }
         else
         {
             result.append(value);
             //No I18n
             result.append(" Secs");
         }
         return result.toString();
    }
    /**
     * Below one second it prints milliseconds; otherwise it truncates to whole seconds, so 1500
     * gives "1 Secs".
     */
    public String formatDurationFromMillis(long value)
    {
        if(value < 1000)
        {
            StringBuffer result = new StringBuffer();
            result.append(value);
            //No I18n
            result.append(" mSecs");
            return result.toString();
        }
        else return formatDuration((int)(value/1000));
    }
    /**
     * Uses binary thresholds (1024, 1024², 1024³) with up to two decimals; for example, 1536 gives
     * "1.5 KB" and 500 gives "500 Bytes".
     */
    private String getFileSize(Long value)
    {
        DecimalFormat df = new DecimalFormat("#.##");
        
        String stringSize=null;
        if(value >= 1073741824)
        {
            stringSize = df.format(value / 1073741824.0) + " GB";
        }
        else if(value >= 1048576)
        {
            stringSize = df.format(value / 1048576.0) + " MB";
        }
        else if(value >= 1024)
        {
            stringSize = df.format(value / 1024.0) + " KB";
        }
        else{
             stringSize = value + " Bytes";
        }
        return stringSize;
    }
    /**
     * Adds to the shared static set used by all instances. The name is stored as given, without
     * the Postgres lower-casing that getColsAsSet applies, and null or blank names are ignored.
     */
    public static void addNumColList(String colName) {
    	LOGGER.fine("Add request for number columns : "+colName); 
    	if(colName != null && !colName.trim().equals("")) {
    		numColList.add(colName);
    		LOGGER.fine("Successfully added column "+colName+"  To number format list"); 
    	}
    }
    /**
     * The units it prints show the input is read as microseconds: 2500 gives "2.5 ms". From
     * 1000000 up, the value is cut to whole seconds and passed to formatDuration, so 3000000 gives
     * "3 Secs".
     */
    public String formatDurationFromMillis(double value) {
        DecimalFormat df = new DecimalFormat("#.##");
        if (value < 1000) {
            StringBuffer result = new StringBuffer();
            result.append(df.format(value));
            result.append(" \u00B5s");
            return result.toString();
        } else if (value < 1000000) {
            StringBuffer result = new StringBuffer();
            result.append(df.format(value/1000));
            result.append(" ms");
            return result.toString();
        } else {
            return formatDuration((int) (value / 1000000));
        }
    }

    /**
     * Duration keys go through the microsecond formatter and size keys through the double
     * getFileSize; any other key returns the value as given. For the listed keys, a non-numeric
     * value makes parseDouble throw NumberFormatException to the caller.
     */
    public static String getFormattedValue(String value, String fieldKey) {
        switch (fieldKey) {
            case "TIMETAKEN_I":
            case "RESPONSE_PROCESSING_TIME":
            case "REQUEST_PROCESSING_TIME":
            case "BACKEND_PROCESSING_TIME":
            case "TURNAROUNDTIME": {
                // A new instance is built on each call only to reach the instance method, and its
                // constructor also fills the 100-entry durationMap.
                return new DefaultDataFormatter().formatDurationFromMillis(Double.parseDouble(value));
            }
            case "SENT_BYTES_I":
            case "RECEIVED_BYTES_I":
            case "SIZE_I":
            case "TOTAL_SIZE":{
                return getFileSize(Double.parseDouble(value));
            }
            default:{
                return value;
            }
        }
    }
    public static String getFileSize(double value) {
        DecimalFormat df = new DecimalFormat("#.##");
        String stringSize;
        if(value >= 1073741824)
        {
            stringSize = df.format(value / 1073741824.0) + " GB";
        }
        else if(value >= 1048576)
        {
            stringSize = df.format(value / 1048576.0) + " MB";
        }
        else if(value >= 1024)
        {
            stringSize = df.format(value / 1024.0) + " KB";
        }
        else{
            // Unlike the Long overload, the double is concatenated as it is, so 500 prints "500.0
            // Bytes".
            stringSize = value + " Bytes";
        }
        return stringSize;
    }

    /**
     * Walks the object in place and recurses into nested JSONObject values; arrays are not
     * descended into. Keys match CREDENTIAL_FIELDS regardless of case, and only values longer than
     * 6 characters are replaced with the result of StringUtil.maskString.
     */
    public static void maskCredentials(JSONObject log)
    {
        Iterator<String> keys = log.keys();
        while(keys.hasNext())
        {
            String key = keys.next();
            if(log.opt(key) instanceof JSONObject)
            {
                JSONObject jsonObject = log.optJSONObject(key);
                maskCredentials(jsonObject);
            }
            else if(CREDENTIAL_FIELDS.contains(key.toLowerCase()))
            {
                if(log.optString(key).length() > 6)
                {
                    JSONUtil.putOpt(log,key, StringUtil.maskString(log.optString(key),3));
                }
            }
        }
    }
}
