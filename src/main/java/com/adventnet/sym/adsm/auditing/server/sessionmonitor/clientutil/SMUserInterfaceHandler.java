/*
 * Shapes session-monitor data for client tables. It writes shared paging and input-list parameters
 * into a table request and turns recorded-session JSON rows into the keyed list a table reads. It
 * also tags rows with an alternating side flag and builds a date, hour and minute breakdown for a
 * period picker.
 */
package com.adventnet.sym.adsm.auditing.server.sessionmonitor.clientutil;

import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class SMUserInterfaceHandler {

    private static volatile SMUserInterfaceHandler instance = null;
    private static Logger sMonitorLogger = Logger.getLogger("sMonitorLogger");
    private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance()
            .getBundle();

    /**
     * Writes the paging state back into tableInputParams; startValue is one-based, so offset 20 is
     * shown as 21. The tab list is the inputModalList entry of the model returned by
     * SMClientHandlerUtil.
     */
    public static void setCommonParams(JSONObject tableInputParams, int count, int offset, int rangeValue) throws Exception {
        tableInputParams.put("rangeList", SMClientConstants.rageList);
        tableInputParams.put("totalCount", count);
        tableInputParams.put("startValue", offset + 1);
        tableInputParams.put("rangeValue", rangeValue);
        tableInputParams.put("offset", offset);
        JSONObject modelObject = SMClientHandlerUtil.getInstance().getServerInputModalList(4113, rb);
        tableInputParams.put("tabList", modelObject.get("inputModalList"));
        tableInputParams.put("agenthours", SMClientConstants.timePeriod.get("hours"));
        tableInputParams.put("agentminutes", SMClientConstants.timePeriod.get("minutes"));
        tableInputParams.put("eventfetchmodes", SMClientConstants.timePeriod.get("eventfetchmodes"));
    }

    /**
     * Keeps list order and copies each recording into a Hashtable with table column keys;
     * SessionId fills both SESSION_ID and UNIQUE_ID. Hashtable rejects null values and
     * JSONObject.get throws on a missing key, so every copied key must be present.
     */
    public static HashMap<String, Object> constructRecordedList(ArrayList<JSONObject> listOfSessionRecording) throws Exception {
        HashMap<String, Object> recordedObject = new HashMap<>();
        ArrayList<Hashtable<String, Object>> arrayList = new ArrayList();
        for (int i = 0; i < listOfSessionRecording.size(); i++) {
            JSONObject jsonObject = listOfSessionRecording.get(i);
            // Even indexes get side true and odd ones false, so rows 0, 1, 2 become true, false,
            // true; the flag is written onto the caller's objects.
            if ((i % 2) == 0) {
                jsonObject.put("side", true);
            } else {
                jsonObject.put("side", false);
            }
            Hashtable<String, Object> hashtable = new Hashtable<>();
            hashtable.put("START_TIME", jsonObject.get("START_TIME"));
            hashtable.put("SESSION_ID", jsonObject.get("SessionId"));
            hashtable.put("UNIQUE_ID", jsonObject.get("SessionId"));
            hashtable.put("END_TIME", jsonObject.get("END_TIME"));
            hashtable.put("USERNAME", jsonObject.get("UserName"));
            hashtable.put("SESSION_PATH", jsonObject.get("RecordingPath"));
            hashtable.put("DURATION", jsonObject.get("DURATION"));
            arrayList.add(hashtable);
        }
        recordedObject.put("RecordingList", arrayList);
        return recordedObject;
    }

    /**
     * Applies the same alternating side flag, then returns the JSON objects themselves, in order,
     * inside a JSONArray.
     */
    public static JSONArray constructRecodingListForEvent(ArrayList<JSONObject> videoFileList) throws Exception {
        JSONArray recordedArray = new JSONArray();
        for (int i = 0; i < videoFileList.size(); i++) {
            JSONObject jsonObject = videoFileList.get(i);
            if ((i % 2) == 0) {
                jsonObject.put("side", true);
            } else {
                jsonObject.put("side", false);
            }
            recordedArray.put(jsonObject);
        }
        return recordedArray;
    }

    /**
     * Returns the start and end dates as yyyy-MM-dd strings plus hour and minute strings, and
     * echoes chosenValue unchanged. The formatter and the Date hour and minute getters both follow
     * the JVM default time zone.
     */
    public static JSONObject timePeriodConstructor(String chosenValue) throws Exception {
        JSONObject dateObject = new JSONObject();
        Long startTime = 0L;
        Long endTime = System.currentTimeMillis();
        Date date = new Date(startTime * 1000);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String startDate = sdf.format(date);
        Integer startHour = date.getHours();
        Integer startMinute = date.getMinutes();
        Date date1 = new Date(endTime * 1000);
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
        String endDate = sdf1.format(date1);
        Integer endHour = date1.getHours();
        Integer endMinute = date1.getMinutes();
        dateObject.put("startTime", startDate);
        dateObject.put("endTime", endDate);
        dateObject.put("startHour", startHour.toString());
        dateObject.put("endHour", endHour.toString());
        dateObject.put("startMinute", startMinute.toString());
        dateObject.put("endMinute", endMinute.toString());
        dateObject.put("chosenServerValue", chosenValue);
        return dateObject;
    }

}
