/*
 * Builds the create record for the REST CreateFile and CreateDirectory operations mapped in
 * RESTProcessor. It adds the base fields, then the create name, access mask 0x12 and a message
 * naming the account and the object.
 */
package com.adventnet.sym.adsm.auditing.azure.core.fileshare.core;

import com.adventnet.sym.adsm.auditing.azure.core.AzureConstants;

import java.util.Map;

class CreateEvent extends Event {

    @Override
    public void process(Map<String, Object> eventObject) {
        super.process(eventObject);
        eventData.put("EventCode", AzureConstants.AFS_EVENT_CODE);
        eventData.put("EventName", "create");
        eventData.put("Access Mask","0x12");

        String userName = (String) eventData.get("Account Name");
        String fileName = (String) eventData.get("Object Name");
        String message = String.format("User '%s' Created file/folder '%s'.", userName, fileName);

        eventData.put("FirstLine", message);

    }
}
