package com.adventnet.sym.server.tools.filemanager;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The action log of the remote file manager: one FileManagerActionLog row per event (who, on
 * which computer, the file, the event code such as 12005 refused or 12006 not answered by the
 * user at the computer, and the size).
 */
public class RemoteFileManagerUtil {

	private static final Logger LOGGER = Logger.getLogger("FileManagerLogger");
	private static RemoteFileManagerUtil instance;

	public static synchronized RemoteFileManagerUtil getInstance() {
		if (instance == null) {
			instance = new RemoteFileManagerUtil();
		}
		return instance;
	}

	public void addFileManagerEvents(Long resourceId, String initiator, Long startTime, Long endTime, String fileName, int eventCode, Long fileSize) {
		try {
			DataObject dobj = SyMUtil.getPersistence().constructDataObject();
			Row row = new Row("FileManagerActionLog");
			row.set("RESOURCE_ID", resourceId);
			row.set("INITIATOR", initiator == null ? "--" : initiator);
			row.set("START_TIME", startTime == null ? System.currentTimeMillis() : startTime);
			row.set("END_TIME", endTime == null ? System.currentTimeMillis() : endTime);
			row.set("FILE_NAME", fileName);
			row.set("EVENT_CODE", eventCode);
			row.set("FILE_SIZE", fileSize);
			dobj.addRow(row);
			SyMUtil.getPersistence().add(dobj);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Cannot add file manager log entry for " + resourceId, e);
		}
	}
}
