package com.adventnet.sym.adsm.common.server.mailalias;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.ArrayList;

/** The directory users mapped to G Suite accounts (GSUsers, by the user's OBJECT_GUID). */
public class GSConfigHandler {

	/** Drops the mapping of the users (their OBJECT_GUIDs). */
	public static void deleteFromGSUsersTable(ArrayList objectGuids) throws Exception {
		if (objectGuids != null && !objectGuids.isEmpty()) {
			CommonUtil.getPersistenceLite().delete(new Criteria(Column.getColumn("GSUsers", "OBJECT_GUID"), objectGuids.toArray(), QueryConstants.IN, false));
		}
	}
}
