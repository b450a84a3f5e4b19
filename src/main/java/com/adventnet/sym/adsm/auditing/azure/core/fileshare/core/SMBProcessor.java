/*
 * Dispatches an SMB-protocol Azure Files log entry by its major command code to the Event subclass
 * that builds the record, and returns that record or null. An entry whose uri contains IPC$, or an
 * unmapped code, returns null before any Event is made.
 */
package com.adventnet.sym.adsm.auditing.azure.core.fileshare.core;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

public class SMBProcessor {
    protected static final Logger LOGGER = Logger.getLogger(Event.class.getName());

    // Maps SMB major command codes to their event handlers
    private final HashMap<Integer, Class<?>> commandMap = new HashMap<Integer, Class<?>>() {{

        put(5, FileCreateEvent.class);
        put(6, FileCloseDeleteEvent.class);
        put(8, FileReadEvent.class);
        put(9, FileWriteEvent.class);
        put(17,SetInfoEvent.class);
    }};

    public HashMap<String, Object> process(Map<String, Object> jObj) {

        HashMap<String, Object> properties = (HashMap<String, Object>) jObj.get("properties");
        // The code must be stored as an Integer. It is read outside the try, so a missing
        // properties map or a different number type throws to the caller.
        Integer commandMajor = (Integer) properties.get("smbCommandMajor");
        String uri = (String) jObj.get("uri");

        Event event = null;

        if(uri.contains("IPC$")){
            return null;
        }

        if(this.commandMap.containsKey(commandMajor)) {

            Class<?> EventClass = commandMap.get(commandMajor);
            try {
                // A fresh instance per entry keeps records from sharing one eventData map.
                event = (Event) EventClass.newInstance();
                event.process(jObj);
            } catch (Exception e){
                LOGGER.info("SMBProcessor: Error while processing "+jObj);
                e.printStackTrace();
            }
            // A subclass that cleared eventData for an unhandled minor command gives null here.
            return event != null && !event.eventData.isEmpty() ? event.eventData : null;

        }

        return null;
    }

}
