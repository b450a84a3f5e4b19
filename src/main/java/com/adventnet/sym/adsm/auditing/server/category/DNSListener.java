/*
 * Specialises the directory-service audit listener for DNS objects. After the parent class builds
 * an event row, each override tags it with a DNS_MGMT_TYPE code and adds host-type, record or
 * property details. setDSAEventRow chooses its branch from the row's ACCESS_MASK, while
 * setDSCEventRow chooses from EVENT_NUMBER and the changed attribute name. Both fetch the live
 * object through DNSUpdateUtil, compare it with the stored copy from
 * DNSUpdateUtil.getDNSObjectFromDB and hand the live properties to DNSObjectQueue. An event judged
 * unchanged is dropped by returning null or an empty list, and message text comes from
 * DNSListenerUtil using the inherited RB, DIRECTORY_OBJECT_API and SCHEMA_API.
 */
package com.adventnet.sym.adsm.auditing.server.category;

import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.objects.DHCPUtil;
import com.adventnet.sym.adsm.common.server.objects.ObjectUpdateUtil;
import com.adventnet.sym.adsm.common.server.objects.dns.DNSAttibuteConstants;
import com.adventnet.sym.adsm.common.server.objects.dns.DNSObjectQueue;
import com.adventnet.sym.adsm.common.server.objects.dns.DNSUpdateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

public class DNSListener extends DSAListener {


	/**
	 * Fills DNS fields on the row built by the parent and returns that same row, or null when a
	 * property-write event shows no effective change.
	 */
	@Override
	protected Row setDSAEventRow(String domainName, Row event) {
		Row wRow;
		wRow = super.setDSAEventRow(domainName, event);        
		// ACCESS_MASK and OBJECT_CLASS are read with toString, so both must be present or a
		// NullPointerException is thrown.
		String accessMask = wRow.get("ACCESS_MASK").toString();
		String objectClass = event.get("OBJECT_CLASS").toString();

		// Masks are compared case-insensitively as hex strings. A mask outside these four, or 0x20
		// with no ATTRIBUTES_TEXT, returns the parent's row with no DNS fields added.
		if (accessMask.equalsIgnoreCase("0x1")) {
			wRow.set("DNS_MGMT_TYPE", 1);
			// ADDITIONAL_INFO2_TEXT receives the RDN that ObjectUpdateUtil derives from
			// ADDITIONAL_INFO.
			wRow.set("ADDITIONAL_INFO2_TEXT", ObjectUpdateUtil.getRDN((String) wRow.get("ADDITIONAL_INFO")));
			// The host type is looked up only for the object class that this method otherwise maps
			// to dnsNode, keyed by the distinguished name in ADDITIONAL_INFO.
			if (objectClass.equalsIgnoreCase("e0fa1e8c-9b45-11d0-afdd-00c04fd930c9")) {
				java.util.HashMap hashtable = DNSUpdateUtil.getDNSHostType(domainName,(String) wRow.get("SOURCE"), (String) wRow.get("ADDITIONAL_INFO"), "distinguishedName", (byte)1);
				wRow.set("HOST_TYPE", hashtable.get("HOST_TYPE"));
				wRow.set("HOST_TYPE_STRING", hashtable.get("HOST_TYPE_STRING"));
			}
		} else if (accessMask.equalsIgnoreCase("0x10000")) {
			wRow.set("DNS_MGMT_TYPE", 10);
			if (objectClass.equalsIgnoreCase("e0fa1e8c-9b45-11d0-afdd-00c04fd930c9")) {
				// Same lookup as the 0x1 branch, but it passes the flag 0 where every other call
				// passes 1.
				java.util.HashMap hashtable = DNSUpdateUtil.getDNSHostType(domainName,(String) wRow.get("SOURCE"), (String) wRow.get("ADDITIONAL_INFO"), "distinguishedName", (byte)0);
				wRow.set("HOST_TYPE", hashtable.get("HOST_TYPE"));
				wRow.set("HOST_TYPE_STRING", hashtable.get("HOST_TYPE_STRING"));
			}
		} else if (accessMask.equalsIgnoreCase("0x40000")) {
			wRow.set("DNS_MGMT_TYPE", 3);
			if (objectClass.equalsIgnoreCase("e0fa1e8c-9b45-11d0-afdd-00c04fd930c9")) {
				String objectName = wRow.get("OBJECT_NAME").toString();
				// The GUID is the text between the first "{" and the last "}"; for a name such as
				// "%{ab-12}" it is "ab-12".
				String objectGuid = objectName.substring(objectName.indexOf("{") + 1, objectName.lastIndexOf("}"));
				java.util.HashMap hashtable = DNSUpdateUtil.getDNSHostType(domainName,(String) wRow.get("SOURCE"), objectGuid, "objectGUID", (byte)1);
				wRow.set("HOST_TYPE", hashtable.get("HOST_TYPE"));
				wRow.set("HOST_TYPE_STRING", hashtable.get("HOST_TYPE_STRING"));
			}
		} else if (accessMask.equalsIgnoreCase("0x20") && null != wRow.get("ATTRIBUTES_TEXT")) {
			String attributeText = wRow.get("ATTRIBUTES_TEXT").toString();
			String objectName = wRow.get("OBJECT_NAME").toString();            
			// Any class other than the node class is handled as dnsZone, both for the live lookup
			// and for the queued properties.
			String objectClassTxt = objectClass.equalsIgnoreCase("e0fa1e8c-9b45-11d0-afdd-00c04fd930c9") ? "dnsNode" : "dnsZone";
			String objectGuid = objectName.substring(objectName.indexOf("{") + 1, objectName.lastIndexOf("}"));

			// prop holds the live object's attributes by name, with list values, as the tombstone
			// read below casts them.
			Properties prop = DNSUpdateUtil.getDNSObject(domainName,(String) wRow.get("SOURCE"), objectGuid, objectClassTxt, "objectGUID");
			// 14 remains when the object is tombstoned but the client user is neither a machine
			// account nor SYSTEM.
			int destiDNSManagementType = 14;

			// Uses contains, so the branch runs when either spelling appears anywhere in
			// ATTRIBUTES_TEXT.
			if (attributeText.contains("dNSTombstoned") || attributeText.contains("DNS-Tombstoned")) {
				String tombStoned = (String) ((ArrayList) prop.get("dNSTombstoned")).get(0);
				// Only the value "1" counts as deleted; any other value falls through to the
				// record and property checks.
				boolean isDeleted = tombStoned.equals("1") ? true : false;
				if (isDeleted) {
					String userName = (String) wRow.get("CLIENT_USER_NAME");
					// A machine account ends in "$": "HOST01$" gives indexOf 6, so the name
					// becomes "HOST01" and is checked as a DNS server first, then as a DHCP
					// server, else 13. A "$" at position 0 does not count.
					if(userName.indexOf("$") > 0){
						userName = userName.substring(0 ,userName.lastIndexOf("$"));
						if(DHCPUtil.getInstance().isDNSServer(userName ,(String) wRow.get("CLIENT_DOMAIN"))){
							destiDNSManagementType = 11;
						}else if(DHCPUtil.getInstance().isDHCPServer(userName, (String) wRow.get("CLIENT_DOMAIN"))){
							destiDNSManagementType = 12;
						}else{
							destiDNSManagementType = 13;
						}
					}else if(userName.equalsIgnoreCase("SYSTEM")){
						destiDNSManagementType = 11;
					}
					wRow.set("DNS_MGMT_TYPE", destiDNSManagementType);
					// Returns at once, so a tombstone event does no record comparison and queues
					// nothing.
					return wRow;
				}
			}
			if(attributeText.contains("dnsRecord") || attributeText.contains("Dns-Record")) {
				java.util.HashMap properties , dbProperties;
				wRow.set("DNS_MGMT_TYPE", 2); 
				properties = DNSUpdateUtil.getDNSObjectProperties(prop, domainName, "dnsNode");                                              
				ArrayList<HashMap<String, Object>> nativeValues = (ArrayList<HashMap<String, Object>>) properties.get("DNS_RECORD_TABLE_VALUES");
				// Replaces the brace-extracted GUID: the database lookup for records uses
				// OBJECT_NAME minus its first character.
				objectGuid = objectName.substring(1);

				dbProperties = DNSUpdateUtil.getDNSObjectFromDB(objectGuid, "OBJECT_GUID");                                              
				ArrayList<HashMap<String, Object>> dbValues = (ArrayList<HashMap<String, Object>>) dbProperties.get("DNS_RECORD_TABLE_VALUES");

				// The result of compareDNSNodeValues on the stored and live record lists decides
				// whether the event is kept.
				boolean isUpdate = DNSListenerUtil.compareDNSNodeValues(wRow, dbValues, nativeValues);
				// The live properties are queued even when the event is then discarded for showing
				// no change.
				if (null != prop) {
					prop.put("domainName", domainName);
					prop.put("objectClass", "dnsNode");
					DNSObjectQueue.getInstance().addToQueue(prop);
				}
				if(!isUpdate){
					wRow = null;
				}
			}
			else if(attributeText.equalsIgnoreCase("dnsProperty") || attributeText.equalsIgnoreCase("Dns-Property")) {
				// Unlike the record check, this one needs ATTRIBUTES_TEXT to equal one spelling
				// exactly.
				java.util.HashMap properties , dbProperties;
				properties = DNSUpdateUtil.getDNSObjectProperties(prop, domainName, objectClassTxt);                                              

				// Here the database is queried with the brace-extracted GUID, not OBJECT_NAME
				// minus one character.
				dbProperties = DNSUpdateUtil.getDNSObjectFromDB(objectGuid, "OBJECT_GUID");                                              

				if(objectClass.equalsIgnoreCase("e0fa1e8c-9b45-11d0-afdd-00c04fd930c9")){ 
					wRow.set("HOST_TYPE", properties.get("HOST_TYPE"));
					wRow.set("HOST_TYPE_STRING", properties.get("HOST_TYPE_STRING"));
				}

				// A missing DNS_PROPERTY on either side is recorded as "-".
				wRow.set("ATTRIBUTES_NEW_VALUE", (null != properties.get("DNS_PROPERTY")) ? properties.get("DNS_PROPERTY") : "-");
				wRow.set("ATTRIBUTES_OLD_VALUE", (null != dbProperties.get("DNS_PROPERTY")) ? dbProperties.get("DNS_PROPERTY") : "-");

				if (null != prop) {
					prop.put("domainName", domainName);
					prop.put("objectClass", objectClassTxt);
					DNSObjectQueue.getInstance().addToQueue(prop);
				}
			} else { 
				// compareAttributesValue comes from the parent; the row is kept only when it
				// returns false and the object is the node class, so zone-class events are dropped
				// here.
				if (!compareAttributesValue(wRow) && objectClass.equalsIgnoreCase("e0fa1e8c-9b45-11d0-afdd-00c04fd930c9")) {
					java.util.HashMap hashtable = DNSUpdateUtil.getDNSHostType(domainName,(String) wRow.get("SOURCE"), objectGuid, "OBJECT_GUID", (byte)1);
					wRow.set("HOST_TYPE", hashtable.get("HOST_TYPE"));
					wRow.set("HOST_TYPE_STRING", hashtable.get("HOST_TYPE_STRING"));
				} else {
					wRow = null;
				}
			}
		}
		return wRow;
	}

	/**
	 * Delegates message building to DNSListenerUtil with the inherited resource bundle and API
	 * handles.
	 */
	@Override
	protected Row setDSAFormatMessage(Row row) {
		return DNSListenerUtil.getDNSDSAFormatMessage(row, RB, DIRECTORY_OBJECT_API, SCHEMA_API);
	}

	/**
	 * Only the first row of the parent's list is inspected and changed; replacing the list with a
	 * new empty one drops the event.
	 */
	@Override
	protected ArrayList<Row> setDSCEventRow(String domainName, int branchEntryNo, ArrayList<Row> modifiedRow, HashMap<String, Object> hashMap) {
		modifiedRow = super.setDSCEventRow(domainName, branchEntryNo, modifiedRow, hashMap);

		// An empty list from the parent is passed straight back, as get(0) would otherwise throw.
		if (modifiedRow.isEmpty()) {
			return modifiedRow;
		}
		Row row = modifiedRow.get(0);
		// EVENT_NUMBER is cast to Integer, and equals compares it with a boxed int.
		Integer eventCode = (Integer) row.get("EVENT_NUMBER");
		String className = row.get("OBJECT_CLASS_TEXT").toString();
		if (eventCode.equals(5137)) {
			row.set("DNS_MGMT_TYPE", 1);
			if (className.equalsIgnoreCase("dnsNode")) {
				String distinguishedName = (String) row.get("ADDITIONAL_INFO");
				java.util.HashMap hashtable = DNSUpdateUtil.getDNSHostType(domainName,(String) row.get("SOURCE"), distinguishedName, "distinguishedName", (byte)1);
				row.set("HOST_TYPE", hashtable.get("HOST_TYPE"));
				row.set("HOST_TYPE_STRING", hashtable.get("HOST_TYPE_STRING"));
				// When this setting is on, the created node's live records are compared against
				// null, so compareDNSNodeValues has no stored list to match.
				if(DNSAttibuteConstants.isShowIPinNodeCreatedEvents()){
					Properties prop = DNSUpdateUtil.getDNSObject(domainName,(String) row.get("SOURCE"), distinguishedName, "dnsNode", "distinguishedName");
					java.util.HashMap properties = DNSUpdateUtil.getDNSObjectProperties(prop, domainName, "dnsNode");
					if(null != properties.get("DNS_RECORD_TABLE_VALUES")){
						DNSListenerUtil.compareDNSNodeValues(row ,null, (ArrayList<HashMap<String, Object>>) properties.get("DNS_RECORD_TABLE_VALUES"));
					}					
				}
			}
		} else if (eventCode.equals(5141)) {
			row.set("DNS_MGMT_TYPE", 10);
			if (className.equalsIgnoreCase("dnsNode")) {
				// The first character of ADDITIONAL_INFO is dropped before it is used as the
				// distinguished name.
				String distinguishedName = ((String) row.get("ADDITIONAL_INFO")).substring(1);
				java.util.HashMap hashtable = DNSUpdateUtil.getDNSHostType(domainName,(String) row.get("SOURCE"), distinguishedName, "distinguishedName", (byte)0);
				row.set("HOST_TYPE", hashtable.get("HOST_TYPE"));
				row.set("HOST_TYPE_STRING", hashtable.get("HOST_TYPE_STRING"));
			}
		} else if (eventCode.equals(5136)) {
			String attributeText = row.get("ATTRIBUTES_TEXT").toString();

			if (attributeText.equalsIgnoreCase("dNSTombstoned") || attributeText.equalsIgnoreCase("DNS-Tombstoned")) {
				String newValue = (String) row.get("ATTRIBUTES_NEW_VALUE");
				String oldValue = (String) row.get("ATTRIBUTES_OLD_VALUE");
				// The event is dropped when the new value equals the old one, or when the new
				// value is "false". Only "true" goes on to classify who tombstoned the object.
				if ((null != oldValue && newValue.equalsIgnoreCase(oldValue)) || newValue.equalsIgnoreCase("false")) {
					modifiedRow = new ArrayList<Row>();
				} else if (newValue.equalsIgnoreCase("true")) {
					int destiDNSManagementType = 14;
					String userName = (String) row.get("CLIENT_USER_NAME"); 
					if(userName.indexOf("$") > 0){
						userName = userName.substring(0 ,userName.lastIndexOf("$"));
						if(DHCPUtil.getInstance().isDNSServer(userName, (String) row.get("CLIENT_DOMAIN"))){
							destiDNSManagementType = 11;
						}else if(DHCPUtil.getInstance().isDHCPServer(userName, (String) row.get("CLIENT_DOMAIN"))){
							destiDNSManagementType = 12;
						}else{
							destiDNSManagementType = 13;
						}
					}else if(userName.equalsIgnoreCase("SYSTEM")){
						destiDNSManagementType = 11;
					}
					// Values other than "true" and "false" leave DNS_MGMT_TYPE unset on this path.
					row.set("DNS_MGMT_TYPE", destiDNSManagementType);
				}
			}
			else if(attributeText.equalsIgnoreCase("NT-Security-Descriptor")) {
				row.set("DNS_MGMT_TYPE", 3);
				if (className.equalsIgnoreCase("dnsNode")) {                                            
					// ADDITIONAL_INFO2 minus its first character serves as the object GUID.
					String objectGuid = ((String) row.get("ADDITIONAL_INFO2")).substring(1);                                              
					java.util.HashMap hashtable = DNSUpdateUtil.getDNSHostType(domainName,(String) row.get("SOURCE"), objectGuid, "OBJECT_GUID", (byte)1);

					row.set("HOST_TYPE", hashtable.get("HOST_TYPE"));
					row.set("HOST_TYPE_STRING", hashtable.get("HOST_TYPE_STRING"));
				}
			}
			else if(attributeText.equalsIgnoreCase("dnsRecord") || attributeText.equalsIgnoreCase("Dns-Record")) {
				java.util.HashMap properties , dbProperties;
				String objectGuid = row.get("ADDITIONAL_INFO2").toString();
				objectGuid = objectGuid.substring(1);
				String distinguishedName = row.get("ADDITIONAL_INFO").toString();
				row.set("DNS_MGMT_TYPE", 2);
                                        
				// The live object is fetched by distinguished name, but the stored copy is fetched
				// by GUID.
				Properties prop = DNSUpdateUtil.getDNSObject(domainName,(String) row.get("SOURCE"), distinguishedName, "dnsNode", "distinguishedName");
				properties = DNSUpdateUtil.getDNSObjectProperties(prop, domainName, "dnsNode");                                              
                                                
				ArrayList<HashMap<String, Object>> nativeValues = (ArrayList<HashMap<String, Object>>) properties.get("DNS_RECORD_TABLE_VALUES");
                                                
				objectGuid = ((String) row.get("ADDITIONAL_INFO2")).substring(1);
    
				dbProperties = DNSUpdateUtil.getDNSObjectFromDB(objectGuid, "OBJECT_GUID");                                              
				ArrayList<HashMap<String, Object>> dbValues = (ArrayList<HashMap<String, Object>>) dbProperties.get("DNS_RECORD_TABLE_VALUES");

				boolean isUpdate = DNSListenerUtil.compareDNSNodeValues(row ,dbValues, nativeValues);

				if(null != prop) {
					prop.put("domainName", domainName);
					prop.put("objectClass", "dnsNode");
					DNSObjectQueue.getInstance().addToQueue(prop);
				}
				// An unchanged record set drops the event, though the live properties have already
				// been queued.
				if(!isUpdate) {
					modifiedRow = new ArrayList<Row>();
				}
			}
			else if(attributeText.equalsIgnoreCase("dnsProperty") || attributeText.equalsIgnoreCase("Dns-Property")) {
				// className is used both to fetch the live object and to parse its properties, so
				// node and zone objects both pass through here.
				Properties prop = DNSUpdateUtil.getDNSObject(domainName,(String) row.get("SOURCE"), row.get("ADDITIONAL_INFO").toString(), className, "distinguishedName");
				java.util.HashMap properties = DNSUpdateUtil.getDNSObjectProperties(prop, domainName, className);                                              

				String objectGuid = ((String) row.get("ADDITIONAL_INFO2")).substring(1);
				// Despite its name, nativeProperties holds the stored database copy and supplies
				// the old value.
				java.util.HashMap nativeProperties = DNSUpdateUtil.getDNSObjectFromDB(objectGuid, "OBJECT_GUID");                                              

				if(className.equalsIgnoreCase("dnsNode")){
					row.set("HOST_TYPE", properties.get("HOST_TYPE"));
					row.set("HOST_TYPE_STRING", properties.get("HOST_TYPE_STRING"));
				}

				row.set("ATTRIBUTES_NEW_VALUE", (null != properties.get("DNS_PROPERTY")) ? properties.get("DNS_PROPERTY") : "-");
				row.set("ATTRIBUTES_OLD_VALUE", (null != nativeProperties.get("DNS_PROPERTY")) ? nativeProperties.get("DNS_PROPERTY") : "-");

				if (null != prop) {
					prop.put("domainName", domainName);
					prop.put("objectClass", className);
					DNSObjectQueue.getInstance().addToQueue(prop);
				}
			}
			else {
				// Here a true result from compareAttributesValue drops the event, while non-node
				// classes are kept without a host type, unlike the access-mask path.
				if (compareAttributesValue(row)) {
					modifiedRow = new ArrayList<Row>();
				} else if (className.equalsIgnoreCase("dnsNode")) {
					String objectGuid = ((String) row.get("ADDITIONAL_INFO2")).substring(1);
					java.util.HashMap hashtable = DNSUpdateUtil.getDNSHostType(domainName,(String) row.get("SOURCE"), objectGuid, "OBJECT_GUID", (byte)1);
					row.set("HOST_TYPE", hashtable.get("HOST_TYPE"));
					row.set("HOST_TYPE_STRING", hashtable.get("HOST_TYPE_STRING"));
				}
			}
		}
		return modifiedRow;
	}

	/**
	 * Stores the message built by DNSListenerUtil for this event ID into FORMAT_MESSAGE on the
	 * row.
	 */
	@Override
	protected void setDSCFormatMessage(int eventId, Row row, HashMap<String, Object> topLevelProtocolEntries) {
		row.set("FORMAT_MESSAGE", DNSListenerUtil.getDNSFormatMessage(eventId, row, topLevelProtocolEntries, RB));
	}
}
