/*
 * Dispatches a REST-protocol Azure Files log entry by its operationName to the Event subclass that
 * builds the audit record, and returns that record. An unknown operation, or a record the subclass
 * left empty, gives null.
 */
package com.adventnet.sym.adsm.auditing.azure.core.fileshare.core;

import com.adventnet.sym.adsm.auditing.azure.core.fileshare.client.AzureFileShareHandlerAPI;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

public class RESTProcessor {

    /**
     * Logs under the AzureFileShareHandlerAPI logger name, not this class's.
     */
    private static final Logger LOGGER = Logger.getLogger(AzureFileShareHandlerAPI.class.getName());

    private final HashMap<String, Class<?>> operationNameMap = new HashMap<String, Class<?>>() {{
        put("DeleteFile", DeleteEvent.class);
        put("DeleteDirectory", DeleteEvent.class);
        put("CreateFile", CreateEvent.class);
        put("CreateDirectory", CreateEvent.class);
        put("PutRange", ModifyEvent.class);
        put("GetFile", ReadEvent.class);
    }};

    public HashMap<String, Object> process(Map<String, Object> jObj) {
        Event event = null;
        String operationName = (String) jObj.get("operationName");
        if(this.operationNameMap.containsKey(operationName)) {
            Class<?> EventClass = operationNameMap.get(operationName);
            try {
                // A new instance per entry gives each record its own eventData map; this needs an
                // accessible no-argument constructor. Any failure in process is logged here
                // instead of being thrown.
                event = (Event) EventClass.newInstance();
                event.process(jObj);
            } catch (Exception e){
                LOGGER.info("RestAPiProcessor: Error while processing "+jObj);
                e.printStackTrace();
            }
            return event != null && !event.eventData.isEmpty() ? event.eventData : null;
        }
        return null;
    }
}
