/*
 * Turns one raw object-access audit event into zero or more file-audit rows. getEventRowList takes
 * the base row from the parent's getEventRow. It then either hands the row to a storage-vendor
 * handler picked by the machine-type bitmask, or runs the Windows path: choose the user name,
 * split the object name, derive the access type and message, and resolve the client address. When
 * the access type means a permission change, setModifiedPermission parses the old and new security
 * descriptor strings, caching them per domain. compareAcList then turns each changed owner, DACL
 * or SACL into its own row, with getACERow building the JSON for each ACE. The static field source
 * is written by setModifiedPermission and read by getACERow, so every instance and call shares it.
 */
package com.adventnet.sym.adsm.auditing.server.category;

import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.azure.core.AzureProcessorManager;
import com.adventnet.sym.adsm.auditing.azure.core.fileshare.core.AFSListener;
import com.adventnet.sym.adsm.auditing.azure.core.fileshare.core.AFSSource;
import com.adventnet.sym.adsm.auditing.server.DNSResolver;
import com.adventnet.sym.adsm.auditing.server.EventFormatMessageAPI;
import com.adventnet.sym.adsm.auditing.server.aclindexer.AclIndexer;
import com.adventnet.sym.adsm.auditing.server.category.fileaudit.nas.HuaweiListener;
import com.adventnet.sym.adsm.auditing.server.category.fileaudit.nas.IsilonListener;
import com.adventnet.sym.adsm.auditing.server.config.SERVER_CONFIG_CONSTANTS;
import com.adventnet.sym.adsm.auditing.server.delegation.DelegationConstants;
import com.adventnet.sym.adsm.auditing.server.monitor.Action;
import com.adventnet.sym.adsm.auditing.server.sessionmonitor.clientip.cache.ClientIPCacheManagerUtil;
import com.adventnet.sym.adsm.auditing.server.sessionmonitor.clientip.core.ClientIPResolverCore;
import com.adventnet.sym.adsm.auditing.server.util.FileAuditIpResolverUtil;
import com.adventnet.sym.adsm.common.server.ADHandler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.ntfs.FileAccessUtil;
import com.adventnet.sym.adsm.common.server.objects.ADAPObjectCacheAPI;
import com.adventnet.sym.adsm.common.server.objects.SDDL.SDDLHandler;
import com.adventnet.sym.adsm.common.server.objects.SDDL.SDDLParser;
import com.adventnet.sym.adsm.common.server.util.ADSMPersUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.MachineTypeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Relies on DefaultCategoryListener for the base row (getEventRow), for setDNAndOUGUID and for
 * multiRowHandler, which receives the final list.
 */
public class ObjectAccessListener extends DefaultCategoryListener {

    private static final ADAPObjectCacheAPI ADAP_OBJECT_CACHE_API = ADAPObjectCacheAPI.getInstance();
    private static final DNSResolver DNS_RESOLVER = DNSResolver.getInstance();
    private static final EventFormatMessageAPI EVENT_FORMAT_MESSAGE_API = EventFormatMessageAPI.getInstance();
    private static final Logger LOGGER = Logger.getLogger(ObjectAccessListener.class.getName());
    /**
     * Upper bound on parsed descriptors kept per domain in domainAceMap. Adding the 501st entry
     * evicts the least recently accessed one.
     */
    private static final int MAX_ENTRIES = 500;
    private static final AdventNetResourceBundle RB = ResourceBundleMgr.getInstance().getBundle();
    /**
     * Built once at class load. Maps an audit table name to the column that receives the ACE JSON
     * (compareAcList) or the "no_change" marker (fillAccessType).
     */
    private static final HashMap<String, Object> ACL_COLUMN_MAP = populateAclColumnMap();
    /**
     * Keyed by domain, then by the raw security descriptor string, giving the parsed table with
     * Owner/Dacl/Sacl entries. New domain maps are only added under a lock on this map, but each
     * inner map is read and written without one.
     */
    private static HashMap<String, LinkedHashMap<String, HashMap<String, Object>>> domainAceMap = new HashMap<String, LinkedHashMap<String, HashMap<String, Object>>>();
    /**
     * Lazily filled by the first setAccessRights call from the comma-separated system parameter
     * FILECREATION_NEW_TEXT, falling back to the single prefix "new".
     */
    private static String[] newI18nText = null;
    /**
     * Holds the SOURCE of the row last handled by setModifiedPermission. getACERow passes it to
     * SID lookups, so it is shared across all events being processed.
     */
    private static String source="";

    private static ClientIPCacheManagerUtil clientIpCacheManager = ClientIPCacheManagerUtil.getInstance();

    
    /**
     * Read once at class load. Boolean.parseBoolean yields false for a missing (null) parameter
     * and for any text other than "true" in any case.
     */
    private static Boolean readUSBEventsFromWSOnly = Boolean.parseBoolean(ADSMPersUtil.getFileSyMParameter("READ_USB_FROM_WS_ONLY"));

    /**
     * Returns an empty list when the event is filtered out: machine accounts with no real client
     * user, non-folder permission changes on certain machine types, or a descriptor comparison
     * that finds nothing for mask 524288. Otherwise it returns whatever multiRowHandler makes of
     * the row list. The list is null when the USB filter dropped the row.
     */
    @Override
    public ArrayList<Row> getEventRowList(String domainName, HashMap<String, Object> eventTbl, Long monitorId,
            String objectClass, Long categoryId) throws Exception {

        ArrayList<Row> rowList = null;
        // The parent fills the common columns, including EVENT_NUMBER and the table name read
        // below.
        Row row = super.getEventRow(domainName, eventTbl, monitorId, objectClass, categoryId);
        Long actionId = (Long) eventTbl.get("ActionId");

        // Unboxed by every == comparison below, so the parent's row must carry EVENT_NUMBER.
        Integer eventNumber = (Integer) row.get("EVENT_NUMBER");
        // The event table must hold MachineType as a Long; a missing value throws on unboxing.
        long machineType = (Long) eventTbl.get("MachineType");
        if (MachineTypeUtil.machineTypeEquals(machineType, Arrays.asList(536870912L))) {
            row = SynologyListener.synologyListenerHandling(domainName, eventTbl, machineType, row);
            row = IsilonListener.isilonListenerHandling(domainName, eventTbl, machineType, row);
        } else if (MachineTypeUtil.machineTypeEquals(machineType, Arrays.asList(4398046511104L))) {
            row = QnapListener.qnapListenerHandling(domainName, eventTbl, machineType, row);
            row = IsilonListener.isilonListenerHandling(domainName, eventTbl, machineType, row);
        } else if (MachineTypeUtil.machineTypeEquals(machineType, Arrays.asList(16777216L))) {
            row = IsilonListener.isilonListenerHandling(domainName, eventTbl, machineType, row);
        } else if (MachineTypeUtil.machineTypeEquals(machineType, Arrays.asList(17179869184L))) {
            row = HuaweiListener.huaweiListenerHandling(domainName, eventTbl, machineType, row);
        } else if (MachineTypeUtil.machineTypeEquals(machineType, Arrays.asList(SERVER_CONFIG_CONSTANTS.AZURE_FILE_SHARE_ENABLED))) {
            row = AFSListener.afsListenerHandling(eventTbl, row);
        } else {

            // For this machine-type bit, the event's "User Name" field overrides the USERNAME the
            // parent set.
            if (MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(4294967296L))) {

                row.set("USERNAME", eventTbl.get("User Name"));
            }

            String tableName = row.getTableName();
            // Picks the reported user from the primary and client names. Primary "HOST$" with
            // client "-" or "PC$" drops the event (empty list). Primary "HOST$" with client
            // "alice" gives "alice". Primary "-" with client "bob" gives "bob". Any other pair
            // keeps the primary name.
            if (eventNumber == 560 || eventNumber == 563 || eventNumber == 567) {
                String userName = (String) row.get("PRIMARY_USER_NAME");
                String clientUserName = (String) row.get("CLIENT_USER_NAME");

                // With no CLIENT_USER_NAME, USERNAME stays as the parent set it. With one present,
                // PRIMARY_USER_NAME must be non-null because endsWith is called on it.
                if (clientUserName != null) {
                    clientUserName = clientUserName.trim();
                    if (userName.endsWith("$") && (clientUserName.equalsIgnoreCase("-") || clientUserName.endsWith("$"))) {
                        return new ArrayList<Row>();
                    }
                    if (userName.endsWith("$") && !clientUserName.equalsIgnoreCase("-")) {
                        row.set("USERNAME", clientUserName);
                    } else if (userName.equalsIgnoreCase("-") && !clientUserName.equalsIgnoreCase("-")) {
                        row.set("USERNAME", clientUserName);
                    } else {
                        row.set("USERNAME", userName);
                    }
                }
            }
            String objectName = (String) row.get("OBJECT_NAME");
            if ((objectName != null) && (eventNumber != 6416)) {
                String[] fileDetails = null;
                // With a backslash separator, "C:\data\a.txt" gives location "C:\data\" and name
                // "a.txt".
                fileDetails = getFileDetails(objectName);
                row.set("FILE_LOCATION", fileDetails[0]);
                row.set("FILE_NAME", fileDetails[1]);
            }

            // For these event numbers, the access type, its text and the format message come from
            // the action id and access mask (see setAccessRights). USERNAME and FILE_NAME must
            // already be set.
            if ((eventNumber == 560) || (eventNumber == 563) || (eventNumber == 567) || (eventNumber == 4656) || (eventNumber == 4663) || (eventNumber == 4670) || (eventNumber == 4907) || (eventNumber == 4659) || (eventNumber == 5140) || (eventNumber == 5142) || (eventNumber == 5143) || (eventNumber == 5144) || (eventNumber == 9999) || (eventNumber == 4660)) {
                this.setAccessRights(row, actionId, eventTbl, domainName);
            }

            
            // Integrity-monitor 4663 events in category 12812 with access type 11, 12 or 13 are
            // kept only if the lowercased object name starts with "\device". When
            // READ_USB_FROM_WS_ONLY is on, they also need machine-type bit 4096. A dropped row
            // skips everything else and leaves rowList null.
            if (tableName.equalsIgnoreCase("AUDFileIntegrityMonitor") && eventNumber == 4663) {

                // ACCESS_TYPE must be on the row by now; setAccessRights has set it for event
                // 4663.
                int accessType = Integer.parseInt(row.get("ACCESS_TYPE").toString());
                Integer eventCategory = (Integer) eventTbl.get("EventCategory");
                // EventCategory is unboxed here, so a 4663 event reaching this point must carry
                // it.
                if (eventCategory == 12812 && (accessType == 11 || accessType == 12 || accessType == 13)) {

                    String objName = ((String) eventTbl.get("Object Name")).toLowerCase();

                    if (!objName.startsWith("\\device")) {
                        row = null;
                    } else if (readUSBEventsFromWSOnly) {
                        if (!MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(4096L))) {
                            row = null;
                        }
                    }
                }
            }

            if (row != null) {

                // 6416 is not in the setAccessRights list, so its message comes from
                // EventFormatMessageAPI instead.
                if (eventNumber == 6416) {
                    row.set("FORMAT_MESSAGE", EVENT_FORMAT_MESSAGE_API.getFormatMessage(row, eventNumber, objectClass));
                }

                // For renames (access type 14), only the text after the last backslash of
                // NEW_UNC_NAME is stored. "\\srv\sh\new.txt" gives "new.txt", and a name with no
                // backslash is kept whole (lastIndexOf -1 plus 1 is 0). Other access types store
                // the full new path.
                if (eventTbl.containsKey("NEW_UNC_NAME")) {
                    int accessType = Integer.parseInt(row.get("ACCESS_TYPE").toString());
                    if (accessType == 14) {
                        row.set("EXTRA_COLUMN2", ((String) eventTbl.get("NEW_UNC_NAME")).substring(((String) eventTbl.get("NEW_UNC_NAME")).lastIndexOf("\\") + 1));
                    } else {
                        row.set("EXTRA_COLUMN2", (String) eventTbl.get("NEW_UNC_NAME"));
                    }
                }
                // For 5140, ORIGINAL_PERMISSIONS holds the client address at this point. It is
                // replaced by the two entries DNS_RESOLVER returns: entry 0 goes to
                // ORIGINAL_PERMISSIONS and entry 1 to NEW_PERMISSIONS. An address starting with
                // ':' is treated as "-". A failed lookup puts the address into both entries.
                if (eventNumber == 5140) {
                    String ipAddress = (String) row.get("ORIGINAL_PERMISSIONS");
                    ArrayList<String> hostName = new ArrayList<String>();
                    if (ipAddress != null) {
                        if (ipAddress.startsWith(":")) {
                            ipAddress = "-";
                        }
                        if (!(ipAddress.equals("127.0.0.1")) && !(ipAddress.equals("-"))) {
                            try {
                                hostName = DNS_RESOLVER.getHostName(ipAddress, null);
                            } catch (Exception e) {
                                hostName.add(0, ipAddress);
                                hostName.add(1, ipAddress);
                                LOGGER.log(Level.WARNING, "For Event {0} ,Error while fetching IPAddress in File Audit {1}", new Object[]{eventNumber, ipAddress});
                                e.printStackTrace();
                            }

                            // The resolver's list is read at positions 0 and 1, so a successful
                            // lookup must return at least two entries.
                            row.set("ORIGINAL_PERMISSIONS", hostName.get(0));
                            row.set("NEW_PERMISSIONS", hostName.get(1));

                        } else {
                            row.set("ORIGINAL_PERMISSIONS", (String) row.get("SOURCE"));
                            row.set("NEW_PERMISSIONS", "127.0.0.1");
                        }
                    }

                    String fileLocation = (String) row.get("FILE_LOCATION");

                    if (fileLocation != null) {
                        // A location of exactly "\??\" is replaced by the whole object name,
                        // because splitting such a path leaves only that prefix as the folder.
                        if (fileLocation.equals("\\??\\")) {
                            row.set("FILE_LOCATION", objectName);
                        }
                    }
                }
                // For these machine-type bits and handle/access events, the client IP comes from
                // the logon id in the event, and NEW_PERMISSIONS gets the host name resolved from
                // that IP. For mask 274877906944, SOURCE is also replaced by the event's
                // fileSystemName.
                if (MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(4L, 64L, 16384L, 274877906944L))) {
                    if (eventNumber == 4656 || eventNumber == 4663 || eventNumber == 4670 || eventNumber == 4907 || eventNumber == 4659) {
                        row.set("ORIGINAL_PERMISSIONS", FileAuditIpResolverUtil.getInstance().getIpForLogonId(row, eventTbl));
                        row.set("NEW_PERMISSIONS", FileAuditIpResolverUtil.getHostNameforIP((String) row.get("ORIGINAL_PERMISSIONS"), row, true));
                        if (eventTbl.containsKey("MachineType") && ((Number) eventTbl.get("MachineType")).longValue() == 274877906944L) {
                            row.set("SOURCE", eventTbl.get("fileSystemName"));
                        }
                    }
                }
                // Any failure in the three exact-mask blocks below is only printed. The row is
                // kept with whatever fields were already set.
                try {
                    if (MachineTypeUtil.machineTypeEquals(machineType, Arrays.asList(256L))) {
                        // For this mask, the "Client User Name" field is treated as the client
                        // address and resolved to a host name.
                        row.set("ORIGINAL_PERMISSIONS", (String) eventTbl.get("Client User Name"));
                        row.set("NEW_PERMISSIONS", FileAuditIpResolverUtil.getHostNameforIP((String) row.get("ORIGINAL_PERMISSIONS"), row, true));
                    }

                    if (MachineTypeUtil.machineTypeEquals(machineType, Arrays.asList(131072L))) {
                        row.set("ORIGINAL_PERMISSIONS", "-");
                        String clientLogonID = (String) eventTbl.get("Client Logon ID");
                        // Takes the text starting two characters after the first '-'. For "0x3e7 -
                        // HOST1", '-' is at index 6, so the result is "HOST1". A null Client Logon
                        // ID throws, which the surrounding catch absorbs.
                        String callerMachineName = clientLogonID.substring(clientLogonID.indexOf('-') + 2, clientLogonID.length());
                        row.set("NEW_PERMISSIONS", callerMachineName);
                    }
                    if (MachineTypeUtil.machineTypeEquals(machineType, Arrays.asList(524288L))) {
                        String ipAddress = (String) eventTbl.get("Security IP");
                        ArrayList<String> hostName = new ArrayList<String>();
                        try {
                            hostName = DNS_RESOLVER.getHostName(ipAddress, null);
                        } catch (Exception e) {
                            hostName.add(0, ipAddress);
                            hostName.add(1, ipAddress);
                        }
                        // Unlike the 5140 branch, resolver entry 0 goes to NEW_PERMISSIONS and
                        // entry 1 to ORIGINAL_PERMISSIONS. On failure both hold the raw Security
                        // IP.
                        row.set("NEW_PERMISSIONS", hostName.get(0));
                        row.set("ORIGINAL_PERMISSIONS", hostName.get(1));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        // Runs for vendor rows and Windows rows alike.
        if (row != null) {
            String extension = "Folder";

            // Lowercased before extraction, so stored extensions are lowercase: "Report.PDF" gives
            // ".pdf".
            String fileName = row.get("FILE_NAME").toString().toLowerCase();

            // Without "Object Type Original", a name with no usable dot counts as "Folder". With
            // it, any type other than "Folder" yields "File" for such names. For a "Folder" type,
            // "Folder" is kept without looking at the name.
            if (!eventTbl.containsKey("Object Type Original")) {
                extension = extractFileType(fileName, "Folder"); // file or folder is decided from the extension
            } else {
                if (!eventTbl.get("Object Type Original").toString().equals("Folder")) {//if its not a folder object type, then we'll extract the file extension
                    extension = extractFileType(fileName, "File");
                }
            }

            // Prefix tests also cover suffixed tables such as "AUDFileAuditInfo_0".
            if (row.getTableName().startsWith("AUDFileIntegrityMonitor")) {
                row.set("EXTRA_COLUMN1", extension);
            } else if (row.getTableName().startsWith("AUDFileAuditInfo")) {
                row.set("FILE_TYPE", extension);
            }

            rowList = new ArrayList<Row>();
            rowList.add(row);
            int accessType = Integer.parseInt(row.get("ACCESS_TYPE").toString());

            // Permission-change path: access type 3, 4 or 15, or event 5143 or 46700.
            if ((accessType == 3) || (accessType == 4) || (accessType == 15) || (eventNumber == 5143) || (eventNumber == 46700)) {
                // For these machine-type bits, a permission change on anything not classed as
                // "Folder" is dropped entirely.
                if (!extension.equals("Folder") && MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(16777216L, 131072L, 256L, 524288L))) {
                    return new ArrayList<Row>();
                }

                // When enabled for this access type and machine type, AclIndexer gets the row and
                // both descriptor column names before setModifiedPermission reads those columns.
                if (AclIndexer.isEnabled(accessType, machineType)) {
                    AclIndexer.updateOldNewSDString(row, domainName, "ORIGINAL_SEC_DESC", "NEW_SEC_DESC", machineType);
                }
                String configuredDomain = domainName;

                // Azure file shares resolve SIDs against the AD configured on the storage account
                // named in the DomainController field. The account must be known to the storage
                // processor, or the cast result is null and getConfiguredAD throws.
                if (MachineTypeUtil.machineTypeEquals(machineType, Arrays.asList(SERVER_CONFIG_CONSTANTS.AZURE_FILE_SHARE_ENABLED))) {
                    String storageAccountName = (String) eventTbl.get("DomainController");
                    AFSSource storageAccount = (AFSSource) AzureProcessorManager.getAzureStorageProcessor().getSource(storageAccountName);
                    configuredDomain = storageAccount.getConfiguredAD();
                }

                // Makes sure SDDLHandler has SID/RID values for the domain before parsing. They
                // are loaded when absent, and reloaded when the cached value is 5 characters or
                // shorter. A null or empty domain skips both.
                if (configuredDomain != null) {
                    if (!configuredDomain.equals("")) {
                        if (!SDDLHandler.getInstance().isContainKey(configuredDomain)) {
                            SDDLParser.getDomainSidRid(configuredDomain, "DBrowUpdate");
                        } else if (SDDLHandler.getInstance().isContainKey(configuredDomain) && SDDLHandler.getInstance().getDomainValues(configuredDomain).length() <= 5) {
                            SDDLParser.getDomainSidRid(configuredDomain, "CacheUpdate");
                        }
                    }
                }
                // May return the list unchanged, replace it with one row per changed descriptor
                // part, or return it empty.
                rowList = this.setModifiedPermission(rowList, domainName, eventTbl);

                if (rowList.isEmpty()) {
                    return rowList;
                }
                // Only this first row gets the DOMAIN, OBJECT_TYPE and user-DN fields set below.
                // Further rows from the comparison keep the values cloned before the split.
                row = rowList.get(0);
                eventTbl.put("AClMultiRowNotify", Boolean.TRUE);

            } else if (eventNumber == 4659 || eventNumber == 5140) {
                // ACCESS_MASK must be non-null here. A mask of exactly 65536 marks a deletion for
                // either event. A mask with bit 65536 plus other bits marks one only for 4659:
                // 65537 on 4659 gets the remark, but on 5140 it does not.
                Long accesses = (Long) row.get("ACCESS_MASK");

                if (accesses.equals(65536L)) {
                    row.set("REMARKS", RB.getString("adap.ObjectAccessListener.An_object_was_deleted"));
                } else if ((accesses & 65536L) == 65536L && (eventNumber == 4659)) {
                    row.set("REMARKS", RB.getString("adap.ObjectAccessListener.An_object_was_deleted"));
                }
            }
            // The comparison ignores case, and the DOMAIN column receives the domain name as
            // passed in.
            if (domainName.equalsIgnoreCase("WorkGroup")) {
                row.set("DOMAIN", domainName);
            }

            if (eventTbl.containsKey("Object Type Original")) {
                row.set("OBJECT_TYPE", eventTbl.get("Object Type Original"));
            }

            String sidStr = (String) row.get("USER_SID");
            // For Azure, domainName is switched to the configured AD, and user DN, OU GUID and
            // display name are filled only when both the SID and that AD are non-empty.
            if (MachineTypeUtil.machineTypeEquals(machineType, Arrays.asList(SERVER_CONFIG_CONSTANTS.AZURE_FILE_SHARE_ENABLED))) {
                String storageAccountName = (String) eventTbl.get("DomainController");
                AFSSource storageAccount = (AFSSource) AzureProcessorManager.getAzureStorageProcessor().getSource(storageAccountName);
                domainName = storageAccount.getConfiguredAD();

                if (sidStr != null && domainName != null && !domainName.equals("")) {
                    row = setDNAndOUGUID(row, sidStr, domainName, "USER_DISTINGUISH_NAME", "USER_OU_GUID", "USER_DISPLAY_NAME", "user");
                }

            }

            // Every other machine type fills the user fields from the SID against the original
            // domain name.
            if (sidStr != null && !MachineTypeUtil.machineTypeEquals(machineType, Arrays.asList(SERVER_CONFIG_CONSTANTS.AZURE_FILE_SHARE_ENABLED))) {
                row = setDNAndOUGUID(row, sidStr, domainName, "USER_DISTINGUISH_NAME", "USER_OU_GUID", "USER_DISPLAY_NAME", "user");
            }
        }
        // rowList is still null when the USB filter dropped the row.
        return (ArrayList<Row>) this.multiRowHandler(eventTbl, rowList);
    }

    /**
     * Returns "-" for a null name. Otherwise it returns the text from the last dot (dot included),
     * or defaultType when there is no dot or the only dot is the first character. "x.tar.gz" gives
     * ".gz", and ".bashrc" gives defaultType. The path is cut at File.separator, which is the
     * separator of the platform running this code.
     */
    public static String extractFileType(String absoluteName, String defaultType) {

        String extension = "-";

        if (absoluteName != null) {
            String fileName = absoluteName;
            if (absoluteName.contains(File.separator)) {
                int lastIndex = absoluteName.lastIndexOf(File.separator);
                fileName = absoluteName.substring(lastIndex + 1, absoluteName.length());
            }
            int index = fileName.lastIndexOf('.');

            extension = defaultType;

            if (index > 0) // Extension not found for hidden files of unix
            {
                extension = fileName.substring(index);
            }
        }

        return extension;
    }

    /**
     * Splits at the last File.separator into location (separator kept) and name. A trailing
     * separator is removed first, so "C:\dir\" gives "C:\" and "dir" with a backslash separator. A
     * path with no separator gives "-" and the whole string. A null path throws.
     */
    public static String[] getFileDetails(String absoluteName) {

        String[] fileDetails = new String[2];

        if (absoluteName.indexOf(File.separator) != -1) {
            if (absoluteName.endsWith(File.separator)) {
                absoluteName = absoluteName.substring(0, absoluteName.length() - 1);
            }

            int lastIndex = absoluteName.lastIndexOf(File.separator);

            // File Location
            fileDetails[0] = absoluteName.substring(0, lastIndex + 1);
            // File Name
            fileDetails[1] = absoluteName.substring(lastIndex + 1, absoluteName.length());

            if (fileDetails[1] != null) {
                // The name is still empty when the path ended with two separators. The location is
                // then used as the name as well.
                if (fileDetails[1].equals("")) {
                    fileDetails[1] = absoluteName.substring(0, lastIndex + 1);
                }
            }
        } else {
            // File Location
            fileDetails[0] = "-";
            // File Name
            fileDetails[1] = absoluteName;
        }
        return fileDetails;
    }

    /**
     * Looks up the real name of a file recorded under a placeholder name. ADHandler.searchFile
     * receives the folder, the name, its extension without the dot (null if none), TIME_GENERATED,
     * the domain and SOURCE. Only a single match rewrites UNC_NAME, FILE_NAME and OBJECT_NAME.
     * OBJECT_NAME is built from FILE_LOCATION, not from the UNC folder. Any failure is printed and
     * the row kept.
     */
    public static void getEMCFileCreationName(Row row, String domainName) throws Exception {

        try {
            if (row.get("UNC_NAME") != null) {
                String[] fileDetails = null;
                fileDetails = getFileDetails((String) row.get("UNC_NAME"));
                String fileName = fileDetails[1];
                String fileLocation = fileDetails[0];

                int i = fileName.lastIndexOf('.');
                String extension = null;
                if (i > 0) {
                    extension = fileName.substring(i + 1);
                }
                ArrayList fileList = ADHandler.searchFile(fileLocation, fileName, extension, (Long) row.get("TIME_GENERATED"), domainName, (String) row.get("SOURCE"));

                if (fileList.size() == 1) {
                    String file = (String) fileList.get(0);
                    if (file != null) {
                        row.set("UNC_NAME", fileLocation.concat(file));
                        row.set("FILE_NAME", file);
                        row.set("OBJECT_NAME", (((String) row.get("FILE_LOCATION")).concat(file)));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares the ORIGINAL_SEC_DESC and NEW_SEC_DESC strings of the first row. It returns the
     * same list marked "no_change" when neither parses. Otherwise it returns one cloned row per
     * changed Owner, Dacl or Sacl. When nothing changed it returns an empty list for mask 524288,
     * or the original row with a "no changes" text for other masks. Exceptions are logged and the
     * current list returned.
     */
    private ArrayList<Row> setModifiedPermission(ArrayList<Row> rowList, String domainName, HashMap<String, Object> eventTbl) throws Exception {
        String newStringSecDesc = null;
        String oldStringSecDesc = null;
        HashMap<String, Object> newAceTable = null;
        HashMap<String, Object> oldAceTable = null;

        long machineType = (Long) eventTbl.get("MachineType");

        String configuredDomain = domainName;

        if (MachineTypeUtil.machineTypeEquals(machineType, Arrays.asList(SERVER_CONFIG_CONSTANTS.AZURE_FILE_SHARE_ENABLED))) {
            String storageAccountName = (String) eventTbl.get("DomainController");
            AFSSource storageAccount = (AFSSource) AzureProcessorManager.getAzureStorageProcessor().getSource(storageAccountName);
            configuredDomain = storageAccount.getConfiguredAD();
        }

        try {
            // This order (Owner, Dacl, Sacl) is the order of the resulting rows.
            List<String> keyStrList = new ArrayList<String>();
            keyStrList.add("Owner");
            keyStrList.add("Dacl");
            keyStrList.add("Sacl");

            Row row = rowList.get(0);
            newStringSecDesc = (String) row.get("NEW_SEC_DESC");
            oldStringSecDesc = (String) row.get("ORIGINAL_SEC_DESC");

            // Double-checked creation: the unlocked read covers the common case, and the recheck
            // under the lock keeps two threads from each installing a map for the same domain.
            LinkedHashMap<String, HashMap<String, Object>> sdMap = domainAceMap.get(configuredDomain);
            if (sdMap == null) {
                synchronized (domainAceMap) {
                    sdMap = domainAceMap.get(configuredDomain);
                    if (sdMap == null) {
                        // The third constructor argument true orders entries by access.
                        // removeEldestEntry, called after each put, drops the least recently used
                        // one once size passes MAX_ENTRIES.
                        sdMap = new LinkedHashMap<String, HashMap<String, Object>>(MAX_ENTRIES + 1, .75F, true) {

                            @Override
                            protected boolean removeEldestEntry(Map.Entry eldest) {
                                return size() > MAX_ENTRIES;
                            }
                        };
                        domainAceMap.put(configuredDomain, sdMap);
                    }
                }
            }

            // Updates the static source that getACERow reads during the comparison below.
            source = (String) row.get("SOURCE");
            // Descriptors are cached by their raw string, and null or empty strings are never
            // parsed. A null parse result is stored too, but get returns null for it again, so
            // that string is parsed anew next time.
            newAceTable = sdMap.get(newStringSecDesc);

            if (newAceTable == null) {
                if (newStringSecDesc != null && !newStringSecDesc.equalsIgnoreCase("")) {

                    // isSddlParseEnabled picks between parsing the string locally with the
                    // domain's SID/RID values and converting it through ADHandler with the row's
                    // SOURCE.
                    if (ADAPObjectCacheAPI.isSddlParseEnabled) {

                        newAceTable = SDDLHandler.getInstance().getSDDL(SDDLHandler.getInstance().getDomainValues(configuredDomain), newStringSecDesc, row);
                    } else {
                        
                        newAceTable = ADHandler.getSecurityDescriptorFromStringSD(configuredDomain, (String) row.get("SOURCE"), newStringSecDesc);
                    }
                    sdMap.put(newStringSecDesc, newAceTable);
                }
            }

            oldAceTable = sdMap.get(oldStringSecDesc);

            if (oldAceTable == null) {

                if (oldStringSecDesc != null && !oldStringSecDesc.equalsIgnoreCase("")) {

                    if (ADAPObjectCacheAPI.isSddlParseEnabled) {
                        oldAceTable = SDDLHandler.getInstance().getSDDL(SDDLHandler.getInstance().getDomainValues(configuredDomain), oldStringSecDesc, row);
                    } else {
                        oldAceTable = ADHandler.getSecurityDescriptorFromStringSD(configuredDomain, (String) row.get("SOURCE"), oldStringSecDesc);
                    }
                    sdMap.put(oldStringSecDesc, oldAceTable);
                }
            }

            Integer eventNumber = (Integer) row.get("EVENT_NUMBER");
            Integer eventType = (Integer) row.get("EVENT_TYPE");
            // Cleared first so the clones made below start without a previous change text.
            row.set("ACL_CHANGE", "");

            // With neither side parsed, the row is only marked "no_change" and gets access type 3,
            // or 4 for event 4907.
            if ((newAceTable == null) && (oldAceTable == null)) {
                fillAccessType(row, eventType, eventNumber, eventTbl);
                return rowList;
            }
            // Share events, and other events (except 4670, 4907 and 12005) with only one side
            // parsed, compare only the DACL.
            boolean isNetworkShareEvent = ((eventNumber == 5140) || (eventNumber == 5142) || (eventNumber == 5143) || (eventNumber == 5144));
            boolean isWindowsFileEvent = ((eventNumber == 4670) || (eventNumber == 4907) || (eventNumber == 12005));
            if (isNetworkShareEvent || (!isWindowsFileEvent && ((newAceTable == null) || (oldAceTable == null)))) {
                keyStrList.remove("Sacl");
                keyStrList.remove("Owner");
            }
            // A side that did not parse becomes empty sections for each part its raw string
            // mentions ("D:", "S:", "O:"), so every entry on the other side counts as added or
            // removed. With the old string null and the new one parsed, the old table stays empty
            // and every new DACL entry is reported as added.
            if (newAceTable == null) {
                newAceTable = new HashMap<String, Object>();
                if (newStringSecDesc != null) {
                    if (newStringSecDesc.contains("D:")) {
                        newAceTable.put("Dacl", new ArrayList<HashMap<String, Object>>());
                    }
                    if (newStringSecDesc.contains("S:")) {
                        newAceTable.put("Sacl", new ArrayList<HashMap<String, Object>>());
                    }
                    if (newStringSecDesc.contains("O:")) {
                        newAceTable.put("Owner", "");
                    }
                }

            }
            if (oldAceTable == null) {
                oldAceTable = new HashMap<String, Object>();
                if (oldStringSecDesc != null) {
                    if (oldStringSecDesc.contains("D:")) {
                        oldAceTable.put("Dacl", new ArrayList<HashMap<String, Object>>());
                    }
                    if (oldStringSecDesc.contains("S:")) {
                        oldAceTable.put("Sacl", new ArrayList<HashMap<String, Object>>());
                    }
                    if (oldStringSecDesc.contains("O:")) {
                        oldAceTable.put("Owner", "");
                    }
                }
            }
            ArrayList<Row> newRowList = new ArrayList<Row>();
            for (String keyStr : keyStrList) {

                // Owner rows are only produced when the owner SID strings differ. Equal owners, or
                // both empty, give no remarks and no row.
                if (keyStr.equals("Owner")) {
                    if ((oldAceTable.containsKey(keyStr)) || (newAceTable.containsKey(keyStr))) {

                        String newOwnerSDString = newAceTable.containsKey(keyStr) ? ((String) newAceTable.get(keyStr)) : "";
                        String oldOwnerSDString = oldAceTable.containsKey(keyStr) ? ((String) oldAceTable.get(keyStr)) : "";

                        String remarks = null;
                        if (!oldOwnerSDString.equals("") && newOwnerSDString.equals("")) {

                            String oldOwner = ADAP_OBJECT_CACHE_API.getObjectAttrFromSID(configuredDomain, oldOwnerSDString, "NAME", null, this.source, "false", null, row);

                            // Remarks are built from localized texts plus the owner names resolved
                            // through the object cache, as "<changed> from <old>", "<changed> to
                            // <new>" or both.
                            StringBuilder remarksBuilder = new StringBuilder(RB.getString("adap.ObjectAccessListener.Owner_changed") + " ");
                            remarksBuilder.append(" ").append(RB.getString("adap.common.text.from")).append(" ").append(oldOwner);
                            remarks = remarksBuilder.toString();

                        } else if (oldOwnerSDString.equals("") && !newOwnerSDString.equals("")) {
                            String newOwner = ADAP_OBJECT_CACHE_API.getObjectAttrFromSID(configuredDomain, newOwnerSDString, "NAME", null, this.source, "false", null, row);

                            StringBuilder remarksBuilder = new StringBuilder(RB.getString("adap.ObjectAccessListener.Owner_changed") + " ");
                            remarksBuilder.append(" ").append(RB.getString("adap.common.text.to")).append(" ").append(newOwner);
                            remarks = remarksBuilder.toString();
                        } else if (!oldOwnerSDString.equals("") && !newOwnerSDString.equals("") && !oldOwnerSDString.equals(newOwnerSDString)) {

                            String oldOwner = ADAP_OBJECT_CACHE_API.getObjectAttrFromSID(configuredDomain, oldOwnerSDString, "NAME", null, this.source, "false", null, row);
                            String newOwner = ADAP_OBJECT_CACHE_API.getObjectAttrFromSID(configuredDomain, newOwnerSDString, "NAME", null, this.source, "false", null, row);

                            StringBuilder remarksBuilder = new StringBuilder(RB.getString("adap.ObjectAccessListener.Owner_changed") + " ");
                            remarksBuilder.append(RB.getString("adap.common.text.from")).append(" ").append(oldOwner).append(" ");
                            remarksBuilder.append(RB.getString("adap.common.text.to")).append(" ").append(newOwner);
                            remarks = remarksBuilder.toString();
                        }
                        if (remarks != null) {
                            // Each change is reported on a clone, so the original row keeps an
                            // empty ACL_CHANGE. Owner changes get access type 15.
                            Row newRow = (Row) row.clone();
                            newRow.set("ACL_CHANGE", remarks);
                            this.setAccessRights(newRow, 15, eventType, eventTbl);
                            newRowList.add(newRow);
                        }
                    }
                } else if ((keyStr.equals("Dacl") && ((oldAceTable.containsKey(keyStr)) || (newAceTable.containsKey(keyStr)))) || ((keyStr.equals("Sacl") && ((oldAceTable.containsKey(keyStr)) || (newAceTable.containsKey(keyStr)))))) {

                    ArrayList<HashMap<String, Object>> newAcl = newAceTable.containsKey(keyStr) ? ((ArrayList<HashMap<String, Object>>) newAceTable.get(keyStr)) : new ArrayList<HashMap<String, Object>>();
                    ArrayList<HashMap<String, Object>> oldAcl = oldAceTable.containsKey(keyStr) ? ((ArrayList<HashMap<String, Object>>) oldAceTable.get(keyStr)) : new ArrayList<HashMap<String, Object>>();
                    // compareAcList returns null when the lists hold the same ACEs. A non-null row
                    // gets access type 3 for Dacl or 4 for Sacl.
                    Row newRow = this.compareAcList(configuredDomain, (Row) row.clone(), newAcl, oldAcl, "File");
                    if (newRow != null) {
                        if (keyStr.equals("Dacl")) {
                            this.setAccessRights(newRow, 3, eventType, eventTbl);
                        } else if (keyStr.equals("Sacl")) {
                            this.setAccessRights(newRow, 4, eventType, eventTbl);
                        }
                        newRowList.add(newRow);
                    }
                }
            }
            // No part differed. Mask 524288 drops the event. Other masks keep the original row
            // with the "no changes" remark and the no_change marker.
            if (newRowList.isEmpty()) {
                if (MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(524288L))) {
                    return new ArrayList<Row>();
                }
                row.set("ACL_CHANGE", RB.getString("adap.ObjectAccessListener.no_changes_on_sd"));
                fillAccessType(row, eventType, eventNumber, eventTbl);

            } else {
                rowList = newRowList;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LOGGER.log(Level.INFO, "Old SD String: {0}", oldStringSecDesc);
            LOGGER.log(Level.INFO, "New SD String: {0}", newStringSecDesc);
            LOGGER.log(Level.INFO, "Old ACL Table: {0}", oldAceTable);
            LOGGER.log(Level.INFO, "New ACL Table: {0}", newAceTable);
        }
        return rowList;
    }

    /**
     * Writes "no_change" into the table's ACL column, then sets access type 3 (4 for event 4907)
     * with its text and message. The row's table must be listed in ACL_COLUMN_MAP, or toString on
     * the null column name throws.
     */
    private void fillAccessType(Row row, Integer eventType, Integer eventNumber, HashMap<String, Object> eventTbl) {
        Object columnName = getACLColumnName(row.getTableName());
        row.set(columnName.toString(), "no_change");

        int accessType = 3;
        if (eventNumber == 4907) {
            accessType = 4;
        }
        this.setAccessRights(row, accessType, eventType, eventTbl);
    }

    /**
     * Takes the access type from the action, with 0 when the action has none. An event-table
     * ACCESS_TYPE of 14 or 6 overrides it. Only when it is still 0 is it derived from the event
     * number and ACCESS_MASK bits. A type still 0 at the end leaves the row unchanged.
     */
    private void setAccessRights(Row row, Long actionId, HashMap<String, Object> eventTbl, String domainName) throws Exception {
        Integer eventNumber = (Integer) row.get("EVENT_NUMBER");
        int accessType = this.getAccessType(actionId);
        Integer eventType = (Integer) row.get("EVENT_TYPE");
        Integer eventCategory = (Integer) eventTbl.get("EventCategory");


        // Unsynchronized lazy setup; concurrent first calls each compute the same array.
        if (newI18nText == null) {
            String newI18n = CommonUtil.getSysParams("FILECREATION_NEW_TEXT");
            if (newI18n == null) {
                newI18n = "new";
            }
            newI18nText = newI18n.split(",");
        }

        // For access type 5, a lowercased FILE_NAME starting with any configured prefix triggers
        // getEMCFileCreationName. Prefixes are compared as stored, so they match only if given in
        // lowercase.
        if (accessType == 5) {
            for (int i = 0; i < newI18nText.length; i++) { // file names starting with a configured "new" prefix are resolved to the actual created file name

                if (((String) row.get("FILE_NAME")).toLowerCase().startsWith(newI18nText[i])) {
                    this.getEMCFileCreationName(row, domainName);
                    break;
                }
            }

        }


        if ((eventTbl.get("ACCESS_TYPE") != null) && ((Integer) eventTbl.get("ACCESS_TYPE")) == 14) {
            accessType = 14;
        }

        if ((eventTbl.get("ACCESS_TYPE") != null) && ((Integer) eventTbl.get("ACCESS_TYPE")) == 6) {
            accessType = 6;
        }

        // Access mask rules. Events 4670, 4907 and 4659 map directly to 3, 4 and 10. For failures
        // (event type 16): bit 65536 gives 10, otherwise bit 2 gives 2, otherwise bit 1 gives 1.
        if (accessType == 0) {
            Long accesses = (Long) row.get("ACCESS_MASK");

            if (eventNumber == 4670) {
                accessType = 3;
            } else if (eventNumber == 4907) {
                accessType = 4;
            } else if (eventNumber == 4659) {
                accessType = 10;
            } else if (eventType == 16) {
                if ((accesses & 65536L) == 65536L) {
                    accessType = 10;
                } else if (((accesses & 65536L) != 65536L) && ((accesses & 2L) == 2L)) {
                    accessType = 2;
                } else if (((accesses & 1L) == 1L) && ((accesses & 131072L) == 131072L) && ((accesses & 2L) != 2L)) {
                    accessType = 1;
                } else if (((accesses & 1L) == 1L) && ((accesses & 2L) != 2L)) {
                    accessType = 1;
                }
            } else if (eventType == 8) {

                // && binds tighter than ||, so each of the three full-mask tests is paired only
                // with its own event number. For example, a 4656 mask with every bit of 1442207
                // set gives 7.
                if ((accesses & 1442207L) == 1442207L && (eventNumber == 4656) || (accesses & 393631L) == 393631L && (eventNumber == 560) || ((accesses & 1245590L) == 1245590L) && (eventNumber == 560)) {
                    accessType = 7;
                } else if (((accesses & 1L) == 1L) && ((eventNumber == 560) || (eventNumber == 4656))) {
                    accessType = 1;
                } else if ((eventNumber == 4663) || (eventNumber == 5140)) {
                    if (accesses.equals(65536L)) {
                        accessType = 10;
                    } else if ((accesses & 1L) == 1L) {
                        accessType = 1;
                    } else if (((accesses & 4L) == 4L) || ((accesses & 2L) == 2L)) {
                        accessType = 2;
                    } else if (((accesses & 256L) == 256L) && (eventCategory == 12812)) {
                        accessType = 7;
                    }
                } else if (((accesses & 1114240L) == 1114240L) && ((eventNumber == 560) || (eventNumber == 4656))) {
                    accessType = 6;
                } else if ((eventNumber == 560) || (eventNumber == 563)) {
                    if (accesses.equals(65536L) || (accesses & 65536L) == 65536L) {
                        accessType = 10;
                    } else if ((accesses == 4L) || (accesses == 2L) || (accesses == 6L) || ((accesses & 4L) == 4L) || ((accesses & 2L) == 2L) || ((accesses & 256L) == 256L)) {
                        accessType = 2;
                    } else if (accesses.equals(262144L) || (accesses & 262144L) == 262144L) {
                        accessType = 3;
                    }
                }

            }
        }

        // A 9999 rename into a different folder under the same name is reported as a move (6).
        // "\\s\a\f.txt" to "\\s\b\f.txt" qualifies. Both UNC_NAME and NEW_UNC_NAME must be in the
        // event table, because isFileMove does not accept null.
        if (accessType == 14 && eventNumber == 9999 && this.isFileMove((String) eventTbl.get("UNC_NAME"), (String) eventTbl.get("NEW_UNC_NAME"), true)) {
            accessType = 6;
        }

        if (accessType != 0) {
            this.setAccessRights(row, accessType, eventType, eventTbl);
        }
    }

    /**
     * The message reads USERNAME and UNC_NAME from the row, so both should be set before this is
     * called.
     */
    private void setAccessRights(Row row, int accessType, int eventType, HashMap<String, Object> eventTbl) {
        row.set("ACCESS_TYPE", accessType);
        row.set("ACCESS_TYPE_TEXT", FileAccessUtil.getAccessTypeString(accessType, 0));
        row.set("FORMAT_MESSAGE", this.getFormatMessage(row, accessType, eventType, eventTbl));
    }

    protected String getFormatMessage(Row row, int accessType, int eventType, HashMap<String, Object> eventTbl) {
        StringBuilder message = new StringBuilder(RB.getString("adap.ADMPObjects.display_text.User"));

        boolean isNetappMoveEvent = false;
        boolean isMoveEvent = false;
        boolean isHitachiMoveEvent = false;
        message.append(" '").append(row.get("USERNAME"));
        if (eventType == 16) {
            message.append(RB.getString("adap.ObjectAccessListener.s_attempt_to"));
        } else if (eventType == 8) {
            message.append("' "); //include space.    
        }
        long machineType = (Long) eventTbl.get("MachineType");
        // Only the first matching move flag is set. The flags decide where the target path comes
        // from: NEW_UNC_NAME unconditionally, NEW_UNC_NAME only when present, or the event's
        // Rename field.
        if ((MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(256L, 524288L, 131072L)) && ((accessType == 6) || (accessType == 14)) || (MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(16777216L, 17179869184L)) && (accessType == 14)))) {
            isNetappMoveEvent = true;
        } else if ((machineType & 4294967296L) == 4294967296L && (accessType == 6)) {
            isHitachiMoveEvent = true;
        } else if (!MachineTypeUtil.checkMachineTypeExists((Long) eventTbl.get("MachineType"), Arrays.asList(256L)) && accessType == 6) {
            isMoveEvent = true;
        } else if (MachineTypeUtil.checkMachineTypeExists((Long) eventTbl.get("MachineType"), Arrays.asList(16384L)) && accessType == 6) {
            isMoveEvent = true;
        }

        message.append(FileAccessUtil.getAccessTypeString(accessType, eventType));
        message.append(" " + RB.getString("adap.ObjectAccessListener.file_folder"));
        message.append(row.get("UNC_NAME"));
        message.append("'");

        if ((isNetappMoveEvent) || (isMoveEvent && (eventTbl.get("NEW_UNC_NAME") != null))) {
            message.append(" ").append(RB.getString("adap.common.event.message.text.to"));
            message.append(" '").append((String) eventTbl.get("NEW_UNC_NAME"));
            message.append("'");
        } else if (isHitachiMoveEvent) {
            message.append(" " + RB.getString("adap.common.event.message.text.to") + " " + eventTbl.get("Rename"));
        }
        // With a backslash separator, UNC_NAME "\\srv\sh\old.txt" and New FileName "new.txt"
        // append "to '\\srv\sh\new.txt'". The new name keeps the old folder.
        if ((accessType == 14) && (eventTbl.get("New FileName") != null)) {
            message.append(" ").append(RB.getString("adap.common.event.message.text.to"));
            message.append(" '").append(((String) row.get("UNC_NAME")).substring(0,
                    ((String) row.get("UNC_NAME")).lastIndexOf(File.separator) + 1));
            message.append(eventTbl.get("New FileName"));
            message.append("'");
        }
        if (eventType == 16) {
            message.append(RB.getString("adap.ObjectAccessListener.failed"));
        }
        if (((machineType & 4294967296L) == 4294967296L) && (accessType == 14)) {
            message.append(" " + RB.getString("adap.common.event.message.text.to") + " " + eventTbl.get("Rename") + ".");
        } else {
            message.append(".");
        }
        return message.toString();
    }

    /**
     * ACEs are matched by map equality through List.contains. With an empty original list every
     * new ACE is added, and with an empty new list every old one is removed. Otherwise each side
     * is checked against the other. Original [A,B] against new [B,C] reports C added and A
     * removed. Matching ignores counts, so duplicated entries present on both sides are not
     * reported.
     */
    public static Row compareAcList(String domainName, Row row, List<HashMap<String, Object>> newAcl, List<HashMap<String, Object>> originalAcl, String objectType) {
        int addedCount = 0;
        int removedCount = 0;

        ArrayList<JSONObject> aceRowList = new ArrayList<JSONObject>();
        Integer eventNum = (Integer) row.get("EVENT_NUMBER");
        if (originalAcl.isEmpty()) {
            addedCount = newAcl.size();
            for (int i = 0; i < newAcl.size(); i++) {
                HashMap<String, Object> aceTable = newAcl.get(i);
                JSONObject aceRow;
                // Events 4869 to 4900 build their ACE JSON through CertificateServiceListenerUtil
                // with the row's SOURCE. All other events use getACERow.
                if (eventNum >= 4869 && eventNum <= 4900) {
                    aceRow = CertificateServiceListenerUtil.getInstance().getACERow(domainName, RB.getString("adap.Reports.Schedule_Report.added"), aceTable, objectType, (String) row.getString("SOURCE"), row);
                } else {
                    aceRow = getACERow(domainName, RB.getString("adap.Reports.Schedule_Report.added"), aceTable, objectType, row);
                }

                aceRowList.add(aceRow);
            }
        } else if (newAcl.isEmpty()) {
            removedCount = originalAcl.size();

            for (int i = 0; i < originalAcl.size(); i++) {
                HashMap<String, Object> aceTable = originalAcl.get(i);

                JSONObject aceRow;
                if (eventNum >= 4869 && eventNum <= 4900) {
                    aceRow = CertificateServiceListenerUtil.getInstance().getACERow(domainName, RB.getString("adap.ObjectAccessListener.removed"), aceTable, objectType, (String) row.getString("SOURCE"), row);
                } else {
                    aceRow = getACERow(domainName, RB.getString("adap.ObjectAccessListener.removed"), aceTable, objectType, row);
                }
                aceRowList.add(aceRow);
            }
        } else {
            for (int i = 0; i < newAcl.size(); i++) {
                HashMap<String, Object> aceTable = newAcl.get(i);
                if (!originalAcl.contains(aceTable)) {
                    addedCount++;

                    JSONObject aceRow;
                    if (eventNum >= 4869 && eventNum <= 4900) {
                        aceRow = CertificateServiceListenerUtil.getInstance().getACERow(domainName, RB.getString("adap.Reports.Schedule_Report.added"), aceTable, objectType, (String) row.getString("SOURCE"), row);
                    } else {
                        aceRow = getACERow(domainName, RB.getString("adap.Reports.Schedule_Report.added"), aceTable, objectType, row);
                    }
                    aceRowList.add(aceRow);
                }
            }
            for (int i = 0; i < originalAcl.size(); i++) {
                HashMap<String, Object> aceTable = originalAcl.get(i);
                if (!newAcl.contains(aceTable)) {
                    removedCount++;
                    JSONObject aceRow;
                    if (eventNum >= 4869 && eventNum <= 4900) {
                        aceRow = CertificateServiceListenerUtil.getInstance().getACERow(domainName, RB.getString("adap.ObjectAccessListener.removed"), aceTable, objectType, (String) row.getString("SOURCE"), row);
                    } else {
                        aceRow = getACERow(domainName, RB.getString("adap.ObjectAccessListener.removed"), aceTable, objectType, row);
                    }
                    aceRowList.add(aceRow);
                }
            }
        }

        // The summary text reads "<n> <added text>, <m> <removed text>", leaving out any part
        // whose count is 0. With no differences the method returns null, which callers take as
        // "nothing changed".
        String aclChangeSummaryColumn = getACLChangeSummaryColumn(row.getTableName());
        StringBuilder aclChangeSummary = new StringBuilder();
        if (addedCount > 0) {
            aclChangeSummary.append(addedCount).append(" ").append(RB.getString("adap.ObjectAccessListener.aces_added"));
        }
        if (addedCount > 0 && removedCount > 0) {
            aclChangeSummary.append(", ");
        }
        if (removedCount > 0) {
            aclChangeSummary.append(removedCount).append(" ").append(RB.getString("adap.ObjectAccessListener.aces_removed"));
        }

        if (aclChangeSummary.length() > 0) {
            row.set(aclChangeSummaryColumn, aclChangeSummary.toString());
        } else {
            row = null;
        }

        if (row != null) {
            if (!aceRowList.isEmpty()) {
                try {
                    Object columnName = getACLColumnName(row.getTableName());

                    // The group-management tables map to a list of columns. Only its first column
                    // receives the ACE JSON.
                    if (columnName instanceof List) { // this is for Group Management 
                        columnName = ((ArrayList) columnName).get(0); // the first column holds the ACE details
                    }
                    // ArrayList.toString joins the JSONObject texts inside brackets with ", ", so
                    // the column holds a JSON array of the changed ACEs.
                    row.set(columnName.toString(), aceRowList.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return row;
    }

    /**
     * Resolves the trustee SID twice with the static source: once for its name ("false") and once
     * for its domain or server ("true"). For non-"DS" types, the permission text comes from
     * AccessMask, which must then be present; a blank result becomes "-". Applies-to text comes
     * from the ACE flags for "File" and from the ACE table for other types.
     */
    public static JSONObject getACERow(String domainName, String modificationType, HashMap<String, Object> aceTable, String objectType, Row row) {

        String trustee = (String) aceTable.get("Trustee");

        String securityPrinciple = ADAP_OBJECT_CACHE_API.getObjectAttrFromSID(domainName, trustee, "NAME", null, source, "false", null, row);
        String domainORserver = ADAP_OBJECT_CACHE_API.getObjectAttrFromSID(domainName, trustee, "NAME", null, source, "true", null, row);
        Integer aceTypeInt = (Integer) aceTable.get("AceType");
        Integer aceFlags = (Integer) aceTable.get("AceFlags");

        String permission = (!objectType.equalsIgnoreCase("DS")) ? DelegationConstants.getAccessMaskString(aceTable.get("AccessMask").toString(), objectType) : DelegationConstants.getPermissionString(aceTable, domainName, "DS");
        if ("".equals(permission.trim())) {
            permission = "-";
        }

        String aceTypeStr = DelegationConstants.getFileAceTypeString(aceTypeInt, aceFlags);
        String appliesTo = (!objectType.equalsIgnoreCase("File")) ? DelegationConstants.getAppliesToString(aceTable, domainName, "DS") : DelegationConstants.getFileAppliesToString(aceFlags);
        String inheritedAceStr = DelegationConstants.isInheritedString(aceFlags);

        JSONObject aclChanges = new JSONObject();
        try {
            aclChanges.put("MODIFICATION_TYPE", modificationType);
            aclChanges.put("TRUSTEE_SID", trustee);
            aclChanges.put("SECURITY_PRINCIPAL", securityPrinciple);
            aclChanges.put("DOMAIN_OR_SERVER", domainORserver);
            aclChanges.put("PERMISSION", permission);
            aclChanges.put("ACE_TYPE", aceTypeStr);
            aclChanges.put("APPLIES_TO", appliesTo);
            aclChanges.put("INHERITED_ACE", inheritedAceStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return aclChanges;
    }

    /**
     * Returns null for tables not in the map, and a list of column names for the group-management
     * tables.
     */
    public static Object getACLColumnName(String tableName) {
        return ACL_COLUMN_MAP.get(tableName);
    }

    /**
     * Each table also has a "_0" variant mapped to the same column. The "_0" group entry gets its
     * own copy of the list, so changing one list does not affect the other.
     */
    private static HashMap<String, Object> populateAclColumnMap() {
        HashMap<String, Object> aclColumnMap = new HashMap<String, Object>();

        aclColumnMap.put("AUDUserMgmt", "NEW_UAC_VALUE");
        aclColumnMap.put("AUDUserMgmt_0", "NEW_UAC_VALUE");

        aclColumnMap.put("AUDComputerMgmt", "NEW_UAC_VALUE");
        aclColumnMap.put("AUDComputerMgmt_0", "NEW_UAC_VALUE");

        aclColumnMap.put("AUDADOAuditInfo", "HANDLE_ID");
        aclColumnMap.put("AUDADOAuditInfo_0", "HANDLE_ID");

        aclColumnMap.put("AUDOUMgmt", "HANDLE_ID");
        aclColumnMap.put("AUDOUMgmt_0", "HANDLE_ID");

        aclColumnMap.put("AUDGPOMgmt", "HANDLE_ID");
        aclColumnMap.put("AUDGPOMgmt_0", "HANDLE_ID");

        aclColumnMap.put("AUDDNSAuditInfo", "HANDLE_ID");
        aclColumnMap.put("AUDDNSAuditInfo_0", "HANDLE_ID");

        aclColumnMap.put("AUDFileAuditInfo", "PRIVILEGES_USED");
        aclColumnMap.put("AUDFileAuditInfo_0", "PRIVILEGES_USED");
        
        aclColumnMap.put("AUDFileIntegrityMonitor", "PRIVILEGES_USED");
        aclColumnMap.put("AUDFileIntegrityMonitor_0", "PRIVILEGES_USED");

        ArrayList<String> audGroupMgmtList = new ArrayList<String>();
        audGroupMgmtList.add("PERMISSION_CHANGES");
        audGroupMgmtList.add("MEMBER_NAME");
        aclColumnMap.put("AUDGroupMgmt", audGroupMgmtList);
        aclColumnMap.put("AUDGroupMgmt_0", audGroupMgmtList.clone());
        return aclColumnMap;
    }

    /**
     * Tables are matched by prefix. File tables put the summary in ACL_CHANGE, the listed
     * directory tables put it in REMARKS, and any other table gets "".
     */
    public static String getACLChangeSummaryColumn(String tableName) {
        if (tableName.startsWith("AUDFileAuditInfo") || (tableName.startsWith("AUDFileIntegrityMonitor"))) {
            return "ACL_CHANGE";
        } else if (tableName.startsWith("AUDUserMgmt") || tableName.startsWith("AUDComputerMgmt") || tableName.startsWith("AUDADOAuditInfo") || tableName.startsWith("AUDOUMgmt") || tableName.startsWith("AUDGPOMgmt") || tableName.startsWith("AUDDNSAuditInfo") || tableName.startsWith("AUDGroupMgmt")) {
            return "REMARKS";
        } else {
            return "";
        }
    }

    /**
     * An action with no access type yields 0, which setAccessRights reads as "derive the type from
     * the access mask".
     */
    private int getAccessType(Long actionId) {
        int result = 0;
        Integer accessType = Action.getAccessType(actionId);
        if (accessType != null) {
            result = (int) accessType;
        }
        return result;
    }

    /**
     * Splits both paths at their last separator. It is a move only when the folders differ and the
     * final names match. "\\s\a\f.txt" to "\\s\a\g.txt" is a rename and returns false. A path with
     * no separator also returns false.
     */
    private boolean isFileMove(String oldPath, String newPath, boolean isBackSlash) {
        int oldLastIndex = oldPath.lastIndexOf(isBackSlash ? "\\" : "/");
        int newLastIndex = newPath.lastIndexOf(isBackSlash ? "\\" : "/");
        if ((oldLastIndex == -1) || (newLastIndex == -1)) {
            return false;
        }
        String oldPrefix = oldPath.substring(0, oldLastIndex);
        String oldSuffix = oldPath.substring(oldLastIndex + 1, oldPath.length());
        String newPrefix = newPath.substring(0, newLastIndex);
        String newSuffix = newPath.substring(newLastIndex + 1, newPath.length());
        boolean isMove = (!oldPrefix.equals(newPrefix)) && (oldSuffix.equals(newSuffix));
        return isMove;
    }

    private static String getClientMachineDetails(HashMap<String, Object> eventTable) {

        String clientMachineDetails = ClientIPResolverCore.getClientDetails(eventTable);

        return clientMachineDetails;
    }

}
