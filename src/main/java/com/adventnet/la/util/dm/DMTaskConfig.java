/*
 * Holds one task's settings: name, schedule type, interval and start delay, task class, free-form
 * parameters, and three ordered lists of process configs (pre, main, post) that DMTask runs.
 * Millisecond values are derived only inside setIntervalUnit, so the interval and delay must be
 * set before the unit.
 */
package com.adventnet.la.util.dm;

import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import org.postgresql.util.PGobject;

public class DMTaskConfig{
	String name=null;

	public String getName(){
		return name;
	}
	public void setName(String name){
		this.name=name;
	}
	
	/**
	 * When true, DMTaskGroup skips this task at startup; it can still be scheduled by name through
	 * reScheduleTask.
	 */
	boolean scheduleOnNeed=false;
	public boolean scheduleOnNeed(){
		return scheduleOnNeed;
	}
	public void setScheduleOnNeed(boolean value){
		this.scheduleOnNeed=value;
	}
	
	String className=null;

	public String getClassName(){
		return className;
	}
        
	public void setClassName(String className){
		this.className=className;
	}
	
	String type=null;
	public String getType(){
		return type;
	}

	public void setType(String type){
		this.type=type;
	}

	/**
	 * Raw counts in intervalUnit; the MS fields stay 0 until setIntervalUnit converts them.
	 */
	int interval=0;
	long intervalMS=0;
	
	long delayInterval =0;
	long  delayIntervalMS = 0;
	
	public int getInterval(){
		return interval;
	}
	public void setInterval(int interval){
		this.interval=interval;
	}
        
        public void setDelayInterval(long interval){
		this.delayInterval = interval;
	}
	
	
	String intervalUnit="MIN";
	public String getIntervalUnit(){
		return intervalUnit;
	}
	/**
	 * Converts using the current interval and delayInterval; for example, interval 5 with "MIN"
	 * gives 5*1000*60 = 300000 ms. An unrecognised unit treats both values as milliseconds.
	 * Changing the interval afterwards does not update intervalMS until this method is called
	 * again.
	 */
	public void setIntervalUnit(String intervalUnit){
		this.intervalUnit=intervalUnit;
		if(intervalUnit.equalsIgnoreCase("HOUR")){
			intervalMS = interval*1000*60*60L;
			 delayIntervalMS=delayInterval*1000*60*60L;
		}
		else if(intervalUnit.equalsIgnoreCase("DAY")){
			intervalMS = interval*1000*60*60*24L;
			delayIntervalMS=delayInterval*1000*60*60*24L;
		}
		else if(intervalUnit.equalsIgnoreCase("MIN")){
			intervalMS = interval*1000*60L;
			delayIntervalMS=delayInterval*1000*60L;
		}
		else if(intervalUnit.equalsIgnoreCase("SEC")){
			intervalMS = interval*1000L;
			delayIntervalMS=delayInterval*1000L;
		}
		else{
			intervalMS = interval;
			delayIntervalMS=delayInterval;
			
		}
	}
	public long getIntervalInMillis(){
		return intervalMS;
	}
	
	public long getDelayInterval(){
		return delayInterval;
	}
	
	public long getDelayIntervalInMillis(){
		return delayIntervalMS;
	}
	
	Vector processes=new Vector();
        Vector preprocesses=new Vector();
        Vector postprocesses=new Vector();
	public Vector getProcesses(){
		return processes;
	}
	public void setProcesses(Vector processes){
		this.processes=processes;
	}
	public void addProcess(DMProcessConfig process){
		processes.addElement(process);
	}
	
	DMTask task=null;
	/**
	 * Creates the task from className on the first call and caches it, so every later call and
	 * every reschedule reuses the same DMTask.
	 */
	public DMTask getTaskInstance(){
		if(task == null){
			task=DMUtility.getTaskInstance(className);
			task.setConfig(this);
		}
		return task;
	}

	private Hashtable parameters=new Hashtable(2);
	public Object getParameter(String key){
		return parameters.get(key);
	}
	/**
	 * Null keys or values are ignored; PGobject values are stored as their string form.
	 */
	public void setParameter(String key,Object value){
		if ((key == null) || (value == null)) {
			return;
		}
		if (value instanceof PGobject) {
		    value = value.toString();
		}

		parameters.put(key,value);
	}
	/**
	 * Copies the map without the null filtering or PGobject conversion that setParameter applies.
	 */
	public void setParameters(Map map){
		parameters.putAll(map);
	}
        public Vector getPreProcesses(){
		return preprocesses;
	}
	public void setPreProcesses(Vector preprocesses){
		this.preprocesses=preprocesses;
	}
	public void addPreProcess(DMProcessConfig preprocess){
		preprocesses.addElement(preprocess);
	}
        public Vector getPostProcesses(){
		return postprocesses;
	}
	public void setPostProcesses(Vector postprocesses){
		this.postprocesses=postprocesses;
	}
	public void addPostProcess(DMProcessConfig postprocess){
		postprocesses.addElement(postprocess);
	}
}
