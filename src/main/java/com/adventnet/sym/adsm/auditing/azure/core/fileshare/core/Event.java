/*
 * Turns one raw Azure Files storage log entry into the flat key/value record that the audit
 * pipeline stores. process first parses the identity. It then takes the object path, caller
 * address and account either from the HTTPS request URL or from the SMB properties, and finally
 * fills the fields common to every record. Subclasses call super.process first and then add their
 * name, access mask and message, or clear eventData so that the processor drops the entry. The two
 * record counters are static and shared by every instance of every subclass.
 */
package com.adventnet.sym.adsm.auditing.azure.core.fileshare.core;

import com.adventnet.sym.adsm.auditing.azure.core.AzureProcessorManager;
import com.adventnet.sym.adsm.auditing.server.config.SERVER_CONFIG_CONSTANTS;
import com.adventnet.sym.adsm.common.server.objects.ADAPObjectCacheAPI;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.joda.time.DateTime;

public abstract class Event {

    /**
     * The record being built. RESTProcessor and SMBProcessor return it only when it is non-empty.
     */
    protected HashMap<String, Object> eventData;

    /**
     * Each process call raises both counters by one, so the first record after start gets 1.
     */
    protected static Long RECORD_NUMBER = 0L;
    protected static Long tempRecordNo = 0L;

    protected static final Logger LOGGER = Logger.getLogger(Event.class.getName());

    /**
     * Set only by the HTTPS or SMB branch. For any other protocol it stays null, and the location
     * step throws.
     */
    protected String objectKey;
    protected String rawObjectKey;
    protected String callerIpAddress;
    protected String securityId;
    protected String upn;

    public Event() {

        this.eventData = new HashMap<>();
        rawObjectKey = null;
        callerIpAddress = null;
        securityId = null;
        upn = null;
    }

    /**
     * Needs identity, properties, protocol, uri and time in the entry, plus a source registered
     * for the account name. A missing one throws; the calling processor catches and logs it.
     */
    public void process(Map<String, Object> eventObject) {
        HashMap<String, Object> identity = (HashMap<String, Object>) eventObject.get("identity");
        HashMap<String, Object> properties = (HashMap<String, Object>) eventObject.get("properties");
        HashMap<String, Object> requester = (HashMap<String, Object>) identity.get("requester");
        String accountName = (String) properties.get("accountName");
        final AzureStorageProcessor processor = AzureProcessorManager.getAzureStorageProcessor();
        final AFSSource source = (AFSSource) processor.getSource(accountName);
        String tenantName = source.getTenantName();
        // Must run before the SMB branch, which reads the Security ID stored here.
        IdentityParser.parserIdentity(identity, eventData);

        if (eventObject.get("protocol").equals("HTTPS")) {

            String rawUri = (String) eventObject.get("uri");

            String[] processedUri = rawUri.split("\\?");

            // Turn the request URL into a UNC-style path
            rawObjectKey = processedUri[0]
                    .replace("/", "\\")
                    .replace("https:", "")
                    .replace(":443", "");

            // Decoding turns that into \\acct.file.core.windows.net\share\a b.txt. A literal +
            // also becomes a space.
            try {
                objectKey = URLDecoder.decode(rawObjectKey, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                LOGGER.info("Error while decoding the file path: "+e);
            }

            String rawCallerIpAddress = (String) eventObject.get("callerIpAddress");
            String[] processedIp = rawCallerIpAddress.split(":");


            callerIpAddress = processedIp[0];

            if (requester != null) {

                upn = (String) requester.get("upn");

                // The part before the first @ becomes Account Name and the part after it Account
                // Domain. A UPN without an @ throws on index 1.
                String[] upnParts = upn.split("@");

                eventData.put("Account Name", upnParts[0]);
                eventData.put("Account Domain", upnParts[1]);

            } else {

                eventData.put("Account Name", "-");

            }

        } else if (eventObject.get("protocol").equals("SMB")) {
            // The SMB path is taken as logged, with no decoding, and the caller address keeps any
            // port.
            objectKey = (String) properties.get("objectKey");
            callerIpAddress = (String) eventObject.get("callerIpAddress");

            securityId = (String) eventData.get("Security ID");

            if (securityId != null) {
                String configuredAD = source.getConfiguredAD();
                // A real SID is resolved to a name through the object cache for the configured
                // directory. With no directory, or for the "-" placeholder, the SID itself is
                // shown as the account.
                if (!configuredAD.isEmpty() && !securityId.equalsIgnoreCase("-")) {
                    eventData.put("Account Name", ADAPObjectCacheAPI.getInstance().getObjectNameFromSID(configuredAD, securityId, null, null));
                    eventData.put("Account Domain",configuredAD);
                } else {

                    eventData.put("Account Name",securityId);
                    eventData.put("Account Domain",configuredAD);
                }
            }


        }
        // securityId is assigned only in the SMB branch, so HTTPS records end with a null Security
        // ID.
        eventData.put("Security ID", securityId);

        // The location is the parent folder: \\host\share\dir\a.txt gives \\host\share\dir. A key
        // without a backslash is used whole.
        int idx = objectKey.lastIndexOf("\\");
        String location = idx != -1 ? objectKey.substring(0, idx) : objectKey;

        DateTime dateTime = new DateTime(eventObject.get("time"));
        // Epoch milliseconds divided by 1000 give the seconds stored in the three Time fields; for
        // example, 1700000000123 gives 1700000000.
        long time =  dateTime.getMillis();

        eventData.put("CallerIPAddress", callerIpAddress);
        eventData.put("DomainController",accountName);
        eventData.put("DomainName",tenantName);
        eventData.put("EventCategory", 12812);
        eventData.put("EventSource","Azure-Storage-Account");
        eventData.put("FileID",properties.get("smbFileId"));
        eventData.put("Handle ID",properties.get("smbPersistentHandleID"));
        eventData.put("Location",location);
        eventData.put("LogName","Security");
        eventData.put("MachineName","EventHub");
        eventData.put("MachineType", SERVER_CONFIG_CONSTANTS.AZURE_FILE_SHARE_ENABLED);
        eventData.put("Object Name",objectKey);
        eventData.put("Object Server","Security");
        eventData.put("Object Type","File");
        eventData.put("ReadDirection","0");
        eventData.put("RecordNumber",RECORD_NUMBER = RECORD_NUMBER+1);
        eventData.put("Resource Attributes","-");
        eventData.put("ShareName",objectKey);
        eventData.put("Session ID",properties.get("smbSessionId"));
        eventData.put("Time",eventObject.get("time"));
        eventData.put("TimeCreated",(int) (time/1000L));
        eventData.put("TimeWritten",(int) (time/1000L));
        eventData.put("TimeGenerated",(int) (time/1000L));
        eventData.put("TimeGeneratedMilliSeconds",time);
        eventData.put("TreeConnectID",properties.get("smbTreeConnectID"));
        eventData.put("TypeText",properties.get("metricResponseType"));
        eventData.put("UNC Path",eventObject.get("uri"));
        eventData.put("TempRecNo",tempRecordNo = tempRecordNo+1);

        String responseType = (String) properties.get("metricResponseType");

        // Any casing of success maps to 8 and everything else maps to 16. A missing
        // metricResponseType throws.
        if (responseType.equalsIgnoreCase("success")){
            eventData.put("EventType",8);
        } else {
            eventData.put("EventType",16);
        }
    }

    protected String parseSubCmdDetails(String commandDetail) {

        String renamedFilePath = null;
        if (commandDetail != null) {

            // The new name sits between "NewName=" and "WasRenameTargetReplaced", possibly quoted
            int startIndex = commandDetail.indexOf("NewName=");
            int endIndex = commandDetail.indexOf("WasRenameTargetReplaced");
            if (startIndex != -1 && endIndex != -1) {

                // Example: for NewName='\\share\b.txt' WasRenameTargetReplaced=false, +8 skips the
                // eight characters of NewName= and endIndex-1 drops the space before the second
                // marker. The regexes then strip one quote from each end, giving \\share\b.txt.
                renamedFilePath = commandDetail.substring(startIndex+8, endIndex-1)
                        .replaceAll("^'","").replaceAll("'$","");

            } else {

                LOGGER.info("Error while fetching SubCmdDetails: "+commandDetail);

            }
        }
        return renamedFilePath;
    }
}
