/*
 * Turns raw logon and logoff event rows into user work-hour records, one user, computer and domain
 * at a time. crunchLogonData runs getDataForCrunchProcess on the main logon table, and on the EVTX
 * table too when that is enabled. Each unique-id window lists distinct user/computer/domain
 * triples, and executeCrunchAction then crunches each triple's events through a
 * DefaultLogonParser. Per-triple progress lives in bookmarks (max time, correlated-pair time),
 * which let later runs skip work already done. The parsers and handlers get this instance back, so
 * they can read and change lastCorrelatedPairTime while a triple is being processed.
 */
package com.adventnet.sym.adsm.auditing.server.userworkhours;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.EventManager;
import com.adventnet.sym.adsm.auditing.server.userworkhours.parser.DefaultLogonParser;
import com.adventnet.sym.adsm.common.server.sql.QueryUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class UWHCrunchProcess {

    private Logger logger = Logger.getLogger(UWHCrunchProcess.class.getName());
    /**
     * Rows per unique-id window in batch mode; the constructor overwrites this from the
     * CrunchBatchSize parameter.
     */
    private int crunchDataLimit = 200000;
    /**
     * Compared in seconds against the clock in isOldUncorrelationMethodNeeded.
     */
    private long ppmAppliedTime = 0;
    private Boolean iscrunchActive = false;
    private Boolean isEVTXEnabled = false;
    private Boolean isShiftEnabled = false;
    private Boolean isDaySplitEnabled = false;
    /**
     * Correlated-pair time for the triple now being crunched; -1 means none yet, and it is reset
     * to -1 once a triple finishes.
     */
    private long lastCorrelatedPairTime=-1;

    private UWHShiftHoursHandler uwhShiftHoursHandler;
    private UWHCrunchQueryHandler uwhCrunchQueryHandler;
    private UWHCrunchBookmarkHandler uwhCrunchBookmarkHandler;
    private UWHUncorrelatedDataHandler uwhUncorrelatedDataHandler;
    public HashMap<Integer, DefaultLogonParser> logonParserMap=new HashMap<Integer, DefaultLogonParser>();
    
    /**
     * Settings come from work-hour parameters; if any read or parse throws, that field and every
     * later one keep their declared defaults.
     */
    public UWHCrunchProcess() {
        try {
            uwhCrunchQueryHandler = new UWHCrunchQueryHandler();
            uwhShiftHoursHandler = new UWHShiftHoursHandler();            
            uwhCrunchBookmarkHandler = new UWHCrunchBookmarkHandler();
            uwhUncorrelatedDataHandler = new UWHUncorrelatedDataHandler();
            // batchExecute is declared at the bottom of the class, but field initializers run
            // before the constructor body, so this assignment is the one that stays.
            batchExecute = Boolean.valueOf(UWHCrunchUtil.getUserWorkHourParams("UserWorkHoursBatchUpdate"));
            crunchDataLimit = Integer.parseInt(UWHCrunchUtil.getUserWorkHourParams("CrunchBatchSize"));
            ppmAppliedTime = Long.parseLong(UWHCrunchUtil.getUserWorkHourParams("PPMAppliedTime"));
            isShiftEnabled = Boolean.valueOf(UWHCrunchUtil.getUserWorkHourParams("isShiftEnabled"));
             isDaySplitEnabled = Boolean.valueOf(UWHCrunchUtil.getUserWorkHourParams("isDaySplitEnabled"));
            isEVTXEnabled = UWHCrunchUtil.getInstance().isEvtxEnabled();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The crunch-active flag is raised before the main table is processed and lowered only after
     * the optional EVTX table is done, so getCrunchStatus reports true for both passes.
     */
    public void crunchLogonData() {
        try {
            setCrunchStatus(true);
            logger.log(Level.INFO, "UWHCrunchProcess UserWorkHourCrunch start here :");
            getDataForCrunchProcess("AUDLogonLogoffInfo");
            logger.log(Level.INFO, "UWHCrunchProcess UserWorkHourCrunch end here :  ");
            logger.log(Level.INFO, "UWHCrunchProcess UserWorkHourCrunch evtx start here :  ");
            if(isEVTXEnabled) {
            	getDataForCrunchProcess("AUDLogonLogoffInfo_0");
            }
            setCrunchStatus(false);
            logger.log(Level.INFO, "UWHCrunchProcess UserWorkHourCrunch evtx end here :  ");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Walks the table's unique-id range in windows of crunchDataLimit ids. For each window it
     * lists the triples to crunch, drops those the bookmark marks as done, and hands the rest to
     * executeCrunchAction.
     */
    public void getDataForCrunchProcess(String tableName) {
        Connection connection=null;
        Statement statement=null;
        ResultSet resultSet=null;
        try {
            RelationalAPI relationalAPI = RelationalAPI.getInstance();
            connection = relationalAPI.getConnection();
            statement = connection.createStatement();
            Long minUniqueId = UWHCrunchUtil.getInstance().getMinUniqueId(tableName);
            Long maxUniqueId = UWHCrunchUtil.getInstance().getMaxUniqueId(tableName);
            Long startValForQuery = 0L;
            Long endValForQuery = 0L;
            // Offsets are relative to minUniqueId. For example, min 1000, max 1449 and limit 200
            // give total 450 and a first end offset of 200.
            Long totalUniqueId=  maxUniqueId - minUniqueId + 1;
            Long startUniqueId=  0L;
            Long endUniqueId = (totalUniqueId > crunchDataLimit) ? crunchDataLimit : totalUniqueId;
            while(startUniqueId < totalUniqueId){
                long startTimeQuery = System.currentTimeMillis();
                // Continuing the example, the windows queried are 1000..1200, then 1201..1400,
                // then 1401..1450, after which startUniqueId is 451 and the loop ends.
                if(batchExecute){
                    startValForQuery = (minUniqueId + startUniqueId);
                    endValForQuery = minUniqueId + endUniqueId;
                }
                else{
                    // Whole id range in a single pass
                    startValForQuery = minUniqueId;
                    endValForQuery = maxUniqueId;
                    // The counters are set to raw ids, so for non-negative ids the advance below
                    // moves startUniqueId to max+1, which is at least the total, and the loop runs
                    // once.
                    startUniqueId = minUniqueId;
                    endUniqueId = maxUniqueId;
                }
                String query = uwhCrunchQueryHandler.getParentQuery(startValForQuery, endValForQuery, tableName);
                logger.log(Level.INFO, "MinUniqueId [{0}] MaxUniqueId [{1}] UWHCrunchProcess", new Object [] {startValForQuery, endValForQuery});
                resultSet = QueryUtil.executeQuery("LogonCrunch", statement, query);
                long stopTime = System.currentTimeMillis();
                long elapsedTime = stopTime - startTimeQuery;
                logger.log(Level.INFO, "Analytics: Query elapsedTime: " + elapsedTime);

                // Bookmark keys are the lowercased user, computer and domain joined with no
                // separator, matching the check below.
                ArrayList<String> completedUserComputerPair = uwhCrunchBookmarkHandler.getcompletedUserComputerPair(startValForQuery, endValForQuery);

                Queue<HashMap<String, String>> dataQueue = new LinkedList<HashMap<String, String>>();
                while (resultSet.next()) {
                    // A null column becomes an empty string, so the lowercasing and the key lookup
                    // below never see null.
                    String userName = ((resultSet.getObject(1) != null) ? resultSet.getObject(1).toString() : "");
                    String computerName = ((resultSet.getObject(2) != null) ? resultSet.getObject(2).toString() : "");
                    String domainName = ((resultSet.getObject(3) != null) ? resultSet.getObject(3).toString() : "");
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("USER_NAME", userName);
                    map.put("COMPUTER_NAME", computerName);
                    map.put("DOMAIN_NAME", domainName);
                    if(completedUserComputerPair.contains(userName.toLowerCase() + computerName.toLowerCase() + domainName.toLowerCase())) {
                        logger.log(Level.INFO, "Crunching already occured for the user computerpair: " + userName.toLowerCase() + " " + computerName.toLowerCase() + " " + domainName.toLowerCase());
                        continue;
                    }
                    dataQueue.add(map);
                }
                // The queue is passed with the window's own bounds; executeCrunchAction uses them
                // for the per-triple query and then records maxUniqueId as processed for this
                // table.
                executeCrunchAction(startValForQuery, endValForQuery, tableName, dataQueue);
                startUniqueId = endUniqueId+1;
                // The end offset is capped at the total, so the last window ends at totalUniqueId
                // even when fewer than crunchDataLimit ids remain.
                endUniqueId = (endUniqueId+crunchDataLimit > totalUniqueId) ? totalUniqueId:endUniqueId+crunchDataLimit;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally{
            try{
                if(resultSet != null){
                    resultSet.close();
                }
                if(connection != null){
                    connection.close();
                }
                if(statement != null){
                    statement.close();
                }
            }
            catch(SQLException se){
                se.printStackTrace();
            }
        }
    }

    public Boolean getCrunchStatus() {
        return iscrunchActive;
    }

    public void setCrunchStatus(Boolean status) {
        iscrunchActive = status;
    }

    public Boolean getisShiftHoursEnabled() {
        return isShiftEnabled;

    }

    public Boolean getisDaySplitEnabled() {
        return isDaySplitEnabled;
    }

    /**
     * Exceptions are printed rather than thrown, so one failed insert does not stop the event loop
     * in executeCrunchAction.
     */
    public void addRows(ArrayList<Row> list, String domainName, HashMap<String, Object> procesedEventTable) {
        try {
            EventManager.getInstance().addEventRows(list, domainName, procesedEventTable);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }//End of addRows

    /**
     * Drains the queue head first. Each triple gets its own connection, query and bookmark update,
     * and an inner catch keeps one failing triple from skipping the rest. After the loop the
     * table's processed max unique id is updated, even if some triples failed.
     */
    public void executeCrunchAction(Long minUniqueId, Long maxUniqueId, String tableName, Queue<HashMap<String, String>> dataQueue) {

        try {
            // The count is taken once up front, and every pass removes one entry, so the queue is
            // empty at the end.
            for(int j = dataQueue.size();j>0;j--) {
                HashMap<String, String> map = dataQueue.remove();
                logger.log(Level.INFO, "CrunchDetailsMap " + map);
                
                String userName = map.get("USER_NAME");
                String computerName = map.get("COMPUTER_NAME");
                String domainName = map.get("DOMAIN_NAME");
                String crunchQuery = uwhCrunchQueryHandler.getQueryString(userName, computerName, domainName, minUniqueId, maxUniqueId, tableName);
                
                logger.log(Level.FINE, "UserName: " + userName + " ComputerName: " + computerName + " DomainName: " + domainName + " Min Max ID:" + minUniqueId + " " + maxUniqueId);
                logger.log(Level.FINE, "Crunch Query: " + crunchQuery);
                
                Connection connection=null;
                Statement statement=null;
                ResultSet resultSet=null;
                try {
                    RelationalAPI relAPI = RelationalAPI.getInstance();
                    connection = relAPI.getConnection();
                    statement = connection.createStatement();
                    long queryTime = System.currentTimeMillis();
                    long maxtime=0;
                    long oldMaxtime = uwhCrunchBookmarkHandler.getValueFromBookmark(userName, computerName, domainName, "MAX_TIME");
                    logger.log(Level.FINE, "Executing query in uwhCrunchProcess [{0}] for [{1}]", new Object [] {crunchQuery, "LogonCrunch"});
                    // Skip events already crunched up to the bookmarked max time
                    crunchQuery = crunchQuery.replace("AND (UNIQUE_ID", "AND (TIME_GENERATED > "+oldMaxtime +") AND (UNIQUE_ID");
                    resultSet = statement.executeQuery(crunchQuery);
                    queryTime = System.currentTimeMillis() - queryTime;
                    logger.log(Level.FINE, "Time taken for executing query in LogonCrunch [{0}] for [{1}] time taken is [{2}]", new Object [] {crunchQuery, "LogonCrunch",queryTime });
                    // Tries the newer uncorrelated-data store first.
                    HashMap userLastUncorrelatedRowMap = uwhUncorrelatedDataHandler.getUserLastUncorrelatedEvents(userName, computerName, domainName,oldMaxtime, true, this);
                    
                    // The fallbacks run only while within 1296000 seconds (15 days) of the PPM
                    // applied time. The utility lookup is tried first with true, and then with
                    // false only if it is still empty and no correlated pair exists for the
                    // triple.
                    if(userLastUncorrelatedRowMap.isEmpty() && isOldUncorrelationMethodNeeded()) {
                        userLastUncorrelatedRowMap = UWHCrunchUtil.getInstance().getUserLastUncorrelatedEvents(userName, computerName, domainName,true, this);
                        if(userLastUncorrelatedRowMap.isEmpty() && !UWHCrunchUtil.checkIfCorelatedPairExists(userName, computerName, domainName)) {
                            userLastUncorrelatedRowMap = UWHCrunchUtil.getInstance().getUserLastUncorrelatedEvents(userName, computerName, domainName,false, this);
                        }
                    }
                    logger.log(Level.FINE, "UserName: " + userName + " ComputerName: " + computerName + " DomainName: " + domainName + " LastRowMap size: " + userLastUncorrelatedRowMap.size());
                    DefaultLogonParser parser = null;
                    int i=0,insertedcount=0;
                    while (resultSet.next()) {
                        Integer eventNumber = (Integer)resultSet.getObject("EVENT_NUMBER");
                        String logonId = resultSet.getObject("LOGON_ID").toString();
                        HashMap eventMap = new HashMap();
                        eventMap.put("EVENT_NUMBER", eventNumber);
                        eventMap.put("LOGON_ID", logonId);
                        eventMap.put ("TIME_GENERATED",new Long(resultSet.getObject("TIME_GENERATED").toString()));
                        // The shift handler may advance the shared correlated-pair time for every
                        // row, before the parser sees it.
                        lastCorrelatedPairTime=uwhShiftHoursHandler.setLastCorrelatedPairTime(lastCorrelatedPairTime, new Long(resultSet.getObject("TIME_GENERATED").toString()),userName,computerName,domainName,this);
                        eventMap.put("USER_OU_GUID", resultSet.getObject("USER_OU_GUID"));
                        eventMap.put("USER_DISTINGUISH_NAME", resultSet.getObject("USER_DISTINGUISH_NAME"));

                       
                        // A parser is chosen per row by event number; the last one chosen also
                        // records the current uncorrelated event after the loop.
                        parser = UWHCrunchUtil.getInstance().getParser((Integer)eventMap.get("EVENT_NUMBER"));

                        ArrayList<Row> list = parser.getRows(userName, computerName, domainName, logonId, eventMap, userLastUncorrelatedRowMap,lastCorrelatedPairTime,this);
                        if(null!=list && !list.isEmpty()) {
                            // The processed-event table is always null on this path.
                            HashMap<String, Object> procesedEventTable =null;
                            logger.log(Level.FINE, "Useractiverow: "+list);
                            addRows(list, domainName, procesedEventTable);
                        }
                        i++;
                        // Keeps the largest TIME_GENERATED seen; for rows at 700, 900 and 800 it
                        // ends at 900.
                        maxtime = (maxtime >  Long.parseLong(resultSet.getObject("TIME_GENERATED").toString())) ? maxtime : Long.parseLong(resultSet.getObject("TIME_GENERATED").toString());
                    }

                    if (parser != null) {
                        parser.addUserCurrentUncorrelatedEvent(userName, computerName, domainName, this);
                    }

                    // With no rows maxtime stays 0, so the old bookmark time is kept (say 500)
                    // rather than written back as 0, which would make the next run's time filter
                    // admit every earlier event.
                    if(maxtime == 0) {
                        maxtime = oldMaxtime;
                    }
                    
                    uwhCrunchBookmarkHandler.updateStatusInBookmark(userName, computerName, domainName, minUniqueId, maxUniqueId, maxtime,lastCorrelatedPairTime);
                    // Once the bookmark holds the new pair time, uncorrelated rows older than that
                    // correlation can be removed.
                    uwhUncorrelatedDataHandler.deletedRecentCorrelatedRows(userName,computerName,domainName,lastCorrelatedPairTime);
                    
                    logger.log(Level.FINE,"UserName: " + userName + " ComputerName: " + computerName + " DomainName: " + domainName + " lastCorrelatedPairTime: " + lastCorrelatedPairTime + " Count: " + i + " Inserted Count: " + insertedcount);
                    // Reset so the next triple does not inherit this triple's pair time; the catch
                    // path skips this reset.
                    lastCorrelatedPairTime=-1;
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally{
                    // Each close has its own try, so a failure closing one resource still lets the
                    // others close.
                    try{
                        if(resultSet != null){
                            resultSet.close();
                        }
                    }
                    catch(Exception e){
                        e.printStackTrace();
                    }
                    try{
                        if(statement != null){
                            statement.close();
                        }
                    }
                    catch(Exception e){
                        e.printStackTrace();
                    }
                    
                    try{
                        if(connection != null){
                            connection.close();
                        }
                    }
                    catch(Exception e){
                        e.printStackTrace();
                    }
                }
                logger.log(Level.INFO, "UserName [{0}] ComputerName [{1}] DomainName [{2}] in UWHCrunchProcess",new Object [] {userName,computerName,domainName});
            }
            // Runs once per window, after all queued triples, with the window's upper bound.
            UWHCrunchUtil.getInstance().updateMaxUniqueId(maxUniqueId, tableName,uwhCrunchQueryHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    
    
    /**
     * now/1000 puts the clock in seconds to match ppmAppliedTime. For example, 10 days after it
     * the difference is 864000, which is at most 1296000, so this returns true; any exception
     * gives false.
     */
    public Boolean isOldUncorrelationMethodNeeded(){
    	try {
    		Long ppmTimeDifference = System.currentTimeMillis()/1000 - ppmAppliedTime;
    		if(ppmTimeDifference <= 1296000l) {
    			return true;
    		}
    	}catch(Exception e) {
    		e.printStackTrace();
    	}
    	return false;
    }

    /**
     * Called by the parsers and handlers that receive this instance, so the value they set reaches
     * the later rows and the bookmark update.
     */
    public void updateLastCorrelatedPairTime(Long time) {
        lastCorrelatedPairTime = time;
    }
    
    public long getLastCorrelatedPairTime() {
        return lastCorrelatedPairTime;
    }
    
    public UWHShiftHoursHandler getUWHShiftHoursHandler() {
        return uwhShiftHoursHandler;
    }
    
    public UWHCrunchQueryHandler getUWHCrunchQueryHandler() {
        return uwhCrunchQueryHandler;
    }
    
    public UWHUncorrelatedDataHandler getUWHUncorrelatedDataHandler() {
        return uwhUncorrelatedDataHandler;
    }
    
    public UWHCrunchBookmarkHandler getUWHCrunchBookmarkHandler() {
        return uwhCrunchBookmarkHandler;
    }
	/**
	 * Defaults to single-pass mode when the parameter is absent or the constructor fails before
	 * reading it.
	 */
	private Boolean batchExecute=false;
}
