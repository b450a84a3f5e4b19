/*
 * Builds the create record for SMB major command 5 and keeps it only when the minor command is a
 * file create or a directory create.
 */
package com.adventnet.sym.adsm.auditing.azure.core.fileshare.core;

import com.adventnet.sym.adsm.auditing.azure.core.AzureConstants;

import java.util.HashMap;
import java.util.Map;

class FileCreateEvent extends Event {

    @Override
    public void process(Map<String, Object> eventObject) {
        super.process(eventObject);
        HashMap<String, Object> properties = (HashMap<String, Object>) eventObject.get("properties");
        String commandMinor = (String) properties.get("smbCommandMinor");

        // Matched ignoring case. Any other minor empties eventData, which makes SMBProcessor
        // return null, so the Event, EventName and message keys are added only for these creates.
        if (commandMinor.equalsIgnoreCase("filecreate") || commandMinor.equalsIgnoreCase("directorycreate")){

            eventData.put("Access Mask", "0x12");
            eventData.put("EventCode", AzureConstants.AFS_EVENT_CODE);
            eventData.put("Event", "FileCreation");
            eventData.put("EventName", "create");

            String userName = (String) eventData.get("Account Name");
            String fileName = (String) eventData.get("Object Name");
            String message = String.format("User '%s' Created file/folder '%s'.", userName, fileName);

            eventData.put("FirstLine", message);

        }else {
            eventData.clear();
        }
    }
}
