/*
 * Fills a database row for one Azure file share audit event from a map of event fields. It sets
 * the result text and maps the first word of the event name to an access type code and text. It
 * adds messages for rename, move and copy, splits the object name into folder and file name,
 * resolves the caller IP and derives the share name. Any exception is printed, and the row is
 * returned with whatever was set before the failure.
 */
package com.adventnet.sym.adsm.auditing.azure.core.fileshare.core;

import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.category.ObjectAccessListener;
import com.adventnet.sym.adsm.auditing.server.util.FileAuditIpResolverUtil;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.ntfs.FileAccessUtil;

import java.io.File;
import java.util.HashMap;

public class AFSListener extends ObjectAccessListener {

    private static final AdventNetResourceBundle RB = ResourceBundleMgr.getInstance().getBundle();

    public static Row afsListenerHandling(HashMap<String, Object> evntTbl, Row row) {
        try {
            String eventType = row.get("EVENT_TYPE").toString();
            // An EVENT_TYPE of "8" is shown as success; every other value is shown as failure.
            row.set("EVENT_TYPE_TEXT",(eventType.equalsIgnoreCase("8"))?RB.getString("adap.common.text.status_msg.success"): RB.getString("adap.DefaultCategoryListener.Failure"));

            row.set("UNC_NAME", evntTbl.get("Object Name"));
            // Only the first lowercased word picks the case; for example, "Set Permissions" gives
            // "set". A word that matches no case leaves ACCESS_TYPE unset.
            String[] accessFunction = evntTbl.get("EventName").toString().toLowerCase().split(" ");

            switch (accessFunction[0]) {
                case "create":
                    row.set("ACCESS_TYPE", 5);
                    row.set("ACCESS_TYPE_TEXT", FileAccessUtil.getAccessTypeString(5, (int) row.get("EVENT_TYPE")));
                    break;

                case "read":
                    row.set("ACCESS_TYPE", 1);
                    row.set("ACCESS_TYPE_TEXT", FileAccessUtil.getAccessTypeString(1, (int) row.get("EVENT_TYPE")));
                    break;

                case "write":
                    row.set("ACCESS_TYPE", 2);
                    row.set("ACCESS_TYPE_TEXT", FileAccessUtil.getAccessTypeString(2, (int) row.get("EVENT_TYPE")));
                    break;

                case "rename": 
                    String newUncName = (String) evntTbl.get("NEW_UNC_NAME");
                    String oldUncName = (String) evntTbl.get("Object Name");

                    // A null new name gives an empty parent, so the event counts as a rename only
                    // when the old path also has no parent.
                    String newParentDir = (newUncName == null) ? null : new File(newUncName).getParent();
                    String oldParentDir = new File(evntTbl.get("UNC Path").toString()).getParent();

                    newParentDir = (newParentDir == null) ? "": newParentDir;
                    oldParentDir = (oldParentDir == null) ? "": oldParentDir;

                    // The same parent folder means a rename; a different parent means a move.
                    boolean isRename = newParentDir.equals(oldParentDir);
    
                    // 14 = rename, 6 = move
                    row.set("ACCESS_TYPE", isRename ? 14 : 6);
                    row.set("ACCESS_TYPE_TEXT", FileAccessUtil.getAccessTypeString(isRename ? 14 : 6, (int) row.get("EVENT_TYPE")));
    
                    // The old file name is the text after the last backslash, or the whole name
                    // when there is no backslash.
                    int idx = oldUncName.lastIndexOf('\\');
                    String oldFileName = oldUncName.substring(idx + 1);

                    if(newUncName != null) {
                        idx = newUncName.lastIndexOf('\\');

                       // A rename keeps only the new file name; a move keeps the full new path
                       // with two backslashes prepended.
                       if(isRename)
                       {
                        newUncName = newUncName.substring(idx + 1);
                       }
                       else
                        newUncName = "\\\\"+newUncName;
                    }
                    
                    row.set("EXTRA_COLUMN2", newUncName);

                    String userName = (String) evntTbl.get("Account Name");
                    String operation =  isRename ? "Renamed": "Moved";
                    
                    // Stored as FirstLine, which later fills the row's REMARKS and FORMAT_MESSAGE.
                    String message = String.format("User '%s' %s file/folder '%s'.", userName, operation, oldFileName);
                    evntTbl.put("FirstLine", message);
    
                    break;

                case "set":
                    row.set("ACCESS_TYPE", 3);
                    row.set("ACCESS_TYPE_TEXT", FileAccessUtil.getAccessTypeString(3, (int) row.get("EVENT_TYPE")));
                    break;

                case "copy":
                    row.set("ACCESS_TYPE", 7);
                    row.set("ACCESS_TYPE_TEXT", FileAccessUtil.getAccessTypeString(7, (int) row.get("EVENT_TYPE")));

                    String uName = (String) evntTbl.get("Account Name");
                    String fileName = (String) evntTbl.get("Object Name");
                    String copyMessage = String.format("User '%s' copied file/folder '%s'.", uName, fileName);
                    evntTbl.put("FirstLine", copyMessage);

                    break;

                case "delete": 
                    row.set("ACCESS_TYPE", 10);
                    row.set("ACCESS_TYPE_TEXT", FileAccessUtil.getAccessTypeString(10, (int) row.get("EVENT_TYPE")));
                    break;

            }

            String objectName = (String) evntTbl.get("Object Name");
            if (objectName != null) {
                // An object name without a backslash goes into both location and name; an empty
                // part is shown as "-".
                String[] fileDetails = parseObjectNameAndLocation(objectName);
                row.set("FILE_LOCATION", fileDetails[0].equals("") ? "-" : fileDetails[0]);
                row.set("FILE_NAME", fileDetails[1].equals("") ? "-" : fileDetails[1]);
            }

            String callerIp = (String) evntTbl.get("CallerIPAddress");
            // The NEW_PERMISSIONS and ORIGINAL_PERMISSIONS columns are reused to hold the resolved
            // host name and the raw caller IP.
            row.set("NEW_PERMISSIONS", FileAuditIpResolverUtil.getHostNameforIP(callerIp, row,true));
            row.set("ORIGINAL_PERMISSIONS", callerIp);

            String fileLocation = (String) row.get("FILE_LOCATION");
            // Takes the text from index 2 up to the next backslash, skipping the two leading
            // characters; for example, location "\\acct\share" gives "acct". A location with no
            // later backslash, such as "-", throws, and the remaining columns stay unset.
            int idx = fileLocation.indexOf('\\', 2);
            String shareName = fileLocation.substring(2, idx);

            row.set("SHARE_NAME", shareName);
            // An event that set no FirstLine gets "-" in both text columns.
            row.set("REMARKS", evntTbl.getOrDefault("FirstLine", "-"));
            row.set("FORMAT_MESSAGE", evntTbl.getOrDefault("FirstLine", "-"));
            row.set("USER_SID", evntTbl.get("Security ID"));

        } catch (Exception e) {
            e.printStackTrace();
        }     

        return row;
    }

    /**
     * Splits at the last backslash into {location, name}; with no backslash, both entries are the
     * whole string.
     */
    private static String[] parseObjectNameAndLocation(String location) throws Exception {
        String[] result = new String[2];

        result[1] = "";
        result[0] = "";

        int idx = location.lastIndexOf("\\");

        if (idx != -1) {
            result[0] = location.substring(0, idx);
            result[1] = location.substring(idx + 1);
        } else {
            result[1] = location;
            result[0] = location;
        }

        return result;
    }
}
