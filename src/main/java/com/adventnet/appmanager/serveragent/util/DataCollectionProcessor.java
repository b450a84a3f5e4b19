/*
 * Dispatches stored agent data to two pools of long-lived worker threads, one for live data and
 * one for older (bulk) data. processData encodes each resourceId and collectionTime as "id:time"
 * and pins each resource to one named worker through a name map. It creates workers lazily up to a
 * cap, then assigns newly seen resources round-robin to existing names, and wakes the chosen
 * worker. Each worker drains its queue, loads host details and the raw record, and runs a Linux or
 * Windows monitor unless that collection time is already stored. On success it marks the raw row
 * done. Counters and maps are static, and this singleton changes them only inside its synchronized
 * methods.
 */
package com.adventnet.appmanager.serveragent.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.agent.types.LinuxResourceMonitor;
import com.adventnet.appmanager.server.agent.types.WindowsResourceMonitor;
import com.adventnet.appmanager.serveragent.factory.ServerAgentInterface;
import com.adventnet.appmanager.serveragent.model.AgentBulkDataInfo;
import com.adventnet.appmanager.serveragent.model.AgentInfo;
import com.adventnet.appmanager.serveragent.model.MonitorHostInfo;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.management.scheduler.Scheduler;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Properties;
import java.util.concurrent.ConcurrentLinkedQueue;

public class DataCollectionProcessor
{
	private static DataCollectionProcessor dcInstance = null;
	/**
	 * Cap on live workers; it stays 10 unless the constructor reads a configured value from 11 to
	 * 60.
	 */
	private static int dataProcessingThreadCount = 10;
	/**
	 * Last id handed out; ids cycle through 1..dataProcessingThreadCount.
	 */
	private static int liveDataProcessThreadId = 0;
	
	private static int dataProcessingThreadBulkCount = 10;
	private static int bulkDataProcessThreadId = 0;
	
	/**
	 * Entries are never removed, so once mapped, a resource stays on the same worker for the life
	 * of the process.
	 */
	private static HashMap<Long,String> agentVsThreadNameMapping= new LinkedHashMap<>(); //resourceId vs thread Name
	private static HashMap<String,Object> datacollectionThreadForLiveData = new LinkedHashMap<>(); //threadName Vs thread object
	
	private static HashMap<Long,String> agentVsThreadNameMappingBulkData= new LinkedHashMap<>(); //resourceId vs thread Name
	private static HashMap<String,Object> dataCollectionBulkData = new LinkedHashMap<>(); //threadName Vs thread object
	
	/**
	 * Returns the next id and wraps after the cap. With cap 10, after id 10 the counter resets and
	 * returns 1. Workers are created in id order 1..cap before this wraps, so once the pool is
	 * full each id it yields names an existing worker.
	 */
	private synchronized int getDCThreadId()
	{
		if(liveDataProcessThreadId >= dataProcessingThreadCount)
		{
			liveDataProcessThreadId = 0;
		}
		liveDataProcessThreadId = liveDataProcessThreadId + 1;
		return liveDataProcessThreadId;
	}
	
	private synchronized int getDCThreadIdForBulkProcessing()
	{
		if(bulkDataProcessThreadId >= dataProcessingThreadBulkCount)
		{
			bulkDataProcessThreadId = 0;
		}
		bulkDataProcessThreadId = bulkDataProcessThreadId + 1;
		return bulkDataProcessThreadId;
	}
	/**
	 * isOld selects the bulk pool (true) or the live pool (false). A mapped resource always goes
	 * to the same worker, so its items are handled one at a time in arrival order. Exceptions are
	 * only printed, and the item is then lost.
	 */
	public synchronized void processData(long resourceId,long collectionTime, boolean isOld)
	{
		try
		{
			String data = resourceId+":"+collectionTime;
			if(!isOld)
			{
				// Non-null means this resource was seen before and is already bound to a worker.
				String threadName = agentVsThreadNameMapping.get(resourceId); //for duplicate data
				DataProcessThread thread = null;
				
				// A new worker is created only for an unmapped resource while the pool is below
				// its cap.
				if( ( threadName == null ) && ( datacollectionThreadForLiveData.size() < dataProcessingThreadCount )) // New Thread 
				{
					thread = new DataProcessThread("APMAgent_LiveDataProcessing_"+getDCThreadId());
					thread.addDcList(data);
					agentVsThreadNameMapping.put(resourceId, thread.getName()); //threadname mapped with the resourceId
					datacollectionThreadForLiveData.put(thread.getName(),thread);
					// The queue is filled before start(), so the first loop pass finds work
					// without needing a notify.
					thread.start();
				}
				else	// Thread already exists
				{				
					// Pool is full: bind the resource to the next name in rotation. With cap 10
					// and last id 10, it gets the worker ending in _1.
					if(threadName == null) //for duplicate data
					{
						threadName = "APMAgent_LiveDataProcessing_" + getDCThreadId();
						agentVsThreadNameMapping.put(resourceId, threadName); //threadname mapped with the resourceId
					}
					thread = ((DataProcessThread) datacollectionThreadForLiveData.get(threadName));
					thread.addDcList(data);
					// The worker checks the queue and waits inside this same monitor, and the item
					// was added before this notify. A wake-up cannot be lost even if the item
					// arrives just as the worker goes to wait.
					synchronized(thread.waitForRawData)
					{
						thread.waitForRawData.notifyAll();
					}
				}
			}
			else
			{
				String threadName = agentVsThreadNameMappingBulkData.get(resourceId); //for duplicate data
				DataProcessThreadForBulkData thread = null;
				// Same binding scheme as the live branch, with its own cap, counter and maps.
				if( ( threadName == null ) && ( dataCollectionBulkData.size() < dataProcessingThreadBulkCount ) )
				{
					thread = new DataProcessThreadForBulkData("APMAgent_BulkDataProcessing_"+getDCThreadIdForBulkProcessing());
					thread.addDcList(data);
					agentVsThreadNameMappingBulkData.put(resourceId, thread.getName());
					dataCollectionBulkData.put(thread.getName(), thread);
					thread.start();
				}
				else
				{			
					if(threadName == null) //for duplicate data
					{
						threadName = "APMAgent_BulkDataProcessing_" + getDCThreadIdForBulkProcessing();
						agentVsThreadNameMappingBulkData.put(resourceId, threadName);
					}
					thread = ((DataProcessThreadForBulkData) dataCollectionBulkData.get(threadName));
					thread.addDcList(data);
					synchronized(thread.waitForbulkDataProcess)
					{
						thread.waitForbulkDataProcess.notifyAll();
					}
				}
			}			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public static synchronized DataCollectionProcessor getInstance()
	{
		if(dcInstance == null)
		{
			dcInstance = new DataCollectionProcessor();
		}
		return dcInstance;
	}
	
	private DataCollectionProcessor()
	{
		// Configured counts outside the open ranges are ignored: live accepts 11 to 60, bulk 11 to
		// 50. A value of 10 or 61 keeps the default of 10.
		Integer threadCount = Scheduler.getNoOfThreadsSpecified("DATACOLLECTION_AGENT");
		if((threadCount!=null) && (threadCount > 10 && threadCount < 61))
		{
			dataProcessingThreadCount = threadCount;
		}
		
		threadCount = Scheduler.getNoOfThreadsSpecified("DATACOLLECTION_AGENT_BULKDATA");
		if((threadCount!=null) && (threadCount > 10 && threadCount < 51))
		{
			dataProcessingThreadBulkCount = threadCount;
		}
	}
	
	/**
	 * Worker loop that never exits; its queue is appended by processData and consumed only by run.
	 */
	public class DataProcessThread extends Thread
	{
		ConcurrentLinkedQueue<String> dcList = new ConcurrentLinkedQueue<>();
		public Object waitForRawData = new Object();
		public DataProcessThread(String name)
		{
			super(name);
		}

		public void addDcList(String dcDetails)
		{
			dcList.add(dcDetails);
		}

		@Override
		public void run()
		{
			while(true)
			{
				if(!dcList.isEmpty())
				{
					String threadName = Thread.currentThread().getName();
					try
					{
						String dcInfo = dcList.poll();
						if(dcInfo != null)
						{
							// Entries are built as resourceId+":"+collectionTime, so "1001:1700"
							// parses to resource 1001 and time 1700.
							long resourceId = Long.parseLong(dcInfo.split(":")[0]);
							long collectionTime = Long.parseLong(dcInfo.split(":")[1]);
							
							// The name is tagged with the current item so thread dumps show what
							// is being processed; the saved name is restored after the try block,
							// whether or not processing failed.
							Thread.currentThread().setName(Thread.currentThread().getName() + "#" + resourceId + "#" + collectionTime +"#"+Calendar.getInstance().getTime());
							AMLog.serverAgentDC("DataCollectionProcessor : DC process has been started for this resourceId "+resourceId);
							long time = System.currentTimeMillis();
							MonitorHostInfo hostDetail = getMonitorInfo(resourceId,collectionTime);
							AgentBulkDataInfo data = ServerAgentUtil.fetchUnprocessedAgentData(resourceId,collectionTime);
							// A null record skips processing and leaves the status untouched.
							if(data != null)
							{
								boolean isProcessed = false;
								
								AgentInfo agentInfo = ServerAgentUtil.getAgentInfo(resourceId);
								//Skip processing if data for this collection time is already stored.
								if(!checkIfAgentDataHasBeenProcessed(resourceId, collectionTime))
								{
									// Type 0 marks live processing; the bulk worker passes 2. For
									// a resource type that is neither Linux nor Windows, the
									// factory returns null and doAction throws, which the catch
									// below logs, leaving the raw row unmarked.
									isProcessed = getDataCollectionObject(data.getJsonData().toString(), agentInfo.getResourceType(), hostDetail, 0).doAction();
								}
								else
								{
									AMLog.serverAgentDC("DataCollectionProcessor : Current data has already been processed for this resourceId "+resourceId + " collectionTime "+collectionTime);
									isProcessed = true;
								}
								
								// Only success, or data already stored, sets the raw row's status
								// to 1 and records the elapsed time; a failure leaves the status
								// unchanged.
								if(isProcessed)
								{
									ServerAgentUtil.updateStatusForAgentRawData(resourceId,collectionTime,1);
									ServerAgentUtil.updateDCProcessTime(resourceId, collectionTime , (System.currentTimeMillis() - time),"Live Data Processing");
								}
								else
								{
									AMLog.serverAgentDC("DataCollectionProcessor : Current data hasn't been processed for this resourceId "+resourceId + " collectionTime "+collectionTime);
								}
							}
							AMLog.serverAgentDC("DataCollectionProcessor : DC process has been ended for this resourceId "+resourceId + " timeDiff "+(System.currentTimeMillis()-time));
						}
					}
					catch(Exception e)
					{
						AMLog.serverAgentErr("Exception occurred while processing this request ", e);
						e.printStackTrace();
					}
					Thread.currentThread().setName(threadName);
				}
				else
				{
					try
					{
						synchronized(waitForRawData)
						{
							// Rechecking emptiness under the monitor pairs with the notifyAll in
							// processData; an interrupt is printed and the loop simply continues.
							if(dcList.isEmpty()) waitForRawData.wait();
						}
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * Same loop as DataProcessThread for old data, except that monitors receive type 2.
	 */
	public class DataProcessThreadForBulkData extends Thread
	{
		ConcurrentLinkedQueue<String> bulkDataList = new ConcurrentLinkedQueue<>();
		public Object waitForbulkDataProcess = new Object();
		public DataProcessThreadForBulkData(String name)
		{
			super(name);
		}

		public void addDcList(String dcDetails)
		{
			bulkDataList.add(dcDetails);
		}

		@Override
		public void run()
		{
			while(true)
			{
				if(!bulkDataList.isEmpty())
				{
					String threadName = Thread.currentThread().getName();
					try
					{
						String dcInfo = bulkDataList.poll();
						if(dcInfo != null)
						{
							long resourceId = Long.parseLong(dcInfo.split(":")[0]);
							long collectionTime = Long.parseLong(dcInfo.split(":")[1]);
							Thread.currentThread().setName(Thread.currentThread().getName() + "#"+resourceId+"#"+collectionTime+"#"+Calendar.getInstance().getTime());
							MonitorHostInfo hostDetail = getMonitorInfo(resourceId,collectionTime);
							AgentBulkDataInfo data = ServerAgentUtil.fetchUnprocessedAgentData(resourceId,collectionTime);
							// Timing starts after the host lookup and record fetch, so the
							// recorded bulk time excludes them, unlike the live worker's.
							long time=System.currentTimeMillis();
							if(data != null)
							{
								boolean isProcessed = false;
								AgentInfo agentInfo = ServerAgentUtil.getAgentInfo(resourceId);
								//Skip processing if data for this collection time is already stored.
								if(!checkIfAgentDataHasBeenProcessed(resourceId, collectionTime))
								{
									isProcessed = getDataCollectionObject(data.getJsonData().toString(),agentInfo.getResourceType(), hostDetail,2).doAction();
								}
								else
								{
									AMLog.serverAgentDC("DataCollectionProcessor :: DataProcessThreadForBulkData :: Current data has already been processed for this resourceId "+resourceId + " collectionTime "+collectionTime);
									isProcessed = true;
								}
								
								if(isProcessed)
								{
									ServerAgentUtil.updateStatusForAgentRawData(resourceId,collectionTime,1);
									ServerAgentUtil.updateDCProcessTime(resourceId, collectionTime, (System.currentTimeMillis()-time),"Old Data Processing");
								}
								else
								{
									AMLog.serverAgentDC("DataCollectionProcessor :: DataProcessThreadForBulkData :: Current data hasn't been processed for this resourceId "+resourceId + " collectionTime "+collectionTime);
								}
							}
						}
					}
					catch(Exception e)
					{
						AMLog.serverAgentErr("Exception occurred while processing this request ", e);
						e.printStackTrace();
					}
					Thread.currentThread().setName(threadName);
				}
				else
				{
					try
					{
						synchronized(waitForbulkDataProcess)
						{
							if(bulkDataList.isEmpty()) waitForbulkDataProcess.wait();
						}
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * Linux must match exactly, ignoring case, and Windows matches any type containing "Windows"
	 * with case respected; any other type returns null. A null agentType fails in contains(). That
	 * failure, or any constructor exception, is logged here and also yields null.
	 */
	private ServerAgentInterface getDataCollectionObject(String rawData, String agentType,MonitorHostInfo serverInfo,int type)
	{
		ServerAgentInterface dataCollectionInterface = null;
		try
		{
			if("Linux".equalsIgnoreCase(agentType))
			{
				dataCollectionInterface = new LinuxResourceMonitor(rawData, serverInfo,type);
			}
			else if(agentType.contains("Windows"))
			{
				dataCollectionInterface = new WindowsResourceMonitor(rawData, serverInfo,type);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			AMLog.serverAgentErr(" DataCollectionProcessor : exception occurred while creating object for this resourceId " + serverInfo.getResourceId() + " resourceType " + serverInfo.getResourceType(), e);
		}
		return dataCollectionInterface;
	}
	
	/**
	 * Missing name or type properties become "-". If the lookup throws, a non-null object is still
	 * returned with its fields at their defaults.
	 */
	private MonitorHostInfo getMonitorInfo(long resourceId,long collectionTime)
	{
		MonitorHostInfo serverInfo = new MonitorHostInfo();
		try
		{
			Properties prop = DBUtil.getResourceNameandType(resourceId);
			String resourceName = prop.getOrDefault("targetAddress", "-").toString();
			String resourceType = prop.getOrDefault("type", "-").toString();
			serverInfo.setResourceId(resourceId);
			serverInfo.setResourceType(resourceType);
			serverInfo.setResourceName(resourceName);
			serverInfo.setCollectionTime(String.valueOf(collectionTime));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return serverInfo;
	}
	
	/**
	 * Returns true only when AM_ManagedObjectData already has a row for this resource at exactly
	 * this collection time. Any query error returns false, so the caller processes the data again.
	 * The finally block closes the result set and statement, including after the early returns.
	 */
	public boolean checkIfAgentDataHasBeenProcessed(long resid, long currentCollectionTime) {
		ResultSet rs = null;
		PreparedStatement stmt = null;
		String query = "select COLLECTIONTIME as time from AM_ManagedObjectData where RESID=? and COLLECTIONTIME=?";
		try {
			stmt = AMConnectionPool.getPreparedStatement(query);
			stmt.setLong(1, resid);
			stmt.setLong(2, currentCollectionTime);
			rs = AMConnectionPool.executeQuery(stmt);
			if (rs.next()) {
				return true;
			}
			else
			{
				return false;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, stmt);
		}
		return false;
	}
}
