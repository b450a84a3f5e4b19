/*
 * Post-processes rows for system-category events after DefaultCategoryListener builds them. An
 * event 520 whose previous and new times are equal is dropped by returning null. Otherwise it adds
 * a formatted message, and for events 5838–5841 it resolves a host name from the logged address.
 * The caller and account SIDs then get their distinguished name, OU GUID and display name through
 * setDNAndOUGUID. Workgroup rows get the domain columns overwritten.
 */
package com.adventnet.sym.adsm.auditing.server.category;

import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.DNSResolver;
import com.adventnet.sym.adsm.auditing.server.EventFormatMessageAPI;
import com.adventnet.sym.adsm.common.server.objects.AdObjectCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class SystemEventsListener
		extends DefaultCategoryListener
{
	private static final Logger EVENT_LOGGER = Logger.getLogger("EventLogger");
	private static final EventFormatMessageAPI EVENT_FORMAT_MESSAGE_API = EventFormatMessageAPI.getInstance();
	private static final DNSResolver DNS_RESOLVER = DNSResolver.getInstance();
	
	public Row getEventRow(String domainName, HashMap<String, Object> eventTbl, Long monitorId,
		String objectClass, Long categoryId)
		throws Exception
	{
		Row row = super.getEventRow(domainName, eventTbl, monitorId, objectClass, categoryId);
		if(row != null)
		{
			Integer eventNumber = (Integer)row.get("EVENT_NUMBER");
			// The null check comes first so equals is never called on null; only event 520 is
			// dropped on equal times.
			if(((String)row.get("PREVIOUS_TIME")!=null)&&((String)row.get("PREVIOUS_TIME")).equals((String)row.get("NEW_TIME")) && (eventNumber == 520) )
			{
				EVENT_LOGGER.log(Level.INFO, "Both previous and end times are equal for the eventNumber "+eventNumber);
				row=null;
			}else {
				row.set("FORMAT_MESSAGE", EVENT_FORMAT_MESSAGE_API.getFormatMessage(row, eventNumber, objectClass));
			}
			if((eventNumber == 5838 ) || (eventNumber == 5839 )
					|| (eventNumber == 5840 )|| (eventNumber == 5841 ))
			{
				// EXTRA_COLUMN10 is read as the IP column and EXTRA_COLUMN8 as the host column,
				// which receives the result.
				getEventIP(row, "EXTRA_COLUMN10", "EXTRA_COLUMN8");
				
			}
		
		}
		// the event was discarded above
		if(row == null)
		{
			return null;
		}
		String sidStr = (String)row.get("CALLER_USER_SID");
				
		if(sidStr != null){
			// The caller's directory details are looked up only when a caller SID is present.
			row = setDNAndOUGUID(row,sidStr,domainName, 
					"CALLER_DISTINGUISH_NAME","CALLER_USER_OU_GUID"
					,"CALLER_DISPLAY_NAME","user", AdObjectCache.saDisplayName);
		}
		
		sidStr = (String)row.get("ACCOUNT_SID");
		
		// The account SID is resolved only when it still carries the "%{" marker.
		if(sidStr != null && sidStr.contains("%{")){
			row = setDNAndOUGUID(row,sidStr,domainName, 
					"ACCOUNT_DISTINGUISH_NAME","ACCOUNT_NAME_OU_GUID"
					,"ACCOUNT_DISPLAY_NAME","user", AdObjectCache.saDisplayName);
		}
		
		// For a workgroup, both domain columns are set to the domain name text itself.
		if(domainName.equalsIgnoreCase("WorkGroup"))
		{
			row.set("ACCOUNT_DOMAIN", domainName);
			row.set("CALLER_USER_DOMAIN", domainName);
		}
		
		return row;
	}
	
	public void getEventIP(Row row,String ipColName,String hostColName) throws Exception
	{
		String ipAddress =(String) row.get(hostColName) != null ? (String) row.get(hostColName) : (String) row.get(ipColName);
		ArrayList<String> hostName = new ArrayList<>();
		if (ipAddress != null)
		{
			if (ipAddress.equals("127.0.0.1")||ipAddress.equals("::1")||ipAddress.equals("-"))
			{
				row.set(hostColName, (String) row.get("SOURCE"));
			}
			else
			{
				try
				{
					hostName = DNS_RESOLVER.getHostName(ipAddress, null);
				}
				catch (Exception e)
				{
					// When the lookup fails, the list is filled with the raw address, so the host
					// column gets the address itself.
					hostName.add(0, ipAddress);
					hostName.add(1, ipAddress);
					
					EVENT_LOGGER.log(Level.WARNING,"For Event 5839,5840,5841. Error while fetching IPAddress {[1]}" ,new Object[] {ipAddress});
					e.printStackTrace();

				}
				row.set(hostColName, hostName.get(0));
			}
		}
	}
}
