/*
 * Adapts Huawei-style event records to the field names the other parsers produce, working in place
 * on the given map and returning that same map. Keys listed in keyMap are renamed to their common
 * names, EventType is reduced to Success or Failure, and TimeGenerated is turned into its string
 * form. The record is then flagged with isHuaweiEvent, and Account Domain falls back to DomainName
 * when no renamed key supplied it.
 */
package com.adventnet.sym.adsm.auditing.server.parsing;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class HuaweiEventParser implements EventParser {

    /**
     * Several source keys share a target, e.g. three map to "Access Mask"; when more than one is
     * present, the value renamed last wins, in the copy's HashMap iteration order.
     */
    private static Map<String, String> keyMap = new HashMap<>();
    static {
        keyMap.put("SubjectUserName", "Account Name");
        keyMap.put("UserName", "Account Name");
        keyMap.put("SystemTime", "TimeGenerated");
        keyMap.put("Result", "EventType");
        keyMap.put("Computer", "CallerUserGuid");
        keyMap.put("Source", "Object Server");
        keyMap.put("ObjectType", "Object Type");
        keyMap.put("ObjectName", "Object Name");
        keyMap.put("HandleId", "Handle ID");
        keyMap.put("HandleID", "Handle ID");
        keyMap.put("AcessMask", "Access Mask");
        keyMap.put("AccessMask", "Access Mask");
        keyMap.put("UserACEMask", "Access Mask");
        keyMap.put("SubjectDomainName", "Account Domain");
        keyMap.put("content", "Client IP Address");
        keyMap.put("SubjectIP", "Client IP Address");
        keyMap.put("ClientIP", "Client IP Address");
        keyMap.put("TargetUserSID", "UserSid");
        keyMap.put("SubjectUserSid", "UserSid");
    }

    @Override
    public HashMap<String, Object> parseEvent(Integer eventNumber, Map<String, Object> parsedEventData) throws IOException {
        // Iterates over a copy because the loop removes and adds keys in the live map, which would
        // break iteration over that map itself.
        Map<String, Object> tempData = new HashMap<>(parsedEventData);
        for(Map.Entry<String, Object> i : tempData.entrySet()) {
            if(keyMap.containsKey(i.getKey())) {
                parsedEventData.put(keyMap.get(i.getKey()), parsedEventData.remove(i.getKey()));
            }
        }

        //transform eventtype key-val as per common format
        if(parsedEventData.get("EventType").toString().toLowerCase().contains("success")) {
            // EventType, usually renamed from Result, must be present. Any value containing
            // "success" in any case becomes Success; everything else becomes Failure.
            parsedEventData.put("EventType","Success");
        } else {
            parsedEventData.put("EventType","Failure");
        }

        // Replaces TimeGenerated, usually renamed from SystemTime, with its toString form; the
        // entry must be present.
        String time = parsedEventData.get("TimeGenerated").toString();
        parsedEventData.put("TimeGenerated", time);

        parsedEventData.put("isHuaweiEvent",true);
        if(!parsedEventData.containsKey("Account Domain")) {
            // If DomainName is also absent, Account Domain is stored with a null value.
            parsedEventData.put("Account Domain", parsedEventData.get("DomainName"));
        }

        // The cast holds only when the caller passed a HashMap.
        return (HashMap) parsedEventData;
    }
}
