/*
 * Runs as a task-engine job that walks each domain returned by
 * DomainHandler.getConfiguredDomainsforObjectUpdate and calls ADSyncUtil.runADSync for it, passing
 * the domain name read from that entry's properties, the entry key and null. All domains share one
 * try block, so an exception ends the loop for the remaining domains. The exception is printed and
 * is not rethrown to the task engine.
 */
package com.adventnet.sym.adsm.auditing.server.task;

import com.adventnet.sym.adsm.common.server.DomainHandler;
import com.adventnet.sym.adsm.common.server.adsync.ADSyncUtil;
import com.adventnet.taskengine.Task;
import com.adventnet.taskengine.TaskContext;
import com.adventnet.taskengine.TaskExecutionException;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ADUpdateTask implements Task{
	private static final Logger REPORT_LOGGER = Logger.getLogger("ReportLogger");
	public static boolean isADSyncRefreshRunning = false;
	public void executeTask(TaskContext taskContext) throws TaskExecutionException 
	{
		REPORT_LOGGER.log(Level.INFO,"AD Update Task Started");
		try{
			Hashtable domains = DomainHandler.getConfiguredDomainsforObjectUpdate();
			Enumeration e = domains.keys();
			while(e.hasMoreElements())
			{
				// Keys are cast to String and values to Properties; an entry of another type
				// throws and stops the run.
				String dn = (String)e.nextElement();
				Properties p = (Properties)domains.get(dn);
				String domainName = p.getProperty("DOMAIN_NAME");
				ADSyncUtil.runADSync(domainName, dn, null);
			}
			REPORT_LOGGER.log(Level.INFO,"AD Update Task Finished");
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
	}
	
	public void stopTask() throws TaskExecutionException 
	{
		
	}
	
	
}
