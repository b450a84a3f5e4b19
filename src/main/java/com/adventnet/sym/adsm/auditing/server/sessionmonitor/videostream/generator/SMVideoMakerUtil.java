package com.adventnet.sym.adsm.auditing.server.sessionmonitor.videostream.generator;

import com.adventnet.sym.adsm.auditing.server.sessionmonitor.clientutil.SMClientHandlerUtil;
import com.adventnet.sym.adsm.auditing.server.sessionmonitor.utill.SMSettingConstants;
import com.adventnet.sym.adsm.auditing.server.sessionmonitor.utill.SMonitorTimeUtil;
import com.adventnet.sym.adsm.auditing.server.sessionmonitor.utill.SMonitorUtil;
import com.adventnet.sym.adsm.auditing.server.sessionmonitor.videostream.SMRecorderMaker;
import com.adventnet.sym.adsm.auditing.server.sessionmonitor.videostream.recorder.SMVideoRecordUtil;
import com.adventnet.sym.adsm.auditing.server.sessionmonitor.videostream.recorder.SMVideoRecorder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Finds or builds mp4 recordings around an event time for a domain and machine. An instance holds
 * per-request state, and getVideoForEvent rewrites its userName.
 */
public class SMVideoMakerUtil
{
    private static Logger sMonitorLogger = Logger.getLogger("sMonitorLogger");

    private volatile static SMVideoMakerUtil instance = null;

    private Long startTime;

    private String machineName;

    /**
     * Names of event video builds in progress, formed as domain + machine + event time.
     * getVideoForEvent adds one before its build loop and removes one matching entry after it.
     */
    public static ArrayList<String> smVideoMaker = new ArrayList<String>();

    private Long eventGenTime;

    private String domainName;

    private String userName;

    private Long sessionID;

    private Long endTime;

    private boolean isAlreadyExist;

    private boolean isSpecificUser;

    public Long getEventGenTime()
    {
        return this.eventGenTime;
    }

    public void setEventGenTime(Long eventGenTime)
    {
        this.eventGenTime = eventGenTime;
    }

    public String getMachineName()
    {
        return this.machineName;
    }

    public void setMachineName(String machineName)
    {
        this.machineName = machineName;
    }

    public String getDomainName()
    {
        return this.domainName;
    }

    public void setDomainName(String domainName)
    {
        this.domainName = domainName;
    }

    public String getUserName()
    {
        return this.userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public Long getSessionID()
    {
        return this.sessionID;
    }

    public void setSessionID(Long sessionID)
    {
        this.sessionID = sessionID;
    }

    public Long getStartTime()
    {
        return this.startTime;
    }

    public void setStartTime(Long startTime)
    {
        this.startTime = startTime;
    }

    public Long getEndTime()
    {
        return this.endTime;
    }

    public void setEndTime(Long endTime)
    {
        this.endTime = endTime;
    }

    public boolean isAlreadyExist()
    {
        return this.isAlreadyExist;
    }

    public void setAlreadyExist(boolean alreadyExist)
    {
        this.isAlreadyExist = alreadyExist;
    }

    public boolean isSpecificUser()
    {
        return this.isSpecificUser;
    }

    public void setSpecificUser(boolean specificUser)
    {
        this.isSpecificUser = specificUser;
    }


    public SMVideoMakerUtil(String domainName, String machineName,
            String userName, Long startTime, Long endTime, boolean isSpecificUser, boolean isAlreadyExist)
    {
        this.domainName = domainName;
        this.machineName = machineName;
        this.userName = userName;
        this.startTime = startTime;
        this.endTime = endTime;
        this.isAlreadyExist = isAlreadyExist;
    }


    /**
     * Event-based instance. eventGenTime is in epoch milliseconds, since getVideoForEvent wraps it
     * in a Date and divides it by 1000 for seconds. The start and end times stay null.
     */
    public SMVideoMakerUtil(String domainName, String machineName, String userName, Long eventGenTime, boolean isSpecificUser){
        this.domainName = domainName;
        this.machineName = machineName;
        this.userName = userName;
        this.eventGenTime = eventGenTime;
        this.isSpecificUser = isSpecificUser;
    }

    /**
     * sessionDetails must hold at least three objects with a "value" key. Index 2 comes first in
     * the name, then 0 as from and 1 as to. Domain "D", machine "M" and values a, b, c at 0, 1, 2
     * give "D_M_c_from_a_to_b.mp4".
     */
    private JSONObject getRecorderObject(JSONArray sessionDetails, JSONObject pathDetailsObject)
    {
        JSONObject recordingObject = new JSONObject();
        recordingObject.put("RecordingPath", pathDetailsObject.getString("DEST_FILE_PATH").replaceAll(SMSettingConstants.sm_RECORDER_REPLACER, ""));
        recordingObject.put("UAMName", this.getDomainName() + "_" + this.getMachineName() + "_"+
                                       sessionDetails.getJSONObject(2).get("value") + "_from_"+ sessionDetails.getJSONObject(0).get("value")
                                       + "_to_" + sessionDetails.getJSONObject(1).get("value") + ".mp4");
        recordingObject.put("SessionData", sessionDetails);
        return recordingObject;
    }

    /**
     * Returns a bound in epoch seconds, half of genTime minutes before or after the event. With
     * genTime 10 and eventGenTime 1,000,000,000,000 ms, the offset is 10000/2*60 = 300000 ms,
     * giving 999,999,700 or 1,000,000,300. Multiplying by 1000 before halving keeps odd values
     * exact. The int product overflows past genTime 71582.
     */
    private long framesTimeCalculation(boolean addition, int genTime) {
        return addition ? (this.eventGenTime + (genTime * 1000)/2 * 60)/1000 : (this.eventGenTime
                - (genTime * 1000)/2 * 60) /1000 ;
    }

    /**
     * Order: first a recorder already covering the event second, then one matching the event
     * window, then a new build per active user and session. Returns null when FFmpeg is missing or
     * when a step throws before the first lookup assigns the list. A later failure returns
     * whatever was gathered so far.
     */
    public ArrayList<JSONObject> getVideoForEvent() {
        ArrayList<JSONObject> recorderList = null;
        try {
            String objectGuid = SMRecorderMaker.getServerObjectGuidFromCache(this.machineName, this.domainName);
            Date eventgenDateFmt = new Date(this.eventGenTime);
            Long dayStartTime = SMonitorTimeUtil.getInstance().atStartOfDay(eventgenDateFmt);
            // The event time is passed in seconds, the same unit as the window bounds below.
            recorderList = SMVideoRecordUtil.getVideoFromExistingRecorder(objectGuid, this.domainName,
                    this.machineName, this.userName, this.eventGenTime/1000, this.isSpecificUser);
            if (!recorderList.isEmpty()) {
                return recorderList;
            }

            // Frame lookup window around the event time
            Long framesStartTime = framesTimeCalculation(false,
                    SMSettingConstants.framesIntervalForVideoGene);
            Long framesEndTime = framesTimeCalculation(true,
                    SMSettingConstants.framesIntervalForVideoGene);

            // Recording window around the event time
            Long eventStartTime = framesTimeCalculation(false,
                    SMSettingConstants.recorderStreamTimeForEvent);
            Long eventEndTime = framesTimeCalculation(true,
                    SMSettingConstants.recorderStreamTimeForEvent);

            // If it is already created, return it
            recorderList = SMVideoRecordUtil.getVideoFromExistingRecorderByEvent(objectGuid,
                    this.domainName, this.machineName, this.userName, eventStartTime, eventEndTime,
                    true);
            if (!(recorderList.isEmpty())) {
                sMonitorLogger.info("SRMake : already created : list : " + recorderList);
                return recorderList;
            }

            if (SMonitorUtil.programExistStatus(SMVideoMaker.FFMPEG_NAME)) {

                // get active user list with session id
                HashMap<String, HashMap<Long, ArrayList<String>>> activeSessionMap = SMVideoMakerQueryUtil
                        .getActiveSessionListRelationalAPI(objectGuid, this.userName, framesStartTime,
                                framesEndTime, this.isSpecificUser);

                sMonitorLogger.info("SRMake : activesessionList :" + activeSessionMap);

                String videoMakerTaskName = this.getDomainName() + this.getMachineName()
                        + this.getEventGenTime();
                try {
                    // The removal after this block is reached after any Exception here, since the
                    // inner catch swallows it.
                    smVideoMaker.add(videoMakerTaskName);

                    Iterator hmIterator = activeSessionMap.entrySet().iterator();
                    while (hmIterator.hasNext()) {
                        Map.Entry mapElement = (Map.Entry) hmIterator.next();
                        // Overwrites the instance's userName with each active user. HashMap order
                        // is unspecified, so which user it holds afterwards is not fixed.
                        this.userName = (String) mapElement.getKey();
                        HashMap<Long, ArrayList<String>> activeSessionList = (HashMap<Long, ArrayList<String>>) mapElement
                                .getValue();
                        Iterator sessionMapItr = activeSessionList.entrySet().iterator();
                        while (sessionMapItr.hasNext()) {
                            Map.Entry sessionMapElement = (Map.Entry) sessionMapItr.next();
                            Long sessionId = (Long) sessionMapElement.getKey();
                            // A fresh list per session keeps one session's frames out of another's
                            // video.
                            ArrayList<String> listOfFiles = new ArrayList<String>();
                            ArrayList<String> listOfFolder = (ArrayList<String>) sessionMapElement
                                    .getValue();
                            // Sorts in place, which reorders the list held in activeSessionMap.
                            Collections.sort(listOfFolder); // sort list of
                                                            // active folder
                            SMVideoMakerFileUtil.getListOfFile(listOfFolder, listOfFiles,
                                    eventStartTime, eventEndTime);
                            sMonitorLogger.info("SRMake : No.of files ::" + listOfFiles.size());
                            // Sessions without frames produce no file and no entry.
                            if (listOfFiles.size() > 0) {
                                // The path is built from the lowercased machine name and the event
                                // window.
                                JSONObject pathDetailsObject = SMVideoMakerFileUtil
                                        .getRecorderPathDetails(this.machineName.toLowerCase(),
                                                dayStartTime, this.userName, sessionId,
                                                eventStartTime, eventEndTime);
                                sMonitorLogger.info("SRMake : filepath :"
                                        + pathDetailsObject.getString("SOURCE_FILE_PATH"));
                                // Write the list of frames into the source file
                                SMVideoMakerFileUtil.writeListOfFramesIntoFile(pathDetailsObject
                                        .getString("SOURCE_FILE_PATH"), pathDetailsObject
                                        .getString("DIRECTORY"), listOfFiles);

                                // Create a video
                                SMVideoMaker videoMaker = new SMVideoMaker(pathDetailsObject
                                        .getString("SOURCE_FILE_PATH"), pathDetailsObject
                                        .getString("DEST_FILE_PATH"));

                                int processExitValue = videoMaker.makeVideo();
                                // Only a zero exit value records the video and adds it to the
                                // result. Otherwise the session is left out.
                                if (processExitValue == 0) {
                                    String duration = SMVideoRecorder.addRecordedDetails(objectGuid, this.userName, sessionId,
                                            pathDetailsObject.getString("SOURCE_FILE_PATH"), dayStartTime, eventStartTime,
                                            eventEndTime, pathDetailsObject.getString("DEST_FILE_PATH"), listOfFiles.size());

                                    // The returned array feeds getRecorderObject, which reads its
                                    // indexes 0 to 2.
                                    JSONArray sessionDetails = SMClientHandlerUtil.updateSessionData(eventStartTime, eventEndTime, sessionId, this.userName, duration);

                                    recorderList.add(getRecorderObject(sessionDetails, pathDetailsObject));
                                }
                            } else {
                                sMonitorLogger.info("SRMake : Frames not available : User "
                                        + this.userName);
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                smVideoMaker.remove(videoMakerTaskName);
            } else {
                sMonitorLogger.info("SRMake : FFmpeg not found");
                // Null, not an empty list, signals that FFmpeg was not found.
                return null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return recorderList;
    }

    /**
     * Encodes every frame in directoryName, with no time-window filter, and records the result.
     * Failures are printed and swallowed, so the caller gets no signal.
     */
    public static void makeVideoForDirectory(String directoryName, String machineName, String objectGuid,
            String userName, Long dayStartTime, Long sessionId, Long startTime, Long endTime)
    {
        try
        {
            ArrayList<String> listOfFiles = new ArrayList<String>();
            SMVideoMakerFileUtil.getListOfFilesFromDirectory(directoryName, listOfFiles);
            int count = listOfFiles.size();
            // An empty directory is not skipped. An empty frame list is still written and passed
            // to the encoder.
            sMonitorLogger.info("SRMake : No.of files ::" + count);

            // 1. Video Path data
            JSONObject pathDetailsObject = SMVideoMakerFileUtil.getRecorderPathDetails(machineName,
                    dayStartTime, userName, sessionId, startTime, endTime);
            sMonitorLogger.info("SRMake : Path :" + pathDetailsObject.get("SOURCE_FILE_PATH"));

            // 2. Writing the list of files into the source file
            SMVideoMakerFileUtil.writeListOfFramesIntoFile(
                    pathDetailsObject.getString("SOURCE_FILE_PATH"),
                    pathDetailsObject.getString("DIRECTORY"), listOfFiles);

            // 3. Create a new recorder file
            SMVideoMaker smVideoMaker = new SMVideoMaker(
                    pathDetailsObject.getString("SOURCE_FILE_PATH"),
                    pathDetailsObject.getString("DEST_FILE_PATH"));
            // The exit value is not read, so step 4 stores the details whatever it is.
            smVideoMaker.makeVideo();

            // timetaken is the window length, not the encoding time. The /1000 treats startTime
            // and endTime as milliseconds.
            sMonitorLogger.info("SRMake : startTime : " + startTime + " endTime:" + endTime
                    + " timetaken :" + (endTime - startTime)/1000 + "sec for " + listOfFiles.size()
                    + "files");

            // 4. Add video data into recorded table
            SMVideoRecorder.addRecordedDetails(objectGuid, userName, sessionId,
                    pathDetailsObject.getString("SOURCE_FILE_PATH"), dayStartTime, startTime,
                    endTime, pathDetailsObject.getString("DEST_FILE_PATH"), listOfFiles.size());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
