/*
 * When the scheduler runs it, this task asks the shared DCCoreCommonService instance to update
 * road maps and ignores the given properties. Any exception is logged and swallowed, so the
 * scheduler always sees a normal return.
 */
package com.me.dc.common.task;

import com.me.dc.common.api.service.DCCoreCommonService;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DynamicRoadmapSyncTask implements SchedulerExecutionInterface {

    private static Logger logger = Logger.getLogger("DCCoreLogger");
    private static String sourceClass = DynamicRoadmapSyncTask.class.getName();
	
	@Override
	public void executeTask(Properties props) {
		String sourceMethod = "executeTask";
		logger.log(Level.INFO, "{0} :{1} :: **********Dynamic RoadMap Task**************", new Object[]{sourceClass, sourceMethod});
		try
		{
			DCCoreCommonService.getInstance().updateRoadMaps();
			logger.log(Level.INFO, "Dynamic RoadMap Updated Successfully");
		}
		catch(Exception e)
		{
			logger.log(Level.INFO,"Exception while Updating Road Maps:",e);
			
		}
		
	}

	

}
