/*
 * Contract for handlers that take a JSON array of log entries with the client context and a key
 * string, plus a shared java.util.logging logger.
 */
package com.adventnet.sym.adsm.asa.core.gcp.processors.logging.logcollections;

import com.adventnet.sym.adsm.asa.core.gcp.views.GCPClientContext;

import java.util.logging.Logger;

import org.json.JSONArray;

public interface LogProcessor {

    Logger LOG = Logger.getLogger(LogProcessor.class.getName());
    void processLogs(JSONArray resourcesArray , GCPClientContext context, String dataKey);

}
