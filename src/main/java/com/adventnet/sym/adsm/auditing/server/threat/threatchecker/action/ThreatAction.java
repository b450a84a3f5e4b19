/*
 * Contract for a threat action that holds a list of ThreatGroup objects, evaluates an event map to
 * a boolean, and exposes three processing entry points over the same map.
 */
package com.adventnet.sym.adsm.auditing.server.threat.threatchecker.action;

import com.adventnet.sym.adsm.auditing.server.threat.threatchecker.group.ThreatGroup;

import java.util.ArrayList;
import java.util.HashMap;

public interface ThreatAction {
	
	public ArrayList<ThreatGroup> getThreatGroups();
	public void setThreatGroups(ArrayList<ThreatGroup> threatGroups);
	boolean evaluate(HashMap<String,Object> eventTable);
	void processor(HashMap<String, Object> eventTable);
	void followedByprocessor(HashMap<String, Object> eventTable);
	void precededByprocessor(HashMap<String, Object> eventTable);

}
