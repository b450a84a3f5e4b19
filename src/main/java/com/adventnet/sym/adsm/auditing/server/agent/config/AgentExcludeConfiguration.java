/*
 * Builds the global event-exclusion rules sent to agents as nested JSON: machine type, then event
 * number, then localized variable name, then an array of single-entry {operator: value} objects.
 * It reads AUDExcludeRules rows filtered on VARIABLE_NAME against "*", with extra RULE_ID
 * conditions chosen by the threat, client-IP and network-logon flags.
 */
package com.adventnet.sym.adsm.auditing.server.agent.config;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.AuditEventAPI;
import com.adventnet.sym.adsm.auditing.server.agent.ComputerAgent;
import com.adventnet.sym.adsm.auditing.server.sessionmonitor.clientip.core.ClientIPConstants;
import com.adventnet.sym.adsm.auditing.server.threat.util.ThreatCommonUtil;
import com.adventnet.sym.adsm.common.server.db.util.DataObjectUtill;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class AgentExcludeConfiguration implements AgentSyncConfig {

	private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();

	@Override
	public JSONObject getConfiguration(ComputerAgent serverAgent) {
		JSONObject globalExcludeObject = new JSONObject();
		try {
			Criteria crit = new Criteria(Column.getColumn("AUDExcludeRules","VARIABLE_NAME"), "*", 2);
			
			// With threat detection on, it adds a condition for the DCSync rule, plus conditions
			// for both network-logon rules when network logon is off. Otherwise only the 4624 rule
			// condition is added, and only when client-IP update is on and network logon is off.
			if (ThreatCommonUtil.isThreatEnabled)
			{
				if (!AuditEventAPI.isNetworkLogonEnabled)
				{
					crit = crit.and(DataObjectUtill.generateCriteria("AUDExcludeRules","RULE_ID", AuditEventAPI.NETWORK_LOGON_4624_RULE_ID, Integer.valueOf(1)));
					crit = crit.and(DataObjectUtill.generateCriteria("AUDExcludeRules","RULE_ID", AuditEventAPI.NETWORK_LOGON_4625_RULE_ID, Integer.valueOf(1)));
				}
				
				crit = crit.and(DataObjectUtill.generateCriteria("AUDExcludeRules","RULE_ID", AuditEventAPI.DCSYNC_4662_RULE_ID, Integer.valueOf(1)));
			}
			else if (ClientIPConstants.clientIpUpdateStatus && !AuditEventAPI.isNetworkLogonEnabled)
			{
				crit = crit.and(DataObjectUtill.generateCriteria("AUDExcludeRules","RULE_ID", AuditEventAPI.NETWORK_LOGON_4624_RULE_ID, Integer.valueOf(1)));
			}	
			DataObject listObj = CommonUtil.getPersistence().get("AUDExcludeRules",crit);
			Iterator<?> it = listObj.getRows("AUDExcludeRules");
			Row rw=null;
			JSONObject ruleTable = null;
			JSONArray operatorValueList = null;
			JSONObject variableOperatorValueTable = null;
			while (it.hasNext()) {
				rw = (Row) it.next();
				JSONObject operatorValueTable = new JSONObject();
				Long machineType = (Long) rw.get("MACHINE_TYPE_LONG");
				// Reuses nested objects that already exist, so rows sharing a machine type, event
				// and variable append to one array; two rows for type 1, event 4624 and the same
				// variable give one array with two entries.
				if(globalExcludeObject != null && globalExcludeObject.has(machineType.toString())){
					ruleTable = (JSONObject) globalExcludeObject.get(machineType.toString());
				}else{
					ruleTable = new JSONObject();
				}
				Integer eventNumber = (Integer) rw.get("EVENT_NUMBER");
				if(ruleTable != null && ruleTable.has(eventNumber.toString())){
					variableOperatorValueTable = (JSONObject) ruleTable.get(eventNumber.toString());
				}else{
					variableOperatorValueTable =  new JSONObject();
				}
				// Keys are the resource-bundle text for the variable name, so two raw names that
				// resolve to the same text merge into one array.
				String variableName =  rb.getString((String) rw.get("VARIABLE_NAME"));
				
				if(variableOperatorValueTable != null && variableOperatorValueTable.has(variableName)){
					operatorValueList =(JSONArray) variableOperatorValueTable.get(variableName);
				}else{
					operatorValueList = new JSONArray();
				}
				
				
				// Each row adds its own single-entry object, so two rows with the same operator
				// for one variable are kept as two entries and neither overwrites the other.
				operatorValueTable.put(rw.get("OPERATOR").toString(), (String)rw.get("VALUE"));
							
				operatorValueList.put(operatorValueTable);
			
				variableOperatorValueTable.put(rb.getString((String)rw.get("VARIABLE_NAME")), operatorValueList);
         
                
				ruleTable.put(eventNumber.toString(), variableOperatorValueTable);
				
				// The put-backs are needed for objects created in this pass; for objects that
				// already exist they only store the same reference again.
				globalExcludeObject.put(machineType.toString(), ruleTable);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return globalExcludeObject;
	}
}
