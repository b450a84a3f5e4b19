/*
 * Forwards audit rows to Splunk's HTTP event collector. Each row is turned into a JSON event and
 * held in a static in-memory buffer. The buffer is written out as a .dmp file in the temp folder
 * once it holds 100 entries or its first entry is more than 10 seconds old, and the file is then
 * registered with SIEMFileProcessor. processFile reads such a file and posts its whole content
 * through postToSplunk to the configured servers. setServerDetails must run before postToSplunk,
 * because it creates the server list, the token map and the failed-server list that postToSplunk
 * reads.
 */
package com.adventnet.sym.adsm.common.server.siem;

import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.alert.profilecache.AlertProfileManager;
import com.adventnet.sym.adsm.auditing.server.monitor.MonitorManager;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.nio.file.FileSystemException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Logger;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.json.JSONObject;

public class SplunkAPI implements SIEMAPI {

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile SplunkAPI instance = null;
    /**
     * Loaded once by getSendData and keyed by table name, then column name, then column attributes
     * such as COLUMN_OPERATION and COLUMN_NAME.
     */
    private static Hashtable <String, Hashtable <String, Hashtable<String, String>>> columnConfiguration = null;
    
    public static String tempFolderName = "splunk_temp";
    /**
     * Built from the server.home system property; if that property is unset, string concatenation
     * makes the path start with "null".
     */
    public static String tempFolderPath = System.getProperty("server.home") + File.separator + tempFolderName + File.separator;
    /**
     * Buffer guarded by filelockObj in addSendData; on flush it is replaced by a new list rather
     * than cleared.
     */
    public static ArrayList<String> tempDataList = new ArrayList<String>();
    /**
     * Flush once the buffer reaches this many entries.
     */
    private static int tempFileSize = 100;
    /**
     * Maximum age in milliseconds of the first buffered entry before a flush.
     */
    private static long listMaxAge = 10000;
    private static long listStartTime = System.currentTimeMillis();
    /**
     * Added to each temp file name so that two files created in the same millisecond still get
     * distinct names.
     */
    private static int fileCount = 0;
    /**
     * These three collections stay null until setServerDetails runs.
     */
    public static ArrayList<String> splunkServerList = null;
    public static HashMap<String, String> serverTokenMap = null;
    public static ArrayList<String> failServerList = null;
    /**
     * Counted by processFile and reset to zero on its first successful post.
     */
    public static int failureCount = 0;
    public static long folderSizeThreshold = 2048;
    public static long folderSize = 0;
    public static Boolean isSplunkEnabled = false;
    public static Boolean isSplunkStopForward = true;
    public static Boolean isSplunkDisable = false;
    private static Object lockObj = new Object();
    private static Object filelockObj = new Object();
    private static Object listlockObj = new Object();
    private static Object syncObj = new Object();

    private static final AdventNetResourceBundle RB = ResourceBundleMgr.getInstance().getBundle();
    private static final Logger REPORTLOGGER = Logger.getLogger("ReportLogger");
    public static FileWriter writer = null;

    /**
     * One client per thread slot, indexed by the last character of the thread name in
     * postToSplunk, so only names ending in 0 to 4 fit; any other name throws there and is handled
     * as a failed post.
     */
    HttpClient [] httpClient = {null,null,null,null,null};
    /**
     * The first call also asks SIEMFileProcessor to read the existing temp file list in the
     * folder, with the "splunk" key.
     */
    public static SplunkAPI getInstance() {
		
        if(instance == null) {
            synchronized(SplunkAPI.class) {
                if(instance == null) {              
                    instance = new SplunkAPI();
                    SIEMFileProcessor.getInstance().readTmpFileList(tempFolderPath, "splunk");
                }
            }
        }
	return instance;
    }

    
    @Override
    public String getFolderPath() {
        return tempFolderPath;
    }

    /**
     * Pairs comma-separated names and tokens by position, e.g. "a,b" with "t1,t2" gives a→t1 and
     * b→t2. Each call replaces all three collections. If there are fewer tokens than names,
     * nextToken throws and the lists are left partly filled.
     */
    public static void setServerDetails(String name, String token)
    {
        try
    {
            splunkServerList = new ArrayList<String>();
            serverTokenMap = new HashMap<String, String>();
            failServerList = new ArrayList<String>();
            StringTokenizer st = new StringTokenizer(name,",");
            StringTokenizer tokenST = new StringTokenizer(token,",");
            String serverName = null;
            while(st.hasMoreTokens()) {
                serverName = st.nextToken();
                splunkServerList.add(serverName);
                serverTokenMap.put(serverName, tokenST.nextToken());
            }
            SIEMConfigUtil.siemFailureServer.put("splunk", failServerList);
            REPORTLOGGER.info("splunkServerList: " + splunkServerList);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    public @Override void send(Row r) throws Exception 
    {
        // The event is only buffered here and is not posted directly.
        String sendData = getSendData(r);
        addSendData(sendData, tempFolderPath);		
    }

    @Override
    public String getSendData(Row r) throws Exception {
        if(columnConfiguration == null) {
            synchronized(lockObj) {
                if(columnConfiguration == null) {
                    columnConfiguration = SIEMConfigUtil.getInstance().updateColumnConfiguration("AUDSIEMSyslogColumnMapping");
                }
            }
        }
        JSONObject eventData = new JSONObject();
        
        List<String> columnsList = r.getColumns();
        // CREATION_TIME is used only when reading TIME_GENERATED throws, not when it returns null.
        Long timeGenerated = System.currentTimeMillis();
        try {
            timeGenerated = (Long) r.get("TIME_GENERATED");
        }
        catch(Exception e) {
            timeGenerated = (Long) r.get("CREATION_TIME");
        }
        eventData.put("Category", SIEMConfigUtil.getInstance().getEnabledCategories().get(r.getTableName()));
        
        Hashtable<String,Hashtable<String,String>> tableInfo = columnConfiguration.get(r.getTableName());

        // A column with no mapping keeps its own name and the operation NOTHING, which matches no
        // case, so its string value is sent unchanged. String.valueOf turns a null value into
        // "null".
        for(String column:columnsList){
            Hashtable<String, String> columnInfo = tableInfo == null ? null : tableInfo.get(column);
            String operation = columnInfo == null ? "NOTHING" : columnInfo.get("COLUMN_OPERATION");
            String columnName = columnInfo == null ? column : columnInfo.get("COLUMN_NAME");
            String columnValue = String.valueOf(r.get(column)); 
            switch (operation) {
                case "SKIP" :
                    continue;
                case "GET_RP_NAME" :
                    // if this is non-zero value, then fetch report profile name
                    Long monitorId = (Long) r.get(column);
                    if(monitorId != 0) {
                        columnValue = RB.getString(MonitorManager.getInstance().getMonitor(monitorId).getName());
                    }
                    else if(r.get("SOURCE").toString().equals("User Behaviour Analytics")) {
                        columnValue = RB.getString("adap.AUDReportCategories.sr_name.AD_Analytics");
                    }
                    
                    else {
                        columnValue = RB.getString("adap.common.text.alerts");
                    }
                    break;
                case "GET_AP_NAME" :
                    Long alertProfileId = (Long) r.get(column);
                    columnValue = RB.getString(AlertProfileManager.getInstance().getAlertProfile(alertProfileId).getName());
                    break;
            }
            eventData.put(columnName, columnValue);
        }
        // Payload shape for the event collector: {"event":{...columns...},"time":<millis>}.
        JSONObject sendData = new JSONObject();
        sendData.put("event", eventData);
        sendData.put("time", timeGenerated);
        
        return sendData.toString();
        
    }

        
        
    @Override
    public void addSendData(String sendData, String tempFolderPath) {
        synchronized(filelockObj) {
            // A null sendData adds nothing but still runs the flush check, so a call with null can
            // flush a buffer that is old enough.
            if(sendData!=null) {
                tempDataList.add(sendData);
                // Starts the age clock at the first entry, so the age always measures the oldest
                // buffered event.
                if(tempDataList.size() == 1) {
                    listStartTime = System.currentTimeMillis();
                }
            }

            //Writing the data to local file system.
            if ( (tempDataList.size() >= tempFileSize || ( tempDataList.size() > 0 && ((listStartTime + listMaxAge) < System.currentTimeMillis())) ) && !SIEMUtil.isShutdownHook) {
                ArrayList <String> sendList = tempDataList;
                tempDataList = new ArrayList<String>();
                String dirName = tempFolderPath;
                File dir = new File(dirName);
                if(!dir.exists())
                {
                    dir.mkdir();
                }
                try{
                    
                  //write the sendList to file with separation of '\n'
                    String tmpFile = dirName+"siemTemp_"+System.currentTimeMillis()+"_"+(++fileCount)+".dmp";
                    writer = new FileWriter(tmpFile);
                    Boolean fileEmpty = true;
                    // Writes one JSON event per line with a trailing newline, so the posted body
                    // is a batch of events.
                    for(String str: sendList){
                    	if(!fileEmpty)
                    	{
                    		writer.write("\n");
                    	}else
                			fileEmpty = false;
		    			writer.write(str);
		    		}
                    writer.write("\n");
                    
                    writer.flush();
                    // The file is registered for sending only after it has been written and
                    // flushed.
                    SIEMFileProcessor.getInstance().addFileToSplunkTempFileList(tmpFile);
                }
                catch(Exception e)
                {
                    // During shutdown the unsent batch is written to a shutdown error file
                    // instead.
                    if( SIEMUtil.isShutdownHook){
                        SIEMUtil.writeShutDownErrSIEMFile(sendList.toString(), tempFolderPath);
                    }
                    e.printStackTrace();
                }
                finally{
                    try {
                        // writer is a static field, and it is closed in finally on both the
                        // success and the failure path.
                        if(writer != null) {
                            writer.close();
                        }
                    }
                    catch(Exception ex){
                        ex.printStackTrace();
                    }
                }
            }

        }	
    }

    
    /**
     * Reads the whole file with the default charset. A successful post resets failureCount and
     * isSplunkDisable. A missing file or a file-system error counts as a failure, updates the
     * status and is rethrown. Any other error whose message contains "(400)" comes from
     * postToSplunk's status text, e.g. "HTTP_STATUS : Bad Request(400)"; that file is moved to
     * err_files without counting a failure. All other errors count a failure and re-register the
     * file for a retry.
     */
    @Override
    public void processFile(String fileName) throws Exception {
        try
        {
            String file = new String(Files.readAllBytes(Paths.get(fileName)));
            getInstance().postToSplunk(file);
            failureCount = 0;
            isSplunkDisable = false;
        }
        catch(FileNotFoundException ex) {
            failureCount++;
            SIEMConfigUtil.getInstance().checkAndUpdateStatus("splunk", "Error : "+ex.toString());
            throw ex;
         }
        catch(FileSystemException ex) {
            failureCount++;
            SIEMConfigUtil.getInstance().checkAndUpdateStatus("splunk", "Error : "+ex.toString());
            throw ex;
        }
        catch(Exception e)
        {
        	if(e.getMessage().contains("(400)")){
        		moveSplunkErrFile(fileName);
        	}
        	else{
        		 failureCount++;
        		SIEMFileProcessor.getInstance().addFileToSplunkTempFileList(fileName);	
        	}
            throw e;
        }
    }
    
    /**
     * When any server is in failServerList, only the first len = failServerList.size() entries of
     * splunkServerList are tried; otherwise all of them are. Failing servers are moved to the
     * front, so that next pass retries them first. Example: [a,b,c], b fails → [b,a,c], fail list
     * [b]; the next call tries only b.
     */
    public void postToSplunk(String sendData) throws Exception
    {
        String splunkUrl = "";
        String serverName = "";
        String splunkAuthorizationHeader = "";
        boolean isFailLen = false;
        int isFailCount = 0;
        String expMsg = "";
        int len = 0;
        if(failServerList.size()>0){
	    		len = failServerList.size();
	    		isFailLen = true;
        }
        else{
        	len = splunkServerList.size();
        }
        
        for(int i=0;i<len;i++) {
            try {
                serverName = splunkServerList.get(i);
                splunkAuthorizationHeader = serverTokenMap.get(serverName);
                JSONObject config = (JSONObject)SIEMConfigUtil.getInstance().getEnabledSIEMConfig().get("splunk");
                // CONFIG_3 equal to "true" selects https, and CONFIG_2 supplies the port.
                String protocol = config.optString("CONFIG_3").equals("true") ? "https://" : "http://";
                splunkUrl = protocol+serverName+":"+config.optString("CONFIG_2")+"/services/collector/event";
                // A token missing from the map is null and throws here as well, which the catch
                // below handles like a bad config.
                if(splunkUrl.equals("") || splunkAuthorizationHeader.equals("")){
                    throw new Exception("INVALID_SPLUNK_CONFIG");
                }
            }
            catch(Exception e) {
            	// In a retry pass, a failing server is moved to the front only when the failures
            	// so far are fewer than its index.
            	if(!isFailLen || (isFailLen && isFailCount<i)){
            		synchronized(syncObj){
		            	if(!serverName.equalsIgnoreCase(splunkServerList.get(0))){
		            		String svrName = splunkServerList.remove(i);
		                    splunkServerList.add(0,svrName);
		            	}
		            }
		        }
	            isFailCount++;
	            // Messages from all failing servers are collected, joined by newlines, into the
	            // text that is finally thrown.
	            expMsg = (expMsg=="" )?(serverName+": "+e.toString()):(expMsg+" \n "+serverName+": "+e.toString());
	            updateFailServerList(serverName, true);
            	e.printStackTrace();
            	continue;
            }
            
            PostMethod method = new PostMethod(splunkUrl);
            // The event collector expects the header value "Splunk <token>".
            method.setRequestHeader("Authorization", "Splunk "+splunkAuthorizationHeader);
            method.setRequestEntity(new StringRequestEntity(sendData));
            
            try {
                String threadName = Thread.currentThread().getName();
                int threadId = Integer.parseInt(threadName.substring(threadName.length()-1, threadName.length()));
                if(httpClient[threadId] == null) {
		     		httpClient[threadId] = new HttpClient();
		    	}
		    	int statusCode = httpClient[threadId].executeMethod(method);
                // Any status other than 200 counts as a failure; the code in parentheses is what
                // processFile tests for 400.
                if(statusCode!=200) {
                    throw new Exception("HTTP_STATUS : "+ HttpStatus.getStatusText(statusCode)+"("+statusCode+")");
                }
                // A successful server leaves the failed list.
                updateFailServerList(serverName, false);
            }
            catch(Exception e) {
	     		REPORTLOGGER.severe("Exception while forwarding to Splunk server :"+serverName);
                e.printStackTrace();
                expMsg = (expMsg=="" )?(serverName+": "+e.toString()):(expMsg+" \n "+serverName+": "+e.toString());
                if(!isFailLen || (isFailLen && isFailCount<i)){
                	synchronized(syncObj){
		            	if(!serverName.equalsIgnoreCase(splunkServerList.get(0))){
		                    String svrName = splunkServerList.remove(i);
		                    splunkServerList.add(0,svrName);
		                }
	                }
                }
                isFailCount++;
                updateFailServerList(serverName, true);
            }
            finally {
            	// If every server in the retry pass succeeded, len is widened to the full list and
            	// the loop goes on. Example: [b,a,c] with len 1: b succeeds at i=0, len becomes 3,
            	// and a and c are then tried.
            	if(i==len-1 && isFailCount==0 && isFailLen){
            		len = splunkServerList.size();
            		isFailLen = false;
                }
		    	method.releaseConnection();
		    }
        }
        // One failure is enough to raise an error, even if the other servers accepted the data.
        if(isFailCount != 0){
        	SIEMConfigUtil.getInstance().checkAndUpdateStatus("splunk", "Error : " + expMsg);
		throw new Exception(expMsg);
	}
}
    
    /**
     * Adds a server without duplicates or removes it, under listlockObj so concurrent posts share
     * one list.
     */
    public static void updateFailServerList(String serverName, boolean isAdd) {
        if(isAdd) {
            synchronized(listlockObj) {
                if(!failServerList.contains(serverName)) {
                    failServerList.add(serverName);
                }
            }
        }
        else {
            synchronized(listlockObj) {
                if(failServerList.contains(serverName)) {
                    failServerList.remove(serverName);
                }
            }
        }

    }
    public static void moveSplunkErrFile(String fileName){
    	try{
    	String tempErrPath = tempFolderPath + File.separator + "err_files";
        
    	File errDir = new File(tempErrPath);
        if(!errDir.exists())
        {
        	errDir.mkdir();
        }
        // The file name is taken after the last backslash. Errors from the move are only printed,
        // and the file stays where it was.
        tempErrPath = tempErrPath + File.separator + fileName.substring(fileName.lastIndexOf("\\")+1);
	Files.move(Paths.get(fileName), Paths.get(tempErrPath));
	}catch(Exception e){
		e.printStackTrace();
	}
    }
}
