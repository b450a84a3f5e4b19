/*
 * Decides whether a file-access audit event, held as a map of field names to values, matches a
 * monitor's configured shares, and fills in the event's UNC path when it does.
 * checkForFileObjectCriteriaResult picks a path by machine type and event code, then hands off to
 * the private checkForFileShareCriteria, which walks the monitor's share map for the event's
 * server and turns the local, junction or agent path into the share's UNC path. Both write results
 * and a cached exclusion flag back into the same event map, so later calls on that map see them. A
 * static map from share location to share name, loaded when the class initializes and reloadable
 * through updateSharesUncPathMap, supplies the share name. Other methods filter events for file
 * integrity monitoring and match create or paste actions.
 */
package com.adventnet.sym.adsm.auditing.server.monitor;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.azure.core.fileshare.core.AzureStorageProcessor;
import com.adventnet.sym.adsm.auditing.server.config.SERVER_CONFIG_CONSTANTS;
import com.adventnet.sym.adsm.auditing.server.fileaudit.ExcludeFilesHandler;
import com.adventnet.sym.adsm.auditing.server.fileaudit.cluster.ClusterMonitorCriteria;
import com.adventnet.sym.adsm.auditing.server.fileaudit.nas.huawei.HuaweiHandler;
import com.adventnet.sym.adsm.auditing.server.fileaudit.nas.netapp.NetAppHandler;
import com.adventnet.sym.adsm.auditing.server.fileaudit.nas.qnap.QnapHandler;
import com.adventnet.sym.adsm.auditing.server.fileaudit.synology.SynologyHandler;
import com.adventnet.sym.adsm.auditing.server.fileintegrity.FIMExcludeManager;
import com.adventnet.sym.adsm.auditing.server.fileintegrity.FileIntegrityManager;
import com.adventnet.sym.adsm.auditing.server.importlog.ImportLogFileUtil;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;
import com.adventnet.sym.adsm.common.server.util.MachineTypeUtil;
import com.adventnet.sym.adsm.common.server.util.StrUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;
import java.util.regex.Pattern;

public class ObjectAccessMonitor {

    private static ObjectAccessMonitor oaMonitorHandler = null;

    /**
     * Holder-class singleton: the JVM creates INSTANCE when getInstance first touches the holder,
     * and class initialization makes that creation happen once even under concurrent calls.
     */
    private static class SingletonHolder {
        public static final ObjectAccessMonitor INSTANCE = new ObjectAccessMonitor();
    }

    public static ObjectAccessMonitor getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Maps a lowercased share LOCATION to its SHARE_NAME, for shares loaded by
     * updateSharesUncPathMap. Share matching reads it with the share's UNC value (key 8 of the
     * share's path map) to set "Share Unc Path", which becomes null when that value is not a key
     * here.
     */
    private static HashMap<String, String> sharesUncPathMap = null;
    private static final ClusterMonitorCriteria CLUSTER_MONITOR_CRITERIA = ClusterMonitorCriteria.getInstance();
    private static final ExcludeFilesHandler EXCLUDE_FILES_HANDLER = ExcludeFilesHandler.getInstance();
    private static final FileIntegrityManager FILE_INTEGRITY_MANAGER = FileIntegrityManager.getInstance();
    private static final FIMExcludeManager FIM_HANDLER = FIMExcludeManager.getInstance();
    /**
     * Read once while the class initializes; Boolean.valueOf gives true only for the text "true"
     * in any case, so a missing parameter means false. When true, shares that miss the direct
     * prefix test can still match through the mounted-drive fallback in checkForFileShareCriteria.
     */
    private static final Boolean IS_MOUNTED_DRIVE = Boolean.valueOf(CommonUtil.getSysParams("IsMountedDrive"));
    private static final AdventNetResourceBundle RB = ResourceBundleMgr.getInstance().getBundle();
    private static Logger logger = Logger.getLogger("ReportLogger");
    /**
     * Action ids are resolved from the database once, during class initialization, with the
     * anonymous-subclass initializer. checkCreatePasteEvent compares an action's id against this
     * list and against copyActions.
     */
    private static List<Long> createActions = new ArrayList<Long>() {{
        add(DBObjectUtil.getUVHValues("AUDAction", "AUDAction:action_id:2032"));
        add(DBObjectUtil.getUVHValues("AUDAction", "AUDAction:action_id:3432"));
        add(DBObjectUtil.getUVHValues("AUDAction", "AUDAction:action_id:2033"));
        add(DBObjectUtil.getUVHValues("AUDAction", "AUDAction:action_id:3433"));
    }};

    /**
     * Ids of copy actions; checkCreatePasteEvent lets these match both paste events and plain
     * create events.
     */
    private static List<Long> copyActions = new ArrayList<Long>() {{
        add(DBObjectUtil.getUVHValues("AUDAction", "AUDAction:action_id:2019"));
        add(DBObjectUtil.getUVHValues("AUDAction", "AUDAction:action_id:3419"));
        add(DBObjectUtil.getUVHValues("AUDAction", "AUDAction:action_id:2024"));
        add(DBObjectUtil.getUVHValues("AUDAction", "AUDAction:action_id:3424"));
    }};

    static {
        // Runs while the class initializes, so the share-name map is filled before the first event
        // is checked; later share changes show only after another call to updateSharesUncPathMap.
        updateSharesUncPathMap();
    }

    /**
     * Rebuilds sharesUncPathMap from the AUDShareSaclDetails table. The new map is assigned before
     * the query runs, so if the query throws, the exception is printed and the field keeps an
     * empty or partly filled map instead of the previous entries.
     */
    public static void updateSharesUncPathMap() {
        try {
            sharesUncPathMap = new HashMap<String, String>();
            // Limits the load with a criterion on the IS_DELETED column against 0.
            Criteria criteria = new Criteria(Column.getColumn("AUDShareSaclDetails", "IS_DELETED"), Integer.valueOf(0), 0);

            DataObject dObj = DataAccess.get("AUDShareSaclDetails", criteria);
            if(!dObj.isEmpty()){
                Iterator iter = dObj.getRows("AUDShareSaclDetails");
                while (iter.hasNext()) {
                    Row row = (Row) iter.next();
                    // Keys are lowercased so lookups do not depend on the case of the stored
                    // location; when two rows share a location, the later row's SHARE_NAME
                    // replaces the earlier one.
                    sharesUncPathMap.put(((String) row.get("LOCATION")).toLowerCase(), (String) row.get("SHARE_NAME"));
                }
            }

            logger.info("sharesUncPathMap:: " + sharesUncPathMap);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when the event passes the monitor's file-object criteria, and may write "UNC
     * Path" and related keys into eventTable as a side effect. The branch depends on the machine
     * type and, in the first group, on EventCode. EventCode is unboxed by the == comparisons, so
     * it must be present. A machine type matching none of the groups gives false.
     */
    public boolean checkForFileObjectCriteriaResult(HashMap<String, Object> eventTable, Monitor monitor) {
        boolean found=false;
        boolean clusterShared=false;
        Long machineType = (Long) eventTable.get("MachineType");
        if(MachineTypeUtil.checkMachineTypeExists(machineType,Arrays.asList(4L, 64L, 256L, 65536L, 131072L, 4294967296L, 274877906944L))){
            Integer eventNumber = (Integer) eventTable.get("EventCode");
            String source=null;
            // first condition to check whether domain is equal or not
            if((eventNumber == 560 || eventNumber == 4656 || eventNumber == 4663 || eventNumber == 4670 || eventNumber == 4907 || eventNumber == 563 || eventNumber == 4659 || eventNumber == 9999)){
                // The event's server name is the lowercased DomainController. For type 65536 it is
                // shortened through ImportLogFileUtil.getNameFromDnsName; for type 274877906944 it
                // is replaced by fileSystemDNSName, which is used as stored, without lowercasing.
                source=((String)eventTable.get("DomainController")).toLowerCase();
                if(MachineTypeUtil.checkMachineTypeExists(machineType,Arrays.asList(65536L))){
                    source=ImportLogFileUtil.getInstance().getNameFromDnsName(source);
                }else if(MachineTypeUtil.checkMachineTypeExists(machineType,Arrays.asList(274877906944L))){
                    source = (String) eventTable.get("fileSystemDNSName");
                }
                String domainFromEvent = (String) eventTable.get("DomainName");
                // Cluster handling. Each cluster access point name is tried as the server key with
                // isClusterShare TRUE, and the loop stops at the first one that matches. Access
                // points that only matched a drive-root share are collected in
                // clusterDriveSharedMap, keyed by the lowercased access point name, for the
                // resolution below.
                if ( !MachineTypeUtil.machineTypeEquals(machineType, Arrays.asList(1L)) && MachineTypeUtil.checkMachineTypeExists(machineType,Arrays.asList(64L, 65536L))) {
                    ArrayList<HashMap> capList = CLUSTER_MONITOR_CRITERIA.getClusterCaps(domainFromEvent, source);
                    HashMap<String, Boolean> clusterDriveSharedMap = new HashMap<String, Boolean>();
                    if (capList != null && capList.size() > 0) {
                        for (int i = 0; i < capList.size(); i++) {
                            clusterShared=false;
                            HashMap capProps = capList.get(i);
                            String capName = (String) capProps.get("CLUSTER_CAP_NAME");
                            capName = capName.toLowerCase();
                            clusterShared = checkForFileShareCriteria(capName, eventTable, Boolean.TRUE, clusterDriveSharedMap, monitor);
                            if (clusterShared) {
                                break;
                            }
                        }
                    }
                    // No access point matched directly, but some hold drive-root shares. Unless
                    // the object is excluded or lies in the recycle bin or system volume
                    // information, getSANDriveShare is tried for each collected access point,
                    // first with its flag TRUE and then, if none resolves, with FALSE. The first
                    // non-null path is stored as the UNC path.
                    if(!clusterShared && !clusterDriveSharedMap.isEmpty()) {
                        String objectName = ((String) eventTable.get(RB.getString("adap.AUDRuleVariables.variable_name.Object_Name"))).toLowerCase();
                        if(!(EXCLUDE_FILES_HANDLER.isPatternMatches(objectName) || objectName.contains("$recycle.bin") || objectName.contains(("system volume information")))){
                            for (Map.Entry<String, Boolean> entry : clusterDriveSharedMap.entrySet()) {
                                String capName = entry.getKey();
                                HashMap<String, HashMap<Integer, String>> serverShareMap = (HashMap<String, HashMap<Integer, String>>)monitor.getCriteriaServerMap().get(capName);
                                String uncPath =  MonitorManager.getSANDriveShare(monitor.getDomainName(),capName,objectName, serverShareMap ,eventTable, Boolean.TRUE, IS_MOUNTED_DRIVE );
                                if(uncPath != null){
                                    eventTable.put("UNC Path",uncPath);
                                    clusterShared=true;
                                    break;
                                }
                            }
                            if(!clusterShared) {
                                for (Map.Entry<String, Boolean> entry : clusterDriveSharedMap.entrySet()) {
                                    String capName = entry.getKey();
                                    HashMap<String, HashMap<Integer, String>> serverShareMap = (HashMap<String, HashMap<Integer, String>>)monitor.getCriteriaServerMap().get(capName);
                                    String uncPath =  MonitorManager.getSANDriveShare(monitor.getDomainName(),capName,objectName, serverShareMap ,eventTable, Boolean.FALSE, IS_MOUNTED_DRIVE );
                                    if(uncPath != null){
                                        eventTable.put("UNC Path",uncPath);
                                        clusterShared=true;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // Still unmatched and the type matches 4 or 65536: the node's own shares are
                    // checked under its own name. Otherwise the cluster result stands, so a type
                    // that matches only 64 depends entirely on its access points.
                    if (!clusterShared && MachineTypeUtil.checkMachineTypeExists(machineType,Arrays.asList(4L, 65536L))) {
                        found = checkForFileShareCriteria(source, eventTable, Boolean.FALSE, null, monitor);
                    } else {
                        found = clusterShared;
                    }
                } else {
                    found = checkForFileShareCriteria(source, eventTable, Boolean.FALSE, null, monitor);
                }
            }else if(MachineTypeUtil.checkMachineTypeExists(machineType,Arrays.asList(256L, 65536L)) && (eventNumber ==567)){
                source=((String)eventTable.get("DomainController")).toLowerCase();
                if ( eventTable.get(RB.getString("adap.AUDRuleVariables.variable_name.Object_Name") )!= null ) {
                    found = checkForFileShareCriteria(source, eventTable, Boolean.FALSE, null,monitor);
                } else {
                    found=true;
                }
            }
            // additional object access audit event
            else if(eventNumber == 562 || eventNumber == 564 || eventNumber == 567 || eventNumber == 4658 || eventNumber == 4660){
                // These event codes are accepted without any share lookup.
                found = true;
            }
        } else if(MachineTypeUtil.checkMachineTypeExists(machineType,Arrays.asList(524288L))){
            // Branch that uses NetAppHandler. When the event has no OBJECT_JUNC_PATH yet, it is
            // computed first, and if that fails the event stays unmatched. For event 9999 the
            // handler is called again with true; the result of that second call does not affect
            // the outcome.
            boolean isJuncPathSet = true;
            String source=((String)eventTable.get("DomainController")).toLowerCase();
            if(eventTable.get("OBJECT_JUNC_PATH") == null) {
                isJuncPathSet = NetAppHandler.setNaVserverEventObjJuncPath(eventTable, false);
                Integer eventId = (Integer) eventTable.get("EventCode");
                if(eventId == 9999){
                    NetAppHandler.setNaVserverEventObjJuncPath(eventTable, true);
                }
            }
            if(isJuncPathSet) {
                found = checkForFileShareCriteria(source, eventTable, Boolean.FALSE, null, monitor);
            }
        }else if(MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(16777216L, 536870912L, 17179869184L, 4398046511104L, SERVER_CONFIG_CONSTANTS.AZURE_FILE_SHARE_ENABLED))){
            // These types skip the event-code filter and go straight to the share lookup under the
            // lowercased DomainController.
            String source=((String)eventTable.get("DomainController")).toLowerCase();
            found = checkForFileShareCriteria(source, eventTable, Boolean.FALSE, null, monitor);
        }else {
            found = Boolean.FALSE;
        }
        return found;
    }

    /*
     *   To Check for Files Share Based Criteria
     */

    private boolean checkForFileShareCriteria(String source, HashMap<String, Object> eventTable, Boolean isClusterShare, HashMap<String, Boolean> clusterDriveSharedMap, Monitor monitor) {
        // Looks up the monitor's shares for source and tests the event's object path against each
        // share. On a match it stores the translated "UNC Path" and the share name, and it returns
        // on the first share that matches. The exclusion result is cached in eventTable under
        // "isExcluded", so repeated calls for one event, as in the cluster loop, evaluate the
        // patterns once. Drive-root shares are resolved after the loop, or reported through
        // clusterDriveSharedMap when isClusterShare is TRUE.
        boolean found=false;
        //To check wether the criteria of share is Shared Network Drive
        boolean isDriveShared = Boolean.FALSE;
        HashMap<String, HashMap<Integer,String>> serverShareMap = null;
        HashMap  <Integer, String> shareFinalPath = null;
        Long machineType = (Long)(eventTable.get("MachineType"));
        serverShareMap = (HashMap<String, HashMap<Integer,String>>)monitor.getCriteriaServerMap().get(source);
        String objectName = null;
        String serverFlatName = null;
        // When the full name has no entry, the part before the first dot is tried, so
        // "fs1.corp.local" falls back to the "fs1" entry.
        if(serverShareMap == null && source.indexOf(".") != -1){
            serverFlatName = source.substring(0, source.indexOf("."));
            serverShareMap = (HashMap<String, HashMap<Integer,String>>)monitor.getCriteriaServerMap().get(serverFlatName);
        }
        if(MachineTypeUtil.checkMachineTypeExists(machineType,Arrays.asList(4294967296L, 131072L, 17179869184L))){
            Integer eventId = (Integer) eventTable.get("EventCode");
            // For these types, events 562 and 564 are accepted here, before the object name is
            // read and before any exclusion check.
            if(eventId == 562 || eventId == 564){
                return true;
            }
            objectName = ((String)eventTable.get(RB.getString("adap.AUDRuleVariables.variable_name.Object_Name" ))).toLowerCase();
        } else{
            // The object name is read under a localized key and lowercased, so it must be present
            // for every event that reaches this point.
            objectName = ((String)eventTable.get(RB.getString("adap.AUDRuleVariables.variable_name.Object_Name" ))).toLowerCase();
        }
        //to check whether file is excluded or not.
        if(eventTable.containsKey("IsParsedEvent") && !eventTable.containsKey("isExcluded")){
            String userSid = null;
            if(eventTable.get("Security ID") != null){
                userSid = (String) eventTable.get("Security ID");
            }
            if(((Long)eventTable.get("MachineType")).longValue() == 536870912L){
                userSid = SynologyHandler.getSIDFromName(eventTable);
            } else if(((Long)eventTable.get("MachineType")).longValue() == 4398046511104L){
                userSid = QnapHandler.getSIDFromName(eventTable);
            }
            String processName = null;
            if(eventTable.get("Process Name") != null){
                processName = (String) eventTable.get("Process Name") ;
            }
            if(EXCLUDE_FILES_HANDLER.isFileTypePatternMatches(objectName) || (userSid != null && EXCLUDE_FILES_HANDLER.isUserExcludeMatches(userSid))
                    || (processName != null && EXCLUDE_FILES_HANDLER.isFileProcessNameMatches(processName))){
                eventTable.put("isExcluded", true);
            }
        }
        Boolean isExcluded = null;
        // An event already marked excluded returns false at once, without trying any share.
        if(eventTable.get("isExcluded") != null && ((Boolean)eventTable.get("isExcluded")) == Boolean.TRUE){
            return found;
        }
        // A stored false is kept in the local variable so the lazy pattern checks below are
        // skipped rather than repeated.
        if(eventTable.get("isExcluded") != null) {
            isExcluded = (Boolean) eventTable.get("isExcluded");
        }
        // These raw values are used only by the branch for types 536870912, 16777216 and
        // 4398046511104, which compares the SID against the user exclusions and rewrites Object
        // Name with backslashes.
        String sid = eventTable.getOrDefault("UserSid","").toString();
        String objName = eventTable.getOrDefault("Object Name","").toString();

        // Share matching needs both a share map for this server and a non-blank object name;
        // otherwise found stays false and the drive-root fallback below is skipped too.
        if(serverShareMap != null && objectName != null && !objectName.trim().equals("")) {
            for (Map.Entry<String, HashMap<Integer, String>> entry : serverShareMap.entrySet()) {
                // key is the local path
                String shareLocalPath = entry.getKey();     //Contains localPath of the share
                // value is the UNC path
                shareFinalPath = entry.getValue();          //Contains UNC path of the share
                // Because && binds tighter than ||, this reads as (object path starts with a
                // backslash and the type is none of 524288, Azure and 16777216) or the type is
                // 536870912 or the type is 4398046511104.
                if( objectName.charAt(0) == '\\' && (!MachineTypeUtil.checkMachineTypeExists(machineType,Arrays.asList(524288L, SERVER_CONFIG_CONSTANTS.AZURE_FILE_SHARE_ENABLED, 16777216L))) || MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(536870912L)) || MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(4398046511104L))) {
                    // The share's local path loses its two-character drive prefix, so "c:\data"
                    // becomes "\data". That prefix must be followed by a backslash or be the whole
                    // object name. With UNC "\\srv\data", the object "\data\a.txt" becomes
                    // "\\srv\data\a.txt". String.replace swaps every occurrence of the trimmed
                    // path, not only the leading one.
                    if(MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(256L))) {
                        String driveTrimmedPath =shareLocalPath.substring(2);
                        if(objectName.startsWith(driveTrimmedPath+"\\") || objectName.equals(driveTrimmedPath)) {
                            eventTable.put("Share Unc Path", sharesUncPathMap.get(shareFinalPath.get(8)));
                            // A UNC path already in the event counts as a match with no further
                            // exclusion check and no rewrite.
                            if(eventTable.get("UNC Path") != null){
                                found = true;
                            } else {
                                // The pattern exclusion is computed lazily and cached in the event
                                // map so other shares and later calls reuse it.
                                if(isExcluded == null){
                                    isExcluded = EXCLUDE_FILES_HANDLER.isPatternMatches(objectName);
                                    eventTable.put("isExcluded", isExcluded);
                                }
                                if(!isExcluded){
                                    found = true;
                                    if(objectName.endsWith("\\")){
                                        objectName = objectName.substring(0, objectName.length()-1);
                                    }
                                    eventTable.put("UNC Path", objectName.replace(driveTrimmedPath, shareFinalPath.get(8)));
                                }
                            }
                            break;
                        }
                    } else if(MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(131072L))){
                        // Unlike the previous branch, only a plain prefix is required here, with
                        // no separator check. A matched event whose Object Type is "Dir" is
                        // recorded as a File, and "Folder" is kept in Object Type Original.
                        String driveTrimmedPath =shareLocalPath.substring(2);
                        if(objectName.startsWith(driveTrimmedPath)) {
                            eventTable.put("Share Unc Path", sharesUncPathMap.get(shareFinalPath.get(8)));
                            if(eventTable.get("UNC Path") != null){
                                found = true;
                            } else {
                                if(isExcluded == null){
                                    isExcluded = EXCLUDE_FILES_HANDLER.isPatternMatches(objectName);
                                    eventTable.put("isExcluded", isExcluded);
                                }
                                if(!isExcluded){
                                    found = true;
                                    if(objectName.endsWith("\\")){
                                        objectName = objectName.substring(0, objectName.length()-1);
                                    }
                                    eventTable.put("UNC Path", objectName.replace(driveTrimmedPath, shareFinalPath.get(8)));
                                    if((eventTable.get("Object Type") != null) && eventTable.get("Object Type").toString().equals("Dir")){
                                        eventTable.put("Object Type Original", "Folder");
                                        eventTable.put("Object Type", "File");
                                    }
                                }
                            }
                            break;
                        }
                    } else {
                        // For parsed events whose share entry has a value under key 2, that value
                        // replaces the map key as the local path to compare. A missing or
                        // non-Boolean IsParsedEvent throws inside the try and leaves isAgent
                        // false.
                        boolean isAgent = false;
                        try {
                            if( eventTable.containsKey("IsParsedEvent") && (boolean) eventTable.get("IsParsedEvent")  ){
                                if(shareFinalPath.get(2) != null){
                                    isAgent = true;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if(isAgent){
                            shareLocalPath = shareFinalPath.get(2);
                            if(objectName.startsWith(shareLocalPath.toLowerCase())) {
                                eventTable.put("Share Unc Path", sharesUncPathMap.get(shareFinalPath.get(8)));
                                if(eventTable.get("UNC Path") != null){
                                    found = true;
                                } else {
                                    if(isExcluded == null){
                                        isExcluded = EXCLUDE_FILES_HANDLER.isPatternMatches(objectName);
                                        eventTable.put("isExcluded", isExcluded);
                                    }
                                    if(!isExcluded){
                                        found = true;
                                        // The trailing backslash is dropped before the swap so the
                                        // share UNC keeps the object's own separator. With agent
                                        // path "d:\share\" and object "d:\share\x.txt", the result
                                        // is the share UNC followed by "\x.txt".
                                        shareLocalPath = shareLocalPath.endsWith("\\") ? shareLocalPath.substring(0, shareLocalPath.length() - 1) : shareLocalPath;
                                        eventTable.put("UNC Path", objectName.replace(shareLocalPath.toLowerCase(), shareFinalPath.get(8)));
                                    }
                                }
                                break;
                            }
                        }else {
                            // A three-character local path such as "c:\" is a whole-drive share.
                            // It is not matched here; it is only flagged for getSANDriveShare
                            // after the loop, or recorded for the caller when this is a cluster
                            // check.
                            if (shareLocalPath.length() == 3) {
                                isDriveShared = Boolean.TRUE;
                                if (isClusterShare) {
                                    clusterDriveSharedMap.put(source, Boolean.TRUE);
                                }

                            } else {
                                // Splits the local path into the drive part and the rest.
                                // "c:\projects\q1" gives pathUNC "c:\" and driveTrimmedPath
                                // "projects\q1".
                                String pathUNC = shareLocalPath.substring(0, 3);
                                String driveTrimmedPath = shareLocalPath.substring(3);
                                // QNAP
                                if(machineType.longValue() == 4398046511104L){
                                    pathUNC = pathUNC + driveTrimmedPath.substring(0,driveTrimmedPath.indexOf("\\")) + objectName;
                                    driveTrimmedPath = shareLocalPath.substring(9);
                                    driveTrimmedPath = driveTrimmedPath.substring(driveTrimmedPath.indexOf("\\"),driveTrimmedPath.length()) + "\\";
                                }
                                // Synology
                                if(machineType.longValue() == 536870912L){
                                    // With local path "c:\vol1\share", pathUNC becomes "c:\vol1"
                                    // followed by the object name, and driveTrimmedPath becomes
                                    // "\share\", which the object path must start with.
                                    pathUNC = pathUNC + driveTrimmedPath.substring(0,driveTrimmedPath.indexOf("\\")) + objectName;
                                    driveTrimmedPath = driveTrimmedPath.substring(driveTrimmedPath.indexOf("\\"),driveTrimmedPath.length())+"\\";
                                }
                                String shareTrimmedPath = "";
                                // Cuts the object name after each of its first three backslashes,
                                // dropping a leading backslash and two segments.
                                // "\device\harddiskvolume2\projects\q1\a.txt" becomes
                                // "projects\q1\a.txt". If backslashes run out, indexOf gives -1,
                                // the cut starts at 0 and the text is left as it is.
                                if(machineType.longValue() != 536870912L && machineType.longValue() != 4398046511104L) {
                                    int slashPointer = objectName.indexOf("\\") + 1;
                                    shareTrimmedPath = objectName.substring(slashPointer);
                                    slashPointer = shareTrimmedPath.indexOf("\\") + 1;
                                    shareTrimmedPath = shareTrimmedPath.substring(slashPointer);
                                    slashPointer = shareTrimmedPath.indexOf("\\") + 1;
                                    shareTrimmedPath = shareTrimmedPath.substring(slashPointer);
                                }else{
                                    shareTrimmedPath=objectName;
                                    // For the two NAS types the object name is already
                                    // share-relative and is compared unchanged; the rebuilt drive
                                    // path is stored as "Full Path".
                                    eventTable.put("Full Path",pathUNC);
                                }

                                // True when the object is not under the share. A trimmed path that
                                // ends in a backslash needs a plain prefix; one without it must be
                                // followed by a backslash or equal the whole name, so
                                // "projects\q1" does not match "projects\q10\x".
                                if (driveTrimmedPath.endsWith("\\") ? (!shareTrimmedPath.startsWith(driveTrimmedPath)) : (!shareTrimmedPath.startsWith(driveTrimmedPath + "\\") && !shareTrimmedPath.equals(driveTrimmedPath))) {
                                    if(IS_MOUNTED_DRIVE){
                                        isDriveShared = Boolean.TRUE;
                                        if (isClusterShare) {
                                            clusterDriveSharedMap.put(source, Boolean.TRUE);
                                        }
                                        // The mounted-drive fallback keeps the share path after
                                        // its first backslash: "projects\q1" becomes "q1", and an
                                        // object "q1\a.txt" maps to the share UNC plus "\a.txt". A
                                        // share path with no backslash is kept whole, because
                                        // indexOf gives -1 and the cut starts at 0. The loop stops
                                        // only when this prefix matches.
                                        String finalTrimmedPath = driveTrimmedPath.substring(driveTrimmedPath.indexOf("\\") + 1, driveTrimmedPath.length());
                                        if(shareTrimmedPath.startsWith(finalTrimmedPath) ) {
                                            eventTable.put("Share Unc Path", sharesUncPathMap.get(shareFinalPath.get(8)));
                                            if(eventTable.get("UNC Path") != null){
                                                found = true;
                                            } else {
                                                if(isExcluded == null){
                                                    isExcluded = EXCLUDE_FILES_HANDLER.isPatternMatches(objectName);
                                                    eventTable.put("isExcluded", isExcluded);
                                                }
                                                if(!isExcluded){
                                                    found = true;
                                                    eventTable.put("UNC Path", shareTrimmedPath.replace(finalTrimmedPath, shareFinalPath.get(8)));
                                                }
                                            }
                                            break;
                                        }
                                    }
                                } else {
                                    eventTable.put("Share Unc Path", sharesUncPathMap.get(shareFinalPath.get(8)));
                                    if(eventTable.get("UNC Path") != null){
                                        found = true;
                                    } else {
                                        if(isExcluded == null){
                                            isExcluded = EXCLUDE_FILES_HANDLER.isPatternMatches(objectName);
                                            eventTable.put("isExcluded", isExcluded);
                                        }
                                        if(!isExcluded){
                                            found = true;
                                            // This branch is reached only when shareTrimmedPath
                                            // starts with driveTrimmedPath, so replaceFirstString
                                            // swaps that leading part. "projects\q1\a.txt" with
                                            // UNC "\\srv\q1" gives "\\srv\q1\a.txt".
                                            eventTable.put("UNC Path", replaceFirstString(shareTrimmedPath, driveTrimmedPath, shareFinalPath.get(8)));
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
                else if(MachineTypeUtil.checkMachineTypeExists(machineType,Arrays.asList(524288L))){
                    // Junction-path matching for the NetApp-handled type. The share's UNC and
                    // junction path are cached in its path map under keys 101 and 102. They are
                    // derived once and written back into the monitor's map entry, so later events
                    // reuse them.
                    String shareUncPath=null, shareJuncPath=null;
                    String objUncPath = (String) eventTable.get("UNC Path");
                    String objJuncPath = (String) eventTable.get("OBJECT_JUNC_PATH");
                    if(shareFinalPath.containsKey(101) && shareFinalPath.containsKey(102)){
                        shareUncPath = shareFinalPath.get(101);
                        shareJuncPath = shareFinalPath.get(102);
                    } else {
                        shareUncPath = shareFinalPath.get(8);
                        // The junction path comes from the local-path key. "c:\vol\proj\" loses
                        // "c:", has its backslashes turned into slashes and loses its trailing
                        // slash, ending as "/vol/proj".
                        shareJuncPath = entry.getKey();
                        if(shareJuncPath != null && (shareJuncPath.startsWith("c:\\") || shareJuncPath.startsWith("C:\\"))){
                            shareJuncPath = shareJuncPath.substring(2);
                            shareJuncPath = StrUtil.replace(shareJuncPath, "\\", "/");
                        }
                        if(shareJuncPath != null && shareJuncPath.endsWith("/")){
                            shareJuncPath = shareJuncPath.substring(0, shareJuncPath.length()-1);
                        }
                        shareFinalPath.put(101, shareUncPath);
                        shareFinalPath.put(102, shareJuncPath);
                    }
                    // An empty or "/" junction path is skipped, since "/" would prefix-match every
                    // object junction path.
                    if(shareJuncPath != null && !shareJuncPath.isEmpty() && !(shareJuncPath.equals("/"))   ) {
                        // regionMatches with true compares, ignoring case, the first
                        // shareJuncPath.length() characters of the object's junction path against
                        // the share's junction path.
                        if(objJuncPath != null && objJuncPath.regionMatches(true, 0, shareJuncPath, 0, shareJuncPath.length())){
                            if(eventTable.get("UNC Path") != null){
                                found = true;
                            } else {
                                if(isExcluded == null){
                                    isExcluded = EXCLUDE_FILES_HANDLER.isPatternMatches(objJuncPath);
                                    eventTable.put("isExcluded", isExcluded);
                                }
                                if(!isExcluded){
                                    if(objUncPath == null){
                                        // The junction prefix is replaced once, ignoring case, by
                                        // the share UNC, and slashes become backslashes.
                                        // "/vol/proj/a.txt" with UNC "\\svm1\proj" becomes
                                        // "\\svm1\proj\a.txt". Object Name is rewritten with
                                        // backslashes as well.
                                        objUncPath = StrUtil.replaceOnceIgnoreCase(objJuncPath, shareJuncPath, shareUncPath);
                                        objUncPath = StrUtil.replace(objUncPath,"/", "\\");
                                        eventTable.put("UNC Path", objUncPath);
                                        eventTable.put("Object Name", objJuncPath.replace("/", "\\"));
										Integer eventId = (Integer) eventTable.get("EventCode");
										// For event 9999, the second path in NEW_UNC_NAME is
										// translated the same way, and UNC_NAME takes the first
										// translated path, but only when that second path lies
										// under the same share.
										if(eventId == 9999){
											String newObjUncPath = null;
											String newObjJuncPath = (String) eventTable.get("NEW_UNC_NAME");
											if(newObjJuncPath != null && newObjJuncPath.regionMatches(true, 0, shareJuncPath, 0, shareJuncPath.length())){
												newObjUncPath =  StrUtil.replaceOnceIgnoreCase(newObjJuncPath, shareJuncPath, shareUncPath);
												newObjUncPath = StrUtil.replace(newObjUncPath,"/", "\\");
												eventTable.put("NEW_UNC_NAME", newObjUncPath); 
												eventTable.put("UNC_NAME", objUncPath);      
											}
										}
                                    }
                                    // Directories are reported with Object Type "File", and
                                    // "Folder" is kept in Object Type Original. As in the branches
                                    // above, an existing UNC path skips this step and the
                                    // exclusion check.
                                    if((eventTable.get("Object Type") != null) && eventTable.get("Object Type").toString().equals("Directory")){
                                        eventTable.put("Object Type Original", "Folder");
                                        eventTable.put("Object Type", "File");
                                    }
                                    found = true;
                                }
                            }
                            break;
                        }
                    }
                }
                else if(MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(536870912L, 16777216L, 4398046511104L))) {
                    String tempobjname = objectName.replace('/', '\\');
                    char[] originalChars = shareLocalPath.toCharArray();
                    int length = shareLocalPath.length() - 2;
                    char[] newChars = new char[length + 1];
                    System.arraycopy(originalChars, 2, newChars, 0, length);
                    newChars[length] = '\\';
                    String temp = new String(newChars);
                    eventTable.put("Object Name", objName.replace('/', '\\'));
                    // This branch applies three exclusion checks directly on every match,
                    // including the user SID, and neither reads nor writes the cached isExcluded
                    // flag.
                    if(tempobjname.contains(temp)){
                        /*
                         * Unity File alerts are stored with "/" path separator. So, During criteria processing,
                         * It is handled here
                         */
                        if(!(EXCLUDE_FILES_HANDLER.isPatternMatches(tempobjname)
                                || EXCLUDE_FILES_HANDLER.isFileTypePatternMatches(tempobjname) || EXCLUDE_FILES_HANDLER.isUserExcludeMatches(sid))){
                            found = true;
                            String path =	tempobjname.replace(temp, "");
                            HashMap<Integer, String> finalPathDetails = serverShareMap.get("c:"+temp.substring(0,temp.lastIndexOf("\\")));
                            eventTable.put("Share Unc Path", sharesUncPathMap.get(finalPathDetails.get(8)));
                            eventTable.put(RB.getString("adap.AUDRuleVariables.variable_name.UNC_Path"),finalPathDetails.get(8)+"\\"+path);
                        }
                        if(found){
                            break;
                        }
                    }
                }
                else if(MachineTypeUtil.checkMachineTypeExists(machineType,Arrays.asList(SERVER_CONFIG_CONSTANTS.AZURE_FILE_SHARE_ENABLED))){
                    // The Azure check is delegated to AzureStorageProcessor with this share's path
                    // map, and the first share that matches ends the loop.
                    found = AzureStorageProcessor.checkCriteria(eventTable, shareFinalPath);
                    if(found){
                        break;
                    }
                }
                else if(MachineTypeUtil.checkMachineTypeExists(machineType,Arrays.asList(17179869184L))){
                    // Matching for type 17179869184 is delegated to HuaweiHandler with this
                    // share's path map, and the first share that matches ends the loop.
                    found = HuaweiHandler.checkCriteria(eventTable, shareFinalPath);
                    if(found){
                        break;
                    }
                }else {
                        //check whether path contains '\' at last
                        if(shareLocalPath.length()==3)
                                    shareLocalPath=shareLocalPath.substring(0,shareLocalPath.length()-1);
                        // A root such as "d:\" has already been cut to "d:" so the separator test
                        // below works. Local path "d:\data" with UNC "\\srv\data" turns the object
                        // "d:\data\a.txt" into "\\srv\data\a.txt", while "d:\database\x" does not
                        // match.
                        if(objectName.startsWith(shareLocalPath+"\\") || objectName.equals(shareLocalPath)) {
                            eventTable.put("Share Unc Path", sharesUncPathMap.get(shareFinalPath.get(8)));
                            if(eventTable.get("UNC Path") != null){
                                found = true;
                            } else {
                                if(isExcluded == null){
                                    isExcluded = EXCLUDE_FILES_HANDLER.isPatternMatches(objectName);
                                    eventTable.put("isExcluded", isExcluded);
                                }
                                if(!isExcluded){
                                    found = true;
                                    eventTable.put("UNC Path", objectName.replace(shareLocalPath, shareFinalPath.get(8)));
                                }
                            }
                            break;
                        }
                    }
                }
            //if the share is mapped to \\server\drive and object access audit action contains \\server\drive alone, unc path is resolved and found is set true
            if(isDriveShared && !isClusterShare && !found && !(EXCLUDE_FILES_HANDLER.isPatternMatches(objectName) || objectName.contains("$recycle.bin") || objectName.contains(("system volume information")))){
                // Only for non-cluster calls: when a drive-root share was seen and nothing
                // matched, getSANDriveShare resolves the path. For cluster calls the caller does
                // this using clusterDriveSharedMap.
                String uncPath =  MonitorManager.getSANDriveShare(monitor.getDomainName(),source,objectName, serverShareMap ,eventTable, Boolean.FALSE, IS_MOUNTED_DRIVE );
                if(uncPath != null){
                    eventTable.put("UNC Path",uncPath);
                    found=true;
                }
            }
        }
        return found;
    }

    /**
     * Decides whether an event passes file integrity monitoring. Events 4660, 567, 564 and 5140
     * always pass. Any other event needs an object name that falls under a configured folder or
     * regex. It then passes only if the folder, regex, file-ending, process-name and user
     * exclusions do not match it. A passing event is marked IsFim and given an
     * administrative-share UNC path.
     */
    public boolean checkForFileIntegrity(HashMap<String, Object> eventTable,Monitor monitor){
        
        boolean finalresult = false;
        Integer eventNo = (Integer) eventTable.get("EventCode");

        if(eventNo != 4660 && eventNo != 567 && eventNo != 564 && eventNo != 5140){
            //To assign unc path in object name for object access event
            
            String objectName  = null;
            // The event is rejected when it carries no object name under the localized key.
            if(eventTable.containsKey(RB.getString("adap.AUDRuleVariables.variable_name.Object_Name" ))){
                finalresult=true;
                objectName = ((String)eventTable.get(RB.getString("adap.AUDRuleVariables.variable_name.Object_Name" ))).toLowerCase();
            } else {
                finalresult = false;
            }
            String machineName = (String)eventTable.get("DomainController");
            if(finalresult)
            {
                // Configured folders are matched with the server's system drive. A regex include
                // is tried only when no folder matched.
                CharSequence systemDrive =   FILE_INTEGRITY_MANAGER.getSystemDrive(machineName, monitor.getDomainName());
                ArrayList<String> configuredFolders = (ArrayList<String>) FILE_INTEGRITY_MANAGER.getConfiguredFolderList(monitor.getDomainName());
                finalresult = FIM_HANDLER.isFIMIncludeMatches(objectName, configuredFolders,systemDrive);
                if(!finalresult){
                    ArrayList<Pattern> configuredRegex = (ArrayList<Pattern>) FILE_INTEGRITY_MANAGER.getConfiguredRegexList(monitor.getDomainName());
                    finalresult = FIM_HANDLER.isFIMPatternMatches(objectName, configuredRegex);
                }
            }
            if(finalresult){
                Boolean exclresult = FIM_HANDLER.isFIMFolderExclude(objectName,monitor.getDomainName());
                if(!exclresult){
                    // The regex exclusion list is checked only when the static
                    // FileIntegrityManager flag says one is configured.
                    if(FileIntegrityManager.isRegexExcludeConfigured){
                        ArrayList<Pattern> configuredRegex = (ArrayList<Pattern>) FILE_INTEGRITY_MANAGER.getConfiguredRegexExclList(monitor.getDomainName());
                        exclresult = FIM_HANDLER.isFIMPatternMatches(objectName, configuredRegex);
                    }
                }
                finalresult = !exclresult;
            }

            if(finalresult){
                // Its third argument is false here; the process-name check below passes true.
                Boolean exclresult = FIM_HANDLER.isFIMEndsWith(objectName, monitor.getDomainName(),false);
                finalresult = !exclresult;
            }

            if(finalresult){
                if(eventTable.containsKey(RB.getString("adap.AUDRuleVariables.variable_name.Process_Name" ))){

                    String processName = ((String)eventTable.get( RB.getString("adap.AUDRuleVariables.variable_name.Process_Name" ))).toLowerCase();
                    Boolean exclresult = FIM_HANDLER.isFIMEndsWith(processName,monitor.getDomainName(),true);
                    finalresult = !exclresult;
                }
            }

            if(finalresult){
                // Falls back to the primary user name when the account name is absent. An event
                // with neither is rejected.
                String userName = (String)eventTable.get(RB.getString("adap.AUDRuleVariables.variable_name.Account_Name" ));
                if(userName == null){
                    userName = (String)eventTable.get(RB.getString("adap.AUDRuleVariables.variable_name.Primary_User_Name" ));
                }
                if(userName != null){
                    userName = userName.toLowerCase();
                    Boolean exclresult = FIM_HANDLER.isFIMUserMatches(userName, monitor.getDomainName());
                    finalresult = !exclresult;
                }
                else{
                    finalresult= false;
                }
            }

            if(finalresult){
                try{
                    eventTable.put("IsFim" , true);
                    // The first colon becomes a dollar sign; the replacement text is escaped
                    // because replaceFirst treats "$" as a group reference. "c:\dir\a.txt" on host
                    // srv1 becomes "\\srv1\c$\dir\a.txt", stored as both UNC_NAME and UNC Path.
                    objectName = objectName.replaceFirst(":","\\$");
                    objectName = "\\\\"+machineName+"\\"+objectName;
                    eventTable.put("UNC_NAME", objectName);
                    eventTable.put("UNC Path", objectName);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
        else{
             finalresult=true;
        }
        
            return finalresult;
        }

        /**
         * Create actions match only events flagged isCreateEvent, and their id is stored as
         * ActionId. Copy actions match paste events, storing ActionId, and also plain create
         * events, where ActionId is removed instead. Any other action returns false. The lists
         * compare Long values with equals.
         */
        public boolean checkCreatePasteEvent(HashMap<String, Object> processEventTable, Action action)
        {
            boolean status = false;
            if (createActions.contains(action.getId())) 
            {
                if (processEventTable.containsKey("isCreateEvent"))
                {
                    processEventTable.put("ActionId",action.getId());
                    status = true;
                }
            } 
            else if (copyActions.contains(action.getId())) 
            {
                if (processEventTable.containsKey("isPasteEvent"))
                {
                    processEventTable.put("ActionId",action.getId());
                    status = true;
                } 
                else if (processEventTable.containsKey("isCreateEvent"))
                {
                    processEventTable.remove("ActionId");
                    status = true;
                }
            }
            return status;
        }

    /**
     * Replaces only the first occurrence of pattern. The pattern must occur in s, because indexOf
     * would give -1 and substring(0, -1) throws StringIndexOutOfBoundsException. For example,
     * ("a\b\a", "a", "x") gives "x\b\a".
     */
    public static String replaceFirstString(String s, String pattern, String replacement) {
        int idx = s.indexOf(pattern);
        return s.substring(0, idx ) + replacement + s.substring(idx + pattern.length());
    }

}
