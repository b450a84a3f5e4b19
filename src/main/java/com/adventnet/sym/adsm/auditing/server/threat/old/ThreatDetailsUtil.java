/*
 * Holds shared static registries: threat details grouped by group name, and threat groups keyed by
 * an Integer. addThreatDetails appends to a group's list and creates the list on first use.
 */
package com.adventnet.sym.adsm.auditing.server.threat.old;

import com.adventnet.sym.adsm.auditing.server.threat.details.ThreatDetails;
import com.adventnet.sym.adsm.auditing.server.threat.threatchecker.group.ThreatGroup;

import java.util.ArrayList;
import java.util.HashMap;

public class ThreatDetailsUtil {

	public static HashMap<String,ArrayList<ThreatDetails>> threatDetailsMap=new HashMap<>();
	public static HashMap<Integer,ThreatGroup> threatGroupMap=new HashMap<>();
	
	public static void addThreatDetails(String groupName,ThreatDetails threatDetails)
	{
		// A new list is made only for an unseen name, so repeated calls accumulate in order.
		if(threatDetailsMap.get(groupName)==null)
		{
			threatDetailsMap.put(groupName, new ArrayList<ThreatDetails>());
		}
		ArrayList<ThreatDetails> threatDetailsList=threatDetailsMap.get(groupName);
		threatDetailsList.add(threatDetails);
		threatDetailsMap.put(groupName, threatDetailsList); 
	}
}
