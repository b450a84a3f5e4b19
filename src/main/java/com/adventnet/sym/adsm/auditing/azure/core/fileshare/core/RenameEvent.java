/*
 * Marks the record as a rename with access mask 0x4 and writes the object path itself as both
 * NEW_UNC_NAME and UNC Path.
 */
package com.adventnet.sym.adsm.auditing.azure.core.fileshare.core;

import com.adventnet.sym.adsm.auditing.azure.core.AzureConstants;

import java.util.Map;

class RenameEvent extends Event {

    @Override
    public void process(Map<String, Object> eventObject) {
        super.process(eventObject);
        eventData.put("Access Mask", "0x4");
        eventData.put("EventName", "rename");
        eventData.put("EventCode", AzureConstants.AFS_EVENT_CODE);
        eventData.put("NEW_UNC_NAME", objectKey);
        eventData.put("UNC Path",objectKey);
    }

}
