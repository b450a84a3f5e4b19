/*
 * Holds the session-monitoring settings as static fields, each starting at a built-in default. The
 * static block loads the AUDSMParams rows once when the class is first used, and updateSMParmas
 * can be called again to reload them. updateSMParams copies the frame time, image quality and
 * frames-per-request values into an agent's JSON configuration.
 */
package com.adventnet.sym.adsm.auditing.server.sessionmonitor.utill;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.agent.ComputerAgent;
import com.adventnet.sym.adsm.common.server.db.util.DataObjectUtill;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * The session-monitoring settings (AUDSMParams rows, PARAM_NAME to PARAM_VALUE), read when the
 * class loads and again after they are saved; a missing row keeps the default.
 */
public final class SMSettingConstants {

    private static final Logger LOGGER = Logger.getLogger(SMSettingConstants.class.getName());

    /**
     * The PARAM_NAME values fetched from AUDSMParams; only names with a case in the switch below
     * change a field.
     */
    public static final String[] smSettingParams = {"FRAMES_LIFE_DAYS", "MAKE_VIDEOS_NDAYS_BEFORE_FRAMES", "PURGE_RECORDED_SESSION",
        "FRAMES_LOCATION", "FRAMES_ZIP_LOCATION", "RECORDED_SESSION_LOCATION", "NEED_COMPRESSION", "STREAM_LIMIT_FOR_EVENT",
        "FRAMES_INTERVAL_FOR_VIDEO_GENE", "NO_OF_FRAMES_PER_DIRECTORY", "IMAGE_QUALITY", "FRAME_TIME", "NO_OF_FRAMES_PER_REQUEST",
        "SM_MAX_SERVERS"};

    public static long noOfDaysAlive = 7;
    public static long purgeRecordedSession = 30;
    public static String sm_FRAMES_LOCATION = "sessionmonitor/frames";
    public static String compressLocation = "sessionmonitor/compressed";
    /** Regex of the recordings folder, which is cut from a recording's path before it is shown. */
    public static String sm_RECORDER_REPLACER = Pattern.quote("sessionmonitor/recordings");
    public static boolean needCompression = true;
    public static int recorderStreamTimeForEvent = 60;
    public static int framesIntervalForVideoGene = 300;
    public static int framesPerDirectory = 1000;
    public static int imageQuality = 50;
    public static int frameTime = 1;
    public static int framesPerRequest = 10;
    public static int smMaxServers = 10;

    static {
        // Runs on first use of the class, so every field read afterwards already reflects the
        // stored rows.
        updateSMParmas();
    }

    private SMSettingConstants() {
    }

    /**
     * Synchronized so that two reloads do not interleave their field writes. Every error,
     * including a failed parse, is caught below. Rows handled before the error keep their new
     * values, and the remaining rows are not applied.
     */
    public static synchronized void updateSMParmas() {
        try {
            DataObject params = DataObjectUtill.getDataObject("AUDSMParams", "PARAM_NAME", smSettingParams, 8);
            // No result leaves every field at its current value.
            if (params == null) {
                return;
            }
            for (Iterator<?> it = params.getRows("AUDSMParams"); it.hasNext();) {
                Row row = (Row) it.next();
                // Upper-casing lets names stored in any case match the switch labels.
                String name = ((String) row.get("PARAM_NAME")).toUpperCase();
                String value = (String) row.get("PARAM_VALUE");
                // A row without a value keeps the field's current value, not its default.
                if (value == null) {
                    continue;
                }
                switch (name) {
                    case "FRAMES_LIFE_DAYS": noOfDaysAlive = Long.parseLong(value); break;
                    case "PURGE_RECORDED_SESSION": purgeRecordedSession = Long.parseLong(value); break;
                    case "FRAMES_LOCATION": sm_FRAMES_LOCATION = value; break;
                    case "FRAMES_ZIP_LOCATION": compressLocation = value; break;
                    // The stored location is quoted in the same way as the default.
                    case "RECORDED_SESSION_LOCATION": sm_RECORDER_REPLACER = Pattern.quote(value); break;
                    case "NEED_COMPRESSION": needCompression = Boolean.parseBoolean(value); break;
                    case "STREAM_LIMIT_FOR_EVENT": recorderStreamTimeForEvent = Integer.parseInt(value); break;
                    case "FRAMES_INTERVAL_FOR_VIDEO_GENE": framesIntervalForVideoGene = Integer.parseInt(value); break;
                    case "NO_OF_FRAMES_PER_DIRECTORY": framesPerDirectory = Integer.parseInt(value); break;
                    case "IMAGE_QUALITY": imageQuality = Integer.parseInt(value); break;
                    case "FRAME_TIME": frameTime = Integer.parseInt(value); break;
                    case "NO_OF_FRAMES_PER_REQUEST": framesPerRequest = Integer.parseInt(value); break;
                    case "SM_MAX_SERVERS": smMaxServers = Integer.parseInt(value); break;
                    default: break;
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Unable to read the session monitoring settings", e);
        }
    }

    /** Adds the capture settings that an agent needs to its general configuration. */
    public static void updateSMParams(ComputerAgent serverAgent, JSONObject generalConfObj) {
        // Only the current field values are sent, so a reload must come before this call for saved
        // changes to reach the agent.
        generalConfObj.put("SMFrameTime", frameTime);
        generalConfObj.put("SMImageQuality", imageQuality);
        generalConfObj.put("SMFramesPerRequest", framesPerRequest);
    }
}
