/*
 * Holds a monitored object's display name, type, creation time, monitor name and parentMoId, plus
 * a map from id to a list of group ids. addGroupInfo fills the map; it is read back as one
 * sub-group or as the set of all ids.
 */
package com.adventnet.appmanager.util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * 
 * ManagedObject is just a POJO class.
 * To hold the attribute information and its groupInfo.
 *
 */

class ManagedObject {

	protected String displayName;
	protected String type;
	protected long creationTime;
	protected String monitorName;
	protected int parentMoId;
	protected Map<Integer, ArrayList<Integer>> groupInfo;
	
	
	public void addGroupInfo(Integer groupId, ArrayList<Integer> groupInfo) {
		if (this.groupInfo == null) {
			this.groupInfo = new LinkedHashMap<Integer, ArrayList<Integer>>();
		}
		this.groupInfo.put(groupId, groupInfo);
	}

	/**
	 * Returns the list's second entry, at index 1, or -1 when the id has no list or its list has
	 * fewer than two entries.
	 */
	public int getSubGroupId(int resourceId) {
		if (groupInfo == null || groupInfo.get(resourceId) == null) {
			return -1;
		}
		ArrayList<Integer> groups = groupInfo.get(resourceId);
		if (groups.size() > 1) {
			return groups.get(1);
		}
		return -1;
	}
	
	public Set<Integer> getAllGroupIDs() {
		if (groupInfo == null) {
			return null;
		}
		Set<Integer> groupIds = new HashSet<Integer>();
		for (Integer groupID : groupInfo.keySet()) {
			groupIds.add(groupID);
			if (groupInfo.get(groupID) != null) {
				groupIds.addAll(groupInfo.get(groupID));
			}
		}
		return groupIds;
	}
}
