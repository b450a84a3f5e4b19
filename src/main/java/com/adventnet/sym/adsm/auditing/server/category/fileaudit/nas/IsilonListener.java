/*
 * Fills a raw Isilon NAS file-audit row in place: it resolves the user, encodes the outcome and
 * splits the path into location and name. It also copies the access code straight from the event,
 * resolves the client host and builds the display message. Any exception is printed and the partly
 * filled row is still returned.
 */
package com.adventnet.sym.adsm.auditing.server.category.fileaudit.nas;

import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.DNSResolver;
import com.adventnet.sym.adsm.auditing.server.category.ObjectAccessListener;
import com.adventnet.sym.adsm.common.server.adobjectscache.AdObjectUtil;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.ntfs.FileAccessUtil;
import com.adventnet.sym.adsm.common.server.objects.ADAPObjectCacheAPI;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class IsilonListener extends ObjectAccessListener {
	private static final DNSResolver DNS_RESOLVER = DNSResolver.getInstance();
	private static String[] newI18nText = null;
	private static final AdventNetResourceBundle RB = ResourceBundleMgr.getInstance().getBundle(); 

	public static Row isilonListenerHandling(String domainName,HashMap<String, Object> eventTbl, long machineType, Row row) {
		String name = "";
		try {
			// S-1-22-1-0 is the Unix root user SID
			if (eventTbl.get("UserSid").toString().equals("S-1-22-1-0")) {
				name = "root";
			} else {
				// Other SIDs are looked up as a user account name, passing the row's SOURCE value
				// only when that column exists.
				name = ADAPObjectCacheAPI.getInstance().getObjectAttrFromSID(eventTbl.get("DomainName").toString(), eventTbl.get("UserSid").toString(), "SAM_ACCOUNT_NAME", "user", AdObjectUtil.isColumnPresent(row, "SOURCE") ? row.get("SOURCE").toString() : null, "false", null, row);
			}
			if (machineType == 16777216L) {
				// USERNAME is written only for this machine type, falling back to the raw SID when
				// the lookup gives null.
				row.set("USERNAME", name != null ? name : eventTbl.get("UserSid").toString());
			}
			row.set("RECORD_NUMBER",row.get("UNIQUE_ID"));
			// 8 = success, 16 = failure
			row.set("EVENT_TYPE", row.get("EVENT_TYPE_TEXT").toString().equalsIgnoreCase(RB.getString("adap.common.text.status_msg.success")) ? 8 : 16);
			String objectName = (String)row.get("OBJECT_NAME");
			if (objectName != null) {
				String[] fileDetails = getFileDetails(objectName);
				row.set("FILE_LOCATION", fileDetails[0]);
				row.set("FILE_NAME", fileDetails[1]);
			}
			// The access code comes directly from the event; its text is added only when the key
			// exists and is computed with event type 0.
			row.set("ACCESS_TYPE", eventTbl.get("Access Type"));
			if (eventTbl.containsKey("Access Type"))
				row.set("ACCESS_TYPE_TEXT", FileAccessUtil.getAccessTypeString(Integer.valueOf(eventTbl.get("Access Type").toString()), 0));
			ArrayList<String> clientHost = DNS_RESOLVER.getHostName(eventTbl.get("Source Address").toString(), null);
			row.set("NEW_PERMISSIONS", clientHost.get(0));
			if(newI18nText == null) {
				String newI18n = CommonUtil.getSysParams("FILECREATION_NEW_TEXT");
				if (newI18n == null) {
					newI18n = "new";
				}
				// The prefix list is loaded once per class into a static field and defaults to
				// "new".
				newI18nText = newI18n.split(",");
			}

			for (int i = 0; i < newI18nText.length; i++) {
				// This check reads the ACCESSES column, and a matching name triggers at most one
				// creation-name lookup.
				if (row.get("ACCESSES").toString().toLowerCase().startsWith("create") && ((String)row.get("FILE_NAME")).toLowerCase().startsWith(newI18nText[i])) {
					getEMCFileCreationName(row,domainName);
					break;
				}
			}
			// The access type is parsed from the event again here, so a missing "Access Type"
			// throws and leaves FORMAT_MESSAGE unset.
			row.set("FORMAT_MESSAGE",new IsilonListener().getFormatMessage(row, Integer.valueOf(eventTbl.get("Access Type").toString()), (Integer)row.get("EVENT_TYPE"),eventTbl));
		}	catch(Exception e) {
			e.printStackTrace();
		}
		return row;
	}
}
