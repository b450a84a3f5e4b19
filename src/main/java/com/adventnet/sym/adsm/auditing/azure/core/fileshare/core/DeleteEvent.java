/*
 * Builds the delete record for the REST DeleteFile and DeleteDirectory operations mapped in
 * RESTProcessor. It adds the base fields, then the delete name, access mask 0x10000 and a message
 * naming the account and the object.
 */
package com.adventnet.sym.adsm.auditing.azure.core.fileshare.core;

import com.adventnet.sym.adsm.auditing.azure.core.AzureConstants;

import java.util.Map;

class DeleteEvent extends Event{
    @Override
    public void process(Map<String, Object> eventObject) {
        super.process(eventObject);
        eventData.put("EventCode", AzureConstants.AFS_EVENT_CODE);
        eventData.put("EventName","delete");
        eventData.put("Access Mask", "0x10000");

        String userName = (String) eventData.get("Account Name");
        String fileName = (String) eventData.get("Object Name");
        String message = String.format("User '%s' Deleted file/folder '%s'.", userName, fileName);

        eventData.put("FirstLine", message);

    }
}
