/*
 * Holds the details of one agent action: ids, request type, JSON payload, status and processing
 * type. It can be filled through plain setters or through a one-shot builder. Setting the action
 * enum by either route also copies the enum's request type into actionType, so the two fields
 * agree unless setActionType is called afterwards.
 */
package com.adventnet.appmanager.serveragent.model;

import com.site24x7.plus.server.util.enums.ServerAgentWMSActions;

public class ActionDetailsPojo
{
	private long id;
	private long resourceId;
	private String actionType;
	private String jsonData;
	private int status;
	private long childId;
	private String serviceName;
	private ServerAgentWMSActions action;
	private int actionProcessingType;
	
	public int getActionProcessingType() {
		return actionProcessingType;
	}

	public void setActionProcessingType(int actionProcessingType) {
		this.actionProcessingType = actionProcessingType;
	}

	public ServerAgentWMSActions getAction() {
		return action;
	}

	/**
	 * actionType is derived from the enum here, so a later setActionType call overrides it; a null
	 * argument throws NullPointerException before either field changes.
	 */
	public void setAction(ServerAgentWMSActions action) {
		this.actionType = action.getRequestType();
		this.action = action;
	}

	public long getChildId() {
		return childId;
	}

	public void setChildId(long childId) {
		this.childId = childId;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public long getId()
	{
		return this.id;
	}
	
	public void setId(long id)
	{
		this.id = id;
	}
	
	public long getResourceId()
	{
		return this.resourceId;
	}
	
	public void setResourceId(long agentKey)
	{
		this.resourceId = agentKey;
	}
	
	public String getActionType()
	{
		return this.actionType;
	}
	
	public void setActionType(String actionType)
	{
		this.actionType = actionType;
	}
	
	public String getJsonData()
	{
		return this.jsonData;
	}
	
	public void setJsonData(String jsonData)
	{
		this.jsonData = jsonData;
	}
	
	public int getStatus()
	{
		return this.status;
	}
	
	public void setStatus(int status)
	{
		this.status = status;
	}
	
	public static Builder builder()
	{
		return new Builder();
	}
	
	/**
	 * Single-use builder that fills one instance in place and hands that same instance out from
	 * build().
	 */
	public static class Builder
	{
		ActionDetailsPojo actionInfo = new ActionDetailsPojo();
		
		private Builder() 
		{
		}
		
		public ActionDetailsPojo build()
		{
			// The builder drops its reference here, so a second build() returns null and any
			// setter called afterwards throws NullPointerException.
			ActionDetailsPojo toRet = this.actionInfo;
			this.actionInfo = null;
			return toRet;
		}
		
		public Builder setResourceId(long resourceId)
		{
			actionInfo.resourceId  = resourceId;
			return this;
		}
		
		public Builder setChildId(long childId)
		{
			actionInfo.childId  = childId;
			return this;
		}
		
		public Builder setServiceName(String serviceName)
		{
			actionInfo.serviceName  = serviceName;
			return this;
		}
		
		public Builder setPollInterval(int pollInterval)
		{
			actionInfo.childId  = pollInterval;
			return this;
		}
		
		/**
		 * Unlike the outer setter, the enum is stored before its request type is read, so a null
		 * argument sets action to null and then throws NullPointerException.
		 */
		public Builder setAction(ServerAgentWMSActions action)
		{
			actionInfo.action = action;
			actionInfo.actionType = action.getRequestType();
			return this;
		}
	}
}
