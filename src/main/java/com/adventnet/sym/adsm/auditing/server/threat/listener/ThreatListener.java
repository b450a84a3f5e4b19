/*
 * Declares what a threat listener provides: a threat row built from a checker's action info and
 * event data, a detail row per event, an adjustment pass over the collected detail records, and
 * the threat message text.
 */
package com.adventnet.sym.adsm.auditing.server.threat.listener;

import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.threat.threatchecker.action.ThreatActionInfo;

import java.util.ArrayList;
import java.util.HashMap;

public interface ThreatListener {

    Row getThreatRow(String source, ThreatActionInfo threatInfo, String checkerName, String category, ArrayList<HashMap<String, Object>> dataList);

    Row getThreatDetailsRow(HashMap<String, Object> eventLogMap, Row threatRow);

    void modifyThreatDetailsRow(ArrayList<HashMap<String, Object>> threatDetailsRecords);

    String setThreatMessageString(String checker, Row threatRow, ArrayList<HashMap<String, Object>> threatData);
}
