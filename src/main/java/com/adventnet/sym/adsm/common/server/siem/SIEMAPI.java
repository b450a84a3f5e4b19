package com.adventnet.sym.adsm.common.server.siem;

import com.adventnet.persistence.Row;

/**
 * A SIEM tool events are forwarded to. Events are turned into the tool's text, buffered into
 * files in the tool's temp folder, and the files are sent by SIEMFileProcessor.
 */
public interface SIEMAPI
{
    /** The temp folder of the tool's pending files. */
    String getFolderPath();

    /** Queues the event row for the tool. */
    void send(Row row) throws Exception;

    /** The event row as the tool's text. */
    String getSendData(Row row) throws Exception;

    /** Buffers the text; full or old buffers are written as a file into the folder. */
    void addSendData(String sendData, String tempFolderPath);

    /** Sends a pending file to the tool; throws when it could not be sent. */
    void processFile(String fileName) throws Exception;
}
