package com.adventnet.sym.server.tools.eventmanager;

import com.adventnet.sym.server.tools.RDSUtil;

/** Server side of the remote event viewer tool. */
public class RemoteEventLogsHandler {

	/** Events asked of the agent per page unless set by the system property rdsevents.pagelength. */
	private static final int DEFAULT_PAGE_LENGTH = 100;
	private static RemoteEventLogsHandler instance;

	public static synchronized RemoteEventLogsHandler getInstance() {
		if (instance == null) {
			instance = new RemoteEventLogsHandler();
		}
		return instance;
	}

	public int getEventLogsPageLen() {
		return Integer.getInteger("rdsevents.pagelength", DEFAULT_PAGE_LENGTH);
	}

	/** Counts the use of the event viewer request (and its action, for filters). */
	public void incrementMETrackValues(Integer requestCode, String requestAction) {
		RDSUtil.incrementMETrackParamValues("EventViewer_" + requestCode + (requestAction == null ? "" : "_" + requestAction));
	}
}
