package com.adventnet.appmanager.server.framework.datacollection;

/**
 * One step of a URL sequence: polled and recorded as a URL monitor of its own, with the
 * availability alarm raised on the sequence.
 */
public class UrlSequence extends UrlMonitor
{
    private final int sequenceId;

    public UrlSequence(int sequenceId, int urlid, String url, String userId, String password, String queryString, String method, String availabilityString, long pollIntervalMinutes, String customHeaders)
    {
        super(urlid, url, userId, password, queryString, method, availabilityString, pollIntervalMinutes, false, customHeaders);
        this.sequenceId = sequenceId;
    }

    @Override
    protected String getMonitorType()
    {
        return "UrlSeq";//No I18N
    }

    @Override
    protected int getAlarmResourceId()
    {
        return sequenceId;
    }
}
