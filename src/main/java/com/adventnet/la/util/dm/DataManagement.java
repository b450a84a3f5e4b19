/*
 * Management bean that builds a DMProcessor from a data-management XML file and exposes controls
 * over its task groups. It can start and stop the whole processor, start or stop one group, run a
 * group's tasks ahead of schedule, or run groups synchronously. create must run before start, stop
 * or any group operation, since they all go through the processor it builds.
 */
package com.adventnet.la.util.dm;

import com.adventnet.persistence.DataObject;

import java.io.File;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DataManagement implements DataManagementMBean {
	private static final Logger LOGGER = Logger.getLogger(DataManagement.class.getName());
	private DMProcessor processor=null;
	/**
	 * The Context system property, default "event", decides in create whether fileName is
	 * replaced.
	 */
	private String product = System.getProperty("Context", "event");
	private String fileName = "/conf/DataManagement.xml";

    /**
     * In the event context the file becomes <server.home>/conf/SysDataManagement_<DBType>.xml;
     * with DBType unset this gives SysDataManagement_postgres.xml. This overrides any setFileName
     * value, while other contexts keep fileName as set.
     */
    public void create(DataObject serviceDO) 
	{
		String DBType = System.getProperty("DBType", "postgres");
		if(product.equals("event")) {
		  StringBuffer sb=new StringBuffer();
		  sb.append(System.getProperty("server.home"));
		  sb.append(File.separator);
		  sb.append("conf");
		  sb.append(File.separator);
		  sb.append("SysDataManagement_");
		  sb.append(DBType);
		  sb.append(".xml");
		  fileName=sb.toString();
	  	}
		processor=new DMProcessor(fileName);
    }

	public void start()
	{
		processor.startScheduler();
	}

    public void destroy() 
	{
    }

	public void stop()
	{
		processor.shutdown();
	}

	public String showStatus()
	{   
		return "Under progress...";
	}

	 public DMProcessor getDMProcessor() {
            return processor;
    }

	public void setFileName(String fileName) {
		this.fileName=fileName;
	}	
	public String getFileName() {
		return fileName;
	}	
	public void startTaskGroup(String name)
	{
		DMTaskGroup tskGrp=(DMTaskGroup)processor.getTaskGroupHash().get(name);
		if (tskGrp!=null) {
			tskGrp.startTaskGroup();
		}
	}
	/**
	 * For each task, temporarily switches its config to a one-shot run after 1 second with
	 * START_IMMEDIATELY on and reschedules it. It then restores the interval, unit and type and
	 * reschedules the task with its original settings. The interval is set before the unit because
	 * setIntervalUnit computes the milliseconds: 1 with SEC gives 1000 ms.
	 */
	public void runTaskGroupNow(String name)
	{
		LOGGER.log(Level.FINER,"hash:{0}",processor.getTaskGroupHash());
		DMTaskGroup tskGrp=(DMTaskGroup)processor.getTaskGroupHash().get(name);
		if (tskGrp!=null) {

			Vector tasks=tskGrp.getConfig().getTasks();
			for (int i=0;i<tasks.size();i++)
			{

				try {
                    DMTaskGroup.START_IMMEDIATELY = true;
					DMTaskConfig taskConfig=(DMTaskConfig)tasks.elementAt(i);
					String tcname=taskConfig.getName();
					LOGGER.log(Level.FINER,"tc:{0}",tcname);
					int old=taskConfig.getInterval();
					String old_type=taskConfig.getType();
					String old_unit=taskConfig.getIntervalUnit();
					taskConfig.setInterval(1);
					taskConfig.setType("once");
					taskConfig.setIntervalUnit("SEC");
					tskGrp.reScheduleTask(tcname);
                    DMTaskGroup.START_IMMEDIATELY = false;
					// The unit is restored after the interval so the original milliseconds are
					// recomputed from the old count.
					taskConfig.setInterval(old);
					taskConfig.setIntervalUnit(old_unit);
					taskConfig.setType(old_type);
					tskGrp.reScheduleTask(tcname);
				}
				catch(Exception e) {
					e.printStackTrace();
					LOGGER.log(Level.FINER,"rt:{0}",e);
				}
			}
		}
		else {
			LOGGER.log(Level.FINER,"No Such Task Group:{0}",name);

		}
	}
	
	public void stopTaskGroup(String name)
	{
		DMTaskGroup tskGrp=(DMTaskGroup)processor.getTaskGroupHash().get(name);
		if (tskGrp!=null) {
			tskGrp.stopTaskGroup();
		}
	}
    /**
     * Runs each named group's tasks one after another on the calling thread, bypassing the
     * scheduler. Each name is expected to be a loaded group, and tasks are looked up in the
     * group's taskHash by their config names.
     */
    public void executeTaskGroups(List taskGroups){
              String tgName=null;
        for(int i=0;i<taskGroups.size();i++){
            tgName=(String)taskGroups.get(i);
            LOGGER.log(Level.FINER,"Start Executing executing TaskGroup ::: {0}",tgName);
            DMTaskGroup taskGroup =(DMTaskGroup)processor.getTaskGroupHash().get(tgName);
        
            Vector taskConfigs=taskGroup.getConfig().getTasks();
            for(int j=0;j<taskConfigs.size();j++){
            DMTaskConfig org_config=null;
		DMTask task=null;
                String tName=((DMTaskConfig)taskConfigs.get(j)).getName();
                task =taskGroup.getTask(tName);
                LOGGER.log(Level.FINER,"Going to run task<->{0}",tName);
                task.run();
                LOGGER.log(Level.FINER,"Running of task complete<->{0}",tName);
                
            }
               
                
			}
             
    
    }

}
