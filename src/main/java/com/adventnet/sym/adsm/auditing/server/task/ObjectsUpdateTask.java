/*
 * Task-engine job that reads the report IDs tied to its schedule ID. For each domain from
 * DomainHandler.getConfiguredDomainsforObjectUpdate, it then runs
 * ObjectUpdateHandler.runDailyReport with those IDs and the value 1L, and finally calls
 * MonitorManager.getMonitors(null). Each domain has its own catch, so one failing domain does not
 * stop the rest, and the monitor call still runs. Setup failures are logged without a stack trace,
 * and an OutOfMemoryError logs a restart notice and writes the ADAP-OUTOFMEMORY marker.
 */
package com.adventnet.sym.adsm.auditing.server.task;

import com.adventnet.sym.adsm.auditing.server.monitor.MonitorManager;
import com.adventnet.sym.adsm.common.server.DomainHandler;
import com.adventnet.sym.adsm.common.server.objects.ObjectUpdateHandler;
import com.adventnet.sym.adsm.common.server.util.SchedulerUtil;
import com.adventnet.taskengine.Task;
import com.adventnet.taskengine.TaskContext;
import com.adventnet.taskengine.TaskExecutionException;
import com.adventnet.tools.prevalent.ConsoleOut;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ObjectsUpdateTask implements Task
{
	
	private static Logger reportLogger = Logger.getLogger("ReportLogger");
	
	public void executeTask(TaskContext taskContext) throws TaskExecutionException 
	{
		
		reportLogger.log(Level.INFO, "Scheduling the Objects Update Task.......scheduleId:"+
				taskContext.getScheduleID() +", taskId:  "+taskContext.getTaskID()+", InstanceId: "+taskContext.getID());
		try
		{
			
			Long ScheduleId = taskContext.getScheduleID();
			
			Hashtable getScheduledReportsDetails = SchedulerUtil.getScheduledReportsDetails(ScheduleId);
			// The same reportIDS list is passed to every domain; if this lookup or the domain
			// lookup throws, no domain is processed.
			ArrayList reportIDS = (ArrayList)getScheduledReportsDetails.get("reportIDS");
			
			Hashtable domains = DomainHandler.getConfiguredDomainsforObjectUpdate();
			// Declared outside the loop, so it keeps the previous domain's name until the next
			// entry's property is read.
			String domainName = null;
			Enumeration e = domains.keys();
			while(e.hasMoreElements()){
				try{
					String dn = (String)e.nextElement();
					Properties p = (Properties)domains.get(dn);
					domainName = p.getProperty("DOMAIN_NAME");
					ObjectUpdateHandler.runDailyReport(domainName,1L,reportIDS);
				}catch(Exception ex){
					ex.printStackTrace();
			}
			}
			try {
				
				MonitorManager.getInstance().getMonitors(null);
			} catch(Exception ex) {
				ex.printStackTrace();
			}
			
		}
		catch(Exception ex)
		{
			reportLogger.log(Level.INFO, "DBG:: Exception while Event Update task..");
		}
		catch (Throwable t) 
		{
            if (t instanceof OutOfMemoryError) 
            {
                reportLogger.log(Level.INFO, "NativeThread Exception ....");
                reportLogger.log(Level.INFO, "JVM will be Restarted due to out of memory from event update task ....");
                ConsoleOut.println("ADAP-OUTOFMEMORY");
            }
        }
		
		reportLogger.log(Level.INFO, "Completed the Objects Update Task.......scheduleId:"+
				taskContext.getScheduleID() +", taskId:  "+taskContext.getTaskID()+", InstanceId: "+taskContext.getID());
		
	}
	
	public void stopTask() throws TaskExecutionException 
	{
		
	}
	
	public String toString()
	{
		return "ObjectsUpdateTask";
	}
	
}
