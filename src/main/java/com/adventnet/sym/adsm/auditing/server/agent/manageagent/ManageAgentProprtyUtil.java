/*
 * Caches the mapping from agent-side property name to PROPERTY_ID, built from every
 * AUDAgentPropertyName row.
 */
package com.adventnet.sym.adsm.auditing.server.agent.manageagent;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.HashMap;
import java.util.Iterator;

public class ManageAgentProprtyUtil {
 public static HashMap<String, Long> agentPropertyName = null;
	
	/**
	 * The map is loaded on the first call and reused afterwards, so later table changes are not
	 * seen unless the public field is set back to null.
	 */
	public static HashMap<String, Long> getAgentPropertyName() throws DataAccessException
	{
		if(agentPropertyName == null)
		{
			 agentPropertyName = new HashMap<String, Long>();
			 DataObject dataObject=CommonUtil.getPersistence().get("AUDAgentPropertyName",(Criteria)null);
			 Iterator rows = dataObject.getRows("AUDAgentPropertyName");
			 while(rows.hasNext()) {
				Row row = (Row)rows.next();
				// If two rows share an agent-side name, the later row's ID wins.
				agentPropertyName.put((String)row.get("PROPERTY_NAME_AGENT"), (Long)row.get("PROPERTY_ID"));
			 } 
		}
		return agentPropertyName;
	}
}
