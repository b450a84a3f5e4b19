/*
 * Routes a file share event to the SMB or REST processor by the "protocol" entry, compared
 * case-insensitively, and returns that processor's map. Any other protocol returns null, and a
 * missing entry throws NullPointerException.
 */
package com.adventnet.sym.adsm.auditing.azure.core.fileshare.core;

import com.adventnet.sym.adsm.auditing.server.parsing.EventParser;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class AFSEventParser implements EventParser {

    /**
     * Each parser keeps one processor of each kind and reuses it for every event.
     */
    SMBProcessor smbProcessor = new SMBProcessor();
    RESTProcessor restProcessor = new RESTProcessor();

    @Override
    public HashMap<String, Object> parseEvent(Integer eventNumber, Map<String, Object> eventData) throws IOException {

        String protocol = (String) eventData.get(AFSConstants.PROTOCOL);
        eventData.put(AFSConstants.PROTOCOL, protocol);
        
        if (protocol.equalsIgnoreCase(AFSConstants.SMB_PROTOCOL)) {
            return smbProcessor.process(eventData);
        } else if (protocol.equalsIgnoreCase(AFSConstants.RESTAPI_PROTOCOL)) {
            return restProcessor.process(eventData);
        }
        
        return null;        
    }
}
