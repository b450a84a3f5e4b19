package com.adventnet.sym.server.tools.liveconnect;

import java.util.ArrayList;
import java.util.List;

/**
 * What the agent of a computer last reported to the live-connect tools: when, and which users
 * were signed in.
 */
public class LiveConnectToolStatus {

	private final long updateTime;
	private final List<String> userNames;

	public LiveConnectToolStatus(long updateTime, List<String> userNames) {
		this.updateTime = updateTime;
		this.userNames = new ArrayList<>(userNames);
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public List<String> getUserNames() {
		return userNames;
	}
}
