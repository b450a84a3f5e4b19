/*
 * Reads Amazon FSx audit events from one CloudWatch Logs stream and passes each accepted event to
 * EventDataAdapter.notify. The single static method builds a client from static keys, splits the
 * destination string into group and stream names, then pages forward through the stream from a
 * start time. Each message is XML; it is converted to JSON, parsed by AmazonParser, filtered, and
 * enriched with domain and file system fields before notification. Nothing is returned, and any
 * failure is only printed.
 */
package com.adventnet.sym.adsm.auditing.server.eventcollection;

import com.adventnet.sym.adsm.auditing.server.EventDataAdapter;
import com.adventnet.sym.adsm.auditing.server.fileaudit.nas.amazonfsx.AmazonParser;
import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.logs.AWSLogs;
import com.amazonaws.services.logs.AWSLogsClientBuilder;
import com.amazonaws.services.logs.model.GetLogEventsRequest;
import com.amazonaws.services.logs.model.GetLogEventsResult;
import com.amazonaws.services.logs.model.OutputLogEvent;

import java.util.HashMap;

import org.json.JSONObject;
import org.json.XML;

public class AmazonFSxEventFetch {

    /**
     * Events older than recentEventTime, or whose record number equals lastRecordNumber, are
     * dropped. Delivered events are numbered from 0 by temprecord, counting across all pages of
     * this one call.
     */
    public static void FetchFSxlogs(String accessKeyID, String secretAccessKey, String region, Long recentEventTime,
            String fileSystemName, String fileSystemDNSName, String auditEventLogDestination, String computerName,
            String domainName, String domainaDnsName, long lastRecordNumber) {
        try {
            int temprecord = 0;
            BasicAWSCredentials awsCreds = new BasicAWSCredentials(accessKeyID, secretAccessKey);
            ClientConfiguration clientConfig = new ClientConfiguration();

            AWSLogsClientBuilder builder = AWSLogsClientBuilder
                    .standard();

            AWSLogs logsClient = builder
                    .withCredentials(new AWSStaticCredentialsProvider(awsCreds)).withRegion(region)
                    .withClientConfiguration(clientConfig).build();

            // The offsets below skip the markers and one separator each: for
            // "log-group:G:log-stream:S", the group is the text after "log-group" plus 1 up to the
            // character before "log-stream" (G), and the stream is everything after "log-stream"
            // plus 1 (S).
            int indexOfLogGroup = auditEventLogDestination.indexOf("log-group");
            int indexOfLogStream = auditEventLogDestination.indexOf("log-stream");

            String logGroupName = auditEventLogDestination.substring(indexOfLogGroup + 10, (indexOfLogStream - 1));
            String logStreamName = auditEventLogDestination.substring(indexOfLogStream + 11);

            // The start time is multiplied by 1000, so recentEventTime is taken as seconds while
            // CloudWatch expects epoch milliseconds; starting from head returns the oldest
            // matching events first.
            GetLogEventsRequest getLogEventsRequest = new GetLogEventsRequest().withStartTime(recentEventTime * 1000)
                    .withStartFromHead(true).withLogGroupName(logGroupName).withLogStreamName(logStreamName);
            GetLogEventsResult result = logsClient.getLogEvents(getLogEventsRequest);
            // The first loop test compares against the backward token; after that, the previous
            // and new forward tokens are compared, and CloudWatch returns the same forward token
            // once the stream end is reached.
            String previoustoken = result.getNextBackwardToken();
            String nexttoken = result.getNextForwardToken();
            // Page forward until the forward token stops changing
            while (!(nexttoken.equals(previoustoken))) {

                for (OutputLogEvent outputLogEvent : result.getEvents()) {
                    HashMap<String, Object> modData = null;
                    String s = outputLogEvent.getMessage();
                    // Each log message is an XML event record, turned into a JSONObject for the
                    // parser.
                    JSONObject xmlJSONObj = XML.toJSONObject(s);

                    try {
                        modData = AmazonParser.parseEvent(xmlJSONObj, fileSystemDNSName);
                        // Besides the time and record number checks, the FSx permission-test event
                        // is skipped by matching its exact Data text in the raw message.
                        if ((((Number) modData.get("TimeWritten")).longValue() >= recentEventTime)
                                && (((Number) modData.get("RecordNumber")).longValue() != lastRecordNumber)
                                && (!s.contains(
                                        "<Data>This event is written to ensure that AWS FSx has permission to write to your logging destination</Data>"))) {
                            modData.put("DomainController", computerName);
                            modData.put("DomainDnsName", domainaDnsName);
                            modData.put("DomainName", domainName);
                            modData.put("ReadDirection", "0");
                            modData.put("fileSystemName", fileSystemName);
                            modData.put("fileSystemDNSName", fileSystemDNSName);
                            // The post-increment means the first delivered event gets 0, the next
                            // 1, and so on.
                            modData.put("TempRecNo", temprecord++);
                            EventDataAdapter.notify(modData);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                // Later pages are requested with the last forward token against the same group and
                // stream.
                GetLogEventsRequest getLogEventsRequest1 = new GetLogEventsRequest().withStartTime(recentEventTime)
                        .withNextToken(nexttoken).withLogGroupName(logGroupName).withLogStreamName(logStreamName);
                result = logsClient.getLogEvents(getLogEventsRequest1);
                previoustoken = nexttoken;
                nexttoken = result.getNextForwardToken();

            }

        } catch (Exception e) {
            // A failure while building the client, splitting the destination or fetching a page
            // ends the whole fetch; events already notified stay delivered.
            e.printStackTrace();
        }

    }
}
