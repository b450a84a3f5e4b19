/*
 * Holds one monitor's settings and decides whether an audit event should raise it; the event
 * arrives as a map of field name to value. evaluate first applies a gate chosen by monitorType:
 * for type 1 this is the AD object criteria plus a service-account filter, and for the other types
 * it is the object-access checks of ObjectAccessMonitor. It then tries each Action in list order
 * and returns the event map, possibly a correlated copy, from the first action that yields one, or
 * it stops early on a create-paste event. The caller sets criteriaObjectClass and
 * criteriaResultMap, which drive the object criteria, and criteriaObjectClass is filled with a
 * default when empty. The helper singletons are static and shared by every monitor.
 */
package com.adventnet.sym.adsm.auditing.server.monitor;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.AuditEventAPI;
import com.adventnet.sym.adsm.auditing.server.EventVariablesAPI;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.MachineTypeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class Monitor {
    private Long id = 0l;
    private Long categoryId = 0l;
    private String name = null;
    private String description = null;
    private String domainName = null;
    private boolean isAlertProfileEnabled = false;
    private List<Action> actionList = null;
    protected ArrayList<Long> alertProfiles = null;
    /**
     * Only the first entry is consulted. When null or empty, it is set to a single "domainDNS" on
     * first evaluation, which makes every event pass the object criteria.
     */
    private List<String> criteriaObjectClass = null;
    /**
     * Maps an attribute key such as SID_STRING or OBJECT_GUID to the values an event must carry.
     * It must be set whenever the first object class is not domainDNS.
     */
    private HashMap<String, ArrayList<String>> criteriaResultMap = null;
    private HashMap<String, HashMap<String, HashMap<Integer, String>>> criteriaServerMap = null;
    private Long auditReportId = 0l;
    // 1: normal monitor, 2: object access monitor, 3: file integrity monitor
    private int monitorType = 1;
    /**
     * Resolves the event-variable names used to read the user name in checkForServiceAccounts.
     */
    private static final AdventNetResourceBundle RB = ResourceBundleMgr.getInstance().getBundle();
    private static final AuditEventAPI AUDIT_EVENT_API = AuditEventAPI.getInstance();
    private static final ObjectAccessMonitor OA_MONITOR = ObjectAccessMonitor.getInstance();
    private static final EventVariablesAPI EVENT_VARIABLES_API = EventVariablesAPI.getInstance();
    // Event codes correlated through the user attribute correlation
    private static List<Integer> events = new ArrayList<Integer>() {
        {
            add(410);
            add(5136);
            add(411);
            add(500);
            add(501);
            add(403);
            add(299);
            add(412);
            add(324);
            add(1200);
            add(1202);
            add(1201);
            add(1210);
            add(516);
            add(2889);
            add(1535);
            add(307);
            add(805);
        }
    };
	/**
	 * @return the id
	 */
	public Long getId() {
		return id;
	}
	/**
	 * @param id the id to set
	 */
	public void setId(Long id) {
		this.id = id;
	}
	/**
	 * @return the categoryId
	 */
	public Long getCategoryId() {
		return categoryId;
	}
	/**
	 * @param categoryId the categoryId to set
	 */
	public void setCategoryId(Long categoryId) {
		this.categoryId = categoryId;
	}
	/**
	 * @param auditReportId the auditReportId to set
	 */
	public void setAuditReportId(Long auditReportId) {
		this.auditReportId = auditReportId;
	}
	/**
	 * @return the auditReportId
	 */
	public Long getAuditReportId() {
		return auditReportId;
	}
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}
	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}
	/**
	 * @return the domainName
	 */
	public String getDomainName() {
		return domainName;
	}
	/**
	 * @param domainName the domainName to set
	 */
	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}
	/**
	 * @return the isAlertProfileEnabled
	 */
	public boolean isAlertProfileEnabled() {
		return isAlertProfileEnabled;
	}
	/**
	 * @param isAlertProfileEnabled the isAlertProfileEnabled to set
	 */
	public void setAlertProfileEnabled(boolean isAlertProfileEnabled) {
		this.isAlertProfileEnabled = isAlertProfileEnabled;
	}
	/**
	 * @return the actionList
	 */
	public List<Action> getActionList() {
		return actionList;
	}
	/**
	 * @param actionList the actionList to set
	 */
	public void setActionList(List<Action> actionList) {
		this.actionList = actionList;
	}
	/**
	 * @return the alertProfiles
	 */
	public ArrayList<Long> getAlertProfiles() {
		return alertProfiles;
	}
	/**
	 * @param alertProfiles the alertProfiles to set
	 */
	public void setAlertProfiles(ArrayList<Long> alertProfiles) {
		this.alertProfiles = alertProfiles;
	}
	/**
	 * @return the criteriaObjectClass
	 */
	public List<String> getCriteriaObjectClass() {
		return criteriaObjectClass;
	}
	/**
	 * @param criteriaObjectClass the criteriaObjectClass to set
	 */
	public void setCriteriaObjectClass(List<String> criteriaObjectClass) {
		this.criteriaObjectClass = criteriaObjectClass;
	}
	/**
	 * @return the criteriaResult
	 */
	public HashMap<String, ArrayList<String>> getCriteriaResult() {
		return criteriaResultMap;
	}
	/**
	 * @param criteriaResultMap the criteriaResult to set
	 */
	public void setCriteriaResult(HashMap<String, ArrayList<String>> criteriaResultMap) {
		this.criteriaResultMap = criteriaResultMap;
	}
	/**
	 * @return the criteriaServerMap
	 */
	public HashMap<String, HashMap<String, HashMap<Integer, String>>> getCriteriaServerMap() {
		return criteriaServerMap;
	}
	/**
	 * @param criteriaServerMap the criteriaServerMap to set
	 */
	public void setCriteriaServerMap(HashMap<String, HashMap<String, HashMap<Integer, String>>> criteriaServerMap) {
		this.criteriaServerMap = criteriaServerMap;
	}
	
	/**
	 * @return the monitorType
	 */
	public int getMonitorType() {
	    return monitorType;
	}
	
	/**
	 * @param monitorType the monitorType to set
	 */
	public void setMonitorType(int monitorType) {
	    this.monitorType = monitorType;
	}
  	/**
  	 * Returns null when the monitor gate or every action fails. actionList must be set before any
  	 * event can match, since it is iterated without a null check. Example: for a type 2 monitor
  	 * whose first action matches without advanced correlation, returnEventTable is the incoming
  	 * map. That action's ActionId is written into it, the loop breaks and the map is returned.
  	 */
  	public HashMap<String, Object> evaluate(HashMap<String, Object> eventTable, Monitor monitor) throws DataAccessException {
  		HashMap< String, Object> returnEventTable = null;
  		HashMap<String, Object> processEventTable = eventTable;
  		boolean matched = false;
  		// Events with a CDS_TYPE_ID field or from OpenBSM skip the type-specific gate entirely,
  		// for any monitorType.
  		if(eventTable.containsKey("CDS_TYPE_ID") || (eventTable.get("EventSource") != null && eventTable.get("EventSource").toString().equals("OpenBSM"))){
  		    matched = true;
        } else if (monitorType == 1) {
            matched = checkForCriteriaResult(processEventTable);
            if (matched) {
                matched = checkForServiceAccounts(processEventTable);
            }
  		} else if (monitorType == 2) {
  		    matched = OA_MONITOR.checkForFileObjectCriteriaResult(processEventTable, monitor);
  		} else if (monitorType == 3) {
		    final Long machineType = (Long) eventTable.get("MachineType");
		    // Type 3 is checked only when MachineTypeUtil accepts the event's MachineType against
		    // the one listed type. Otherwise matched stays false and null is returned.
		    if (MachineTypeUtil.checkMachineTypeExists(machineType,
		    		Arrays.asList(new Long[]{16384L}))) {
		    	matched = OA_MONITOR.checkForFileIntegrity(processEventTable, monitor);
		    }
  		}
  		if(matched){  			
  			for (Action action : actionList) {
				boolean actionMatched = false;
				// An action whose own evaluate fails leaves returnEventTable null, since any
				// non-null value ends the loop, so the next action is tried.
				actionMatched = action.evaluate(processEventTable);
  				if(actionMatched) {
  					// When ObjectAccessMonitor claims the event as a create-paste case, evaluation
  					// ends here. The map comes back only if an ActionId was already stamped into
  					// it, otherwise null.
  					if (OA_MONITOR.checkCreatePasteEvent(processEventTable, action)) {
  						if (processEventTable.containsKey("ActionId")) {
  							return processEventTable;
  						} else {
  							return null;
  						}
  					}
  					if(action.isUseAdvCorrelations()){
						// Listed codes go through user-attribute correlation on a shallow copy of
						// the incoming map, and that copy replaces processEventTable for later
						// actions. This branch does not set returnEventTable, so a result can only
						// come from a later action.
						if (events.contains((Integer) processEventTable
								.get("EventCode"))) {
							Integer eventId = (Integer) eventTable.get("EventCode");
							processEventTable = (HashMap<String, Object>)eventTable.clone();
  							action.correlateUserAttributeEvent(processEventTable, monitor);
						}
						else if (!processEventTable.containsKey("isIsilonEvent") 
								&& (!processEventTable.containsKey("isHuaweiEvent"))) {
							processEventTable = (HashMap<String, Object>)eventTable.clone();
							returnEventTable = action.getCorrelation().correlate(processEventTable, monitor.getId(), action);
						}
  					} else {
  						// Without advanced correlation the candidate is the working map itself.
  						// That is the caller's own map unless an earlier correlation replaced it,
  						// so any ActionId put below lands in it.
  						returnEventTable =  processEventTable;
  					}
                }
  				boolean convertedActionMatched = returnEventTable != null;
  				// For monitors other than types 2 and 3 the result is returned at once. The
  				// exception is type 1 events with the seven listed codes, which instead get the
  				// action's id stamped in before the loop stops.
  				if(convertedActionMatched  && (monitorType != 2 && monitorType != 3)) {
  				    if (monitorType != 1 || ((Integer)processEventTable.get("EventCode"))
  			  			    != 4663 && ((Integer)processEventTable.get("EventCode")) != 5140 && ((Integer)processEventTable.get("EventCode")) != 5142 && ((Integer)processEventTable.get("EventCode")) != 5143 && ((Integer)processEventTable.get("EventCode")) != 5144 && ((Integer)processEventTable.get("EventCode")) != 1203 && ((Integer)processEventTable.get("EventCode")) != 1210) {
                        return returnEventTable;
                    } else {
                        returnEventTable.put("ActionId", action.getId());
                    }
  				}
  				if(convertedActionMatched){
  					// Types 2 and 3 always record which action fired, and every monitor stops at
  					// the first action with a non-null result.
  					if ((monitorType == 2) || (monitorType == 3)) {
  					    returnEventTable.put("ActionId", action.getId());
  					}
  					break;
  				}
			}
  		}
  		return returnEventTable;
  	}

	/**
	 * Decides by the first object class only. Example: ["organizationalUnit"] with event 5137 uses
	 * the containment check that includes parent-OU GUIDs, ["user"] uses the exact-match check,
	 * and ["domainDNS"] accepts every event.
	 */
	private boolean checkForCriteriaResult(HashMap<String, Object> eventTable) {
		if(criteriaObjectClass == null) {
			criteriaObjectClass = new ArrayList<String>();
		}
		if(criteriaObjectClass.isEmpty()) {
			criteriaObjectClass.add("domainDNS");
		}
		if(criteriaObjectClass.get(0).equalsIgnoreCase("organizationalUnit") && eventTable.get("EventCode").toString().equalsIgnoreCase("5137")){
			return checkForADObjectCriteriaResultForCreation(eventTable);
		}
		return criteriaObjectClass.get(0).equalsIgnoreCase("domainDNS")?true:checkForADObjectCriteriaResult(eventTable);
	}
	
	/**
	 * Like checkForADObjectCriteriaResult, but a criteria value only has to occur inside the
	 * event's value. That value is extended with the GUIDs of each OU found in the object's DN, so
	 * an object created beneath a selected OU matches.
	 */
	private boolean checkForADObjectCriteriaResultForCreation(HashMap<String, Object> eventTable) {
		boolean found = false;
		HashMap<String, String> keyValuesMap = getKeyValuesFromEvent(eventTable);
		Set<String> keyValueSet = keyValuesMap.keySet();
		for (Iterator i=keyValueSet.iterator(); i.hasNext();) {
			String attributeName = (String)i.next();
			String keyValueFromEvent = keyValuesMap.get(attributeName);
			keyValueFromEvent = keyValueFromEvent.toLowerCase();
			ArrayList<String> resultKeyValues = criteriaResultMap.get(attributeName);
			String objectDn = eventTable.get("Object DN").toString();
			String [] dnArray = objectDn.split(",");
			int dnArrayLength = dnArray.length;
			String ouGuid = " ";
			// Collect the GUIDs of the parent OUs found in the object's DN
			for (int j=0; j< dnArrayLength; j++) {
				if (dnArray[j].toLowerCase().contains("ou=")) {
					dnArray[j] = objectDn.substring(objectDn.indexOf(dnArray[j]),objectDn.length());
					try {
						Criteria criteria = new Criteria(Column.getColumn("ADSMOUDetails", "DISTINGUISHED_NAME"), dnArray[j], 0);
						DataObject dataObject = CommonUtil.getPersistence().get("ADSMOUDetails", criteria);
						if(dataObject != null && !dataObject.isEmpty()) {
							Row row = dataObject.getRow("ADSMOUDetails", (Criteria) null);
							ouGuid = ouGuid + "" +row.get("OBJECT_GUID").toString();
						}
					} catch (Exception e) {
						// A failed lookup is printed and skipped, so that OU adds no GUID and
						// later OUs are still tried.
						e.printStackTrace();
					}
				}
			}
			keyValueFromEvent = keyValueFromEvent+ouGuid;
			if(!keyValueFromEvent.equalsIgnoreCase("-") && resultKeyValues != null) {
				for (String resultKeyValue : resultKeyValues) {
					// Both sides are lowercased, so matching is a case-insensitive substring test,
					// and the first hit ends both loops.
					if (keyValueFromEvent.toLowerCase().contains(resultKeyValue.toLowerCase())) {
						found = true;
						break;
					}
				}
				if(found) {
					break;
				}
			}
		}
		return found;
	}

	/**
	 * Passes when any attribute value from the event equals, ignoring case, one of the accepted
	 * values for the same attribute key. The "-" placeholder for a missing SID or GUID never
	 * matches, and keys with no accepted values are skipped.
	 */
	private boolean checkForADObjectCriteriaResult(HashMap<String, Object> eventTable) {
		boolean found = false;
		HashMap<String, String> keyValuesMap = getKeyValuesFromEvent(eventTable);
		Set<String> keyValueSet = keyValuesMap.keySet();
		for (Iterator i=keyValueSet.iterator(); i.hasNext();) {
			String attributeName = (String)i.next();
			String keyValueFromEvent = keyValuesMap.get(attributeName);
			keyValueFromEvent = keyValueFromEvent.toLowerCase();
			ArrayList<String> resultKeyValues = criteriaResultMap.get(attributeName);
			if(!keyValueFromEvent.equalsIgnoreCase("-") && resultKeyValues != null) {
				for (String resultKeyValue : resultKeyValues) {
					if (keyValueFromEvent.equalsIgnoreCase(resultKeyValue)) {
						found = true;
						break;
					}
				}
				if(found) {
					break;
				}
			}
		}
		return found;
	}

	/**
	 * Builds a map from attribute key to normalized value for the event's code. EventVariablesAPI
	 * supplies, per code, which event field holds each key.
	 */
	private HashMap<String, String> getKeyValuesFromEvent(
			HashMap<String, Object> evntTbl) {
		HashMap<String,String> keyValuesMap = new HashMap<String,String>();
		Integer evntNo = (Integer )evntTbl.get("EventCode");
		HashMap<String, String> eventKeyMap = EVENT_VARIABLES_API.getEvtVarSID(evntNo);
		Set<String> set = eventKeyMap.keySet();
		for (Iterator<String> i=set.iterator(); i.hasNext();) {
			String keyName = i.next();
			String variableName = eventKeyMap.get(keyName);
			Object keyValue = evntTbl.get(variableName);
			// Example: "%{abc}" becomes "abc", and a missing value becomes "-".
			if(keyName.equals("SID_STRING")) {
				String sidString=null;
				if(keyValue == null) {
					sidString = "-";
				} else {
					sidString = ((String)keyValue).replace("%{", "");
					sidString = sidString.replace("}", "");
				}
				keyValuesMap.put(keyName, sidString);
			} else if(keyName.equals("OBJECT_GUID")) {
				String objectGUID=null;
				if(keyValue == null) {
					objectGUID = "-";
				} else {
					objectGUID = ((String)keyValue).replace("%{", "{");
				}
				keyValuesMap.put(keyName, objectGUID);
			} else {
				// Other keys with no value in the event are left out of the map entirely.
				if(keyValue != null) {
					keyValuesMap.put(keyName, keyValue.toString());
				}
			}
		}
		return keyValuesMap;
	}

	/**
	 * Returns false, blocking the event, only for the six listed event codes when the event's user
	 * name equals, ignoring case, a name in the domain's list from AuditEventAPI. A null or empty
	 * list, or any other code, lets the event through.
	 */
	private boolean checkForServiceAccounts(HashMap<String, Object> eventTable) {
		boolean allowed = true;
		Integer eventNumber=(Integer)eventTable.get("EventCode");
		if(eventNumber == 672 || eventNumber == 675 || eventNumber == 4768 || eventNumber == 4771 || eventNumber == 680 || eventNumber == 4776) {
			String domainName = (String)eventTable.get("DomainName");
			ArrayList<String> usersList = AUDIT_EVENT_API.getUsersList(domainName);
			if(usersList != null && usersList.size() > 0) {
				String userName = "";
				// The field holding the user name differs by event code, and its name is read from
				// the resource bundle.
				if(eventNumber == 672 || eventNumber == 675) {
					userName = (String)eventTable.get(RB.getString("adap.AUDRuleVariables.variable_name.User_Name"));
				} else if(eventNumber == 4768 || eventNumber == 4771) {
					userName = (String)eventTable.get(RB.getString("adap.AUDRuleVariables.variable_name.Account_Name"));
				} else if(eventNumber == 680) {
					userName = (String)eventTable.get(RB.getString("adap.AUDRuleVariables.variable_name.Logon_Account_680"));
				} else if(eventNumber == 4776) {
					userName = (String)eventTable.get(RB.getString("adap.AUDRuleVariables.variable_name.Logon_Account"));
				}
				for (int i = 0; i < usersList.size(); i++) {
					String name = usersList.get(i);
					if(name.equalsIgnoreCase(userName)) {
						allowed = false;
						break;
					}
				}
			}
		}
		return allowed;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Lists name and domain, then each action's own text in list order, so actionList must be
		// non-null.
		StringBuilder builder = new StringBuilder("Monitor :");
		builder.append(" -> ");
		builder.append(" Name :  ");
		builder.append(name);
		builder.append(" -> ");
		builder.append(" Domain  :  ");
		builder.append(domainName);
		for (Action actn : actionList) {
			builder.append(actn);
		}
		return builder.toString();
	}
}
