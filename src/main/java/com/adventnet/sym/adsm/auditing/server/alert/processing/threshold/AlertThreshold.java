/*
 * Counts events per alert profile and grouping key, and raises a threshold alert once enough
 * events fall within the profile's interval. getThresholdColumn builds a key from the profile id,
 * the source machine and the grouping column values, then passes the event to checkThresHold.
 * checkThresHold adds the event to a time-sorted map for that key and calls canAlert. canAlert
 * prunes stale entries through clearMap, then looks for a window of events that fits the interval;
 * when it finds one it removes those events and hands them to sendThresHoldAlertsForDisplay, which
 * stores the alert row and records its member events through setThresholdData. All of this works
 * on the one shared static map, eventUniqueCountMap.
 */
package com.adventnet.sym.adsm.auditing.server.alert.processing.threshold;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.adsm.auditing.server.alert.FaultManager;
import com.adventnet.sym.adsm.auditing.server.alert.processing.AlertProcessManager;
import com.adventnet.sym.adsm.auditing.server.alert.profilecache.AlertProfile;
import com.adventnet.sym.adsm.auditing.server.alert.profilecache.AlertProfileManager;
import com.adventnet.sym.adsm.auditing.server.util.EventDataUtil;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.TimeUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

public class AlertThreshold {

    
    /**
     * Shared event buffer keyed by the alert key (profile id + source machine + "#" + grouping
     * values). Each value is a TreeMap ordered by ThresholdMapKeyComparator that maps each event
     * to its time generated. A key is dropped when a window uses all its events, or when pruning
     * leaves it empty.
     */
    public volatile static HashMap<String,Map<ThresholdMap,Long>> eventUniqueCountMap = new HashMap<String,Map<ThresholdMap,Long>>();

    /**
     * Resource bundle that supplies the localized parts of the threshold mail message.
     */
    private final static com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle RB = com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr.getInstance().getBundle();
    
    
    /**
     * Holder-class singleton: INSTANCE is created when getInstance first touches this class.
     */
    private static class SingletonHolder {
        public static final AlertThreshold INSTANCE = new AlertThreshold();
        
    }
    
    public static AlertThreshold getInstance() {
        return SingletonHolder.INSTANCE;
    }
    
    /**
     * Holds the singleton's lock while it adds the event to the buffer and runs canAlert, so calls
     * made through getInstance() are serialized. It returns canAlert's message, or "" when no
     * alert fires.
     */
    public synchronized String checkThresHold(String alertMessage,Long timeGenerated, Long unique,Row eventRow,AlertProfile alertProfile, int fetchMode){
        
        
        //storing timeGenerated and unique id in a treeMap;
        Map<ThresholdMap,Long> thresUniqueListMap = eventUniqueCountMap.get(alertMessage) == null ? new TreeMap<ThresholdMap,Long>(new ThresholdMapKeyComparator()) : eventUniqueCountMap.get(alertMessage);
        // For the print-jobs-in-queue table the monitor id comes from EXTRA_COLUMN4, parsed from
        // its string form; every other table uses its MONITOR_ID column.
        Long monitorId = eventRow.getTableName().contains("AudPrintJobsInQueue") ? Long.parseLong(eventRow.get("EXTRA_COLUMN4").toString()) : (Long) eventRow.get("MONITOR_ID");
        ThresholdMap thresholdMap = new ThresholdMap (unique,timeGenerated,monitorId);
        // The comparator ignores monitorId, so a second event with the same time and unique id
        // only replaces the value, and TreeMap keeps the first key object.
        thresUniqueListMap.put(thresholdMap, timeGenerated);
        eventUniqueCountMap.put(alertMessage, thresUniqueListMap);
        return canAlert(alertMessage,eventRow,alertProfile,fetchMode);
       
    }
    
    /**
     * Builds the alert key for this event and profile and runs the threshold check. It returns ""
     * when a grouping column has no value, when no alert fires, or when any exception is raised.
     */
    public String getThresholdColumn(AlertProfile alertProfile,Row eventRow,String domainName){
        
        Boolean isThresholdColumnSatisfied = true;
        String thresholdMessage = "";
        try {
	        String columnName = AlertProfileManager.getInstance().getColumnNameFromRow(eventRow);
	        String source = (String)eventRow.get(columnName);
	        // The fetch mode is found from the source value and domain, then passed down to decide
	        // whether canAlert prunes stale entries.
	        int fetchMode = EventDataUtil.getEventFetchMode(source, domainName);
            String thresholdCols = "";
            String thresholdCol = (String)alertProfile.getThresholdColumns();
            if(thresholdCol!=null && thresholdCol.length()>0){
                // The threshold columns are a comma-separated list used exactly as split, without
                // trimming.
                String [] thresholdGroupingColumns = thresholdCol.split(",");
                
                for(int i=0;i<thresholdGroupingColumns.length;i++)
                {
                	
                	String col = thresholdGroupingColumns[i];
                	
                    String colValue = null;
                    if(eventRow.getColumns().contains(col)){
                        if(eventRow.get(col)!=null){
                            
                            colValue = eventRow.get(col).toString();
                        }
                    }
                    else if((col.toUpperCase().endsWith("USER_NAME") || col.equalsIgnoreCase("USERNAME"))){
                    	// For a user-name column missing from the row, the value falls back in
                    	// order: CALLER_USER_NAME (unless it is "-"), then a non-null USERNAME,
                    	// then CLIENT_USER_NAME if that column exists, else null.
                    	colValue= (eventRow.getColumns().contains("CALLER_USER_NAME") && eventRow.get("CALLER_USER_NAME")!=null 
                    			&& !((String)eventRow.get("CALLER_USER_NAME")).equalsIgnoreCase("-"))
                    			? (String)eventRow.get("CALLER_USER_NAME") 
                    			: (eventRow.getColumns().contains("USERNAME") && eventRow.get("USERNAME")!=null) 
                    					? (String) eventRow.get("USERNAME") 
                    					: (eventRow.getColumns().contains("CLIENT_USER_NAME")
                    							 ? (String) eventRow.get("CLIENT_USER_NAME") : null);
                    }
                    // A missing value only marks the key as unusable; the loop still runs to the
                    // end.
                    if(colValue == null){
                        isThresholdColumnSatisfied = false;
                    }
                    // Values are joined with no separator, e.g. columns valued "alice" and "HR"
                    // give "aliceHR".
                    thresholdCols = thresholdCols + colValue;
                }
            }
            else{
                // A profile with no grouping columns groups all events of one source machine under
                // the suffix "none".
                thresholdCols = "none";
            }
            if(isThresholdColumnSatisfied){
                String sourceMachine = (String)eventRow.get(columnName);
                // Example: profile id 12, machine "PC1", grouping value "alice" give the key
                // "12PC1#alice". clearThresholdMap depends on this "machine#" layout.
                String alertMessage = alertProfile.getId().toString() + sourceMachine + "#" +thresholdCols;
                // TIME_GENERATED is read through its string form, so any numeric type works. These
                // values are in seconds, since the mail text multiplies them by 1000.
                thresholdMessage = getInstance().checkThresHold(alertMessage,Long.valueOf(eventRow.get("TIME_GENERATED").toString()).longValue(),(Long)eventRow.get("UNIQUE_ID"),eventRow,alertProfile, fetchMode);
            }
        } catch (Exception ex) {
          ex.printStackTrace();
      }
        return thresholdMessage;
    }
    
    
    /**
     * Scans the key's sorted events for a run of thresholdCount consecutive events whose first and
     * last times lie within thresholdInterval minutes. On the first such run it removes those
     * events and returns the alert message; otherwise it returns "". The key must already exist in
     * eventUniqueCountMap.
     */
    public String canAlert(String alertMessage,Row eventRow,AlertProfile alertProfile, int fetchMode){
        
        String thresholdMessage = "";
        
        // Pruning runs for every fetch mode except 1.
        if(fetchMode != 1) {
		clearMap(alertMessage,alertProfile);     //check map and clear the expired entries
	}
        
        Map<ThresholdMap,Long> thresUniqueListMap = eventUniqueCountMap.get(alertMessage);
        // The key list is a snapshot in comparator order, which is oldest first, so index i and
        // i+count-1 bound a window of count events.
        ArrayList<ThresholdMap> thresholdMapList = new ArrayList<ThresholdMap>(thresUniqueListMap.keySet());
        Long evt1 = 0L;
        Long evt2 = 0L;
        Long difference = 0L;
        
        int size = thresUniqueListMap.size();
        
        if(size >= alertProfile.getThresholdCount()){
        
        Map<ThresholdMap,Long> deletedUniqueTemp = null;
        
        // Example: count 3, interval 5 (300 s), times 100, 250, 380, 500. At i=0 the span is
        // 380-100=280 ≤ 300, so the first three events fire and 500 stays in the map.
        for(int i=0;i<=(size-alertProfile.getThresholdCount());){
            
        	evt1 = thresUniqueListMap.get(thresholdMapList.get(i));
        	evt2 = thresUniqueListMap.get(thresholdMapList.get(i+alertProfile.getThresholdCount()-1));
            difference = evt1-evt2;
            
            // Because the list is sorted, evt1 is never later than evt2; taking the absolute value
            // covers either order.
            if(difference < 0){               //if negative no, multiply by -1 to make it as +ve
                difference = difference*(-1L);
            }
            
            // The interval is in minutes and the times are in seconds, hence the factor 60.
            if(difference <= (alertProfile.getThresholdInterval()*60)){      //triggering alerts
                
                deletedUniqueTemp = new LinkedHashMap<ThresholdMap,Long>();
                // Each pass removes position i from the list, so the next pass reaches the
                // following event. The LinkedHashMap keeps them in time order for the message.
                for(int k=0;k<alertProfile.getThresholdCount();k++)
                    deletedUniqueTemp.put(thresholdMapList.get(i), thresUniqueListMap.remove(thresholdMapList.remove(i)));
                
                
                 //entries are deleted in main map, hence sending old map which is kept in temp variable
                thresholdMessage = sendThresHoldAlertsForDisplay(alertProfile,eventRow,alertMessage,deletedUniqueTemp,fetchMode);
                
                // if main map is empty, then removing the alertMessage from threshold map, else putting the remaining map in the threshold map.
                if(size != alertProfile.getThresholdCount()){
                // size is the count taken before removal, so a larger size means events remain
                // under this key.
                eventUniqueCountMap.put(alertMessage,thresUniqueListMap);
                }
                else{
                // Every event was used by the window, so the key is dropped.
                eventUniqueCountMap.remove(alertMessage);}
                
                
                //breaking from the loop, as entries are deleted and cannot continue to next keySet
                break;
                
            }
            else
                i = i+1;
        }
        
        } 
        return thresholdMessage;
        
        
    }
    
    /**
     * Writes one AUDAlertThresholdMap row per event that made up the alert, each linked to the
     * alert's ALERT_ID and tagged with the interval. Failures are printed, and rows already added
     * stay.
     */
    public void setThresholdData(Row eventRow,int timeInterval,ArrayList<Long> uniqueIdArrayList,ArrayList<Long> monitorIdArrayList){
        try{
            
            Long alertId = (Long)eventRow.get("ALERT_ID");
            Long monitorId = (Long)eventRow.get("MONITOR_ID");
            
            // The unique id and monitor id lists are read by the same index, so the monitor list
            // must be at least as long as the unique id list.
            for(int i=0;i<uniqueIdArrayList.size();i++){
                    DataObject d = new WritableDataObject();
                    Row r = new Row("AUDAlertThresholdMap");
                    r.set("ALERT_ID",alertId);
                    r.set("MONITOR_ID",monitorIdArrayList.get(i));
                    r.set("UNIQUE_ID",uniqueIdArrayList.get(i));
                    r.set("TIME_INTERVAL",timeInterval);
                    d.addRow(r);
                    // Each row goes in its own add call rather than in one batch.
                    CommonUtil.getPersistence().add(d);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
    
    
    /*
     * method to clear the alertMap threshHold, related to certain machine
     */
    public synchronized void clearThresholdMap(String computerName) throws Exception{
        
        // Keys are copied to an array first, because clearMap may remove entries from the map
        // during this loop.
        Object[] keySet = eventUniqueCountMap.keySet().toArray();
        String alertMessage = "";
        for(int k=0;k<keySet.length;k++){
            AlertProfile alertProfile = null;
            // The case-insensitive match on "machine#" selects every key built for this source
            // machine, whatever the profile or grouping values.
            if(((String)keySet[k]).toLowerCase().contains(computerName.toLowerCase()+"#")){
                alertMessage = (String)keySet[k];
                // The text before "machine#" is the profile id; for "12PC1#alice" and machine
                // "pc1" this gives "12".
                String alertId = alertMessage.substring(0,alertMessage.toLowerCase().indexOf(computerName.toLowerCase()+"#"));
                alertProfile = AlertProfileManager.getInstance().getAlertProfile(Long.valueOf(alertId));
                clearMap(alertMessage,alertProfile);
            }
        }
    }
    /*
     * method to clear expired entries from the map.
     * only those entries which are within the time interval will be kept,and rest of them would be deleted
     */
    
    public void clearMap(String alertMessage,AlertProfile alertProfile){
        
        // Drops the oldest events of one key while the span from first to last exceeds the
        // interval plus 600 seconds. The key must exist and hold at least one event.
        Map<ThresholdMap,Long> thresUniqueListMap = eventUniqueCountMap.get(alertMessage);
        ArrayList<ThresholdMap> thresholdMapList = new ArrayList<ThresholdMap>(thresUniqueListMap.keySet());
        Long evt1 = thresUniqueListMap.get(thresholdMapList.get(0));
        Long evt2 = thresUniqueListMap.get(thresholdMapList.get(thresholdMapList.size() - 1));
        Long difference = evt1-evt2;
        if(difference < 0){               //if negative no, multiply by -1 to make it as +ve
            difference = difference*(-1);
        }
        boolean flag = false;
        // Example: interval 5 gives a limit of 300+600=900 s. For times 0, 500 and 1000 the span
        // 1000 exceeds it, so 0 is dropped; the span 500 then stops the loop. A single event has
        // span 0, so the loop stops there.
        while(difference > ((alertProfile.getThresholdInterval()*60) + 600)){
                flag = true;
                // Position 0 is the lowest key under the comparator, the earliest event.
                thresUniqueListMap.remove(thresholdMapList.remove(0));     //removing oldest entry from MAP
                evt1 = thresUniqueListMap.get(thresholdMapList.get(0));
                evt2 = thresUniqueListMap.get(thresholdMapList.get(thresholdMapList.size() - 1));
                 difference = evt1-evt2;
                if(difference < 0){               //if negative no, multiply by -1 to make it as +ve
                    difference = difference*(-1);
                }
          }
        // The map is written back only when something was removed.
        if(flag){
            if(thresUniqueListMap.isEmpty()){
                eventUniqueCountMap.remove(alertMessage);
            }
            else{
                eventUniqueCountMap.put(alertMessage,thresUniqueListMap);
            }
        }
    }
    
    /**
     * Builds the alert row for a fired window, stores it and its member events, and returns the
     * mail text with ":::" and the new ALERT_ID appended. It returns "" or a partial text if an
     * exception occurs.
     */
    public String sendThresHoldAlertsForDisplay(AlertProfile alertProfile,Row eventRow,String alertMessage,Map<ThresholdMap,Long> deletedUniqueMap, int fetchMode){
        
        
        String thresholdMailMessage = "";
        
        try{
            Vector<Row> alertRowVector = new Vector<Row>();
            
            // Values and keys come from the same LinkedHashMap, so times, unique ids and monitor
            // ids line up by position.
            ArrayList<Long> deletedArrayListTemp = new ArrayList<Long>(deletedUniqueMap.values());
            ArrayList<ThresholdMap> thresholdMapList = new ArrayList<ThresholdMap>(deletedUniqueMap.keySet());
            ArrayList<Long> uniqueArrayListTemp = new ArrayList<Long>(); 
            ArrayList<Long> monitorArrayListTemp = new ArrayList<Long>();
            
            Iterator<ThresholdMap> i = thresholdMapList.iterator();
            
            while(i.hasNext()){
                ThresholdMap thresholdMap = i.next();
                uniqueArrayListTemp.add(thresholdMap.uniqueId);
                monitorArrayListTemp.add(thresholdMap.monitorId);
            }
            
            Long first = deletedArrayListTemp.get(0);
            Long last = deletedArrayListTemp.get(deletedArrayListTemp.size() - 1); 
            Long temp =0L;
            
            // The window is in time order, so first is normally already the earliest; the swap
            // ensures the text shows the earliest time before the latest.
            if(last<first){                 // min first and max last
                temp = first;
                first = last;
                last = temp;
            }
            
            // The message holds the event count, then the first and last event times; times are
            // multiplied by 1000 to turn seconds into milliseconds for formatting.
            thresholdMailMessage = RB.getString("adap.Threshold.MailMessage1")+uniqueArrayListTemp.size()+" "+RB.getString("adap.Threshold.MailMessage2")+TimeUtil.formatDate(first*1000)+" "+RB.getString("adap.Threshold.MailMessage3")+TimeUtil.formatDate(last*1000);
            
            // domain is taken from the first available domain column, else "-"
            String domain = eventRow.getColumns().contains("DOMAIN") && eventRow.get("DOMAIN") != null 
            										? (String) eventRow.get("DOMAIN") 
            										: eventRow.getColumns().contains("CALLER_USER_DOMAIN") && eventRow.get("CALLER_USER_DOMAIN") != null 
                                                   		? (String) eventRow.get("CALLER_USER_DOMAIN")
                                                   		: eventRow.getColumns().contains("CLIENT_DOMAIN") && eventRow.get("CLIENT_DOMAIN") != null 
                                                   				? (String) eventRow.get("CLIENT_DOMAIN") 
                                                   				: eventRow.getColumns().contains("ACCOUNT_DOMAIN") && eventRow.get("ACCOUNT_DOMAIN") != null 
                                                   						? (String) eventRow.get("ACCOUNT_DOMAIN")
                                                   						: eventRow.getColumns().contains("DOMAIN_NAME") && eventRow.get("DOMAIN_NAME") != null 
                                                   								? (String) eventRow.get("DOMAIN_NAME") 
                                                   								: "-";
            
			Row rowToSend = AlertProcessManager.getInstance().getAlertRow(eventRow, alertProfile, domain, 0);
            
            // ALERT_ID is read only after DataAccess.generateValues has run on the row.
            DataAccess.generateValues(rowToSend);
            Long alertId= (Long)rowToSend.get("ALERT_ID");
            // Callers receive the alert id after the ":::" separator.
            thresholdMailMessage = thresholdMailMessage + ":::" + alertId;
            
            alertRowVector.add(rowToSend);

            // The new alert row is passed on as a one-element vector.
            FaultManager.addAlertRows(alertRowVector, true);

            // store the events that made up this threshold alert
            setThresholdData(rowToSend,alertProfile.getThresholdInterval(),uniqueArrayListTemp,monitorArrayListTemp);
           
            
        } catch (Exception e) {
            e.printStackTrace();
        } 
        return thresholdMailMessage;
    }

   
    /**
     * Key for one buffered event: its unique id, time generated and monitor id. It has no equals
     * or hashCode, so it can serve as a key only in maps ordered by ThresholdMapKeyComparator.
     */
    class ThresholdMap{
        Long uniqueId;
        Long timeGenerated;
        Long monitorId;
        
        public ThresholdMap(Long uniqueId,Long timeGenerated,Long monitorId){
            this.uniqueId = uniqueId;
            this.timeGenerated = timeGenerated;
            this.monitorId = monitorId;
        }
    }
    
    /**
     * Orders events by time generated, then by unique id. monitorId is never compared, so events
     * matching on both fields count as one key.
     */
    class ThresholdMapKeyComparator implements Comparator<ThresholdMap> {
        
        /* This Class can be used instead of implementing Comparable
         * but this needs to be passed as a parameter to the TreeMap
         * constructor while creating.
         * For sorting the event info using the eventtime and uniqueId
         * this class is used as comparator
         */
        @Override
        public int compare(ThresholdMap key1, ThresholdMap key2) {
            // Equal times fall through to comparing unique ids; e.g. (t=100, id=7) sorts before
            // (t=100, id=9), and both sort before (t=101, id=1).
            if(key1.timeGenerated.compareTo(key2.timeGenerated) == 0){
                if(key1.uniqueId.compareTo(key2.uniqueId) == 0){
                    return 0;
                }
                else if(key1.uniqueId.compareTo(key2.uniqueId) < 0){
                    return -1;
                }
                else {
                    return 1;
                }
            }
            else if(key1.timeGenerated.compareTo(key2.timeGenerated) < 0){
                return -1;
            }      
	    return 1;
        }
    }
    
}
