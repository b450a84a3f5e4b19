/*
 * Builds the read record for SMB major command 8: the base fields, access mask 0x1, the name read
 * and a message built from Account Name and Object Name.
 */
package com.adventnet.sym.adsm.auditing.azure.core.fileshare.core;

import com.adventnet.sym.adsm.auditing.azure.core.AzureConstants;

import java.util.Map;

class FileReadEvent extends Event {

    @Override
    public void process(Map<String, Object> eventObject) {
        super.process(eventObject);
        eventData.put("Access Mask","0x1");
        eventData.put("EventCode", AzureConstants.AFS_EVENT_CODE);
        eventData.put("EventName", "read");

        String userName = (String) eventData.get("Account Name");
        String fileName = (String) eventData.get("Object Name");
        String message = String.format("User '%s' Read file/folder '%s'.", userName, fileName);

        eventData.put("FirstLine", message);
    }
}
