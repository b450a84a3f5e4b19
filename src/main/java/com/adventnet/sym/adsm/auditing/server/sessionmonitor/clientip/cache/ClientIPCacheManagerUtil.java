/*
 * Turns event maps (keys such as "Logon ID", "Source Network Address", "DomainController") into
 * cached client details and answers lookups from them. There are two write paths: per
 * domain-controller login and logoff caches, each also written to a same-named table through
 * ClientIpResolver, or the single "logon" cache plus a Lucene document per logon. Lookups try the
 * mapped cache first and fall back to the table, caching any row they find. On start the login
 * caches can be preloaded from their tables, and a shutdown hook commits and closes the Lucene
 * writer and raises a flag that stops the writer from being reopened afterwards.
 */
package com.adventnet.sym.adsm.auditing.server.sessionmonitor.clientip.cache;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.DNSResolver;
import com.adventnet.sym.adsm.auditing.server.sessionmonitor.clientip.core.ClientIPConstants;
import com.adventnet.sym.adsm.auditing.server.sessionmonitor.clientip.db.ClientIpResolver;
import com.adventnet.sym.adsm.auditing.server.sessionmonitor.clientip.lucene.ClientIPIndexWriterUtil;
import com.adventnet.sym.adsm.auditing.server.sessionmonitor.clientip.lucene.LuceneClientIPManager;
import com.adventnet.sym.adsm.auditing.server.sessionmonitor.utill.db.SMRelationalAPI;
import com.adventnet.sym.adsm.common.server.db.util.DataObjectUtill;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.ExceptionUtility;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Logger;

import org.apache.lucene.store.AlreadyClosedException;
import org.ehcache.Cache;

public class ClientIPCacheManagerUtil extends ClientIPCacheManager{

        private static Logger sMonitorLogger = Logger.getLogger("sMonitorLogger");
        /**
         * Counts lookups answered from a mapped cache in getClientMachineDetails.
         */
        public static long cacheHitCountByDB = 0;
        /**
         * Counts every table lookup in getClientIpFromTable, whether or not the table exists.
         */
        public static long dbHitCount = 0;
        /**
         * Set only by the shutdown hook; while true, a closed index writer is left closed.
         */
        private static boolean serverShutdownState = false;
        
 	private static volatile ClientIPCacheManagerUtil instance = null;
 	
        public static ClientIPCacheManagerUtil getInstance() {
		// The second null check inside the lock keeps two threads that both saw null from each
		// building an instance; building it also runs the superclass constructor.
		if (instance == null) {
                    synchronized (ClientIPEHCacheUtil.class) {
                        if (instance == null){
                            instance = new ClientIPCacheManagerUtil();
                        }
                    }                
		}
		return instance;
	}
                        
        private String getClientMachineName(HashMap<String, Object> eventTable){
            String workstationName = (String) eventTable.get("Workstation Name");
            // A name lookup is tried only when resolution is enabled, the workstation is missing
            // or "-" and the source address is not "-"; in that case the map must hold "Source
            // Network Address", or equals throws NullPointerException.
            if (ClientIPConstants.resolveHostName && ((workstationName == null && !(eventTable.get("Source Network Address").equals("-"))) || (workstationName != null && workstationName.equals("-") && !(eventTable.get("Source Network Address").equals("-")))) ) {
                String networkAddress = (String) eventTable.get("Source Network Address");
                try {
                    ArrayList hostNameList = DNSResolver.getInstance().getHostNameFromIp(networkAddress.replaceAll("::ffff:", ""), null);
                    if (hostNameList != null && !hostNameList.isEmpty()) {
                        workstationName = (String) hostNameList.get(0);
                    } else {
                        workstationName = networkAddress;
                    }
                } catch (Exception ex) {
                    // On a lookup failure the workstation keeps its earlier value, null or "-".
                    ex.printStackTrace();
                }
            }
            if (workstationName == null) {
                // Last fallback: a still-missing workstation becomes the source address.
                workstationName = (String) eventTable.get("Source Network Address");
            }
            return workstationName;
        }
        
        private void insertIntoLogonCache(String cacheName,StringBuilder clientDetailsBuilder,HashMap<String, Object>eventTable){
            if(ClientIPCacheManager.clientIPCacheMap.get(cacheName) != null){
                Cache<String, String> logonCache = ClientIPCacheManager.clientIPCacheMap.get(cacheName);
                // An existing cache gets the entry, and the table row is written with false as the
                // first flag.
                super.putIntoCache(logonCache, (String) eventTable.get("Logon ID"), clientDetailsBuilder.toString());
                ClientIpResolver.updateLogonIdIntoTable(cacheName, (String) eventTable.get("Logon ID"), clientDetailsBuilder.toString(), false, true, (String) eventTable.get("DomainName"),(String) eventTable.get("DomainController")); 
            } else{
                // Only when no cache is mapped yet is the first flag true, and the row is written
                // before the cache is created.
                ClientIpResolver.updateLogonIdIntoTable(cacheName, (String) eventTable.get("Logon ID"), clientDetailsBuilder.toString(), true, true, (String) eventTable.get("DomainName"),(String) eventTable.get("DomainController"));
                Cache<String, String> logonCache =  super.createCache(cacheName, String.class, String.class);
                super.putIntoCache(logonCache, (String) eventTable.get("Logon ID"), clientDetailsBuilder.toString());
                ClientIPCacheManager.clientIPCacheMap.put(cacheName, logonCache);	
            }
        }
        
        
        private void inesrtIntoLogoffCache(String cacheName, HashMap<String, Object>eventTable){
            if(ClientIPCacheManager.clientIPCacheMap.get(cacheName) != null){
                Cache<String, String> logOffCache = ClientIPCacheManager.clientIPCacheMap.get(cacheName);
                // Repeated logoffs for the same Subject Logon ID are skipped, so the table is
                // written only for the first one; the stored value is always the empty string.
                if(!logOffCache.containsKey((String) eventTable.get("Subject Logon ID"))){
                    super.putIntoCache(logOffCache, (String) eventTable.get("Subject Logon ID"),"");
                    ClientIpResolver.updateLogonIdIntoTable(cacheName,(String) eventTable.get("Subject Logon ID"), null, false, false,(String) eventTable.get("DomainName"),(String) eventTable.get("DomainController"));
                }
            } else{
                ClientIpResolver.updateLogonIdIntoTable(cacheName, (String) eventTable.get("Subject Logon ID"), null, true, false, (String) eventTable.get("DomainName"),(String) eventTable.get("DomainController"));
                Cache<String, String> logOffCache = super.createCache(cacheName, String.class, String.class);
                super.putIntoCache(logOffCache, (String) eventTable.get("Subject Logon ID"),"");
                ClientIPCacheManager.clientIPCacheMap.put(cacheName, logOffCache);
            } 
        }
        
        public void insertIntoCache(HashMap eventTable,boolean loginStatus) {
            String source= (String) eventTable.get("DomainController") ;
            String domainName= (String) eventTable.get("DomainName");
            // Login and logoff events of the same domain and controller go to different caches,
            // e.g. "login_adc_DC01" and "logoff_adc_DC01".
            String cacheName = super.getCacheName(domainName, source,loginStatus);
            
            if(loginStatus){
                String workstationName = getClientMachineName(eventTable);
                StringBuilder clientDetailsBuilder = new StringBuilder();
                // Value layout "address,workstation,logon type"; a missing map value is appended
                // as "null".
                clientDetailsBuilder.append(eventTable.get("Source Network Address")).append(",")
                                           .append(workstationName).append(",")
                                           .append(eventTable.get("Logon Type"));
                insertIntoLogonCache(cacheName, clientDetailsBuilder, eventTable);
            }else{
               inesrtIntoLogoffCache(cacheName, eventTable); 
            }
        }
        
        /**
         * This API is used to put the client details into lucene
         * @param eventTable 
         *        eventTable details
         */
        public void insertIntoCacheForLucene(HashMap eventTable){
            try{
                String source= (String) eventTable.get("DomainController") ;
                String domainName= (String) eventTable.get("DomainName");
                String logonId = (String)eventTable.get("Logon ID");
                String workstationName = getClientMachineName(eventTable);
                String clientDetails = super.getKeyValue((String) eventTable.get("Source Network Address"),workstationName,(String) eventTable.get("Logon Type"));
                // The key carries domain and controller, because every logon shares the one
                // "logon" cache rather than a per-controller cache.
                String keyName = super.getKeyName(domainName, source, logonId); 
                super.putIntoCache(ClientIPCacheManager.clientIpCache, keyName, clientDetails);
                // The cache put comes first, so if the writer is closed the entry is already
                // cached, but no document is added and the event is not retried.
                ClientIPIndexWriterUtil.addDocument(keyName,clientDetails,(Integer)eventTable.get("TimeGenerated"));
            }catch(AlreadyClosedException indexClosed){
                // Outside shutdown, a closed writer is logged and reset for later events; once the
                // shutdown hook has set the flag, the exception is ignored.
                if(serverShutdownState == false){
                    sMonitorLogger.info("IndexWriter closed -> open");
                    ExceptionUtility.traceCaller(indexClosed, sMonitorLogger);
                    LuceneClientIPManager.resetIndexWriter();
                }
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }
        
        /**
         * This API is used to get the client machine details from cacheMap
         * @param eventTable eventTable
         * @return clientMachine
         */
        public String getClientMachineDetails(HashMap<String, Object> eventTable){
            String clientMachine = null;
            String source= (String) eventTable.get("DomainController") ;
            String domainName= (String) eventTable.get("DomainName");
            // Always reads the login cache name, since client details are stored only for logon
            // events.
            String cacheName = super.getCacheName(domainName, source,true);
            //for different eventId LogonId in different hash map
            String logonId = eventTable.get("Subject Logon ID")!=null ?((String) eventTable.get("Subject Logon ID")):((String) eventTable.get("Logon ID"));
            if(logonId!=null){
                if(ClientIPCacheManager.clientIPCacheMap.get(cacheName) != null){
                    clientMachine = (String) ClientIPCacheManager.clientIPCacheMap.get(cacheName).get(logonId);
                    if(clientMachine == null){
                        // A cache miss falls back to the same-named table, which also fills the
                        // cache when a row is found.
                        clientMachine = getClientIpFromTable(cacheName, logonId);
                    }else{
                      cacheHitCountByDB++;
                    }     

                }else{
                    clientMachine = getClientIpFromTable(cacheName, logonId);
                }
            }
            return clientMachine; 
        }
        
        /**
         * The cache name is passed as the table name, so each cache and its table share one name.
         */
        public  String getClientIpFromTable(String tableName, String logonId){
            String clientDetails = null;
            dbHitCount++;
            if(ClientIpResolver.getTableExistStatus(tableName)){
                try {
                    // Only the first matching row's IP_ADDRESS is used, and it is cached under the
                    // logon ID so the next lookup hits the cache.
                    DataObject dataObject = DataObjectUtill.getDataObject(tableName, "LOGON_ID",logonId, 0);
		    if(!dataObject.isEmpty()){
                        Row row = dataObject.getFirstRow(tableName);
                        clientDetails = (String) row.get("IP_ADDRESS");
                        Cache<String, String> logonCache = ClientIPCacheManager.clientIPCacheMap.get(tableName);
                        if(logonCache == null){
                            logonCache = super.createCache(tableName, String.class,String.class);
                            ClientIPCacheManager.clientIPCacheMap.put(tableName, logonCache);
                        }
                        super.putIntoCache(logonCache, logonId, clientDetails);
                    }
                }catch(Exception ex){
                    ex.printStackTrace();
                }
            }  
             return clientDetails;
        }
        
        private  int updateLogonIdInCache(String tableName,String cacheName){
            int count = 0;
            try {
                   StringBuilder queryBuilder = new StringBuilder();
                   String dbServerName = CommonUtil.getDBServerName();
                   if(dbServerName.equalsIgnoreCase("mssql")){
                    // Loads the newest heapSize/3 rows, e.g. heapSize 3000 gives "SELECT  TOP 1000
                    // * from T ORDER BY TIME_GENERATED DESC" on MSSQL.
                    queryBuilder.append("SELECT  TOP "+ClientIPConstants.heapSize/3+ " * from ");
                   }else{
                    queryBuilder.append("SELECT * from ");
                   }
		   queryBuilder.append(tableName);
                    queryBuilder.append(" ORDER BY TIME_GENERATED DESC");
                    if(!dbServerName.equalsIgnoreCase("mssql")){
                    // Other databases use LIMIT at the end, e.g. "SELECT * from T ORDER BY
                    // TIME_GENERATED DESC LIMIT 1000".
                    queryBuilder.append(" LIMIT "+ClientIPConstants.heapSize/3);
                    }
                   SMRelationalAPI smRelationalAPI= null;
                   ResultSet resultSet = null;
                   try {
                        smRelationalAPI = new SMRelationalAPI(queryBuilder.toString(), "Getting client machine details", null, null);
                        resultSet = smRelationalAPI.runRelationalAPI();
                           // The cache must already be mapped under cacheName; loadCacheMapOnStart
                           // creates it just before calling here.
                           Cache<String, String> logonCache = ClientIPCacheManager.clientIPCacheMap.get(cacheName);
                           while(resultSet.next()){
                                // The returned count is the number of rows read, which the caller
                                // stores as the table's count.
                                count++;
                                String logonId = (String) resultSet.getString(("LOGON_ID"));
                                String ipAddress = (String) resultSet.getString(("IP_ADDRESS"));
                                super.putIntoCache(logonCache, logonId, ipAddress);
                               
                            }
                    }catch(Exception ex){
                        ex.printStackTrace();
                    }finally { 
                                try {
                                        if (resultSet != null) {
                                            resultSet.close();
                                        }
                                } catch (SQLException se) {
                                        se.printStackTrace();
                                }
                                // The connection is closed on every path after the query object
                                // was built, including a failed read.
                                smRelationalAPI.closeConnection();
                        } 
               }catch(Exception ex){
                    ex.printStackTrace();
               }
            return count;
        }
        /**
         * This API is used to load cache map on start
         */
        public  void loadCacheMapOnStart(){
            try{
                //fetch all the table details
                 if(!ClientIPConstants.useLuceneIndexer){
                // Reads only table-detail rows whose LOGIN_LOGOFF_STATUS is true.
                DataObject dataObject = DataObjectUtill.getDataObject("AUDClientIpResolverTableDetails","LOGIN_LOGOFF_STATUS", true, 0);
                    Row row = null;
                    if(!dataObject.isEmpty()){
                        Iterator<Row> iterator = (Iterator<Row>) dataObject.getRows("AUDClientIpResolverTableDetails");
                        while(iterator.hasNext()){
                            row = iterator.next();
                            // Creating the cache must come before updateLogonIdInCache, which
                            // reads it from the map.
                            ClientIPCacheManager.getInstance().createCache((String)row.get("TABLE_NAME"), String.class, String.class);
                            int count = updateLogonIdInCache((String)row.get("TABLE_NAME"),(String)row.get("TABLE_NAME"));
                            // Each table's preloaded row count is recorded in
                            // ClientIpResolver.tableCountMap.
                            ClientIpResolver.tableCountMap.put((String)row.get("TABLE_NAME"), count);
                        }
                    }
                 }
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }
        //check for server shutdown
        public void shutdownHook(){
        // Get a runtime handle
        Runtime r = Runtime.getRuntime();
        // Add a shutdown hook
        r.addShutdownHook(new Thread(){
            @Override
            public void run(){
                // Every call to shutdownHook registers another hook thread that runs this body at
                // JVM exit.
                try{
                        sMonitorLogger.info( "Shutdown Hook is running !" );
                        // Commit comes before close so pending documents are written; if either
                        // throws, the flag below stays false.
                        LuceneClientIPManager.indexWriter.commit();
                        LuceneClientIPManager.indexWriter.close();
                        // Set after close, so AlreadyClosedException from later events no longer
                        // resets the writer.
                        ClientIPCacheManagerUtil.serverShutdownState = true;
                    }catch(Exception ex){
                        ex.printStackTrace();
                    }
                }
            }); 
        }
    
    
}
