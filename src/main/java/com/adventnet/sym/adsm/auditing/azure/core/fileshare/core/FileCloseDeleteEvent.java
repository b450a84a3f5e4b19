/*
 * Builds the delete record for SMB major command 6. The base fields, the delete name and the
 * message are always written first. The minor command then picks the access mask for a file or a
 * directory.
 */
package com.adventnet.sym.adsm.auditing.azure.core.fileshare.core;

import com.adventnet.sym.adsm.auditing.azure.core.AzureConstants;

import java.util.HashMap;
import java.util.Map;

class FileCloseDeleteEvent extends Event {

    @Override
    public void process(Map<String, Object> eventObject) {
        super.process(eventObject);

        HashMap<String, Object> properties = (HashMap<String, Object>) eventObject.get("properties");
        String commandMinor = (String) properties.get("smbCommandMinor");
        eventData.put("EventCode", AzureConstants.AFS_EVENT_CODE);
        eventData.put("EventName","delete");

        String userName = (String) eventData.get("Account Name");
        String fileName = (String) eventData.get("Object Name");
        String message = String.format("User '%s' Deleted file/folder '%s'.", userName, fileName);

        eventData.put("FirstLine", message);

        // Only the two close-and-delete minors, in any case, keep the record. Any other minor
        // clears eventData, so SMBProcessor returns null; a missing minor throws.
        if (commandMinor.equalsIgnoreCase("filecloseanddelete")){
            eventData.put("Access Mask","0x10000");
        } else if (commandMinor.equalsIgnoreCase("directorycloseanddelete")) {
            eventData.put("Access Mask", "0x10040");
        }else{
            eventData.clear();
        }
    }
}
