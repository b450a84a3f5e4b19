/*
 * Schedules a group's tasks on one ClockDaemon. The constructor picks or builds the scheduler,
 * copies the group's schedule option into the static START_IMMEDIATELY flag, and schedules every
 * task not marked schedule-on-need. Each scheduled task records its cancel handle in taskIds and
 * its DMTask in taskHash, both keyed by name; reScheduleTask and cancelTask use these maps to
 * replace a task's schedule. START_IMMEDIATELY is shared by all groups and is read each time a
 * task is scheduled.
 */
package com.adventnet.la.util.dm;

import EDU.oswego.cs.dl.util.concurrent.ClockDaemon;

import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DMTaskGroup{
    private static final Logger LOGGER = Logger.getLogger(DMTaskGroup.class.getName());
        public static boolean START_IMMEDIATELY=false;
	DMTaskGroupConfig config=null;

	Hashtable taskIds=new Hashtable();
	DMContext context=null;

	public DMTaskGroup(DMTaskGroupConfig config,DMContext context){
		this.config=config;
		this.context=context;
		initializeTaskGroup();
        START_IMMEDIATELY=config.getScheduleOption();
		scheduleTasks();
	}

	ClockDaemon scheduler=null;
	private void initializeTaskGroup(){
		// A named scheduler from DMUtility is used when the scheduler property is set; otherwise
		// the group gets a new ClockDaemon whose threads come from DMThreadFactory.
		if(getProperty("scheduler")!=null)
			scheduler =DMUtility.getScheduler(getProperty("scheduler"));
		else{
			scheduler =new ClockDaemon();
			scheduler.setThreadFactory(new DMThreadFactory(context));
		}
	}
	public void startTaskGroup(){
		scheduler.restart();
	}
	public void stopTaskGroup(){
		scheduler.shutDown();
	}

	 /**
	  * Maps name to task in scheduling order, including tasks of type never, which get no entry in
	  * taskIds.
	  */
	 LinkedHashMap taskHash=new LinkedHashMap();

	private void scheduleTasks(){
		Vector taskConfigs=config.getTasks();

		for(int i=0;i<taskConfigs.size();i++){
			DMTaskConfig taskConfig=(DMTaskConfig)taskConfigs.elementAt(i);
			if(!taskConfig.scheduleOnNeed())
				scheduleTask(taskConfig);
		}
	}
	private void scheduleTask(DMTaskConfig taskConfig){
		String name=taskConfig.getName();
        LOGGER.log(Level.FINER," scheduling :::::::::: {0}", name);
		String type=taskConfig.getType();
		DMTask task=taskConfig.getTaskInstance();
		task.setTaskGroup(this);
		long interval=taskConfig.getIntervalInMillis();
		
		long delayInterval=taskConfig.getDelayIntervalInMillis();
		
		boolean startNow=START_IMMEDIATELY;
		
		Object id=scheduleTask(task,interval,type,startNow,delayInterval);
		if (id !=null)
			taskIds.put(name,id);
		taskHash.put(name,task);
	}
	public DMTask getTask(String taskName){
		return (DMTask)taskHash.get(taskName);
	}
	/**
	 * Finds the first task whose name matches ignoring case, cancels its current handle, and
	 * schedules it again with no start delay. It uses whatever type and interval the task's config
	 * holds at that moment.
	 */
	public void reScheduleTask(String taskName){
        LOGGER.log(Level.FINER," TRYING TO RESCHEDULE TASK ==={0}", taskName);
		Vector taskConfigs=config.getTasks();

		for(int i=0;i<taskConfigs.size();i++){
			DMTaskConfig taskConfig=(DMTaskConfig)taskConfigs.elementAt(i);
			String name=taskConfig.getName();
			if(name.equalsIgnoreCase(taskName)){
                LOGGER.log(Level.FINER," scheduling :::::::::: {0}", name); 
				String type=taskConfig.getType();
				DMTask task=taskConfig.getTaskInstance();
				task.setTaskGroup(this);
				long interval=taskConfig.getIntervalInMillis();
                boolean startNow=START_IMMEDIATELY;
				
                cancelTask(name);
                Object id=scheduleTask(task,interval,type,startNow, 0);
                if (id !=null)
                    taskIds.put(name,id);
                taskHash.put(name,task);
                break;
			
			}
		}
	}
	/**
	 * A null type counts as cyclic. Cyclic with a positive delay also queues one extra run after
	 * the delay, and only the periodic handle is returned. Once runs after interval ms, never
	 * schedules nothing, and any other type is treated as cyclic without delay. startNow makes
	 * ClockDaemon run the first periodic execution immediately instead of after one interval.
	 */
	private Object scheduleTask(DMTask task,long interval,String type,boolean startNow,long delayInterval) {
		LOGGER.log(Level.FINER," interval :: {0}",new Long(interval));
		if(type==null) type="cyclic";
		if(type.equalsIgnoreCase("cyclic")){
			if(delayInterval > 0 ) {
				scheduler.executeAfterDelay(delayInterval, task);
			}
			return scheduler.executePeriodically(interval,task,startNow);
		}
		else if(type.equalsIgnoreCase("once"))
			return scheduler.executeAfterDelay(interval,task);
		else if(type.equalsIgnoreCase("never"))
			return null;
		else
			return scheduler.executePeriodically(interval,task,startNow);
	}

	
	/**
	 * Unknown names are ignored; the name stays in taskIds and taskHash.
	 */
	public void cancelTask(String name){
		Object id=taskIds.get(name);
		if (id!=null) ClockDaemon.cancel(id);
	}
	public DMContext getContext(){
		return context;
	}
	public String getProperty(String name) {
		return config.getProperty(name);
	}
	public DMTaskGroupConfig getConfig() {
		return config;
	}
}
