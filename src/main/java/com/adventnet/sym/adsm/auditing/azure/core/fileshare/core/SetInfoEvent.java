/*
 * Builds the record for SMB major command 17, where the minor command chooses between a rename, a
 * security change and dropping the entry. A rename takes its new path from the command detail
 * through parseSubCmdDetails, and its UNC Path from the request uri. Any other minor is logged as
 * unknown and eventData is cleared, so SMBProcessor returns null.
 */
package com.adventnet.sym.adsm.auditing.azure.core.fileshare.core;

import com.adventnet.sym.adsm.auditing.azure.core.AzureConstants;

import java.util.HashMap;
import java.util.Map;

class SetInfoEvent extends Event {
    @Override
    public void process(Map<String, Object> eventObject) {
        super.process(eventObject);

        HashMap<String, Object> properties = (HashMap<String, Object>) eventObject.get("properties");
        UriObject uriObject = new UriObject((String) eventObject.get("uri"));
        String commandMinor = (String) properties.get("smbCommandMinor");

        if (commandMinor.equalsIgnoreCase("filesetrenameinformation") || commandMinor.equalsIgnoreCase("directorysetrenameinformation")){

            eventData.put("Access Mask", "0x4");
            eventData.put("EventName", "rename");
            eventData.put("EventCode", AzureConstants.AFS_EVENT_CODE);

            // Null when the detail is missing or lacks the NewName= and WasRenameTargetReplaced
            // markers.
            String newFileLocation = parseSubCmdDetails((String) properties.get("smbCommandDetail"));
            eventData.put("NEW_UNC_NAME", newFileLocation);
            eventData.put("UNC Path", uriObject.getObjectLocation());

        }else if (commandMinor.equalsIgnoreCase("SetSecurityInformation")){

            // Reached only for SetSecurityInformation, matched ignoring case.
            eventData.put("Access Mask", "0x3");
            eventData.put("EventName", "set");
            eventData.put("EventCode", AzureConstants.AFS_EVENT_CODE);

        }else {

            LOGGER.warning("SetInfoEvent.process - Unknown event: "+commandMinor);
            eventData.clear();

        }
    }
}
