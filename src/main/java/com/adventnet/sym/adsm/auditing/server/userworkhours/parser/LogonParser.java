package com.adventnet.sym.adsm.auditing.server.userworkhours.parser;

import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.userworkhours.UWHCrunchProcess;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The work-hours parser of a logon event (AUDLogonParser): the logon starts a session, kept pending under its logon id
 * until a logoff of the same id closes it. It gives no row of its own; a session still open when the crunch ends is
 * stored as uncorrelated (DefaultLogonParser.addUserCurrentUncorrelatedEvent).
 */
public class LogonParser extends DefaultLogonParser {

	@Override
	public ArrayList<Row> getRows(String strgValue, String resid, String domain, String logonidvalue, HashMap map,
			HashMap userLastUncorrelatedRowMap, long lastCorrelatedPairTime, UWHCrunchProcess uwhCrunchProcess) throws Exception {
		userCurrentUncorrelatedRowMap.put(logonidvalue.toLowerCase(), map);
		return new ArrayList<Row>();
	}
}
