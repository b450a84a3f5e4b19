package com.adventnet.sym.adsm.auditing.server.sessionmonitor.frames;

/**
 * The frames folder of one monitored session of an agent (a row of AUDSMFramesMgmt): the agent,
 * when the folder was started, the time of its last frame and how many frames it holds.
 */
public class SMFramesWriterUtil {

    private final String serverObjectGuid;
    private final Long startTime;
    private final Long endTime;
    private final int noOfFiles;

    public SMFramesWriterUtil(String serverObjectGuid, Long startTime, Long endTime, int noOfFiles) {
        this.serverObjectGuid = serverObjectGuid;
        this.startTime = startTime;
        this.endTime = endTime;
        this.noOfFiles = noOfFiles;
    }

    public String getServerObjectGuid() {
        return serverObjectGuid;
    }

    public Long getStartTime() {
        return startTime;
    }

    public Long getEndTime() {
        return endTime;
    }

    public int getNoOfFiles() {
        return noOfFiles;
    }
}
