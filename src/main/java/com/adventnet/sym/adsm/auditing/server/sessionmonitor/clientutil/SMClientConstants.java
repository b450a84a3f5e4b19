/*
 * Builds fixed lookup data once when the class loads and exposes it through public static fields.
 * The static block fills a list of range values, a JSON object of time choices and a small
 * name-to-id map, in that order. One exception stops the later setters, leaving their fields
 * empty.
 */
package com.adventnet.sym.adsm.auditing.server.sessionmonitor.clientutil;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SMClientConstants
{
    /**
     * Filled with four objects whose value is (i+1)*25, giving 25, 50, 75 and 100.
     */
    public static JSONArray rageList = new JSONArray();
    public static JSONObject timePeriod = new JSONObject();
    /**
     * Maps two list names to fixed id strings.
     */
    public static HashMap<String, String> cvIdMapper = new HashMap<>();

    static{
        try {
            setRangeList();
            setTimePeriodList();
            setCVIdMapper();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void setRangeList() throws Exception{
        // Loop runs for i = 0 to 3; for example i = 2 gives value 3*25 = 75.
        for(int i =0; i < 4; i++){
            JSONObject rangeItem = new JSONObject();
            rangeItem.put("value",(i+1)*25);
            rageList.put(rangeItem);
        }
    }

    private static void setTimePeriodList() throws Exception{
        // Hour choices, 24 entries from 0 to 23, each name and value held as the same string.
        timePeriod.put("hours", new JSONArray("[{\"name\":\"0\",\"value\":\"0\"},{\"name\":\"1\",\"value\":\"1\"},{\"name\":\"2\",\"value\":\"2\"} ,{\"name\":\"3\",\"value\":\"3\"} ,{\"name\":\"4\",\"value\":\"4\"} ,{\"name\":\"5\",\"value\":\"5\"} ,{\"name\":\"6\",\"value\":\"6\"} ,{\"name\":\"7\",\"value\":\"7\"} ,{\"name\":\"8\",\"value\":\"8\"} ,{\"name\":\"9\",\"value\":\"9\"} ,{\"name\":\"10\",\"value\":\"10\"} ,{\"name\":\"11\",\"value\":\"11\"} ,{\"name\":\"12\",\"value\":\"12\"} ,{\"name\":\"13\",\"value\":\"13\"} ,{\"name\":\"14\",\"value\":\"14\"} ,{\"name\":\"15\",\"value\":\"15\"} ,{\"name\":\"16\",\"value\":\"16\"} ,{\"name\":\"17\",\"value\":\"17\"} ,{\"name\":\"18\",\"value\":\"18\"} ,{\"name\":\"19\",\"value\":\"19\"} ,{\"name\":\"20\",\"value\":\"20\"} ,{\"name\":\"21\",\"value\":\"21\"},{\"name\":\"22\",\"value\":\"22\"} ,{\"name\":\"23\",\"value\":\"23\"}]"));
        // Minute choices in steps of five, 12 entries from 0 to 55.
        timePeriod.put("minutes", new JSONArray("[{\"name\":\"0\",\"value\":\"0\"},{\"name\":\"5\",\"value\":\"5\"} ,{\"name\":\"10\",\"value\":\"10\"} ,{\"name\":\"15\",\"value\":\"15\"} ,{\"name\":\"20\",\"value\":\"20\"} ,{\"name\":\"25\",\"value\":\"25\"} ,{\"name\":\"30\",\"value\":\"30\"} ,{\"name\":\"35\",\"value\":\"35\"} ,{\"name\":\"40\",\"value\":\"40\"} ,{\"name\":\"45\",\"value\":\"45\"} ,{\"name\":\"50\",\"value\":\"50\"} ,{\"name\":\"55\",\"value\":\"55\"}]"));
        // A single mode whose value is the number 1, not a string like the hour and minute
        // entries.
        timePeriod.put("eventfetchmodes", new JSONArray("[{\"name\":\"Schedule\",\"value\":1}]"));
    }

    private static void setCVIdMapper() throws Exception{
        cvIdMapper.put("SMServerList","55050");
        cvIdMapper.put("SMSessionList","55070");
    }


}
