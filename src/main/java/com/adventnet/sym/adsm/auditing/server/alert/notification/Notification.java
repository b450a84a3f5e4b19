/*
 * Holds one notification action's settings, built from a column-keyed map and then adjusted
 * through setters. The mail-specific fields are filled only for the E-Mail type. Their Boolean
 * getters return null for other types unless a setter has been called.
 */
package com.adventnet.sym.adsm.auditing.server.alert.notification;

import java.util.HashMap;

public class Notification {
	private Long id = 0L;
	private String notificationType = null;
	private String toAddress = null;
	private String mailSubject = null;
	private String bodyContent = null;
	private Boolean alertMsgNeeded = null;
	private Boolean alertProfileNameNeeded = null;
	private Boolean evtDetailsNeeded = null;
    private String addnMailAddress = null;

	/**
	 * The map must hold NOTIFICATION_TYPE, because the constructor calls equalsIgnoreCase on it
	 * directly. TO_ADDRESS and ADDNL_MAIL_ADDRESSES are read for every type.
	 */
	public Notification(Long id, HashMap<String, Object> map) {
		this.id = id;
		this.notificationType = (String) map.get("NOTIFICATION_TYPE");
		this.toAddress = (String) map.get("TO_ADDRESS");
        this.addnMailAddress = (String) map.get("ADDNL_MAIL_ADDRESSES");
		if (notificationType.equalsIgnoreCase("E-Mail")) {
			this.mailSubject = (String) map.get("MAIL_SUBJECT");
			// The value from BODY_CONTENT_TYPE is stored in bodyContent, which getBodyContentType
			// and setBodyContentType expose.
			this.bodyContent = (String) map.get("BODY_CONTENT_TYPE");
			this.alertMsgNeeded = (Boolean) map.get("ALERT_MSG_NEEDED");
			this.alertProfileNameNeeded = (Boolean) map.get("ALERT_PROFILE_NAME_NEEDED");
			this.evtDetailsNeeded = (Boolean) map.get("EVT_DETAILS_NEEDED");
		}
	}
    
    public void setBodyContentType(String bodyContent)
    {
        this.bodyContent = bodyContent;
    }
    
    public void setAddnMailAddress(String addnMailAddress)
    {
        this.addnMailAddress = addnMailAddress;
    }
    
    /**
     * The boolean argument is autoboxed into the nullable Boolean field, so after this call the
     * getter never returns null.
     */
    public void setAlertMsgNeeded(boolean alertMsgNeeded)
    {
        this.alertMsgNeeded = alertMsgNeeded;
    }
    
    public void setAlertProfileNameNeeded(boolean alertProfileNameNeeded)
    {
        this.alertProfileNameNeeded = alertProfileNameNeeded;
    }
    
    public void setEvtDetailsNeeded(boolean evtDetailsNeeded )
    {
        this.evtDetailsNeeded = evtDetailsNeeded;
    }
    
    public void setNotificationType(String notificationType )
    {
        this.notificationType = notificationType;
    }
    public String getAddnMailAddress()
    {
        return this.addnMailAddress ;
    }
    
    public String getBodyContentType( )
    {
        return this.bodyContent;
    }
    
	public String getNotificationType() {
		return this.notificationType;
	}

	public void setId(Long id) {
		this.id = id;
	}
	public Long getId() {
		return this.id;
	}
	
	public void setToAddress(String toAddress) {
		this.toAddress = toAddress;
	}
	public String getToAddress() {
		return this.toAddress;
	}
	
	public void setMailSubject(String mailSubject) {
		this.mailSubject = mailSubject;
	}
	public String getMailSubject() {
		return this.mailSubject;
	}
	
	public Boolean getAlertMsgNeeded() {
		return this.alertMsgNeeded;
	}

	public Boolean getAlertProfileNameNeeded() {
		return this.alertProfileNameNeeded;
	}

	public Boolean getEvtDetailsNeeded() {
		return this.evtDetailsNeeded;
	}
}
