/*
 * Holds the settings for one threat (id, enabled flag, message format, required columns, name,
 * severity, cvId, technique, mail settings) and routes event maps to a detector for each attack
 * type. A lazily built shared instance is reached through getInstance, though the public
 * constructor also allows separate instances. Fields are filled through the setters or by
 * setInfoFromUVHString, which looks up a row and maps it onto this object. Each routing method
 * hands the event map to a detector (all but TGTAdd also pass the group info and this object) and
 * logs, rather than rethrows, any exception.
 */
package com.adventnet.sym.adsm.auditing.server.threat.threatchecker.action;

import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.threat.category.bruteforce.BruteforceAttackDetector;
import com.adventnet.sym.adsm.auditing.server.threat.category.goldenticket.GoldenTicketDetector;
import com.adventnet.sym.adsm.auditing.server.threat.category.passtheticket.PassTheTicketDetector;
import com.adventnet.sym.adsm.auditing.server.threat.category.passwordspray.PasswordsprayAttackDetector;
import com.adventnet.sym.adsm.auditing.server.threat.category.silverticket.SilverTicketDetector;
import com.adventnet.sym.adsm.auditing.server.threat.details.ThreatGroupInfo;
import com.adventnet.sym.adsm.auditing.server.util.ThreatActionInfoUtil;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.ExceptionUtility;

import java.util.HashMap;
import java.util.logging.Logger;

public class ThreatActionInfo {


	public ThreatActionInfo() {
		super();
	}

	private static Logger logger = Logger.getLogger(ThreatActionInfo.class.getName());
	private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();

	private Long threatId = null;
	private Boolean isEnabled = null;
	private String formatMessage = null;
	/**
	 * Starts as an empty map rather than null, so getRequiredColumns returns a non-null map until
	 * setRequiredColumns replaces it.
	 */
	private HashMap<String,HashMap<String,Object>> requiredColumns = new HashMap<>();
	private String threatName = null;
	private String severity = null;
	private Long cvId = null;
	private String techniqueName = null;
	/**
	 * Mail settings default to disabled and an empty address list, unlike the other instance
	 * fields, which stay null until set.
	 */
	private Boolean isMailEnabled = false;
	private String mailAddressList = "";
	
	/**
	 * Holder idiom: the JVM creates INSTANCE when SingletonHolder is first initialised, which
	 * happens on the first getInstance call, and class initialisation is thread-safe, so no
	 * locking is needed.
	 */
	private static class SingletonHolder {
		public static final ThreatActionInfo INSTANCE = new ThreatActionInfo();
	}	


	/**
	 * Returns the same object on every call; its fields are mutable, so a setter call on it is
	 * seen by every caller that uses getInstance.
	 */
	public static ThreatActionInfo getInstance() {
		return SingletonHolder.INSTANCE;
	}
	
	public Boolean getEnabled() {
		return isEnabled;
	}
	public void setEnabled(Boolean enabled) {
		this.isEnabled = enabled;
	}
	public String getFormatMessage() {
		return formatMessage;
	}
	public void setFormatMessage(String formatMessage) {
		this.formatMessage = formatMessage;
	}
	public Long getThreatId() {
		return threatId;
	}
	public void setThreatId(Long threadId) {
		this.threatId = threadId;
	}
	public HashMap<String,HashMap<String,Object>> getRequiredColumns() {
		return requiredColumns;
	}
	public void setRequiredColumns(HashMap<String,HashMap<String,Object>> requiredColumns) {
		this.requiredColumns = requiredColumns;
	}


	public String getThreatName() {
		return threatName;
	}

	public void setThreatName(String threatName) {
		this.threatName = threatName;
	}

	public String getSeverity() {
		return severity;
	}

	public void setSeverity(String severity) {
		this.severity = severity;
	}

	public Long getCvId() {
		return cvId;
	}

	public void setCvId(Long cvId) {
		this.cvId = cvId;
	}

	public String getTechniqueName() {
		return techniqueName;
	}

	public void setTechniqueName(String techniqueName) {
		this.techniqueName = techniqueName;
	}

	public Boolean getMailEnabled() {
		return isMailEnabled;
	}

	public void setMailEnabled(Boolean mailEnabled) {
		this.isMailEnabled = mailEnabled;
	}

	public String getMailAddressList() {
		return mailAddressList;
	}

	public void setMailAddressList(String mailAddressList) {
		this.mailAddressList = mailAddressList;
	}
		
	/**
	 * Row lookup and field mapping are both done by ThreatActionInfoUtil; if no row is found, the
	 * object keeps its current field values and nothing is reset.
	 */
	public void setInfoFromUVHString(String uvhString) {
		Row row = ThreatActionInfoUtil.getThreatInfoRowFromUVH(uvhString);
		if(row != null) {
			ThreatActionInfoUtil.threatRowInfoMapper(row,this);
		}
	}
	
	
	/**
	 * Any exception from the brute force detector is caught and logged through
	 * ExceptionUtility.traceCaller, so the caller's event processing carries on.
	 */
	public void bruteForceAttack(HashMap<String, Object> eventTable,ThreatGroupInfo groupInfo) {
		try {
		BruteforceAttackDetector.getInstance().addIntoBFMap(eventTable,groupInfo,this);
		} catch (Exception e) {
			ExceptionUtility.traceCaller( e, logger);
		}
	}

	/**
	 * Only the event map reaches PassTheTicketDetector.addTGT; groupInfo is not read here.
	 */
	public void TGTAdd(HashMap<String, Object> eventTable,ThreatGroupInfo groupInfo) {
		try {
			PassTheTicketDetector.addTGT(eventTable);
		} catch (Exception e) {
			ExceptionUtility.traceCaller( e, logger);
		}
	}

	public void TGSAdd(HashMap<String, Object> eventTable,ThreatGroupInfo groupInfo) {
		try {
			// The group name is matched case-insensitively; a name that is neither "TGS Success"
			// nor "Logon Success Account Name" is ignored silently, and a null groupInfo or name
			// throws NullPointerException, which the catch below logs.
			if (groupInfo.getGroupName().equalsIgnoreCase("TGS Success")) {
				//Add TGS Events for Golden Ticket Detection
				GoldenTicketDetector.addTGSEvents(eventTable,groupInfo,this);
			} else if (groupInfo.getGroupName().equalsIgnoreCase("Logon Success Account Name")) {
				//Add Logon Events for Golden Ticket Detection
				GoldenTicketDetector.addLogonEvents(eventTable,groupInfo,this);
			}
		} catch (Exception e) {
			ExceptionUtility.traceCaller( e, logger);
		}
	}

	public void localLogon(HashMap<String, Object> eventTable,ThreatGroupInfo groupInfo) {
		try {
			// Logon events go to the silver ticket detector with the group info and this object;
			// failures are logged, not thrown.
			SilverTicketDetector.addLogonEvents(eventTable,groupInfo,this);
		} catch (Exception e) {
			ExceptionUtility.traceCaller( e, logger);
		}
	}
	
	public void checkPtt (HashMap<String, Object> eventTable,ThreatGroupInfo groupInfo) {
		try {
			// Pass-the-ticket checking runs on the event itself here, in contrast to TGTAdd, which
			// only records the ticket event.
			PassTheTicketDetector.pttChecker(eventTable, groupInfo, this);
		} catch (Exception e) {
			ExceptionUtility.traceCaller( e, logger);
		}
	}

	public void passwordSprayDetector(HashMap<String, Object> eventTable,ThreatGroupInfo groupInfo ) {
		try {
			// Password spray events are added through the detector's shared instance; as with the
			// other routing methods, exceptions stop here.
			PasswordsprayAttackDetector.getInstance().addIntoPSMap(eventTable, groupInfo, this);
		} catch (Exception e) {
			ExceptionUtility.traceCaller( e, logger);
		}
	}

}
