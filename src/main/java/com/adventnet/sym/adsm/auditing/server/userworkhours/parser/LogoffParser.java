package com.adventnet.sym.adsm.auditing.server.userworkhours.parser;

import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.userworkhours.UWHCrunchProcess;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The work-hours parser of a logoff event (AUDLogonParser): it closes the session of its logon id, pending in this crunch
 * or left uncorrelated by an earlier one, into an active-time row (DefaultLogonParser.getRowsList).
 */
public class LogoffParser extends DefaultLogonParser {

	@Override
	public ArrayList<Row> getRows(String strgValue, String resid, String domain, String logonidvalue, HashMap map,
			HashMap userLastUncorrelatedRowMap, long lastCorrelatedPairTime, UWHCrunchProcess uwhCrunchProcess) throws Exception {
		Row row = getRow(strgValue, resid, domain, map);
		return getRowsList(logonidvalue, row, map, userLastUncorrelatedRowMap, lastCorrelatedPairTime, uwhCrunchProcess);
	}
}
