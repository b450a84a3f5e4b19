package com.adventnet.sym.server.tools.filemanager;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Keeps the file details a computer last sent to the file manager, one RemoteFileDetails row
 * (RESOURCE_ID, SESSION_ID, FILE_DETAILS as JSON) per session.
 */
public class RemoteFileManagerHandler {

	private static final Logger LOGGER = Logger.getLogger("FileManagerLogger");
	private static RemoteFileManagerHandler instance;

	public static synchronized RemoteFileManagerHandler getInstance() {
		if (instance == null) {
			instance = new RemoteFileManagerHandler();
		}
		return instance;
	}

	/** Stores the details (which carry SESSION_ID and RESOURCE_ID); false when that fails. */
	public Boolean addFileList(JSONObject fileDetails) {
		try {
			DataObject dobj = new WritableDataObject();
			Row row = new Row("RemoteFileDetails");
			row.set("RESOURCE_ID", fileDetails.get("RESOURCE_ID"));
			row.set("SESSION_ID", String.valueOf(fileDetails.get("SESSION_ID")));
			row.set("FILE_DETAILS", fileDetails.toString());
			dobj.addRow(row);
			DataAccess.add(dobj);
			return Boolean.TRUE;
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Cannot store file details", e);
			return Boolean.FALSE;
		}
	}
}
