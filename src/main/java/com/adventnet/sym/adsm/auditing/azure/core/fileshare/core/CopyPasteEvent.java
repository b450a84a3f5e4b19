/*
 * Builds the copy record: after Event fills the shared fields, it adds the event code, the name
 * copy and a message that gives the Object Name as the paste target.
 */
package com.adventnet.sym.adsm.auditing.azure.core.fileshare.core;

import com.adventnet.sym.adsm.auditing.azure.core.AzureConstants;

import java.util.Map;

class CopyPasteEvent extends Event {
    @Override
    public void process(Map<String, Object> eventObject) {
        super.process(eventObject);
        eventData.put("EventCode", AzureConstants.AFS_EVENT_CODE);
        eventData.put("EventName", "copy");
        String userName = (String) eventData.get("Account Name");
        String fileName = (String) eventData.get("Object Name");
        String message = String.format("User '%s' copied file/folder and pasted to '%s'.", userName, fileName);
        eventData.put("FirstLine", message);
    }
}
