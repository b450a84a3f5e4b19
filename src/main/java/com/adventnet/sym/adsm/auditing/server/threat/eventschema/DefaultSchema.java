/*
 * Base schema for one event: the constructor pulls seven fixed header values out of the raw event
 * map by constant keys and casts each to its expected type, and subclasses then fill the public
 * schemaMap with further columns. The constructor never calls the abstract generateEventSchema
 * itself; subclass constructors do, after this one finishes. The class is Serializable, so its
 * fields go with it when an instance is serialized.
 */
package com.adventnet.sym.adsm.auditing.server.threat.eventschema;

import com.adventnet.sym.adsm.auditing.server.threat.constants.ThreatFlyweightConstants;

import java.io.Serializable;
import java.util.HashMap;

/**
 * This class holds the default schema of supported events
 *
 */

public abstract class DefaultSchema implements Serializable 
{    
    /**
     * Subclasses decide which entries to add to schemaMap from the raw event map.
     */
    public abstract void generateEventSchema(HashMap<String, Object> eventTable);
    
    public DefaultSchema(HashMap<String, Object> eventTable){
    	
    	// A missing key leaves the field null, but a value of another type, such as an Integer
    	// stored under machineType, throws ClassCastException and aborts construction.
    	this.setDomainName((String)eventTable.get(ThreatFlyweightConstants.domainName));
    	// The source name comes from the domain controller entry, not from a separate source key.
    	this.setSourceName((String)eventTable.get(ThreatFlyweightConstants.domainController));
    	this.setMachineType((Long)eventTable.get(ThreatFlyweightConstants.machineType));
    	this.setRecordNumber((Long)eventTable.get(ThreatFlyweightConstants.recordNumber));
    	// Time is held as an Integer here, while the threat rows read by the listeners hold it as
    	// a Long.
    	this.setTimeGenerated((Integer)eventTable.get(ThreatFlyweightConstants.timeGenerated));
    	// The log name comes from the event-source entry of the map.
    	this.setLogName((String)eventTable.get(ThreatFlyweightConstants.eventSource));
    	this.setEventNumber((Integer)eventTable.get(ThreatFlyweightConstants.eventCode));
    }
    
	/**
	 * Public and mutable; its initializer runs before the constructor body, so it exists before
	 * subclasses add columns to it.
	 */
	public HashMap<String, Object> schemaMap = new HashMap<String, Object>();
    private String domainName;
    private String sourceName;
    private String logName;
    private Long machineType;
    private Long recordNumber;
    private Integer eventNumber;
    private Integer timeGenerated;

    public String getDomainName()
    {
    	return domainName;
    }

	public void setDomainName(String domainName)
    {
    	this.domainName = domainName;
    }

	public String getSourceName()
    {
    	return sourceName;
    }

	public void setSourceName(String sourceName)
    {
    	this.sourceName = sourceName;
    }

	public String getLogName()
    {
    	return logName;
    }

	public void setLogName(String logName)
    {
    	this.logName = logName;
    }

	public Long getMachineType()
    {
    	return machineType;
    }

	public void setMachineType(Long machineType)
    {
    	this.machineType = machineType;
    }

	public Long getRecordNumber()
    {
    	return recordNumber;
    }

	public void setRecordNumber(Long recordNumber)
    {
    	this.recordNumber = recordNumber;
    }

	public Integer getEventNumber()
    {
    	return eventNumber;
    }

	public void setEventNumber(Integer eventNumber)
    {
    	this.eventNumber = eventNumber;
    }

	public Integer getTimeGenerated()
    {
    	return timeGenerated;
    }

	public void setTimeGenerated(Integer timeGenerated)
    {
    	this.timeGenerated = timeGenerated;
    }
}
