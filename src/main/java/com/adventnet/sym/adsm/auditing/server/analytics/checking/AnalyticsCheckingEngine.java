/*
 * Screens each audited row against the per-domain analytics report configuration and passes every
 * matching report to the count, time or resource anomaly checker. A row's table name and
 * MONITOR_ID select candidate reports from analyticsConfigInfo, and isCriteriaSatisified filters
 * them by each report's extra criteria. If exclusion checking is enabled, AnalyticsExclusion can
 * drop the row. The remaining reports are then checked either on the caller's thread or on a fixed
 * pool of ten worker threads, depending on isUnBoundedQueue. Settings and lookup maps live in
 * static fields that the static initializer fills once, when the class loads.
 */
package com.adventnet.sym.adsm.auditing.server.analytics.checking;

import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.analytics.AnalyticsServerHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.concurrent.BasicThreadFactory;

public class AnalyticsCheckingEngine
{
  public static AnalyticsCheckingEngine instance = null;

  BasicThreadFactory factory = new BasicThreadFactory.Builder().namingPattern("AnalyticsChecker_Thread-%d").build();
  /**
   * Ten threads named from the pattern above, for example AnalyticsChecker_Thread-1; a fixed pool
   * queues extra tasks in an unbounded queue, and rows reach it only when isUnBoundedQueue is
   * true.
   */
  ExecutorService executor = Executors.newFixedThreadPool(10, factory);

  public static Logger logger = Logger.getLogger("AnalyticsLogger");

  /*
    The following hashtable 'analyticsConfigInfo' contains configuration details of the received domain analytics data.
    Key: Domain Name.
    Value: HashMap with table names as keys and lists of analytics report configuration details (HashMap objects) as values.
  */
  private static Hashtable analyticsConfigInfo = new Hashtable();

  /*
  	ArrayList storing the set of monitorIds configured with analytics. 
  */
  private static ArrayList<Long> analyticsMonitorIdList = new ArrayList<Long>();

  /*
  	Activity details keyed by hour.
  */
  public static HashMap hourActivityTimeMap = new HashMap();

  /*
  	Contains Data for Unusual Reports Messages
  */
  public static HashMap unusualReportsMessageMap = new HashMap();

  /* contains the exclusion rules for each report */
  private static HashMap<String, HashMap<String, String>> reportExclusionMap = new HashMap();
  /**
   * Set by setParams from analyticsExclusionEnabled; while false, rowAnalyticsChecker never calls
   * AnalyticsExclusion.
   */
  private static boolean isExclusionEnabled = false;

  private static String userCompResouceTemp = (String)AnalyticsServerHandler.getInstance().getAnalyticsParams("common","userCompResourceCheckerEnabled");
  /**
   * A missing userCompResourceCheckerEnabled parameter leaves the checker off, while a missing
   * debug-log parameter below leaves logging on.
   */
  private static boolean userCompResourceCheckerEnabled = (userCompResouceTemp != null ) ? Boolean.parseBoolean(userCompResouceTemp) : false;

  private static String analyticsDebuggingLogEnabledTemp = (String)AnalyticsServerHandler.getInstance().getAnalyticsParams("common","analyticsDebuggingLogEnabled");
  public static boolean analyticsDebuggingLogEnabled = (analyticsDebuggingLogEnabledTemp != null ) ? Boolean.parseBoolean(analyticsDebuggingLogEnabledTemp) : true;

  public static HashMap unusualResourceTableColumns = new HashMap();

  public static Long rowCount = 0L;

  public static Long rowCountInAnalytics = 0L;

  public static Boolean isUnBoundedQueue = false;

  /**
   * Fallbacks of 20, 8 and 18 stay in effect when setParams cannot parse the configured values.
   */
  public static Long defaultThresholdCount = 20L;

  public static Long defaultStartTime = 8L;

  public static Long defaultEndTime = 18L;

  /**
   * Static fields run in textual order, so the two parameter flags above are already set before
   * this block fills the lookup maps and calls setParams.
   */
  static
  {
    AnalyticsCheckingEngineUtil.setUnusualAnalyticsReportIds();
    AnalyticsCheckingEngineUtil.setunusualResourceTableColumns();
    AnalyticsCheckingEngineUtil.sethourActivityTimeMap();
    setParams();
    AnalyticsCheckingEngineUtil.setunusualReportsMessageMap();
    AnalyticsCheckingEngineUtil.setexclusionMap();

  }

  /**
   * Returns one shared instance, creating it on the first call; all state except the executor is
   * static anyway.
   */
  public static AnalyticsCheckingEngine getInstance() 
  {
    if (instance == null) {
      synchronized (AnalyticsCheckingEngine.class) {
        instance = new AnalyticsCheckingEngine();
      }
    }
    return instance;
  }


  /**
   * Parses the five settings in order inside one try, so a missing or non-numeric value stops
   * parsing and leaves that setting and every later one at its previous value.
   */
  public static void setParams()
  {
  	try{
  		defaultThresholdCount = Long.parseLong(AnalyticsServerHandler.getInstance().getAnalyticsParams("common","defaultThresholdCount"));
  		defaultStartTime = Long.parseLong(AnalyticsServerHandler.getInstance().getAnalyticsParams("common","defaultStartTime"));
  		defaultEndTime = Long.parseLong(AnalyticsServerHandler.getInstance().getAnalyticsParams("common","defaultEndTime"));
  		isUnBoundedQueue = Boolean.parseBoolean(AnalyticsServerHandler.getInstance().getAnalyticsParams("common","isUnBoundedQueue"));
  		isExclusionEnabled = Boolean.parseBoolean(AnalyticsServerHandler.getInstance().getAnalyticsParams("common","analyticsExclusionEnabled"));

  	}catch(Exception e){e.printStackTrace();}
  }

  public Long getDefaultThresholdCount()
  {
  	return defaultThresholdCount;
  }

  public Long getDefaultStartTime()
  {
  	return defaultStartTime;
  }

	public Long getDefaultEndTime()
	{
  	return defaultEndTime;
  }

	/**
	 * Returns the live shared table rather than a copy, so loaders that fill it change what every
	 * later row lookup sees.
	 */
	public Hashtable getAnalyticsConfigInfo()
  {
  		return analyticsConfigInfo;
  }

  public HashMap<String, HashMap<String, String>> getReportExclusionMap()
  {
  		return reportExclusionMap;
  }

  public HashMap getUnusualReportsMessageMap()
  {
  		return unusualReportsMessageMap;	
  }

  public HashMap getHourActivityTimeMap()
  {
  		return hourActivityTimeMap;
  }
  public HashMap getUnusualResourceTableColumns()
  {
  		return unusualResourceTableColumns;	
  }
  public Boolean getAnalyticsDebuggingLogEnabled()
  {
  		return analyticsDebuggingLogEnabled;	
  }

  public static Boolean getUserCompResourceCheckerEnabled()
  {
  		return userCompResourceCheckerEnabled;	
  }  

  /**
   * Appends without checking, so the same id can appear more than once.
   */
  public void putAnalyticsMonitorId(Long MonitorId)
  {
    analyticsMonitorIdList.add(MonitorId);
  }

  public ArrayList<Long> getAnalyticsMonitorId()
  {
    return analyticsMonitorIdList;
  }

   public static void printMemoryDetails(String extraLog)
  {
    Runtime runtime = Runtime.getRuntime();
    long maxMemory = runtime.maxMemory();
    long allocatedMemory = runtime.totalMemory();
    long freeMemory = runtime.freeMemory();
    // Free memory counts heap not yet allocated as free; with max 1024 MiB, allocated 512 MiB and
    // free 100 MiB, total free is 612 MiB and total used is 412 MiB.
    long totalfreeMemory = freeMemory + (maxMemory - allocatedMemory);
    long totalusedMemory = maxMemory - totalfreeMemory;
    logger.log(Level.INFO,""+extraLog+" memory:max: "+humanReadableByteCount(maxMemory, false) +" ,allocated: "+humanReadableByteCount(allocatedMemory, false)+" ,free:"+humanReadableByteCount(freeMemory,false)+" ,total free:"+humanReadableByteCount(totalfreeMemory,false)+" ,total used: "+humanReadableByteCount(totalusedMemory, false));

  }

  /**
   * The exponent is the whole number of unit steps in the value; for 1536 bytes with si false,
   * unit is 1024, exp is 1, the prefix is Ki and the result is 1.5 KiB.
   */
  public static String humanReadableByteCount(long bytes, boolean si) {
    int unit = si ? 1000 : 1024;
    if (bytes < unit) return bytes + " B";
    int exp = (int) (Math.log(bytes) / Math.log(unit));
    String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp-1) + (si ? "" : "i");
    return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
  }

  /**
   * Entry point for each incoming row; failures are printed and swallowed so one bad row does not
   * reach the caller.
   */
  public void analyticsCheckingProcess(Row r,String domainName)
  {	
  	try
  	{
    	rowAnalyticsChecker(r,domainName);
    }catch(Exception ex){ex.printStackTrace();}	
  }

  public void rowAnalyticsChecker(Row r,String domainName)
  {
    try
    {
    	/* fetch configured analytics report ids list with the matched monitorId and anomalyCriteria. */  	
      ArrayList configuredReportIdList = getConfiguredReportIds(r,domainName);

      // Rows that match no configured report stop here without touching the exclusion rules or the
      // executor.
      if(!configuredReportIdList.isEmpty())
      {
      	/*
      		Checking for Exclusions
      	*/

      	Boolean isExcluded = false;

      	if(isExclusionEnabled)
        	isExcluded = AnalyticsExclusion.checkForExclusion(r,domainName,configuredReportIdList);

      	if(!isExcluded)
      	{
      	  // The worker thread receives the same Row object, so the row must not be changed after
      	  // this call returns.
      	  if(isUnBoundedQueue) 
      	  {
          	Runnable worker = new AnalyticsThread(r, domainName, configuredReportIdList);
          	executor.execute(worker);
      	  }
      	  else  
          	checkRowForAnomaly(r,domainName,configuredReportIdList);
      	}
      }
     
    }catch(Exception e){e.printStackTrace();}
  }

  /**
   * Each entry built by getConfiguredReportIds is sent to one checker by case-insensitive
   * anomalyType. A missing anomalyType throws inside the loop, so the reports after it are skipped
   * for this row.
   */
  private void checkRowForAnomaly(Row r,String domainName,ArrayList configuredReportIdList)
  {
  	try
  	{
      Iterator reportIDIterator = configuredReportIdList.iterator();

      while(reportIDIterator.hasNext())
      {
      	HashMap analyticsReportData = (HashMap)reportIDIterator.next();

        if(((String)analyticsReportData.get("anomalyType")).equalsIgnoreCase("UNUSUAL COUNT"))	
        {
          AnalyticsCountCheckingEngine.checkForUnusualCount(r,domainName,(Long)analyticsReportData.get("reportId"),(String)analyticsReportData.get("reportObjectGroup"));
        } 
        else if(((String)analyticsReportData.get("anomalyType")).equalsIgnoreCase("UNUSUAL TIME"))
        {
          AnalyticsTimeCheckingEngine.checkForUnusualTime(r,domainName,(Long)analyticsReportData.get("reportId"),(String)analyticsReportData.get("reportObjectGroup"));
              
        }
        else
        {
          /* any other anomaly type is treated as unusual resource access */
          AnalyticsResourceCheckingEngine.checkForUnusualResource(r,domainName,(Long)analyticsReportData.get("reportId"));

        }
      }
  	}catch(Exception ex){ex.printStackTrace();}
  }

  /*
   	Description
    Method to fetch configured analytics report ids list matched by the received row's monitorId and satisfied anomalyCriteria. 
  */
  public ArrayList getConfiguredReportIds(Row r,String domainName)
  {

  	ArrayList resultList = new ArrayList();

  	try
  	{
      // Rows from a suffixed table share the configuration of their base table: a name such as
      // Tbl_0x is cut at the first _0 and becomes Tbl.
      String rowTableName = r.getTableName();
      
      /*Table name contains _0 remove and get the tablename to fetch analytics config details from hashtable */
      if(rowTableName.contains("_0"))
        rowTableName = rowTableName.substring(0,rowTableName.indexOf("_0"));

      // A domain or table without configuration makes this lookup throw, and the catch then
      // returns an empty list, so the row is ignored.
      ArrayList analyticsConfInfoList = (ArrayList)((HashMap)analyticsConfigInfo.get(domainName)).get(rowTableName);

      Iterator iterator = analyticsConfInfoList.iterator();

      // Configured monitor ids are stored as strings, so the Long is turned into text before the
      // contains check.
      Long monitorId = (Long)r.get("MONITOR_ID");

   	  /* fetching each row configuration details from analyticsInfoList object */
      while(iterator.hasNext())
      {
      	HashMap analyticsConfRowData = (HashMap)iterator.next();

        Long reportId = (Long)analyticsConfRowData.get("reportCvId");
        
        ArrayList monitorIdList = (ArrayList)analyticsConfRowData.get("monitorIdList");

        if(monitorIdList.contains(String.valueOf(monitorId)))
        {
          if(isCriteriaSatisified(r, analyticsConfRowData))
          {
            /*
              adding report id list of satisfied anomalyCriteria with its anomalyType and reportObjectGroup for further processing.
            */

            HashMap resultDataMap = new HashMap();

            // Only the three fields the checkers need are copied; the report id is renamed from
            // reportCvId to reportId.
            resultDataMap.put("anomalyType",(String)analyticsConfRowData.get("anomalyType"));

            resultDataMap.put("reportObjectGroup",(String)analyticsConfRowData.get("reportObjectGroup"));

            resultDataMap.put("reportId",reportId);

            resultList.add(resultDataMap);

          } 
        }
      }

    }catch(Exception ex){ex.printStackTrace();}   

    return resultList;
  }

  /*
   	Description:
    Method to check anomalyCriteria satisfiability of the received row.
  */

  public Boolean isCriteriaSatisified(Row r,HashMap rowData)
  {
  	// Every criterion must pass: the loop returns false at the first failure. If the row lacks a
  	// criterion column and the lookup throws, the method logs the row and still reports the
  	// criteria as satisfied.
  	Boolean criteriaSatisfied = true;

  	try
  	{

      if(rowData.get("extraCriteria") == null)
      {
      	/* No extra criteria is configured for this report */
        return true;
      }
      else
      {
      	/* Special criteria cover remote host logons and new processes; other entries compare a column value */

      	ArrayList<HashMap> extraCriteriaList = (ArrayList)rowData.get("extraCriteria");

      	Iterator extraCritIterator = extraCriteriaList.iterator();

      	while(extraCritIterator.hasNext())
      	{
      		HashMap criteriaDetailsMap = (HashMap)extraCritIterator.next();
      		
      		// For Unusual Host Login Report: logon events 528/4624 with logon type 10
      		if(((String)criteriaDetailsMap.get("columnName")).equalsIgnoreCase("unusualHostRemoteCrit"))
      		{
      			// By operator precedence this fails unless the event is 528 or 4624 and LOGON_TYPE
      			// is exactly 10.
      			if(((Integer)r.get("EVENT_NUMBER")) != 528 && ((Integer)r.get("EVENT_NUMBER")) != 4624 || !"10".equalsIgnoreCase((String)r.get("LOGON_TYPE")))
		        {
		          return false;
		        }
      		}
      		else if(((String)criteriaDetailsMap.get("columnName")).equalsIgnoreCase("unusualProcessCrit"))
      		{
      			/* For Unusual Process Report: process creation events 592/4688 */
      			if(((Integer)r.get("EVENT_NUMBER")) != 592 && ((Integer)r.get("EVENT_NUMBER")) != 4688 || !((String)r.get("APPLICATION_NAME")).contains("."))
      			{
      				// Reached when the event is neither 592 nor 4688, or when the application name
      				// has no dot in it.
      				return false;
      			}
      		}
      		else
      		{
      			String rowValue = "";

	        	if(((String)criteriaDetailsMap.get("columnName")).equalsIgnoreCase("EVENT_TYPE") || ((String)criteriaDetailsMap.get("columnName")).equalsIgnoreCase("EVENT_NUMBER"))
	          {
	          	// These two columns hold Integer values, so they are turned into text for the same
	          	// case-insensitive string comparison used by other columns.
	          	rowValue = Integer.toString(((Integer)r.get((String)criteriaDetailsMap.get("columnName"))));
	          }
	          else
	          {
	          	rowValue = (String)r.get((String)criteriaDetailsMap.get("columnName"));
	          }

	          // An operator other than = or != adds no check, so that criterion always passes.
	          if("=".equals(criteriaDetailsMap.get("operator")))
	          {
	          	/* = (equal) operator */
	          	if(!((String)criteriaDetailsMap.get("columnValue")).equalsIgnoreCase(rowValue))
	          	{
	          		return false;		
	          	}
	          }
	          else if("!=".equals(criteriaDetailsMap.get("operator")))
	          {
	          	/* != (not equal) operator */
	          	if(((String)criteriaDetailsMap.get("columnValue")).equalsIgnoreCase(rowValue))
	          	{
	          		return false;		
	          	}
	          }
      		}
      	}

      	return criteriaSatisfied;
      }

    }catch(Exception ex){ logger.log(Level.INFO,"Exception due to row: "+r);ex.printStackTrace();}   
    
    return criteriaSatisfied;
  }

  /**
   * Runnable that carries one row and its matched reports to a pool thread. As an inner class it
   * runs checkRowForAnomaly of the engine instance that created it, and it prints any failure
   * instead of letting it reach the pool.
   */
  public class AnalyticsThread implements Runnable 
  {

    Row row = null;
    String domainName = null;
    /**
     * The constructor replaces this initial empty list with the caller's list, which is kept by
     * reference.
     */
    ArrayList configuredReportIdList = new ArrayList();

    public AnalyticsThread(Row r, String domainName, ArrayList configuredReportIdList) 
    {
        this.row = r;
        this.domainName = domainName;
        this.configuredReportIdList = configuredReportIdList;
    }

    public void run() 
    {
       try
       {
          checkRowForAnomaly(row, domainName, configuredReportIdList);
		}
		catch(Exception ex){ex.printStackTrace();}
    }
  }	
   
}
