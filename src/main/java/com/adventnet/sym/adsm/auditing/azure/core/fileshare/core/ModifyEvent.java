/*
 * Builds the write record for the REST PutRange operation: the base fields, the name write, access
 * mask 0x4 and a "Modified" message built from Account Name and Object Name.
 */
package com.adventnet.sym.adsm.auditing.azure.core.fileshare.core;

import com.adventnet.sym.adsm.auditing.azure.core.AzureConstants;

import java.util.Map;

class ModifyEvent extends Event {

    @Override
    public void process(Map<String, Object> eventObject) {
        super.process(eventObject);
        eventData.put("EventCode",AzureConstants.AFS_EVENT_CODE);
        eventData.put("EventName","write");
        eventData.put("Access Mask","0x4");

        String userName = (String) eventData.get("Account Name");
        String fileName = (String) eventData.get("Object Name");
        String message = String.format("User '%s' Modified file/folder '%s'.", userName, fileName);

        eventData.put("FirstLine", message);
    }
}
