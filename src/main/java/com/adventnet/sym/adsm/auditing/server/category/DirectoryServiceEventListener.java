/*
 * Enriches the single audit row that the parent listener's getEventRow builds for a
 * directory-service event, choosing the steps by EVENT_NUMBER. The steps run in a fixed order on
 * that same Row: client address and host resolution, bind type and caller SID, caller name lookup,
 * cleanup of counters and sequence numbers, error text, and last the formatted message. The
 * helpers change the shared Row in place, so later steps read what earlier ones wrote, such as the
 * domain-stripped CALLER_USER_NAME left by getUserSID.
 */
package com.adventnet.sym.adsm.auditing.server.category;

import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.DNSResolver;
import com.adventnet.sym.adsm.auditing.server.EventFormatMessageAPI;
import com.adventnet.sym.adsm.auditing.server.parsing.AdfsEventParser;
import com.adventnet.sym.adsm.common.server.adobjectscache.AdObjectUtil;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.objects.ADAPObjectCacheAPI;
import com.adventnet.sym.adsm.common.server.objects.DirectoryObjectAPI;
import com.adventnet.sym.adsm.common.server.schema.SchemaAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class DirectoryServiceEventListener extends DefaultCategoryListener {

	private static final DNSResolver dnsResolver = DNSResolver.getInstance();
	protected static final Logger REPORT_LOGGER = Logger.getLogger("ReportLogger");
	protected static final AdventNetResourceBundle RB = ResourceBundleMgr.getInstance().getBundle();
	protected static final SchemaAPI SCHEMA_API = SchemaAPI.getInstance();
	protected static final DirectoryObjectAPI DIRECTORY_OBJECT_API = DirectoryObjectAPI.getInstance();
	private static final EventFormatMessageAPI EVENT_FORMAT_MESSAGE_API = EventFormatMessageAPI.getInstance();

	/**
	 * Returns null when the parent yields no row; otherwise a one-element list whose row every
	 * branch below has enriched in place.
	 */
	@Override
	public ArrayList<Row> getEventRowList(final String domainName, final HashMap<String, Object> eventTbl,final Long monitorId, final String objectClass, final Long categoryId) throws Exception {
		ArrayList<Row> rowList = null;
		
		final Row row = super.getEventRow(domainName, eventTbl, monitorId, objectClass, categoryId);
		
		if (row != null) {
			rowList = new ArrayList<Row>();
			rowList.add(row);

			final Integer evtNumber = (Integer) row.get("EVENT_NUMBER");
			if(evtNumber.intValue() == 1644 || evtNumber.intValue() == 2889 || evtNumber.intValue() == 1317)
			{
				// These three events are treated as carrying "address:port" text in
				// CLIENT_MC_NAME, which getIpWithPort splits and replaces with resolved host data.
				getIpWithPort(row, true);
				if(evtNumber.intValue() == 2889){
					Integer bindingType = Integer.valueOf(0);
					final String bindingTypeStr = (String) row.get("BINDING_TYPE");
					REPORT_LOGGER.fine("Binding Type of 2889 is "+bindingTypeStr);
					
					// A missing value, any text containing "null" in any case, or "-" leaves the
					// type at 0; for example "(NULL)" gives 0 and "1" gives 1.
					if(bindingTypeStr!=null && !bindingTypeStr.toLowerCase().contains("null") && !bindingTypeStr.equalsIgnoreCase("-"))
					{
						bindingType = Integer.parseInt((String)row.get("BINDING_TYPE"));
					}
					row.set("BINDING_TYPE", bindingType);
					// getUserSID reads CALLER_USER_NAME and may rewrite it without its domain
					// prefix; the bind text follows the numeric type, where 0 means unsigned.
					row.set("CALLER_USER_SID", getUserSID(domainName, row));
					row.set("BINDING_TYPE_TEXT", getBindingTypeText(bindingType));
				}

			}
			// Only these numbers with a non-null CALLER_USER_SID get a resolved caller name; 2889
			// sets a SID above but is not listed, so its name is not looked up here.
			if((evtNumber.intValue() == 1643 ||evtNumber.intValue() == 1644 
					||evtNumber.intValue() == 1535 ||evtNumber.intValue() == 2887 ||evtNumber.intValue() == 2888
					|| evtNumber.intValue() == 1220 ||evtNumber.intValue() == 2088 ||evtNumber.intValue() == 1458 
					||evtNumber.intValue() == 1837 ||evtNumber.intValue() == 2092 ||evtNumber.intValue() == 2093
					||evtNumber.intValue() == 2089) && row.get("CALLER_USER_SID")!= null)
			{
				final String sidStr = (String)row.get("CALLER_USER_SID");
				row.set("CALLER_USER_SID", sidStr);
				// For 1644 the event's own User text is parsed instead of a SID lookup;
				// JSONObject.get throws if "Account Name" is missing, and nothing here catches it.
				if(evtNumber.intValue() == 1644 && eventTbl.get("User")!= null ){
					final String user_name = (String)eventTbl.get("User");
					AdfsEventParser adfs = new AdfsEventParser();
					JSONObject userName = adfs.parseUsername(user_name);
					row.set("CALLER_USER_NAME", userName.get("Account Name"));
				}
				else{
				// SOURCE and CALLER_USER_DOMAIN are passed only when those columns exist in the
				// row, otherwise null.
				final String accountName = ADAPObjectCacheAPI.getInstance().getObjectAttrFromSID(domainName, sidStr, "NAME", null,(AdObjectUtil.isColumnPresent(row, "SOURCE")? (row.get("SOURCE")).toString() : null),"false",(AdObjectUtil.isColumnPresent(row, "CALLER_USER_DOMAIN")? (row.get("CALLER_USER_DOMAIN")).toString() : null),row);
				row.set("CALLER_USER_NAME", accountName);
				}
                if(evtNumber.intValue() == 1643 ||evtNumber.intValue() == 1644||evtNumber.intValue() == 1535 ) {
					checkNullValues(row);
				}

			}
			if(evtNumber.intValue() == 4932 ||evtNumber.intValue() == 4933)
			{	
			    // 4932 checks START_USN and 4933 checks END_USN; String.valueOf turns a missing
			    // value into the text "null", which then takes the repair path.
			    String usn = (evtNumber.intValue()==4932)? String.valueOf(row.get("START_USN")) : String.valueOf(row.get("END_USN"));	   
			    try{
			    	Long.valueOf(Long.parseLong(usn));
			    } catch (Exception ex) {
                    REPORT_LOGGER.fine("Exception while getting USN. It contains Garble Characters. The USN is "+usn);
                    // The parse above is only a numeric check. Repair drops the first three
                    // characters and keeps the rest only if it is all digits: "xyz5678" becomes
                    // "5678", while "null" leaves "l" and becomes 0.
                    if (usn.length()>3){
                        String usnString = usn.substring(3,usn.length()); 		                           
                        Boolean isNumber=StringUtils.isNumeric(usnString);
                        if(isNumber){
                        row.set((evtNumber.intValue()==4932)? "START_USN" : "END_USN",usnString);                
                        }
                        else{
                        row.set((evtNumber.intValue()==4932)? "START_USN" : "END_USN",0);                
                        }                       
                    }
                    else{
                        row.set((evtNumber.intValue()==4932)? "START_USN" : "END_USN",0);                
                    }                   
            }
			    if (evtNumber.intValue() == 4933) {
                    // ERROR_CODE must be present; "0" maps to the success text, and any other code
                    // is looked up under a key ending in that code.
                    final String errorCode = row.get("ERROR_CODE").toString();
                    
                    final String errorCodeText = errorCode.equals("0") ? RB.getString("adap.DefaultCategoryListener.Success") : RB.getString("adap.DirectoryServiceListener.error_code."+errorCode);                    
                    row.set("ERROR_CODE_TEXT",errorCodeText);
			    }
			}
			
			// Runs after the address step, so 1317 keeps its host and port fields but always shows
			// "-" as caller.
			if(evtNumber.intValue() == 1317)
			{
				row.set("CALLER_USER_NAME", "-");
			}
			String formatMessage = EVENT_FORMAT_MESSAGE_API.getFormatMessage(row, evtNumber, "computer");
			// If the formatter returns "-", the row keeps the FORMAT_MESSAGE it already had.
			formatMessage = (formatMessage.equals("-"))? (String) row.get("FORMAT_MESSAGE") : formatMessage;
			row.set("FORMAT_MESSAGE", formatMessage);
		}
		
		return rowList;
	}
	
	
	/**
	 * In the six counter columns, null, "(null)" in any case, an empty string or "-" become 0L;
	 * any other value is written back unchanged.
	 */
	private void checkNullValues(Row row)
	{
		String temp = null;
		String[] columnNames = {"CLEAN_PAGE_MODIFIED","DIRTY_PAGES_MODIFIED","PAGES_PREPARED_FROM_DISK","PAGES_READ_FROM_DISK","SEARCH_TIME","PAGES_REFERENCED"};
		for(int i=0;i<columnNames.length;i++)
		{
			temp = Objects.toString(row.get(columnNames[i]), null);
			row.set(columnNames[i], (temp == null || temp.equalsIgnoreCase("(null)") ||"".equals(temp)|| "-".equals(temp))?0l:row.get(columnNames[i]));
		}
	}

	/**
	 * Acts only when isPortNeeded is true and CLIENT_MC_NAME is set; any exception, such as a
	 * non-numeric port, is printed and leaves the columns already written.
	 */
	private void getIpWithPort(Row row, boolean isPortNeeded)
	{
		try{
			if(isPortNeeded)
			{
				String clientIp = (String)row.get("CLIENT_MC_NAME");
				if(clientIp != null)
				{
					if(clientIp.indexOf(":") != -1)
					{
						Long portNo = Long.parseLong(clientIp.substring(clientIp.lastIndexOf(":")+1, clientIp.length()));
						row.set("PORT_NUMBER", portNo);
					}
					String ipAddress = (clientIp.indexOf(":") != -1 ? clientIp.substring(0, clientIp.lastIndexOf(":")) : clientIp);
					if(ipAddress != null)
					{
						ArrayList<String>hostName = new ArrayList<String>();

						if(ipAddress.equals("127.0.0.1") || (ipAddress.startsWith("::")&& ipAddress.indexOf("1")==2) || ipAddress.equals("-") )
						{
							row.set("CLIENT_HOST_NAME", (String) row.get("SOURCE"));
							row.set("CLIENT_MC_NAME", "127.0.0.1");
						}
						else if(ipAddress.equalsIgnoreCase("NTDSAPI"))
						{
							row.set("CLIENT_HOST_NAME", ipAddress);
							row.set("CLIENT_MC_NAME", ipAddress);
						}
						else
						{
							try{
								ipAddress = ipAddress.replace("[", "").replace("]", ""); //ipv6 cannot resolve the "[" and "]" braces
								hostName = dnsResolver.getHostName(ipAddress, null);
							}
							catch(Exception e)
							{
								// When resolution throws, the bare address fills both slots so
								// indexes 0 and 1 still exist.
								hostName.add(0,ipAddress);
								hostName.add(1,ipAddress);
								REPORT_LOGGER.log(Level.WARNING,"For Event {[0]} ,Error while fetching IPAddress {[1]}",new Object[]{row.get("EVENT_NUMBER") , ipAddress});
								e.printStackTrace(); 
							}
							row.set("CLIENT_HOST_NAME", hostName.get(0));
							row.set("CLIENT_MC_NAME", hostName.get(1));
						}
					}
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	private String getUserSID(String domainName, Row row)
	{
		String userSid = "-";
		try{
			String userName = (String) row.get("CALLER_USER_NAME");
			String columnName = "LOGON_NAME";
			if(userName.contains("\\"))
			{
				userName = userName.substring(userName.indexOf("\\")+1);
				row.set("CALLER_USER_NAME", userName);
				columnName = "SAM_ACCOUNT_NAME";
			}

			String dcName = (String) row.get("SOURCE");
			userSid = ADAPObjectCacheAPI.getInstance().getObjectAttrFromLogonName(domainName, columnName, userName, "SID_STRING","user",dcName);	
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return userSid;
	}

	/**
	 * Type 0 gives the unsigned-bind text; every other value gives the simple-bind text.
	 */
	private String getBindingTypeText(Integer bindType)
	{
		String bindTxt = RB.getString("adap.DirectoryServiceListener.text.Simple_Bind");
		if(bindType.intValue() == 0)
			bindTxt = RB.getString("adap.DirectoryServiceListener.text.Unsigned_Bind");
		return bindTxt;
	}
}
