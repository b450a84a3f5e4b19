/*
 * Looks up stored recording rows in the AUDSMRecorderMgmt table for one object GUID and turns each
 * into a JSON description of a playable video. Both public lookups build a criteria chain with
 * DataObjectUtill, fetch the matching rows, then pass the DataObject to videoListMakerFromDO, the
 * only place rows become JSON. They differ in how time is matched: one compares a single timestamp
 * against both START_TIME and END_TIME, the other matches a given start and end pair. Both add a
 * USERNAME match only when specificUser is true.
 */
package com.adventnet.sym.adsm.auditing.server.sessionmonitor.videostream.recorder;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.sessionmonitor.clientutil.SMClientHandlerUtil;
import com.adventnet.sym.adsm.auditing.server.sessionmonitor.utill.SMSettingConstants;
import com.adventnet.sym.adsm.common.server.db.util.DataObjectUtill;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class SMVideoRecordUtil {

    private static Logger sMonitorLogger = Logger.getLogger("sMonitorLogger");


    /**
     * Compares the same timeGenerated value against both START_TIME and END_TIME, each with its
     * own comparison code, so one instant selects recordings by their time window. With
     * specificUser false, recordings of every user for the object are returned.
     */
    public static ArrayList<JSONObject> getVideoFromExistingRecorder(String objectGuid, String domainName, String machineName, String userName, Long timeGenerated, boolean specificUser) throws Exception {

        Criteria criteria = DataObjectUtill.generateCriteria("AUDSMRecorderMgmt", "OBJECT_GUID", objectGuid, 0);
        criteria = criteria.and(DataObjectUtill.generateCriteria("AUDSMRecorderMgmt", "START_TIME", timeGenerated, 6));
        criteria = criteria.and(DataObjectUtill.generateCriteria("AUDSMRecorderMgmt", "END_TIME", timeGenerated, 4));
        if (specificUser) {
            criteria = criteria.and(DataObjectUtill.generateCriteria("AUDSMRecorderMgmt", "USERNAME", userName, 0));
        }
        DataObject dataObject = DataObjectUtill.getDataObjectFromCriteria("AUDSMRecorderMgmt", criteria);

        return videoListMakerFromDO(domainName, machineName, dataObject);
    }


    /**
     * Passes startTime and endTime with the same comparison code used for the GUID and user
     * filters, so it targets the rows of one known start and end pair rather than a window around
     * an instant.
     */
    public static ArrayList<JSONObject> getVideoFromExistingRecorderByEvent(String objectGuid, String domainName, String machineName, String userName, Long startTime, Long endTime, boolean specificUser) throws Exception {

        Criteria criteria = DataObjectUtill.generateCriteria("AUDSMRecorderMgmt", "OBJECT_GUID", objectGuid, 0);
        if (specificUser) {
            criteria = criteria.and(DataObjectUtill.generateCriteria("AUDSMRecorderMgmt", "USERNAME", userName, 0));
        }
        criteria = criteria.and(DataObjectUtill.generateCriteria("AUDSMRecorderMgmt", "START_TIME", startTime, 0));
        criteria = criteria.and(DataObjectUtill.generateCriteria("AUDSMRecorderMgmt", "END_TIME", endTime, 0));
        DataObject dataObject = DataObjectUtill.getDataObjectFromCriteria("AUDSMRecorderMgmt", criteria);

        return videoListMakerFromDO(domainName, machineName, dataObject);
    }


    /**
     * Returns an empty list when no rows match. Exceptions are printed and swallowed, so a failure
     * partway through returns only the rows built before it.
     */
    private static ArrayList<JSONObject> videoListMakerFromDO(String domainName, String machineName, DataObject dataObject) {

        ArrayList<JSONObject> videoList = new ArrayList<>();
        try {
            if (!dataObject.isEmpty()) {
                Iterator<Row> itr = dataObject.getRows("AUDSMRecorderMgmt");
                while (itr.hasNext()) {
                    JSONObject recordingObject = new JSONObject();
                    Row row = itr.next();
                    // RecordingPath is the stored RECORDING_NAME with every match of
                    // sm_RECORDER_REPLACER removed; replaceAll treats that constant as a regular
                    // expression.
                    recordingObject.put("RecordingPath", (row.get("RECORDING_NAME").toString().replaceAll(SMSettingConstants.sm_RECORDER_REPLACER, "")));
                    // updateSessionData builds a JSON array from the row's session fields; the
                    // next line reads the value of its first two entries as the start and end text
                    // of the file name, so it must return at least two objects.
                    JSONArray sessionDetails = SMClientHandlerUtil.updateSessionData((Long)row.get("START_TIME"), (Long)row.get("END_TIME"), (Long)row.get("SESSION_ID"), (String)row.get("USERNAME"), (String)row.get("DURATION"));
                    // For domain corp, machine pc1, user bob and entry values A and B, the name
                    // becomes corp_pc1_bob_from_A_to_B.mp4.
                    recordingObject.put("UAMName", (domainName + "_" + machineName + "_" + row.get("USERNAME") + "_from_" + sessionDetails.getJSONObject(0).get("value") + "_to_" + sessionDetails.getJSONObject(1).get("value") + ".mp4"));
                    recordingObject.put("SessionData", sessionDetails);
                    videoList.add(recordingObject);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return videoList;
    }

}
