/*
 * Enriches the audit row built by the parent listener for a DNS event and returns it as a
 * one-element list, or null when the parent builds no row. The client IP is resolved to a host
 * name, and any DNS record type and response data are turned into readable values. The event
 * number then sets the success or failure type, and a caller SID is resolved to an account name
 * through the object cache. All lookup helpers are shared static singletons, so each call only
 * mutates the row it creates.
 */
package com.adventnet.sym.adsm.auditing.server.category;

import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.DNSResolver;
import com.adventnet.sym.adsm.auditing.server.EventFormatMessageAPI;
import com.adventnet.sym.adsm.common.server.adobjectscache.AdObjectUtil;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.objects.ADAPObjectCacheAPI;
import com.adventnet.sym.adsm.common.server.objects.DirectoryObjectAPI;
import com.adventnet.sym.adsm.common.server.objects.dns.AdvDNSUtil;
import com.adventnet.sym.adsm.common.server.objects.dns.DNSAttibuteConstants;
import com.adventnet.sym.adsm.common.server.schema.SchemaAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AdvDNSEventListener extends DefaultCategoryListener {
	private static final DNSResolver DNS_RESOLVER = DNSResolver.getInstance();
	protected static final Logger REPORT_LOGGER = Logger.getLogger("ReportLogger");
	protected static final AdventNetResourceBundle RB = ResourceBundleMgr.getInstance().getBundle();
	protected static final SchemaAPI SCHEMA_API = SchemaAPI.getInstance();
	protected static final DirectoryObjectAPI DIRECTORY_OBJECT_API = DirectoryObjectAPI.getInstance();
	private static final EventFormatMessageAPI EVENT_FORMAT_MESSAGE_API = EventFormatMessageAPI.getInstance();
	
	/**
	 * Event numbers that mark the row as a success; any number not listed here is reported as a
	 * failure.
	 */
	private static final int[] SUCCESS_EVENT_IDS = new int[] { 2, 3, 512, 513, 514, 515, 516, 518, 519, 520, 521, 536,
			537, 540, 541, 552, 554, 556, 559, 560, 561, 562, 567, 2501, 2502, 2631, 4511 };

	private static final int[] FAILURE_EVENT_IDS = new int[] { 10, 111, 131, 140, 403, 407, 408, 410, 500, 501, 502,
			503, 504, 505, 506, 507, 706, 707, 1000, 1001, 1003, 1004, 1200, 1201, 1203, 1205, 1206, 1501, 1505, 1540,
			2003, 2200, 2202, 2203, 2204, 2630, 3151, 3152, 3153, 4000, 4001, 4002, 4003, 4004, 4006, 4007, 4010, 4011,
			4012, 4013, 4014, 4015, 4016, 4017, 4018, 4019, 4510, 4512, 4513, 4514, 4515, 4520, 4521, 4522, 4523, 6533,
			7060, 7502, 7503, 7504 };

	private static final ArrayList<Integer> SUCCESS_ID_LIST;
	private static final ArrayList<Integer> FAILED_ID_LIST;

	static {
		// The arrays are boxed into lists once at class load so that contains() can be called with
		// the Integer read from the row.
		SUCCESS_ID_LIST = new ArrayList<>();
		FAILED_ID_LIST = new ArrayList<>();

		for (int id : SUCCESS_EVENT_IDS) {
			SUCCESS_ID_LIST.add(id);
		}

		for (int id : FAILURE_EVENT_IDS) {
			FAILED_ID_LIST.add(id);
		}
	}

	/**
	 * The steps run in order on the same row: host name, DNS zone data, event type, then caller
	 * name.
	 */
	@Override
	public ArrayList<Row> getEventRowList(String domainName, HashMap<String, Object> eventTbl, Long monitorId,
			String objectClass, Long categoryId) throws Exception {
		ArrayList<Row> rowList = null;
		Row row = super.getEventRow(domainName, eventTbl, monitorId, objectClass, categoryId);

		if (row != null) {
			rowList = new ArrayList<Row>();
			rowList.add(row);

			Integer eventCode = (Integer) row.get("EVENT_NUMBER");
			String ipAddress = (String) row.get("CLIENT_MACHINE_IPADDRESS");
			ArrayList<String> hostName = new ArrayList<String>();
			
			if (ipAddress != null) {
				try {
					hostName = DNS_RESOLVER.getHostName(ipAddress, null);
				} catch (Exception e) {
					hostName.add(0, ipAddress);
					hostName.add(1, ipAddress);
					REPORT_LOGGER.log(Level.WARNING, "For Event {0} ,Error while fetching IPAddress {1}", new Object[] {row.get("EVENT_NUMBER"), ipAddress});
					e.printStackTrace();
				}

				row.set("CLIENT_MACHINE_NAME",hostName.get(0));
				row.set("CLIENT_MACHINE_IPADDRESS", hostName.get(1));
			}
			
			// The raw type string is kept and is also used to parse the response data, which is
			// replaced by parsed record Properties only when parsing returns non-null.
			if(row.get("DNS_ZONE_TYPE")!=null) {
				String typeStr = (String) row.get("DNS_ZONE_TYPE");
				String hostTypeStr = DNSAttibuteConstants.getHostTypeString(typeStr);
				row.set("DNS_ZONE_TYPE_STRING",hostTypeStr);
				if(row.get("DNS_RESPONSE_DATA")!=null) {
					String rdataStr = (String) row.get("DNS_RESPONSE_DATA");
					Properties dnsRecordData = AdvDNSUtil.getDnsRecordData(rdataStr, typeStr);
					if(dnsRecordData!=null) {
						row.set("DNS_RESPONSE_DATA", dnsRecordData);
					}
				}
			}
			
			// Only the success list is checked here, so a code in neither list, e.g. 9999, still
			// gets type 16 with the failure text.
			if (SUCCESS_ID_LIST.contains(eventCode)) {
				row.set("EVENT_TYPE", 8);
				row.set("EVENT_TYPE_TEXT", RB.getString("adap.DefaultCategoryListener.Success"));
			} else {
				row.set("EVENT_TYPE", 16);
				row.set("EVENT_TYPE_TEXT", RB.getString("adap.DefaultCategoryListener.Failure"));
			}
			
			// The name lookup passes the SOURCE and CALLER_USER_DOMAIN columns only when the row
			// has them, otherwise null.
			String callerUserSid = (String) row.get("CALLER_USER_SID");
			if (callerUserSid != null) {
				row.set("CALLER_USER_SID", callerUserSid);
				row.set("CALLER_USER_NAME", ADAPObjectCacheAPI.getInstance().getObjectAttrFromSID(domainName, callerUserSid,
						"NAME", null, AdObjectUtil.isColumnPresent(row, "SOURCE")
								? row.get("SOURCE").toString() : null, "false",
						AdObjectUtil.isColumnPresent(row, "CALLER_USER_DOMAIN")? row.get("CALLER_USER_DOMAIN").toString() : null, row));
			}
		}
		return rowList;
	}
}
