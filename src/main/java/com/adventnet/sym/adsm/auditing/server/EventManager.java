/*
 * Keeps a single lazily created instance that receives each batch of processed event rows for a
 * domain. The batch is written to the file writer first and then queued for alert processing.
 * Being an Observable, it also lets observers register through register.
 */
package com.adventnet.sym.adsm.auditing.server;

import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.alert.processing.AlertProcessManager;
import com.adventnet.sym.adsm.common.server.sql.FileWriterObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Hands processed event rows to the file writer and the alert processor.
 */
public class EventManager extends Observable{

	/**
	 * Volatile so the double-checked locking in getInstance never hands out a partly constructed
	 * instance.
	 */
	private static volatile EventManager eventManager = null;
	private static Logger logger = Logger.getLogger("EventLogger");

	private EventManager() {
		try{
			logger.log(Level.INFO,"Intializing Event Manager");
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static EventManager getInstance()
	{
		if(eventManager == null)
		{
			synchronized (EventManager.class) {
				if(eventManager == null)
				{
					eventManager = new EventManager();
				}	
			}
		}
		return eventManager;
	}
	
	public void register(Observer observer){
		this.addObserver(observer);
	}

	/**
	 * The same list goes to both consumers, writer first; an exception from the writer keeps the
	 * rows away from alert processing.
	 */
	public void addEventRows(ArrayList<Row> eventRowList, String domainName, HashMap<String, Object> procesedEventTable)
	{
		FileWriterObject.getInstance().addRows(eventRowList, domainName, procesedEventTable);
		AlertProcessManager.getInstance().addEventRow(eventRowList);	
	}

}
