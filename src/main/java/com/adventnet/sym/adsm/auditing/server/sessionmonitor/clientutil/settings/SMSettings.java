/*
 * Reads and writes session-monitor settings kept as name/value rows in the AUDSMParams table.
 * getSMSettingsMapFromRquest turns a request JSON into a map, filling defaults for missing keys.
 * setSMSetting then writes each map value onto the row with the same PARAM_NAME and asks
 * SMSettingConstants to reload. getSMSetting goes the other way, parsing the stored strings into
 * typed JSON values. setSMFrameTime copies a new frame time into the server-details rows only when
 * it differs from the current FRAME_TIME.
 */
package com.adventnet.sym.adsm.auditing.server.sessionmonitor.clientutil.settings;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.sessionmonitor.utill.SMSettingConstants;
import com.adventnet.sym.adsm.auditing.server.sessionmonitor.utill.SMonitorUtil;
import com.adventnet.sym.adsm.common.server.db.util.DataObjectUtill;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import org.json.JSONObject;

public class SMSettings {

    private static Logger sMonitorLogger = Logger.getLogger("sMonitorLogger");
    private volatile static SMSettings instance = null;

    public static SMSettings getInstance() {
        if (instance == null) {
            synchronized (SMSettings.class) {
                if (instance == null) {
                    instance = new SMSettings();
                }
            }
        }
        return instance;
    }

    /**
     * Missing integer keys without an explicit default become 0 through optInt, while
     * IMAGE_FORMAT, IMAGE_QUALITY, PURGE_RECORDED_SESSION and NO_OF_FRAMES_PER_REQUEST fall back
     * to "jpg", 100, 7 and 100. FRAMES_ZIP_LOCATION and NEED_COMPRESSION use getString and
     * getBoolean, which throw when the key is absent. For example,
     * {"FRAMES_ZIP_LOCATION":"z","NEED_COMPRESSION":true} yields FRAME_TIME 0 and IMAGE_QUALITY
     * 100.
     */
    public static HashMap<String,Object> getSMSettingsMapFromRquest(JSONObject smSettings){
        HashMap<String,Object> smSettingsMap = new HashMap<String,Object>();
        
        smSettingsMap.put("NO_OF_FRAMES_PER_DIRECTORY",smSettings.optInt("NO_OF_FRAMES_PER_DIRECTORY"));
        smSettingsMap.put("STREAM_LIMIT_FOR_EVENT",smSettings.optInt("STREAM_LIMIT_FOR_EVENT"));
        smSettingsMap.put("FRAMES_INTERVAL_FOR_VIDEO_GENE",smSettings.optInt("FRAMES_INTERVAL_FOR_VIDEO_GENE"));
        smSettingsMap.put("FRAMES_ZIP_LOCATION",smSettings.getString("FRAMES_ZIP_LOCATION"));
        smSettingsMap.put("NEED_COMPRESSION",smSettings.getBoolean("NEED_COMPRESSION"));
        smSettingsMap.put("MAKE_VIDEOS_NDAYS_BEFORE_FRAMES",smSettings.optInt("MAKE_VIDEOS_NDAYS_BEFORE_FRAMES"));
        smSettingsMap.put("FRAMES_LIFE_DAYS",smSettings.optInt("FRAMES_LIFE_DAYS"));
        smSettingsMap.put("IMAGE_FORMAT",smSettings.optString("IMAGE_FORMAT","jpg"));        
        smSettingsMap.put("IMAGE_QUALITY",smSettings.optInt("IMAGE_QUALITY",100));
        smSettingsMap.put("PURGE_RECORDED_SESSION",smSettings.optInt("PURGE_RECORDED_SESSION",7));
        smSettingsMap.put("FRAME_TIME",smSettings.optInt("FRAME_TIME"));
        smSettingsMap.put("NO_OF_FRAMES_PER_REQUEST",smSettings.optInt("NO_OF_FRAMES_PER_REQUEST",100));
        return smSettingsMap;
    }
    
    public static void setSMSetting(HashMap<String, Object> smSettingsMap) throws Exception {
        // The map keys are the lookup values, so only existing rows with those names are fetched.
        // A key with no row is ignored, and no row is inserted.
        List listofKeys = new ArrayList(smSettingsMap.keySet());
        DataObject agentParamsObject = DataObjectUtill.getDataObject("AUDSMParams", "PARAM_NAME", listofKeys.toArray(), 8);
        if( !agentParamsObject.isEmpty()){
            Iterator<Row> iterator = agentParamsObject.getRows("AUDSMParams");
            while(iterator.hasNext()) {
                Row row = iterator.next();
                // The typed map value (Integer, Boolean or String) goes into the row as is.
                // getSMSetting later casts PARAM_VALUE to String and parses it back.
                row.set("PARAM_VALUE", smSettingsMap.get(row.get("PARAM_NAME")));
                agentParamsObject.updateRow(row);
            }
            CommonUtil.getPersistence().update(agentParamsObject);
            // The reload runs only after a save, so an empty lookup neither writes nor reloads
            // anything.
            SMSettingConstants.updateSMParmas();
        }
    }

    /**
     * Exceptions are caught and printed, so the caller gets whatever keys were added before the
     * failure, or an empty object.
     */
    public static JSONObject getSMSetting() {
        JSONObject resultObject = new JSONObject();
        try {
            DataObject agentParamsObject = DataObjectUtill.getDataObject("AUDSMParams", "PARAM_NAME", SMSettingConstants.smSettingParams, 8);
            if (!agentParamsObject.isEmpty()) {
                Iterator<Row> iterator = agentParamsObject.getRows("AUDSMParams");
                while (iterator.hasNext()) {
                    Row row = iterator.next();
                    String paramName = (String) row.get("PARAM_NAME");
                    String paramValue = (String) row.get("PARAM_VALUE");
                    // Dispatches on the name to pick a type: day counts become Long, locations
                    // stay strings, NEED_COMPRESSION becomes a Boolean and the frame and stream
                    // counts become int. A name in no group is left out of the result. A null or
                    // non-numeric stored value makes the parse throw and ends the loop early.
                    if (paramName.equalsIgnoreCase("FRAMES_LIFE_DAYS") || paramName.equalsIgnoreCase("MAKE_VIDEOS_NDAYS_BEFORE_FRAMES") || paramName.equalsIgnoreCase("PURGE_RECORDED_SESSION")) {
                        resultObject.put(paramName, Long.parseLong(paramValue));
                    } else if (paramName.equalsIgnoreCase("FRAMES_LOCATION") || paramName.equalsIgnoreCase("FRAMES_ZIP_LOCATION") || paramName.equalsIgnoreCase("RECORDED_SESSION_LOCATION")) {
                        resultObject.put(paramName, paramValue);
                    } else if (paramName.equalsIgnoreCase("NEED_COMPRESSION")) {
                        resultObject.put(paramName, Boolean.parseBoolean(paramValue));
                    } else if (paramName.equalsIgnoreCase("STREAM_LIMIT_FOR_EVENT") || paramName.equalsIgnoreCase("FRAMES_INTERVAL_FOR_VIDEO_GENE") || paramName.equalsIgnoreCase("NO_OF_FRAMES_PER_DIRECTORY")  || paramName.equalsIgnoreCase("IMAGE_QUALITY") || paramName.equalsIgnoreCase("FRAME_TIME") || paramName.equalsIgnoreCase("NO_OF_FRAMES_PER_REQUEST")) {
                        resultObject.put(paramName, Integer.parseInt(paramValue));
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return resultObject;
    }
    
    /**
     * Compares against the current FRAME_TIME read through SMonitorUtil; this method does not
     * itself change that parameter.
     */
    public static void setSMFrameTime(int frameTime) throws Exception{
        // A missing or non-numeric stored value makes parseInt throw, and the exception reaches
        // the caller.
        int existingTimeFrame = Integer.parseInt(SMonitorUtil.getSessionMonitoringSystemParams("FRAME_TIME"));
        // For example, stored "5" with frameTime 5 writes nothing, while frameTime 10 sets 10 on
        // every row the lookup returns and saves them all in one update call.
        if (existingTimeFrame != frameTime) {
            DataObject dataObject = DataObjectUtill.getDataObjectFromCriteria("AUDSMServerDetails", (Criteria) null);
            if (!dataObject.isEmpty()) {
                Iterator<Row> iterator = dataObject.getRows("AUDSMServerDetails");
                while (iterator.hasNext()) {
                    Row row = iterator.next();
                    row.set("SCREENSHOT_TIME_INTERVAL",frameTime);
                    dataObject.updateRow(row);
                }
                CommonUtil.getPersistence().update(dataObject);
            }
        }
    }
}
