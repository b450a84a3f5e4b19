package com.adventnet.sym.server.tools.rcp;

import java.util.logging.Level;
import java.util.logging.Logger;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.util.SyMUtil;

/**
 * The action log of the remote command prompt: one RCPActionLog row per event (who, on which
 * computer, the command, its status and exit code, PowerShell or not).
 */
public class RemoteCommandPromptUtil {

	private static final Logger LOGGER = Logger.getLogger("RCPGatewayLogger");
	private static RemoteCommandPromptUtil instance;

	public static synchronized RemoteCommandPromptUtil getInstance() {
		if (instance == null) {
			instance = new RemoteCommandPromptUtil();
		}
		return instance;
	}

	/**
	 * Adds a log entry. status says what happened (for example 4: the user at the computer
	 * refused the session, 5: the user did not answer in time); initiator, start and end time
	 * may be null.
	 */
	public void addRCPActionLogViewerEntry(String resourceId, String initiator, Long startTime, Long endTime, String command, int status, int exitCode, boolean isPowerShell) {
		try {
			DataObject dobj = SyMUtil.getPersistence().constructDataObject();
			Row row = new Row("RCPActionLog");
			row.set("RESOURCE_ID", resourceId == null ? null : Long.valueOf(resourceId));
			row.set("INITIATOR", initiator == null ? "--" : initiator);
			row.set("START_TIME", startTime == null ? System.currentTimeMillis() : startTime);
			row.set("END_TIME", endTime == null ? System.currentTimeMillis() : endTime);
			row.set("COMMAND", command);
			row.set("STATUS", status);
			row.set("EXIT_CODE", exitCode);
			row.set("IS_POWERSHELL", isPowerShell);
			dobj.addRow(row);
			SyMUtil.getPersistence().add(dobj);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Cannot add remote command prompt log entry for " + resourceId, e);
		}
	}
}
