package com.adventnet.sym.adsm.auditing.server.sessionmonitor.videostream;

import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.sessionmonitor.utill.SMSettingConstants;
import com.adventnet.sym.adsm.auditing.server.sessionmonitor.utill.SMonitorUtil;

import java.sql.ResultSet;
import java.util.HashMap;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Builds the JSON descriptor of one recording from a result set, from plain values or from a
 * persistence row. Each descriptor carries formatted "StartTime"/"EndTime" and raw
 * "START_TIME"/"END_TIME".
 */
public class SMRecorderMakerUtil {

    private static Logger sMonitorLogger = Logger.getLogger("sMonitorLogger");

    private static HashMap<String, HashMap<String, String>> domainGuidMap = new HashMap<String, HashMap<String, String>>();

    private volatile static SMRecorderMakerUtil instance = null;

    /**
     * Double-checked locking. The volatile field keeps other threads from seeing a partly built
     * instance.
     */
    public static SMRecorderMakerUtil getInstance() {
        if (instance == null) {
            synchronized (SMRecorderMakerUtil.class) {
                if (instance == null) {
                    instance = new SMRecorderMakerUtil();
                }
            }
        }
        return instance;
    }


    /**
     * Reads the current row, so the cursor must already be on one. A SQL NULL time reads as 0
     * through getLong. Only this variant adds "DURATION".
     */
    public static JSONObject getRecorderFromResultSet(ResultSet resultSet) throws Exception{
        JSONObject recordingObject = new JSONObject();
        // replaceAll takes the replacer as a regex and strips every match. A null RECORDING_NAME
        // throws here.
        recordingObject.put("RecordingPath", resultSet.getString("RECORDING_NAME").replaceAll(SMSettingConstants.sm_RECORDER_REPLACER, ""));
        recordingObject.put("StartTime",SMonitorUtil.formatDate(String.valueOf(resultSet.getLong("START_TIME"))));
        recordingObject.put("EndTime", SMonitorUtil.formatDate(String.valueOf(resultSet.getLong("END_TIME"))));
        recordingObject.put("SessionId", Long.valueOf(resultSet.getLong("SESSION_ID")));
        recordingObject.put("UserName", resultSet.getString("USERNAME"));
        recordingObject.put("START_TIME", resultSet.getLong("START_TIME"));
        recordingObject.put("END_TIME", resultSet.getLong("END_TIME"));
        recordingObject.put("DURATION", resultSet.getString("DURATION"));
        return recordingObject;
    }


    public static JSONObject getRecorderObject(String outputFileName, Long dayStartTime, Long dayEndTime, Long sessionId, String userName) {
        JSONObject recordingObject = new JSONObject();
        recordingObject.put("RecordingPath", outputFileName.toString().replaceAll(SMSettingConstants.sm_RECORDER_REPLACER, ""));
        recordingObject.put("StartTime", SMonitorUtil.formatDate(String.valueOf(dayStartTime)));
        recordingObject.put("EndTime", SMonitorUtil.formatDate(String.valueOf(dayEndTime)));
        // org.json drops a key whose value is null, so a null sessionId or userName leaves
        // "SessionId" or "UserName" out.
        recordingObject.put("START_TIME", dayStartTime);
        recordingObject.put("END_TIME", dayEndTime);
        recordingObject.put("SessionId", sessionId);
        recordingObject.put("UserName", userName);
        return recordingObject;
    }

    /**
     * START_TIME and END_TIME must be Long values. A null throws NullPointerException and another
     * type throws ClassCastException.
     */
    public static JSONObject getRecorderObjectFromRow(Row row) {
        JSONObject recordingObject = new JSONObject();
        recordingObject.put("RecordingPath", row.get("RECORDING_NAME").toString().replaceAll(SMSettingConstants.sm_RECORDER_REPLACER, ""));
        recordingObject.put("StartTime", SMonitorUtil.formatDate(String.valueOf(((Long) row.get("START_TIME")).longValue())));
        recordingObject.put("EndTime", SMonitorUtil.formatDate(String.valueOf(((Long) row.get("END_TIME")).longValue())));
        recordingObject.put("SessionId", (Long) row.get("SESSION_ID"));
        recordingObject.put("UserName", row.get("USERNAME"));
        recordingObject.put("START_TIME", ((Long) row.get("START_TIME")).longValue());
        recordingObject.put("END_TIME", ((Long) row.get("END_TIME")).longValue());
        return recordingObject;
    }
}
