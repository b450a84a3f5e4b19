/*
 * Normalises a raw Huawei NAS file-audit row in place so the shared object-access code can store
 * and display it. It encodes the outcome, splits a share prefix off the path, derives location and
 * file name, maps the first word of the event name to an access code and resolves the client host.
 * It then builds the display message. The row is returned even when a step throws, keeping
 * whatever fields were set before the failure.
 */
package com.adventnet.sym.adsm.auditing.server.category.fileaudit.nas;

import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.DNSResolver;
import com.adventnet.sym.adsm.auditing.server.category.ObjectAccessListener;
import com.adventnet.sym.adsm.common.server.ntfs.FileAccessUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class HuaweiListener extends ObjectAccessListener {
	private static String[] newI18nText = null;

	public static Row huaweiListenerHandling(String domainName,HashMap<String, Object> eventTbl, long machineType, Row row) {
		try {
			// The original outcome text is kept before EVENT_TYPE is overwritten with its numeric
			// code.
			row.set("EVENT_TYPE_TEXT", row.get("EVENT_TYPE").toString());
			// 8 = success, 16 = failure
			row.set("EVENT_TYPE", row.get("EVENT_TYPE").toString().equalsIgnoreCase("Success") ? 8 : 16);
			String objectName = (String)row.get("OBJECT_NAME");
			// Object name may be prefixed with "(share);" before the path
	        String shareName = (objectName.startsWith("(") && objectName.contains(");")) ? objectName.substring(objectName.indexOf("(")+1, objectName.indexOf(")")) : "";
	        // The path is cut from the first forward slash and turned into backslash form, so
	        // "(docs);/a/b.txt" becomes "\a\b.txt"; a name with no slash makes substring throw,
	        // and the outer catch ends processing.
	        objectName = objectName.substring(objectName.indexOf(47)).replace('/', '\\');
			if (objectName != null) {
				String[] fileDetails = getFileDetails(objectName);
				// Empty location or name parts are stored as "-".
				row.set("FILE_LOCATION", fileDetails[0].equals("") ? "-" : fileDetails[0]);
				row.set("FILE_NAME", fileDetails[1].equals("") ? "-" : fileDetails[1]);
			}
			// Only the first lower-cased word of the event name picks the access type, e.g. "Set
			// Permissions" gives "set" and code 3; an unmatched word leaves ACCESS_TYPE unset.
			String[] accessFunction = eventTbl.get("EventName").toString().toLowerCase().split(" ");
			switch (accessFunction[0]) {
			case "create": {
				row.set("ACCESS_TYPE", 5);
				row.set("ACCESS_TYPE_TEXT", FileAccessUtil.getAccessTypeString(5, (Integer)row.get("EVENT_TYPE")));
				break;
			}
			case "read": {
				row.set("ACCESS_TYPE", 1);
				row.set("ACCESS_TYPE_TEXT", FileAccessUtil.getAccessTypeString(1, (Integer)row.get("EVENT_TYPE")));
				break;
			}
			case "write": {
				row.set("ACCESS_TYPE", 2);
				row.set("ACCESS_TYPE_TEXT", FileAccessUtil.getAccessTypeString(2, (Integer)row.get("EVENT_TYPE")));
				break;
			}
			case "auditing": {
				row.set("ACCESS_TYPE", 4);
				row.set("ACCESS_TYPE_TEXT", FileAccessUtil.getAccessTypeString(4, (Integer)row.get("EVENT_TYPE")));
				break;
			}
			case "rename": {
				// The event counts as a move (6) when the new and old paths have different parent
				// directories, otherwise as a rename (14).
				Boolean isMove = !new File(eventTbl.get("NEW_UNC_NAME").toString()).getParent().equals(new File(eventTbl.get("UNC Path").toString()).getParent());
				row.set("ACCESS_TYPE", isMove ? 6 : 14);
				row.set("ACCESS_TYPE_TEXT", FileAccessUtil.getAccessTypeString(isMove ? 6 : 14, (Integer)row.get("EVENT_TYPE")));
				break;
			}
			case "set":
			case "permissions": {
				row.set("ACCESS_TYPE", 3);
				row.set("ACCESS_TYPE_TEXT", FileAccessUtil.getAccessTypeString(3, (Integer)row.get("EVENT_TYPE")));
				break;
			}
			case "delete":
			case "open": {
				row.set("ACCESS_TYPE", 10);
				row.set("ACCESS_TYPE_TEXT", FileAccessUtil.getAccessTypeString(10, (Integer)row.get("EVENT_TYPE")));
				break;
			}
			case "owner": {
				row.set("ACCESS_TYPE", 15);
				row.set("ACCESS_TYPE_TEXT", FileAccessUtil.getAccessTypeString(15, (Integer)row.get("EVENT_TYPE")));
				break;
			}
			default:
				break;
			}
			// The value in ORIGINAL_PERMISSIONS is resolved as a client address, and the first
			// host returned is stored in NEW_PERMISSIONS.
			ArrayList<String> clientHost = DNSResolver.getInstance().getHostName(row.get("ORIGINAL_PERMISSIONS").toString(), null);
			row.set("NEW_PERMISSIONS", clientHost.get(0));
			// The comma-separated prefix list is read once into a static field and then shared by
			// every later call; it defaults to the single prefix "new".
			if(newI18nText == null) {
				String newI18n = CommonUtil.getSysParams("FILECREATION_NEW_TEXT");
				if (newI18n == null) {
					newI18n = "new";
				}
				newI18nText = newI18n.split(",");
			}
			for (int i = 0; i < newI18nText.length; i++) {
				// The file name is lower-cased but the prefixes are not, and the creation-name
				// lookup runs at most once per row.
				if (row.get("ACCESS_TYPE_TEXT").toString().toLowerCase().startsWith("create") && ((String)row.get("FILE_NAME")).toLowerCase().startsWith(newI18nText[i])) {
					getEMCFileCreationName(row,domainName);
					break;
				}
			}
			try {
				row.set("FORMAT_MESSAGE",new HuaweiListener().getFormatMessage(row, (Integer)row.get("ACCESS_TYPE"), (Integer)row.get("EVENT_TYPE"),eventTbl));
			} finally {
				// If message building throws or returns null, the upper-cased event name is used
				// instead; an exception still propagates afterwards and skips the share, object
				// and security-descriptor fields below.
				if(row.get("FORMAT_MESSAGE") == null) {
					row.set("FORMAT_MESSAGE", eventTbl.getOrDefault("EventName", "-").toString().toUpperCase());
				}
			}
			row.set("SHARE_NAME",shareName);
			row.set("OBJECT_NAME", objectName);
			row.set("ORIGINAL_SEC_DESC", eventTbl.get("OldSD"));
			row.set("NEW_SEC_DESC", eventTbl.get("NewSD"));
		}	catch(Exception e) {
			e.printStackTrace();
		}
		return row;
	}
}
