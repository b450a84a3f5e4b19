/*
 * Defines the contract each agent configuration section implements, returning its settings as a
 * JSONObject. It also holds a shared helper that reads the agent's build number from
 * AUDAgentProperties, which other sections use to gate build-specific keys.
 */
package com.adventnet.sym.adsm.auditing.server.agent.config;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.agent.ComputerAgent;
import com.adventnet.sym.adsm.auditing.server.agent.manageagent.ManageAgentProprtyUtil;
import com.adventnet.sym.adsm.common.server.db.util.DataObjectUtill;

import java.util.HashMap;

import org.json.JSONObject;

public interface AgentSyncConfig {
	
	 public JSONObject getConfiguration(final ComputerAgent serverAgent) throws Exception;
	 /**
	  * Matches on the agent's GUID and on the property id mapped to "Build". Returns 7000 when no
	  * row exists or any step throws; a value such as "abc" makes parseInt throw, so 7000 is
	  * returned then too.
	  */
	 static int getAgentBuildNumber(final String objectGuid) {
			int buildNo = 7000;
			try {
				HashMap<String, Long> agentPropertyName = ManageAgentProprtyUtil.getAgentPropertyName();	
				Criteria criteria = DataObjectUtill.generateCriteria("AUDAgentProperties", "OBJECT_GUID", objectGuid, 0);
				criteria = criteria.and(DataObjectUtill.generateCriteria("AUDAgentProperties", "PROPERTY_ID", agentPropertyName.get("Build"), Integer.valueOf(0)));
				DataObject dObj = DataObjectUtill.getDataObjectFromCriteria("AUDAgentProperties", criteria);
				if(dObj != null && !dObj.isEmpty()){
					Row rw = dObj.getFirstRow("AUDAgentProperties");
					if(rw != null){
						String bNo = (String)rw.get("PROPERTY_VALUE");
						// an empty or "-" build value falls back to 7050
						buildNo = !bNo.isEmpty() && !bNo.equals("-") ? Integer.parseInt(bNo) : 7050; //No I18N
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return buildNo; 
		}

}
