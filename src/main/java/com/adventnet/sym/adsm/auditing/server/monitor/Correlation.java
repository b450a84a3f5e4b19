/*
 * Pairs up Windows audit events that together describe one file operation, such as a delete,
 * rename or move, and returns one merged event once the set is complete. correlate builds a text
 * key from the action's correlation values, the monitor and action ids, and an event record number
 * shifted by a per-handler offset, so related events land under the same key in a
 * per-domain-controller table. Each incoming event is stored under its group priority. A sweep
 * over that controller's entries then takes out a complete or usable entry, or drops stale ones.
 * getCorrelationResult picks and tags the event to report, and fileDeleteConfirmation can still
 * suppress it after checking on the server whether the file exists or when it was created.
 */
package com.adventnet.sym.adsm.auditing.server.monitor;

import com.adventnet.sym.adsm.common.server.ADHandler;
import com.adventnet.sym.adsm.common.server.util.ADSMPersUtil;
import com.adventnet.sym.adsm.common.server.util.MachineTypeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.logging.Level;

/**
 * Each instance keeps its own pending-event table, so events correlate only when they pass through
 * the same instance. The shared state is guarded by locks on the outer map, on each controller's
 * table and on each entry.
 */
public class Correlation extends Action {

    /**
     * Maps domain controller name to correlation key to entry. Each entry holds TEMP_REC_NO and
     * TIME_ADDED (the record number and wall-clock millis of the event that created it),
     * TIME_GENERATED, an isProcessing claim flag, and CORRELATION_TABLE, which maps group priority
     * id to the event stored for that group.
     */
    private HashMap<String, Hashtable<String, HashMap<String, Object>>> correlationEvents = new HashMap<String, Hashtable<String, HashMap<String, Object>>>();
    /**
     * Read once at class load. Boolean.parseBoolean gives false for a missing parameter, so the
     * existence check runs unless StopFileDeleteCheck is set to true.
     */
    private static Boolean noDeleteCheck = Boolean.parseBoolean(ADSMPersUtil.getFileSyMParameter("StopFileDeleteCheck"));
    /**
     * When true, the existence check is limited to paths whose extension is listed in
     * docFileExtensions; when false, every path is checked.
     */
    private static Boolean checkForDocOnly = Boolean.parseBoolean(ADSMPersUtil.getFileSyMParameter("DeleteOnlyForXlsCheck"));
    /**
     * When true, fileDeleteConfirmation skips the creation-time comparison.
     */
    private static Boolean stopFileCreateCheck = Boolean.parseBoolean(ADSMPersUtil.getFileSyMParameter("StopFileCreateCheck"));
    /**
     * Comma-separated list, compared as-is against lowercased extensions in checkForDocFile.
     */
    private static String docFileExtensions = ADSMPersUtil.getFileSyMParameter("docFileExtensions");

    /**
     * Returns a merged event when this event completes a correlation, the event itself on a few
     * short-circuit paths, and null otherwise, including when no group of the action accepts the
     * event. Only the first group whose evaluate accepts the event is used, because the loop body
     * ends with an unconditional break.
     */
    public HashMap<String, Object> correlate(HashMap<String, Object> eventTable, Long monitorId, Action action) {
        HashMap<String, Object> returnEventTable = null;
        Hashtable<String, HashMap<String, Object>> sourceTable = null;
        HashMap<String, Object> correlationTimeTable = null;
        HashMap<Integer, HashMap<String, Object>> correlationTable = null;
        String source = null;
        Integer timeGenerated = 0;
        int actionHandler = 0;
        Long actionId = action.getId();
        HashMap<String, Object> correlationTimeTableFinal = null;
        // The handler type chooses how the record number in the key is offset. Actions with no
        // registered type are treated as 0, which appends no record number, so all their events
        // with the same correlation values share one key.
        Integer handlerType = action_HandlerType.get(actionId);
        if (handlerType == null) {
            handlerType = 0;
        }
        actionHandler = handlerType;
        for (Group group : action.getGroupsList()) {
            if (!group.evaluate(eventTable)) {
                continue;
            }
            // Entries are kept per DomainController, so events from different controllers never
            // meet under one key.
            source = (String) eventTable.get("DomainController");
            timeGenerated = (Integer) eventTable.get("TimeGenerated");
            Integer eventNumber = (Integer) eventTable.get("EventCode");
            // Base key is the action's correlation values, then the monitor id, then the action
            // id, comma-joined. The branches below append a record number to this same builder.
            StringBuilder correlationValues = action.getCorrelationValues(eventTable).append(",").append(monitorId).append(",").append(actionId);
            StringBuilder correlationValues2 = null;
            String correlationValueString = null;
            String correlationValueString2 = null;
            String readDirection = null;
            if (eventTable.containsKey("ReadDirection")) {
                readDirection = (String) eventTable.get("ReadDirection");
            }
            // Pattern for the branches below: one event kind is the anchor and keys on its own
            // record number, while partner kinds key on their record number shifted by the
            // expected distance, so both land on the anchor's number. Example for handler 4: a
            // 4663 at record 1001 keys on 1001, and a partner at 1000 read with any direction
            // other than "0" keys on 1000+1 = 1001.
            if (actionHandler == 4) {//possible move event in 2k8
                if (eventNumber == 4663) {
                    // A 4663 already marked as a delete is returned unchanged, without being
                    // stored, swept or passed through the existence check at the end.
                    if (eventTable.containsKey("isDeleteEvent")) {
                        return eventTable;
                    }
                    correlationValues = correlationValues.append(",").append(eventTable.get(tempRecNoKey));
                } else {
                    Long tempRecNo = (Long) eventTable.get("TempRecNo");
                    tempRecNo = calculate(tempRecNo, 1L, readDirection);
                    correlationValues = correlationValues.append(",").append(tempRecNo);
                }
            } else if (actionHandler == 2) {//possible rename event in 2k8
                if (eventNumber == 4656) {
                    correlationValues = correlationValues.append(",").append(eventTable.get(tempRecNoKey));
                } else {
                    Long tempRecNo = (Long) eventTable.get("TempRecNo");
                    tempRecNo = calculate(tempRecNo, 1L, readDirection);
                    correlationValues = correlationValues.append(",").append(tempRecNo);
                }
            } else if (actionHandler == 5) {//possible rename or move event in 2k8
                // The helper extends correlationValues in place. It returns the event itself only
                // for a 4656 already flagged as a rename (then tagged ACCESS_TYPE 14) or as a
                // complete move; such an event is passed straight back without being stored.
                returnEventTable = correlateMoveEvents2k8(eventTable, correlationValues, correlationValues2, eventNumber, readDirection);
                if (returnEventTable != null) {
                    return returnEventTable;
                }
            } else if (actionHandler == 8) {// possible for move event in 2k3 
                // Appends the 2k3 record offset to correlationValues in place.
                correlateMoveEvents2k3(eventTable, correlationValues, correlationValues2, eventNumber);
            } else if (actionHandler == 3) { //possible rename or folder rename(Restore Deleted File& Rename File&Rename Folder) event in 2k8 or 2k3 or 2k
                if (eventNumber == 564) {
                    correlationValues = correlationValues.append(",").append(eventTable.get(tempRecNoKey));
                } else {
                    Long tempRecNo = (Long) eventTable.get(tempRecNoKey);
                    // Machine types that include 131072 use a distance of 1 from the 564 anchor;
                    // all others use 2.
                    if (MachineTypeUtil.checkMachineTypeExists((Long) eventTable.get("MachineType"), Arrays.asList(131072L))) {
                        tempRecNo = calculate(tempRecNo, 1L, readDirection);
                        correlationValues2 = new StringBuilder(correlationValues);
                        correlationValues2 = correlationValues2.append(",").append((Long) eventTable.get(tempRecNoKey) + 2);
                    } else {
                        tempRecNo = calculate(tempRecNo, 2L, readDirection);
                    }
                    correlationValues = correlationValues.append(",").append(tempRecNo);
                }
            } else if (actionHandler == 10) { //possible for folder rename event in 2k3 
                if (eventNumber != 564 && eventNumber != 562) {
                    Long tempRecNo = (Long) eventTable.get(tempRecNoKey);
                    // Passing "1" forces addition, so for handler 10 the partner key is always
                    // record+1, whatever the read direction.
                    tempRecNo = calculate(tempRecNo, 1L, "1");
                    correlationValues = correlationValues.append(",").append(tempRecNo);
                } else {
                    correlationValues = correlationValues.append(",").append(eventTable.get(tempRecNoKey));
                }
            } else if (actionHandler == 1) { //possible delete event in 2k8 or 2k3 or 2k
                if (eventNumber == 567) {
                    correlationValues = correlationValues.append(",").append(eventTable.get(tempRecNoKey));
                } else {
                    Long tempRecNo = (Long) eventTable.get(tempRecNoKey);
                    tempRecNo = calculate(tempRecNo, 1L, readDirection);
                    correlationValues = correlationValues.append(",").append(tempRecNo);
                }
            } else if (actionHandler == 6) { // possible folder rename event in 2k3 32bit
                // Handlers 6 and 9 choose the anchor by group priority instead of event code, and
                // always add 1 regardless of read direction.
                if (group.getPriorityId() == 2) {
                    correlationValues = correlationValues.append(",").append(eventTable.get(tempRecNoKey));
                } else {
                    Long tempRecNo = (Long) eventTable.get(tempRecNoKey);
                    tempRecNo = tempRecNo + 1;
                    correlationValues = correlationValues.append(",").append(tempRecNo);
                }
            } else if (actionHandler == 9) {// possible for file rename event in OneTime Inclusion folder in 2k3 32bit
                if (group.getPriorityId() == 2) {
                    correlationValues = correlationValues.append(",").append(eventTable.get(tempRecNoKey));
                } else {
                    Long tempRecNo = (Long) eventTable.get(tempRecNoKey);
                    tempRecNo = tempRecNo + 1;
                    correlationValues = correlationValues.append(",").append(tempRecNo);
                }
            }
            // Creating the per-controller table under the outer lock keeps two threads from
            // installing different tables for the same controller.
            synchronized (correlationEvents) {
                if (correlationEvents.containsKey(source)) {
                    sourceTable = correlationEvents.get(source);
                } else {
                    sourceTable = new Hashtable<String, HashMap<String, Object>>();
                    correlationEvents.put(source, sourceTable);
                }
            }
            Long timeAdded = System.currentTimeMillis();
            if (correlationValues != null) {
                correlationValueString = correlationValues.toString();
            }
            if (correlationValues2 != null) {
                correlationValueString2 = correlationValues2.toString();
            }
            // Finds or creates the entry for this key. A new entry records this event's record
            // number, the current time and its generated time, which the sweep below uses to age
            // the entry out.
            synchronized (sourceTable) {
                if (correlationValueString != null) {
                    if (sourceTable.containsKey(correlationValueString)) {
                        correlationTimeTable = sourceTable.get(correlationValueString);
                        correlationTable = (HashMap<Integer, HashMap<String, Object>>) correlationTimeTable.get("CORRELATION_TABLE");
                    } else {
                        correlationTimeTable = new HashMap<String, Object>();
                        sourceTable.put(correlationValueString, correlationTimeTable);
                        correlationTimeTable.put("TEMP_REC_NO", (Long) eventTable.get(tempRecNoKey));
                        correlationTimeTable.put("TIME_ADDED", timeAdded);
                        correlationTimeTable.put("TIME_GENERATED", timeGenerated);
                        correlationTimeTable.put("isProcessing", Boolean.FALSE);
                        correlationTable = new HashMap<Integer, HashMap<String, Object>>();
                        correlationTimeTable.put("CORRELATION_TABLE", correlationTable);
                    }
                    // Events are stored by group priority, so a second event for the same group
                    // under the same key replaces the first.
                    correlationTable.put(group.getPriorityId(), eventTable);
                    if ( (actionHandler == 5 || actionHandler == 8) && correlationValueString2 != null) {//		 possible rename or move event in 2k8 
                        if (sourceTable.containsKey(correlationValueString2)) {
                            correlationTimeTable = sourceTable.get(correlationValueString2);
                            correlationTable = (HashMap<Integer, HashMap<String, Object>>) correlationTimeTable.get("CORRELATION_TABLE");
                        } else {
                            correlationTimeTable = new HashMap<String, Object>();
                            correlationTimeTable.put("TEMP_REC_NO", (Long) eventTable.get(tempRecNoKey));
                            correlationTimeTable.put("TIME_ADDED", timeAdded);
                            correlationTimeTable.put("TIME_GENERATED", timeGenerated);
                            correlationTimeTable.put("isProcessing", Boolean.FALSE);
                            sourceTable.put(correlationValueString2, correlationTimeTable);
                            correlationTable = new HashMap<Integer, HashMap<String, Object>>();
                            correlationTimeTable.put("CORRELATION_TABLE", correlationTable);
                        }
                        int groupPriorityIdKey = 3; // 3---- possible rename or move event in 2k8 or 2k3 
                        if (!correlationTable.containsKey(groupPriorityIdKey)) {
                            correlationTable.put(groupPriorityIdKey, eventTable);
                        }

                    }
                }
            }
            try {
                // Sweeps every entry in this controller's table, not only the one just updated.
                // Entries whose key carries a different monitor or action id are also judged by
                // this action's group count and handler. At most one finished entry is taken out
                // per call, because of the breaks.
                ArrayList<String> toBeRemovedKeys = new ArrayList<String>();
                Long tempRecNo = (Long) eventTable.get(tempRecNoKey);
                for (Enumeration<String> enumeration = sourceTable.keys(); enumeration.hasMoreElements();) {
                    String key = enumeration.nextElement();
                    correlationTimeTable = sourceTable.get(key);
                    Boolean toRemoved = Boolean.FALSE;
                    // An entry already claimed by another thread is skipped. The check is repeated
                    // under the entry's own lock, so only one thread flips isProcessing to true.
                    if(correlationTimeTable ==null || (Boolean) correlationTimeTable.get("isProcessing"))continue;
                    synchronized (correlationTimeTable) {
                        if((Boolean) correlationTimeTable.get("isProcessing"))continue;
                        correlationTimeTable.put("isProcessing", Boolean.TRUE);
                    }
                    correlationTable = (HashMap<Integer, HashMap<String, Object>>) correlationTimeTable.get("CORRELATION_TABLE");
                    // An entry is complete when the action has more than one group and one event
                    // is stored per group. It is removed and left marked as processing, since it
                    // is no longer reachable from the table.
                    if (action.getGroupsList().size() > 1 && action.getGroupsList().size() == correlationTable.size()) {
                        correlationTimeTableFinal = sourceTable.remove(key);
                        break;
                    } else if ( (actionHandler == 5 || actionHandler == 8) && (tempRecNo>((Long) correlationTimeTable.get("TEMP_REC_NO") + 20) || timeAdded>((Long) correlationTimeTable.get("TIME_ADDED") + 10000))) {// possible rename or move event in 2k8
                        if (correlationTable.containsKey(1) && correlationTable.containsKey(2)) {
                            correlationTimeTableFinal = sourceTable.remove(key);
                            correlationTimeTableFinal.put("moveWithTwoEvents", true);
                            break;
                        }
                        toBeRemovedKeys.add(key);
                        toRemoved = Boolean.TRUE;
                    } else {
                        // Other handlers use a wider window: a record number more than 50 past the
                        // entry's, a TimeGenerated more than 10000 past the entry's
                        // TIME_GENERATED, or more than 10000 ms since the entry was added.
                        if ( actionHandler != 5 && actionHandler != 8 && ((tempRecNo>((Long) correlationTimeTable.get("TEMP_REC_NO") + 50) )
                                        || (timeGenerated > ((Integer) correlationTimeTable.get("TIME_GENERATED") + 10000L )) || (timeAdded>((Long) correlationTimeTable.get("TIME_ADDED") + 10000)))) {
                            toRemoved = Boolean.TRUE;
                            toBeRemovedKeys.add(key);
                        }
                    }

                    // Entries that are kept release their claim, so later calls can examine them
                    // again.
                    if(!toRemoved)
                        correlationTimeTable.put("isProcessing", Boolean.FALSE);
                }
                // Removal happens after the scan. Keys collected before a break are still removed.
                for (Object key : toBeRemovedKeys) {
                    sourceTable.remove(key);
                }
            } catch (Exception ex) {
                // Errors during the sweep are logged together with the entry being examined, and
                // are otherwise swallowed.
                logger.log(Level.INFO, "correlationTimeTable in Action:" + correlationTimeTable);
            }
            break;
        }
        // Builds the reported event from the entry taken out, then drops it if the server-side
        // check says the operation did not happen.
        if (correlationTimeTableFinal != null) {
            returnEventTable = getCorrelationResult(correlationTimeTableFinal, actionHandler, action);
        }
        if (returnEventTable != null && fileDeleteConfirmation(returnEventTable)) {
            returnEventTable = null;
        }
        return returnEventTable;
    }

    /**
     * Steps a record number by ip2. A readDirection of "0" subtracts; any other value, including
     * null, adds. Example: 100 with offset 2 gives 98 for "0" and 102 otherwise.
     */
    private static Long calculate(Long ip1, Long ip2, String readDirection) {
        Long op;
        if (readDirection != null && readDirection.equals("0")) {
            op = ip1 - ip2;
        } else {
            op = ip1 + ip2;
        }
        return op;
    }

    // possible rename or move event in 2k8
    private HashMap<String, Object> correlateMoveEvents2k8(HashMap<String, Object> eventTable, StringBuilder correlationValues, StringBuilder correlationValues2, Integer eventNumber, String readDirection) {
        // The key is extended by appending to the caller's correlationValues builder. A 4656 with
        // mask 0x110080 or 0x10080 is the anchor and keys on its own record number, unless it is
        // already flagged as a rename or a complete move, in which case it is returned at once.
        if (eventNumber == 4656 && (eventTable.get("Access Mask").equals("0x110080") || (eventTable.get("Access Mask").equals("0x10080")))) {
            if (eventTable.containsKey("isRenameEvent")) {
                eventTable.put("ACCESS_TYPE", 14);
                return eventTable;
            }
            if (eventTable.containsKey("isMoveEvent") && eventTable.containsKey("NEW_UNC_NAME") && (Boolean) eventTable.get("isMoveEvent")) {
                return eventTable;
            }
            correlationValues = correlationValues.append(",").append(eventTable.get(tempRecNoKey));
        } else if (eventNumber == 4663 && eventTable.get("Access Mask").equals("0x10000")) {
            Long tempRecNo = (Long) eventTable.get(tempRecNoKey);
            tempRecNo = calculate(tempRecNo, 1L, readDirection);
            correlationValues2 = new StringBuilder(correlationValues);
            correlationValues = correlationValues.append(",").append(tempRecNo);
            Long tempRecNo2 = (Long) eventTable.get(tempRecNoKey);
            tempRecNo2 = calculate(tempRecNo2, 3L, readDirection);
            correlationValues2.append(",").append(tempRecNo2);
        } else if(eventNumber.toString().length()>3){ 
            Long tempRecNo = (Long) eventTable.get(tempRecNoKey);
            if( ((Integer)eventTable.get("EventCode")==4660)||(eventNumber==4659)){
                tempRecNo=calculate(tempRecNo, 2L, readDirection);
             }else if( (eventNumber == 4663 || eventNumber == 4656) && (eventTable.get("Access Mask").equals("0x2") || eventTable.get("Access Mask").equals("0x4") || eventTable.get("Access Mask").equals("0x100004"))) {
                tempRecNo = calculate(tempRecNo, 3L, readDirection);
            }
            correlationValues = correlationValues.append(",").append(tempRecNo);
        }else {
            correlationValues = null;
        }
        // Null tells the caller to continue with normal storing and sweeping.
        return null;
    }

    /**
     * 2k3 counterpart of the helper above, using fixed subtraction instead of the read direction.
     * A 560 with mask 0x110080 or 0x110000 keys on its own record, a 567 with mask 0x10000 on
     * record-1, and any other three-digit code on record-2. Example: a 562 at 300 keys on 298.
     */
    private void correlateMoveEvents2k3(HashMap<String, Object> eventTable, StringBuilder correlationValues, StringBuilder correlationValues2, Integer eventNumber) {
        if (eventNumber == 560 && (eventTable.get("Access Mask").equals("0x110080") || eventTable.get("Access Mask").equals("0x110000"))) {
            correlationValues2 = new StringBuilder(correlationValues);
            correlationValues = correlationValues.append(",").append(eventTable.get(tempRecNoKey));
            Long tempRecNo2 = (Long) eventTable.get(tempRecNoKey);
            tempRecNo2 = tempRecNo2 - 2;
            if (tempRecNo2 >= 0) {
                correlationValues2.append(",").append(tempRecNo2);
            }

        } else if (eventNumber == 567 && eventTable.get("Access Mask").equals("0x10000")) {
            Long tempRecNo = (Long) eventTable.get(tempRecNoKey);
            tempRecNo = tempRecNo - 1;
            correlationValues = correlationValues.append(",").append(tempRecNo);
        } else if (eventNumber.toString().length() == 3) {              //		 possible for event folder Rename in 2k3 and File rename in onetime inclusion in 2k3 32bit
            Long tempRecNo = (Long) eventTable.get(tempRecNoKey);
            tempRecNo = tempRecNo - 2;
            correlationValues = correlationValues.append(",").append(tempRecNo);
        } else {
            correlationValues = null;
        }
    }
    /**
     * Chooses which stored event to report from a finished entry and tags it with ACCESS_TYPE,
     * NEW_UNC_NAME, Rename or check flags. The event maps are changed in place, so the tags stay
     * on the objects held by the entry. Returns null when the pattern shows no reportable change.
     */
    private HashMap<String, Object> getCorrelationResult(HashMap<String, Object> correlationTimeTableFinal, int actionHandler, Action action) {
        HashMap<String, Object> returnEventTable = null;
        HashMap<Integer, HashMap<String, Object>> correlationTableFinal = null;
        boolean moveEvent = false;
        correlationTableFinal = (HashMap<Integer, HashMap<String, Object>>) correlationTimeTableFinal.get("CORRELATION_TABLE");
        // Stale two-event move taken out by the sweep: handler 8 reports priority 2 and handler 5
        // reports priority 1. An event explicitly marked isMoveEvent false is suppressed.
        if ((actionHandler == 5 || actionHandler == 8) && correlationTimeTableFinal.get("moveWithTwoEvents") != null && (Boolean) correlationTimeTableFinal.get("moveWithTwoEvents")) {//	 possible rename or move event in 2k8 and possible rename or move event in 2k3
            if (correlationTableFinal.containsKey(1) && correlationTableFinal.containsKey(2)) {
                int i = (actionHandler == 8) ? 2 : 1;
                returnEventTable = getValueTable(correlationTableFinal, i);
                if (returnEventTable.containsKey("isMoveEvent") && !(Boolean) returnEventTable.get("isMoveEvent")) {
                    return null;
                }

            }
        } else {
            // Index i holds the event of group priority i+1, so this assumes the action's
            // priorities run from 1 to n. The checks below read at least two entries, and the move
            // branch reads a third.
            HashMap[] groupEventTables = new HashMap[action.getGroupsList().size()];
            Integer[] groupEventIds = new Integer[action.getGroupsList().size()];
            for (int i = 0; i < action.getGroupsList().size(); i++) {
                groupEventTables[i] = getValueTable(correlationTableFinal, i + 1);
                groupEventIds[i] = (Integer) groupEventTables[i].get("EventCode");
            }
            // The first matching pattern wins, so order matters; for example, handler 7 is reached
            // only when neither delete pattern matched.
            if (groupEventIds[0].equals(567) && groupEventIds[1].equals(560) && actionHandler != 8) {   //		 possible delete event in 2k3
                returnEventTable = groupEventTables[1];
            } else if (groupEventIds[0].equals(4663) && groupEventIds[1].equals(4660)) {    //		 possible delete event in 2k8
                returnEventTable = groupEventTables[0];
                // The 2k8 delete is reported through the 4663 event with a localized first line.
                // It is flagged for the existence check in fileDeleteConfirmation.
                returnEventTable.put("FirstLine", RB.getString("adap.ObjectAccessListener.An_object_was_deleted"));
                returnEventTable.put("NeedToCheckIsFileExists2k8", true);
            } else if (actionHandler == 7) { // possible folder creation in Rename folder in 2k3
                returnEventTable = groupEventTables[0];
                returnEventTable.put("NeedToCheckIsFileCreationTime", true);
            } else if (groupEventIds[0].equals(560) && groupEventIds[1].equals(564)) {//		 possible Restore Deleted File & Rename File in 2k3
                returnEventTable = groupEventTables[0];
                returnEventTable.put("NeedToCheckIsFileExists2k3", true);
            } else if (groupEventIds[0].equals(560) && groupEventIds[1].equals(560)) {//		 possible Rename & Move event in 2k3
                if(actionHandler==0 && MachineTypeUtil.checkMachineTypeExists((Long)groupEventTables[0].get("MachineType"), Arrays.asList(256L))){
                    returnEventTable = groupEventTables[1];
                }else{
                returnEventTable = groupEventTables[0];
                returnEventTable.put("NEW_UNC_NAME", groupEventTables[1].get("UNC Path"));
                String oldName = groupEventTables[0].get("UNC Path").toString();
                String newName = groupEventTables[1].get("UNC Path").toString();
                if (oldName.indexOf("\\") != -1 && newName.indexOf("\\") != -1) {
                    int lastIndex = oldName.lastIndexOf("\\");
                    String oldFileLocation = oldName.substring(0, (lastIndex + 1));
                    int newNameLastIndex = newName.lastIndexOf("\\");
                    String newFileLocation = newName.substring(0, (newNameLastIndex + 1));
                    if (oldFileLocation.equals(newFileLocation)) {
                        returnEventTable.put("ACCESS_TYPE", 14);
                    }
                }
                }
            } else if (actionHandler == 5 || actionHandler == 8) {  //		 possible rename or move event in 2k8 and possible rename or move event in 2k3

                // Handler 8 reports the priority-2 event and handler 5 the priority-1 event; the
                // third event decides the type.
                int i = (actionHandler == 8) ? 1 : 0;
                if ((groupEventIds[2].equals(4663) && (groupEventTables[2].get("Access Mask").equals("0x2") || groupEventTables[2].get("Access Mask").equals("0x4")))
                              || (groupEventIds[2].equals(560) && (groupEventTables[2].get("Access Mask").equals("0x100002") || groupEventTables[2].get("Access Mask").equals("0x100004")))) {

                    // The source's parent folder is compared with the destination minus its
                    // trailing backslash. Example: C:\data\old.txt gives C:\data, and a
                    // destination of C:\data\ gives C:\data, so this is a rename in place (14). A
                    // different folder records the destination as NEW_UNC_NAME.
                    String movedFolderName = (String) groupEventTables[i].get("Object Name");
                    int endIndex = movedFolderName.lastIndexOf("\\");
                    if (endIndex != -1) {
                        movedFolderName = movedFolderName.substring(0, endIndex);
                    }
                    String destPath = groupEventTables[2].get("Object Name").toString();
                    destPath = (destPath.endsWith("\\")) ? destPath.substring(0, (destPath.length() - 1)) : destPath;
                    if (destPath.equals(movedFolderName)) {
                        groupEventTables[i].put("ACCESS_TYPE", 14);            //		 folder Rename in 2k8                        
                    } else {
                        try {
                            // Events marked IsFim take the path from the field named by the
                            // resource bundle key; others take it from UNC Path. Failures are only
                            // logged, and the event is still reported.
                            if (groupEventTables[2].containsKey("IsFim")) {
                                groupEventTables[i].put("NEW_UNC_NAME", groupEventTables[2].get(RB.getString("adap.AUDRuleVariables.variable_name.Object_Name")).toString());
                            } else {
                                groupEventTables[i].put("NEW_UNC_NAME", groupEventTables[2].get("UNC Path").toString());
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            logger.log(Level.INFO, "Event Table in getCorrelationResult:" + groupEventTables[i]);
                            if(groupEventTables[i]!=null){
                            logger.log(Level.INFO, "groupEventTabls in getCorrelationResult:" + i + ":" + groupEventTables[i]);
                            }
                        }
                    }
                }
                returnEventTable = groupEventTables[i];
                // When the third event is a 4660 or 4659, or an access-only open (4663 with
                // 0x10000, or 560 with 0x110080 or 0x110000), nothing is reported, even though the
                // tags above were already set.
                if ((groupEventIds[2].equals(4660)) || (groupEventIds[2].equals(4659))) {         //		 possible rename events in 2k8 Folder Rename,File Rename, folder Move
                    returnEventTable = null;
                } else if ((groupEventIds[2].equals(4663) && groupEventTables[2].get("Access Mask").equals("0x10000"))
                        || (groupEventIds[2].equals(560) && (groupEventTables[2].get("Access Mask").equals("0x110080") || groupEventTables[2].get("Access Mask").equals("0x110000")))) {

                    returnEventTable = null;                             //		 possible Rename File in 2k3          
                }
            } else if (actionHandler == 10) { //		 possible for folder rename event in 2k3
                // i is always 1 here, so the second event is reported. Its Rename value, or the
                // first event's Object Name when Rename is absent, is cut to its parent folder and
                // compared with the first event's parent folder. A difference turns the event into
                // a move (ACCESS_TYPE 6).
                int i = (actionHandler == 10) ? 1 : 0;
                String movedFolderName = groupEventTables[i].containsKey("Rename") ? (String) groupEventTables[i].get("Rename") : (String) groupEventTables[0].get("Object Name");

                int endIndex = movedFolderName.lastIndexOf("\\");
                if (endIndex != -1) {
                    movedFolderName = movedFolderName.substring(0, endIndex);//eliminating FileName,To check the move
                }
                String originalFolderName = (String) groupEventTables[0].get("Object Name");
                endIndex = originalFolderName.lastIndexOf("\\");
                if (endIndex != -1) {
                    originalFolderName = originalFolderName.substring(0, endIndex);//eliminating FileName,To check the move
                }
                if (!originalFolderName.equals(movedFolderName)) {
                    returnEventTable = groupEventTables[i];
                    returnEventTable.put("ACCESS_TYPE", 6);//changing event type to Move in Folder Audit.
                    moveEvent = true;
                }

                returnEventTable = groupEventTables[i];
            } else {
                returnEventTable = groupEventTables[0];
            }

            // Applied after the chain above, overriding its choice: a 560 followed by a 562
            // reports the first event, with the second's Rename path and that path's last segment
            // as New Name. Example: C:\data\new gives new. moveEvent is set only by the handler 10
            // branch.
            if (groupEventIds[0].equals(560) && groupEventIds[1].equals(562)) {          //		 possible folder Rename & File Rename in 2k3
                returnEventTable = groupEventTables[0];
                returnEventTable.put("Rename", groupEventTables[1].get("Rename"));
                returnEventTable.put("New Name", (((String) groupEventTables[1].get("Rename")).substring((((String) groupEventTables[1].get("Rename")).lastIndexOf("\\") + 1))));
                if (moveEvent) {
                    returnEventTable.put("ACCESS_TYPE", 6);
                }
            }
        }

        return returnEventTable;
    }

    /**
     * Returns whether the lowercased path's extension, the trimmed text after the last dot, is an
     * exact entry in docFileExtensions. A path without a dot is compared whole. Example:
     * C:\Report.XLSX gives xlsx. List entries are not trimmed or lowercased.
     */
    public Boolean checkForDocFile(String uncPath) {
        uncPath = uncPath.toLowerCase();
        ArrayList<String> docFileExtensionsList = new ArrayList<String>(Arrays.asList(docFileExtensions.split(",")));

        String fileExtension = uncPath.substring(uncPath.lastIndexOf('.') + 1).trim();
        if (docFileExtensionsList.contains(fileExtension)) {
            return true;
        }
        return false;
    }

    /**
     * Returns true when the reported event should be dropped. Only the first set flag is acted on,
     * in this order: 2k8 existence, then 2k3 existence, then creation time.
     */
    private boolean fileDeleteConfirmation(HashMap<String, Object> returnEventTable) {

        Boolean needToCheckIsFileExists2k8 = (Boolean) returnEventTable.get("NeedToCheckIsFileExists2k8");
        Boolean needToCheckIsFileExists2k3 = (Boolean) returnEventTable.get("NeedToCheckIsFileExists2k3");
        Boolean needToCheckIsFileCreationTime = (Boolean) returnEventTable.get("NeedToCheckIsFileCreationTime");
        String serverName = (String) returnEventTable.get("DomainController");

        if (needToCheckIsFileExists2k8 != null && needToCheckIsFileExists2k8 == true) {
            String uncPath = (String) returnEventTable.get("UNC Path");
            String domainName = (String) returnEventTable.get("DomainName");
            boolean isFileExists = Boolean.FALSE;
            try {
                // The lookup is skipped when checks are turned off, when the path is missing, or
                // when doc-only mode is on and the extension is not listed. In each of these
                // cases, and when the lookup throws, the file counts as absent and the event is
                // kept.
                if (uncPath != null && (noDeleteCheck != null && noDeleteCheck == false)) {
                    Boolean checkForDoc = (checkForDocOnly != null && checkForDocOnly == true && checkForDocFile(uncPath)) || (checkForDocOnly != null && checkForDocOnly == false);
                    if (checkForDoc) {
                        isFileExists = ADHandler.isFileExits(domainName, 1L, uncPath, serverName);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A file that still exists means the delete did not take place, so the event is
            // dropped. Otherwise the flag is cleared on the reported event.
            if (isFileExists) {
                return true;
            } else {
                returnEventTable.put("NeedToCheckIsFileExists2k8", false);
            }
        } else if (needToCheckIsFileExists2k3 != null && needToCheckIsFileExists2k3 == true) {
            String uncPath = (String) returnEventTable.get("UNC Path");
            String domainName = (String) returnEventTable.get("DomainName");
            boolean isFileExists = Boolean.FALSE;
            try {
                if (uncPath != null && (noDeleteCheck != null && noDeleteCheck == false)) {
                    Boolean checkForDoc = (checkForDocOnly != null && checkForDocOnly == true && checkForDocFile(uncPath)) || (checkForDocOnly != null && checkForDocOnly == false);
                    if (checkForDoc) {
                        isFileExists = ADHandler.isFileExits(domainName, 1L, uncPath, serverName);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Same outcome as the 2k8 case: an existing file drops the event, and an absent one
            // clears the 2k3 flag.
            if (isFileExists) {
                return true;
            } else {
                returnEventTable.put("NeedToCheckIsFileExists2k3", false);
            }
        } else if (needToCheckIsFileCreationTime != null && needToCheckIsFileCreationTime == true) {
            // The event is dropped unless the server's creation time, as text, equals the event's
            // TimeGenerated as text. This flag is not cleared afterwards.
            if (stopFileCreateCheck == false) {
                String uncPath = (String) returnEventTable.get("UNC Path");
                String domainName = (String) returnEventTable.get("DomainName");
                String fileCreationTime = "";
                try {
                    if (uncPath != null) {
                        fileCreationTime = ADHandler.getFileCreatedTime(domainName, 1L, uncPath, serverName);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!returnEventTable.get("TimeGenerated").toString().equals(fileCreationTime)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the event stored for the given priority, or null when that group has none.
     */
    private HashMap<String, Object> getValueTable(HashMap<Integer, HashMap<String, Object>> correlationTable, int groupPriorityId) {
        HashMap<String, Object> valueTable = null;
        valueTable = correlationTable.get(groupPriorityId);
        return valueTable;
    }
}
