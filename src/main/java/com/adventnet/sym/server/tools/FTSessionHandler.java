/*
 * Writes one FileTransferActionLog row per file transfer event through the persistence layer,
 * using a single shared instance created on first use.
 */
package com.adventnet.sym.server.tools;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The action log of the file transfer tool: one FileTransferActionLog row per event (computer,
 * user, file name and path, size, what happened).
 */
public class FTSessionHandler {

	public enum eventLogActions {
		FILE_TRANSFER_CONNECTED,
		FILE_SENT
	}

	private static final Logger LOGGER = Logger.getLogger("FileTransferLogger");
	private static FTSessionHandler instance;

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized FTSessionHandler getInstance() {
		if (instance == null) {
			instance = new FTSessionHandler();
		}
		return instance;
	}

	public void addFTActionLogEntry(Long resourceId, String userName, String fileName, String filePath, Long fileSize, eventLogActions action) {
		try {
			DataObject dobj = SyMUtil.getPersistence().constructDataObject();
			Row row = new Row("FileTransferActionLog");
			row.set("RESOURCE_ID", resourceId);
			// A missing user name is stored as '--'.
			row.set("USER_NAME", userName == null ? "--" : userName);
			row.set("FILE_NAME", fileName);
			row.set("FILE_PATH", filePath);
			row.set("FILE_SIZE", fileSize);
			// The action is stored by its enum constant name, for example 'FILE_SENT'.
			row.set("ACTION", action.name());
			// Stamped when the row is built, in ms since the epoch.
			row.set("ACTION_TIME", System.currentTimeMillis());
			dobj.addRow(row);
			SyMUtil.getPersistence().add(dobj);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Cannot add file transfer log entry for " + resourceId, e);
		}
	}
}
