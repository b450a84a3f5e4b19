/*
 * Turns one JSON-form Windows security event (Event, System, EventData) into a flat map keyed by
 * display labels. parseEvent reads the System header, picks a message line by event ID, sets the
 * event type from Keywords and converts SystemTime to epoch seconds. It then passes each EventData
 * Data entry to fillDetails, which copies recognised names under their labels. Along the way,
 * access codes are translated through a static table, and object paths are rewritten to
 * drive-letter form using a persistence lookup keyed by the file system DNS name.
 */
package com.adventnet.sym.adsm.auditing.server.fileaudit.nas.amazonfsx;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.eventcollection.AmazonFSxEventFetch;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class AmazonParser {

    /**
     * Maps each access-list code to a readable right name; it is filled once in the static block
     * and only read afterwards, by convertAccessList.
     */
    private static Map<String, String> accessListPairs = new HashMap<>();

    static {
        accessListPairs.put("%%4416", "ReadData (or ListDirectory)");
        accessListPairs.put("%%4417", "WriteData (or AddFile)");
        accessListPairs.put("%%4418", "AppendData (or AddSubdirectory or CreatePipeInstance)");
        accessListPairs.put("%%4419", "ReadEA");
        accessListPairs.put("%%4420", "WriteEA");
        accessListPairs.put("%%4421", "Execute/Traverse");
        accessListPairs.put("%%4422", "DeleteChild");
        accessListPairs.put("%%4423", "ReadAttributes");
        accessListPairs.put("%%4424", "WriteAttributes");
        accessListPairs.put("%%1537", "DELETE");
        accessListPairs.put("%%1538", "READ_CONTROL");
        accessListPairs.put("%%1539", "WRITE_DAC");
        accessListPairs.put("%%1540", "WRITE_OWNER");
        accessListPairs.put("%%1541", "SYNCHRONIZE");
        accessListPairs.put("%%1542", "ACCESS_SYS_SEC");

    }

    private static final Logger LOGGER = Logger.getLogger(AmazonFSxEventFetch.class.getName());

    /**
     * Requires Event, System, Provider, TimeCreated and an EventData Data array, since
     * getJSONObject and getJSONArray throw JSONException when a key is missing or has another
     * type. An event ID outside the listed cases produces a map with no FirstLine entry.
     */
    public static HashMap<String, Object> parseEvent(JSONObject xmlJSONObj, String fileSystemDNSName) throws Exception {
        HashMap<String, Object> eventData = new HashMap<String, Object>();
        JSONObject event = xmlJSONObj.getJSONObject("Event");
        JSONObject system = event.getJSONObject("System");
        JSONObject provider = system.getJSONObject("Provider");

        eventData.put("EventSource", provider.optString("Name"));
        // EventCode keeps the raw JSON value, while the branch below needs EventID to convert to
        // an int via getInt.
        eventData.put("EventCode", system.get("EventID"));
        eventData.put("IsParsedEvent", true);
        int eventID = system.getInt("EventID");
        if (eventID == 4663) {
            eventData.put("FirstLine", "An attempt was made to access an object.");
        } else if (eventID == 4656) {
            eventData.put("FirstLine", "A handle to an object was requested.");
        } else if (eventID == 5140) {
            eventData.put("FirstLine", "A network share object was accessed.");
            eventData.put("Network Information", "");
        } else if (eventID == 4659) {
            eventData.put("FirstLine", "A handle to an object was requested with intent to delete.");
        } else if (eventID == 4670) {
            eventData.put("FirstLine", "Permissions on an object were changed.");
        } else if (eventID == 4907) {
            eventData.put("FirstLine", "Auditing settings on object were changed.");
        } else if (eventID == 5142) {
            eventData.put("FirstLine", "A network share object was added.");
        } else if (eventID == 5143) {
            eventData.put("FirstLine", "A network share object was modified.");
        } else if (eventID == 5144) {
            eventData.put("FirstLine", "A network share object was deleted.");
        }
        // The cast throws ClassCastException when Keywords is not a JSON string.
        String keywords = (String) system.get("Keywords");
        // Audit success keyword maps to 8, anything else to 16
        if (keywords.equals("0x8020000000000000")) {
            eventData.put("EventType", 8);
        } else {
            eventData.put("EventType", 16);
        }

        eventData.put("RecordNumber", system.get("EventRecordID"));
        JSONObject timeCreated = system.getJSONObject("TimeCreated");
        // One converted value feeds both TimeWritten and TimeGenerated.
        int timestamp = convertSystemTimeToEpochTime(timeCreated.getString("SystemTime"));
        eventData.put("MachineType", 274877906944L);
        eventData.put("TimeWritten", timestamp);
        eventData.put("TimeGenerated", timestamp);
        eventData.put("EventCategory", system.get("Task"));
        JSONObject eventDataxml = event.getJSONObject("EventData");
        // getJSONArray throws when Data is a single object rather than an array, so every event
        // must carry Data in array form.
        JSONArray dataArray = eventDataxml.getJSONArray("Data");
        for (int i = 0; i < dataArray.length(); i++) {
            JSONObject data = dataArray.getJSONObject(i);
            fillDetails(data, eventData, fileSystemDNSName);
        }
        return eventData;
    }

    /**
     * Drops everything from the first dot onward, swaps the T separator for a space and parses the
     * rest as GMT, returning whole seconds since the epoch as an int. DateFormat.parse(String)
     * ignores unparsed trailing text, so a value with no fractional part but a trailing zone
     * letter still parses.
     */
    private static int convertSystemTimeToEpochTime(String systemTime) throws Exception {
        DateFormat cimDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The dot is escaped because split takes a regular expression; without a dot, element zero
        // is the whole string.
        String[] timeInfo = systemTime.split("\\.");
        cimDateTime.setTimeZone(new SimpleTimeZone(0, "GMT"));
        systemTime = timeInfo[0].replace('T', ' ');
        Date date = cimDateTime.parse(systemTime);
        int time = Long.valueOf(date.getTime() / 1000).intValue();
        return time;
    }

    /**
     * Names not listed in the switch are ignored. Most cases call data.get("content"), which
     * throws when content is absent; only the cases guarded by has() fall back to an empty string.
     * Matching is case-sensitive, so OldSd/NewSd and OldSD/NewSD fill different labels.
     */
    private static void fillDetails(JSONObject data, HashMap<String, Object> eventData, String fileSystemDNSName) throws Exception {
        switch (data.getString("Name")) {
            case "SubjectUserSid":
                eventData.put("Security ID", data.get("content"));
                break;
            case "SubjectUserName":
                eventData.put("Account Name", data.get("content"));
                break;
            case "SubjectDomainName":
                eventData.put("Account Domain", data.get("content"));
                break;
            case "SubjectLogonId":
                eventData.put("Logon ID", data.get("content"));
                break;
            case "ObjectServer":
                eventData.put("Object Server", data.get("content"));
                break;
            case "ObjectType":
                eventData.put("Object Type", data.get("content"));
                break;
            case "ObjectName":
                eventData.put("Object Name", replaceObjectNameWithDriveLetter((String)data.get("content"), fileSystemDNSName));
                break;
            case "HandleId":
                eventData.put("Handle ID", data.get("content"));
                break;
            case "AccessList":
                String content = convertAccessList(data.getString("content"));
                eventData.put("Accesses", content);
                break;
            case "AccessMask":
                eventData.put("Access Mask", data.get("content"));
                break;
            case "ProcessId":
                eventData.put("Process ID", data.get("content"));
                break;
            case "ResourceAttributes":
                eventData.put("Resource Attributes", data.get("content"));
                break;
            case "RestrictedSidCount":
                eventData.put("Restricted SID Count", data.get("content"));
                break;
            case "AccessReason":
                // The Access Reasons label is always set to "-", whatever the entry's content
                // holds.
                eventData.put("Access Reasons", "-");
                break;
            case "PrivilegeList":
                eventData.put("Privileges Used for Access Check", data.get("content"));
                break;
            case "TransactionId":
                eventData.put("Transaction ID", data.get("content"));
                break;
            case "ProcessName":
                if(data.has("content")){
                    eventData.put("Process Name", data.get("content"));
                }else{
                    eventData.put("Process Name", "");
                }
                break;
            case "ShareName":
                eventData.put("Share Name", data.get("content"));
                break;

            case "IpPort":
                eventData.put("Source Port", data.get("content"));
                break;

            case "ShareLocalPath":
                eventData.put("Share Path", data.has("content") ? data.get("content") : "");
                break;

            case "IpAddress":
                eventData.put("Source Address", data.get("content"));
                break;

            case "OldSd":
                eventData.put("Original Security Descriptor", data.has("content") ? data.get("content") : "");
                break;

            case "NewSd":
                eventData.put("New Security Descriptor", data.has("content") ? data.get("content") : "");
                break;
                
            case "NewMaxUsers":
                eventData.put("New Maxusers", data.get("content"));
                break;
                
            case "OldMaxUsers":
                eventData.put("Old MaxUsers", data.get("content"));
                break;
                
            case "OldRemark":
                eventData.put("Old Remark", data.get("content"));
                break;
                
            case "NewRemark":
                eventData.put("New Remark", data.get("content"));
                break;

            case "OldShareFlags":
                eventData.put("Old ShareFlags", data.get("content"));
                break;
                
            case "NewShareFlags":
                eventData.put("New ShareFlags", data.get("content"));
                break;
                
            case "NewSD":
                eventData.put("New SD", data.has("content") ? data.get("content") : "");
                break;
                
            case "OldSD":
                eventData.put("Old SD", data.has("content") ? data.get("content") : "");
                break;

            default:
                break;
        }
    }

    /**
     * Reads the content line by line, strips tab characters (not spaces) and maps each line
     * through accessListPairs. The results are joined with ", ", for example "%%4416\n\t%%4417"
     * gives "ReadData (or ListDirectory), WriteData (or AddFile)". An unknown code adds an empty
     * string but still gets its separator, so "%%4416\n%%9999" gives "ReadData (or ListDirectory),
     * ".
     */
    private static String convertAccessList(String accessContent) throws IOException{
        StringBuffer buff = new StringBuffer();
        String s = "";

        BufferedReader reader = new BufferedReader(new StringReader(accessContent));

        String nextline = reader.readLine();
        while(nextline != null){
            nextline = nextline.replace("\t", "");
            s += accessListPairs.getOrDefault(nextline, "");
            nextline = reader.readLine();
            // The separator is added only when another line follows, so the result has no trailing
            // comma after a known final code.
            if(nextline != null){
                s += ", ";
            }
        }
        return s;


    }

    /**
     * Defaults the drive letter to D, taking instead the first character of LOCAL_PATH from the
     * first ADSMShareGeneralDetails row whose HOST_COMPUTER matches fileSystemDNSName. Any
     * exception, from the lookup or the string handling, is printed and null is returned instead
     * of the original name.
     */
    private static String replaceObjectNameWithDriveLetter(String objectName, String fileSystemDNSName) {
        String driveLetter = "D";
        String newName = null;
        try {
            Criteria criteria = new Criteria(Column.getColumn("ADSMShareGeneralDetails", "HOST_COMPUTER"), fileSystemDNSName, 0);
            DataObject dob = CommonUtil.getPersistence().get("ADSMShareGeneralDetails", criteria);
            if (!dob.isEmpty()) {
                Row row = dob.getFirstRow("ADSMShareGeneralDetails");
                String localPath =  row.get("LOCAL_PATH").toString();
                driveLetter = Character.toString(localPath.charAt(0));
            }
            // Worked example: "\Device\HarddiskVolume3\share\a.txt" becomes "3\share\a.txt", then
            // "\share\a.txt" after cutting to the first backslash, then "D:\share\a.txt". Every
            // occurrence of the prefix is removed, not just a leading one.
            newName = objectName.replace("\\Device\\HarddiskVolume", "");
            // When no backslash remains, indexOf returns -1 and substring throws, which sends
            // control to the catch and yields null.
            newName = newName.substring(newName.indexOf("\\"));
            newName = driveLetter + ":" + newName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newName;
    }
}
