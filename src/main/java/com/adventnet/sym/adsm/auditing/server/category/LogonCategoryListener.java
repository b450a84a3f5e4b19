/*
 * Turns parsed logon-related audit events into database rows and formats some column values for
 * display. getEventRow works in three stages. For events flagged isADFSEvent it first rewrites the
 * input map: it resolves the client IP and extracts a relying party from a query string, a SAML
 * request or wtrealm. It then lets the superclass build the Row. Finally it post-processes that
 * Row by event number: it normalises USER_SID, fills DOMAIN, resolves directory details and client
 * host names, and writes a format message. getUserSID and addWifiEventDetails are helpers it
 * calls, while getColumnValue maps raw codes to text on its own.
 */
package com.adventnet.sym.adsm.auditing.server.category;

import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.DNSResolver;
import com.adventnet.sym.adsm.auditing.server.EventFormatMessageAPI;
import com.adventnet.sym.adsm.auditing.server.EventVariablesAPI;
import com.adventnet.sym.adsm.auditing.server.parsing.AdfsEventParser;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.objects.ADAPObjectCacheAPI;
import com.adventnet.sym.adsm.common.server.objects.AdObjectCache;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

/**
 * <B>Logon Category</B> Category listener for the events relating to Logon activities.
 * <B>Name Space : </B> com.adventnet.sym.adsm.auditing.server.category <B>Extends</B>
 * com.adventnet.sym.adsm.auditing.server.category.DefaultCategoryListener
 */
public final class LogonCategoryListener extends DefaultCategoryListener {

    /**
     * Used to log a warning when a client host-name lookup throws.
     */
    protected static final Logger REPORT_LOGGER = Logger.getLogger("ReportLogger");

    /**
     * Singletons fetched once at class load and shared by every instance; RB supplies the
     * localized labels used for error text, event type text and remarks.
     */
    private static final EventFormatMessageAPI EVENT_FORMAT_MESSAGE_API = EventFormatMessageAPI
            .getInstance();
    private static final EventVariablesAPI EVENT_VARIABLES_API = EventVariablesAPI.getInstance();
    private static final DNSResolver DNS_RESOLVER = DNSResolver.getInstance();
    private static final AdventNetResourceBundle RB = ResourceBundleMgr.getInstance().getBundle();

    /**
     * It overrides the definition in super class so that new elements can be added if it needed.
     */
    @Override
    public Object getColumnValue(String columnName, Object value) {
        // Each column handled here turns a null value into "-" instead of passing it to the
        // superclass.
        Object customizedValue = null;
        if (columnName.equalsIgnoreCase("ERROR_CODE_TEXT")
                || columnName.equalsIgnoreCase("EXTRA_COLUMN1")) {
            if (value != null) {
                customizedValue = EVENT_VARIABLES_API.getKerberosErrorCodeText((String) value.toString());
            } else {
                customizedValue = "-";
            }

        } else if (columnName.equalsIgnoreCase("LOGON_TYPE_TEXT")) {
            if (value != null) {
                customizedValue = EVENT_VARIABLES_API.getLogonTypeCodeText((String) value
                        .toString());
            } else {
                customizedValue = "-";
            }
        } else if (columnName.equalsIgnoreCase("CLIENT_MC_NAME")
                || columnName.equalsIgnoreCase("CLIENT_HOST_NAME")) {
            if (value != null) {
                // Every backslash is removed, not just a leading one, so "\\PC01" becomes "PC01".
                customizedValue = ((String) value.toString()).replace("\\", "");
            } else {
                customizedValue = "-";
            }
        } else {
            // Columns not listed above keep the superclass formatting.
            customizedValue = super.getColumnValue(columnName, value);
        }
        return customizedValue;
    }

    /**
     * creates the column values and corresponding table name to get them in a Row object.
     * 
     * @param eventTbl
     *            - it is a data structure (key, value) holding the parsed data
     * @param monitorId
     *            - Server Id of the server the events are imported from.
     * @param objectClass
     *            - object class used for the format message
     * @param categoryId
     *            - which category is currently under panel
     * @return Row created from the data structure of key and value.
     * @throws Exception
     */
    @Override
    public Row getEventRow(String domainName, HashMap<String, Object> eventTbl, Long monitorId, String objectClass,
            Long categoryId) throws Exception {
    	
    	// This block mutates eventTbl in place before super.getEventRow reads it, so the rewritten
    	// "Source Network Address" and "Relying Party" entries flow into the built row.
    	if(eventTbl.containsKey("isADFSEvent") && (boolean)eventTbl.get("isADFSEvent")){
	    	if(eventTbl.containsKey("IpAddress")){
	    		// The first element of the list returned by getHostName is taken as the client
	    		// machine name.
	    		String clientMachine = DNSResolver.getInstance().getHostName((String) eventTbl.get("IpAddress").toString(), null).get(0);
	    		eventTbl.put("Source Network Address", (String)clientMachine);
	    	}
	    	// Only the presence of the parseSAML key is checked, not its value.
	    	if(eventTbl.containsKey("parseSAML") ){
	    		if(eventTbl.containsKey("Relying Party") && eventTbl.get("Relying Party") != "-") {
	    			Map<String, String> queryPairs = new LinkedHashMap<String, String>();
	    			// Pieces without "=" become the relying party candidate, and the last such
	    			// piece wins; the rest are decoded into queryPairs. For
	    			// "portal&?SAMLRequest=abc", relyingParty is "portal" and the key is
	    			// "?SAMLRequest", leading "?" included.
	    			String[] pairs = eventTbl.get("Relying Party").toString().split("&");
        			String relyingParty = null;
	    			for (String pair : pairs) {
	    			    int idx = pair.indexOf("=");
	    			    if(idx == -1){
	    			    	relyingParty = pair;
	    			    }
	    			    else{
	    			    	// Splitting at the first "=" keeps any later "=" inside the value,
	    			    	// such as base64 padding; both halves are URL-decoded as UTF-8.
	    			    	queryPairs.put(URLDecoder.decode(pair.substring(0, idx), "UTF-8"), URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
	    			    }
	    			}
	    			if(queryPairs.containsKey("?SAMLRequest")){
	    			    JSONObject xmlJson = null;
	    				JSONObject authRequest = null;
	    				JSONObject issuer = null;
	    				 String encodedString = queryPairs.get("?SAMLRequest");
	    	        	 // The decoded request XML is converted to JSON with org.json's XML class
	    	        	 // so the issuer can be read as a property.
	    	        	 String xmlRes = AdfsEventParser.decodeAuthnRequestXML(encodedString);
	    				try {
	    					 xmlJson = XML.toJSONObject(xmlRes);
	    					 // The saml2p-prefixed element is tried first; only if it is absent is
	    					 // the samlp-prefixed element read, with "-" when it has no
	    					 // saml:Issuer.
	    					 authRequest =  xmlJson.has("saml2p:AuthnRequest") ? (JSONObject)xmlJson.get("saml2p:AuthnRequest") : null;
	    					 if(authRequest == null){
	    						 authRequest =  xmlJson.has("samlp:AuthnRequest") ? (JSONObject)xmlJson.get("samlp:AuthnRequest") : null;
	    						 relyingParty = authRequest.has("saml:Issuer") ? authRequest.get("saml:Issuer").toString() : "-";
	    					 }
	    					 else{	    				
	    	                      // org.json yields a plain String for an Issuer element without
	    	                      // attributes, and a JSONObject holding the text under "content"
	    	                      // when the element carries attributes.
	    	                      Object saml2Issuer = authRequest.get("saml2:Issuer");
	    	                 	  if(saml2Issuer instanceof String)
	    	                     {
	    	                 		 relyingParty = (String) saml2Issuer;
	    	                     }
	    	                 	else if(saml2Issuer instanceof JSONObject)
	    	                     {	    	               
	    	                 		 issuer = authRequest.has("saml2:Issuer") ? (JSONObject)authRequest.get("saml2:Issuer") : null;	    	                
	    	                 		 relyingParty = issuer.has("content") ? issuer.get("content").toString() : "-";
	    	                     }
	    	                }	    		 
	    				} catch (JSONException e1) {
	    					// If parsing fails, relyingParty keeps whatever the split loop
	    					// assigned.
	    					e1.printStackTrace();
	    				}	    							 
	    			}
	    			else if (queryPairs.containsKey("?loginToRp")){
	    				relyingParty = queryPairs.get("?loginToRp");
	    			}
	    			// A wtrealm value takes precedence over a relying party found by any other
	    			// route; if nothing was found, the original map value is left unchanged.
	    			if(queryPairs.get("wtrealm") != null){
	    				eventTbl.put("Relying Party", queryPairs.get("wtrealm"));
	    			}
	    			else if(relyingParty != null) {
	    				eventTbl.put("Relying Party", relyingParty);
	    			}
	    		}
	    	}
    	}
        // The superclass builds the row from the possibly rewritten map.
        Row row = super.getEventRow(domainName, eventTbl, monitorId, objectClass, categoryId);
        Integer eventNumber = (Integer) row.get("EVENT_NUMBER");
        // For events 1200, 1201, 1203 and 1210, CLIENT_MC_NAME is replaced by the first host name
        // resolved from IP_ADDRESS.
        if(eventNumber==1210 || eventNumber==1200 || eventNumber==1203 || eventNumber==1201){
        	row.set("CLIENT_MC_NAME", DNSResolver.getInstance().getHostName((String) row.get("IP_ADDRESS"), null).get(0));
      }
        if (row != null) {
            String accountName = (String) row.get("USER_SID");

            // A usable SID is wrapped as "%{...}" unless it already starts with "%". Empty, "-"
            // and "S-1-0-0" fall through to the lookup branches below.
            if ((accountName != null) && !accountName.equalsIgnoreCase("") && !accountName.equalsIgnoreCase("-")
                    && !accountName.equalsIgnoreCase("S-1-0-0")) {
                if (!accountName.startsWith("%")) {
                    row.set("USER_SID", "%{" + (String) row.get("USER_SID") + "}");
                }
            } else if ((eventNumber > 671 && eventNumber < 677)
                    || (eventNumber > 4767 && eventNumber < 4773)) {
                // For events 672-676 and 4768-4772 with no usable SID, a lookup happens unless
                // ERROR_CODE is null or "0x6". The nameToSIDResolve flag decides whether the name
                // is resolved or the current USER_SID is kept.
                String errorCode = (String) row.get("ERROR_CODE");
                if ((errorCode != null) && !errorCode.equals("0x6")) {
                    row.set("USER_SID", getUserSID(domainName, row, AdObjectCache.nameToSIDResolve));
                }
            } else if (((eventNumber > 199) && (eventNumber < 205)) ||
                     	((eventNumber >=299) && (eventNumber < 307)) || (eventNumber==4825)) {
                // Events 200-204, 300-306 and 4825 always resolve the SID by name. For 200-204 and
                // 300-306, getUserSID uses CALLER_USER_NAME.
                row.set("USER_SID", getUserSID(domainName, row, true));
            }

            // These two events are re-resolved even when a SID was already present, overwriting
            // any "%{...}" wrap.
            if ((eventNumber == 4778) || (eventNumber == 4779)) {
                row.set("USER_SID", getUserSID(domainName, row, true));
            }

            // In AUDLogonInfo rows the wrap is removed, so "%{S-1-5-21-1}" is stored as
            // "S-1-5-21-1". sidStr itself keeps the wrapped form for the lookup below.
            String sidStr = (String) row.get("USER_SID");
            if ((row.getTableName().equalsIgnoreCase("AUDLogonInfo")) && (sidStr != null)
                    && sidStr.startsWith("%{")) {
                row.set("USER_SID", sidStr.substring(2, sidStr.length() - 1));
            }

            String tableName = row.getTableName();
            // Distinguished name, OU GUID and display name are filled for every table except those
            // whose name starts with AUDADFSLogonLogoffInfo.
            if ((sidStr != null) && (!tableName.startsWith("AUDADFSLogonLogoffInfo"))) {
                row = setDNAndOUGUID(row, sidStr, domainName, "USER_DISTINGUISH_NAME",
                        "USER_OU_GUID", "USER_DISPLAY_NAME", "user", AdObjectCache.logonDisplayName);
            }

            if (tableName.equalsIgnoreCase("AUDLogonLogoffInfo")) {
                // In AUDLogonLogoffInfo rows, the caller's columns are filled the same way, keyed
                // by CALLER_USER_NAME.
                sidStr = (String) row.get("CALLER_USER_NAME");
                if (sidStr != null) {

                    row = setDNAndOUGUID(row, sidStr, domainName, "CALLER_DISTINGUISH_NAME",
                            "CALLER_USER_OU_GUID", "CALLER_DISPLAY_NAME","user", AdObjectCache.logonDisplayName);
                }
            }

            // DOMAIN falls back to the domain the events were imported for when the row has none.
            String tempDomainName = (String) row.get("DOMAIN");
            if (tempDomainName == null || "".equals(tempDomainName)) {
                row.set("DOMAIN", domainName);
            }

            // When this system parameter is "yes", DOMAIN is overwritten even if the row already
            // had a value.
            String isSameFlatDomain = CommonUtil.getSysParams("IS_SAME_DOMAIN_FLAT_NAME");
            if (isSameFlatDomain.equalsIgnoreCase("yes")) {
                row.set("DOMAIN", domainName);
            }

            // Client host-name resolution is skipped for the listed event numbers and for
            // 6272-6280.
            if ((eventNumber != 682) && (eventNumber != 683) && (eventNumber != 551)
                    && (eventNumber != 4647) && (eventNumber != 4778) && (eventNumber != 4779)
                    && (eventNumber != 4800) && (eventNumber != 4801) && (eventNumber != 4776)
                    && (eventNumber != 680) && ((eventNumber < 6272) || (eventNumber > 6280))) {

            	 String ipAddress = (String) row.get("CLIENT_HOST_NAME");
            	 ArrayList<String> hostName = new ArrayList<String>();
            
                if (ipAddress != null) {
                	  if (ipAddress.equals("127.0.0.1") || ipAddress.equals("::1") || ipAddress.equals("-"))  
                      {
                          
                          row.set("CLIENT_HOST_NAME", (String) row.get("SOURCE"));
                          row.set("CLIENT_MC_NAME", "127.0.0.1");
                      } else
                      {
                      	// Index 0 of the result goes to CLIENT_HOST_NAME and index 1 to
                      	// CLIENT_MC_NAME. On an exception, both slots are filled with the raw IP
                      	// so those reads still succeed.
                      	try {
                              hostName = DNS_RESOLVER.getHostName(ipAddress, null);
                          } catch (Exception e) {
                              hostName.add(0, ipAddress);
                              hostName.add(1, ipAddress);
                              REPORT_LOGGER.log(Level.WARNING,"For Event {[0]} ,Error while fetching IPAddress {[1]}",new Object[]{eventNumber, ipAddress});
                              e.printStackTrace();
                          }
                      	row.set("CLIENT_HOST_NAME", hostName.get(0));
                        row.set("CLIENT_MC_NAME",hostName.get(1));
                    }
                	 
                }
            }
            // A format message is built only for these logon, Kerberos and network-policy event
            // ranges.
            if ( ((eventNumber >= 528) && (eventNumber < 540)) || (eventNumber == 4624)
                    || (eventNumber == 4625) || (eventNumber == 4800) || (eventNumber == 4801)
                    || (eventNumber == 4778) || (eventNumber == 4779)
                    || ((eventNumber >= 6272) && (eventNumber <= 6280)) || eventNumber == 4825 || 
                    (eventNumber >= 4768 && eventNumber <= 4776)) {
                String formatMessage = EVENT_FORMAT_MESSAGE_API.getFormatMessage(row, eventNumber,
                        objectClass);
                Integer eventType = (Integer) row.get("EVENT_TYPE");

                // Failure events (type 16) in 4768-4776 get the localized error label and
                // ERROR_CODE_TEXT appended, giving "<message> . <label> : <text>".
                if (eventType == 16 && eventNumber >= 4768 && eventNumber <= 4776) {
                    final StringBuilder sb = new StringBuilder();
                    sb.append(formatMessage).append(" . ")
                            .append(RB.getString("adap.AUDRuleVariables.variable_display_name.Error"))
                            .append(" : ").append((String) row.get("ERROR_CODE_TEXT"));
                    formatMessage = sb.toString();
                }

                // AUDLogonInfo and AUDLogonInfo_0 keep the message in EXTRA_COLUMN1; every other
                // table uses FORMAT_MESSAGE.
                String columnName = null;
                if (tableName.equalsIgnoreCase("AUDLogonInfo")) {
                    columnName = "EXTRA_COLUMN1";
                } else if (tableName.equalsIgnoreCase("AUDLogonInfo_0")) {
                    columnName = "EXTRA_COLUMN1";
                } else {
                    columnName = "FORMAT_MESSAGE";
                }

                row.set(columnName, formatMessage);
            }
            if (eventNumber == 4964) {

                // SOURCE_PORT is passed as both column arguments.
                setSplAssignedGroups(row, "SOURCE_PORT", "SOURCE_PORT", domainName);
            }        
            if (eventNumber == 5632) {
                addWifiEventDetails(row);
            }
        	// This check runs after the earlier DOMAIN rules, so a "WorkGroup" domain, matched
        	// case-insensitively, always ends up in DOMAIN.
        	if(domainName.equalsIgnoreCase("WorkGroup")) {
	        	row.set("DOMAIN",domainName );
        	}
            // Fetch host name from IP address if Event Source is OpenBSM
            if(eventTbl.get("EventSource")!=null && eventTbl.get("EventSource").toString().equals("OpenBSM"))
            {
            	// For OpenBSM events the record number is taken from UNIQUE_ID, and CLIENT_MC_NAME
            	// holds an IP address that is resolved into CLIENT_HOST_NAME.
            	row.set("RECORD_NUMBER", row.get("UNIQUE_ID"));
            	String ipAddress=(String)row.get("CLIENT_MC_NAME");
            	if(ipAddress != null && !ipAddress.equals("0.0.0.0") && !ipAddress.equals("127.0.0.1"))
            	{
            		row.set("CLIENT_HOST_NAME",DNS_RESOLVER.getHostName(ipAddress,null).get(0));
            	}
            	else
            	{
            		row.set("CLIENT_HOST_NAME", row.get("SOURCE"));
            	}
            	// A return_retval of "0" marks success as EVENT_TYPE "8". Any other value marks
            	// failure as "16" and stores return_errval in EXTRA_COLUMN1. These types are set
            	// as strings.
            	if(eventTbl.get("return_retval").toString().equals("0"))
            	{
            		row.set("EVENT_TYPE","8");
            		row.set("EVENT_TYPE_TEXT",RB.handleGetObject("adap.DefaultCategoryListener.Success"));
            	}
            	else
            	{
            		row.set("EVENT_TYPE","16");
            		row.set("EVENT_TYPE_TEXT",RB.handleGetObject("adap.DefaultCategoryListener.Failure"));
            		row.set("EXTRA_COLUMN1", eventTbl.get("return_errval"));
            	}
            	
            	String remarks = row.get("REMARKS").toString();
            	// ex : user <root> does not exist.  off self=1.
            	StringBuilder newRemarks = new StringBuilder();

            	// Raw remarks are mapped to localized text: an unknown-user message, or a logon
            	// success or failure remark chosen by return_retval for password checks.
            	if(remarks.startsWith("user <")){ // Unknown username
            		newRemarks.append(RB.getString("adap.AUDReports.audit_Report_name.Failed_due_to_unknown_username"));
            	}
            	else if(remarks.contains("Verify password for record type Users")){ // Password check
            		if(eventTbl.get("return_retval").toString().equals("0"))
            			newRemarks.append(RB.getString("adap.AUDReports.macaudit.remarks.logonsuccess"));
            		else
            			newRemarks.append(RB.getString("adap.AUDReports.macaudit.remarks.logonfailure"));
            	}
            	        	
            	// For event 6153 the logout remark is appended, after any text added above.
            	if(eventNumber==6153) // Session stopped, logged out
            		newRemarks.append(RB.getString("adap.AUDReports.macaudit.remarks.logout"));
            	
            	// The original REMARKS are kept when no pattern matched.
            	if(newRemarks.length() > 0)
            		row.set("REMARKS",newRemarks.toString());
            	   // The message is regenerated after the event type and remarks change so that it
            	   // reflects them, and it is always written to FORMAT_MESSAGE.
            	   String formatMessage = EVENT_FORMAT_MESSAGE_API.getFormatMessage(row, eventNumber,
                           objectClass);
                   	row.set("FORMAT_MESSAGE",formatMessage);
            
            }
        }
        return row;
    }

    /**
     * There is a possibility of the <B>USER_SID</B> is coming as "-" from the CollectedRaw events. While forwarding to Remote LS the attribute
     * will be making "" since it has no significance. If the value is any of the two, then getUserSID is to be called for
     * proper resolution.
     * 
     * @param row
     * @param isRequired
     *            - whether the SID is to be resolved from the user name; otherwise the row's USER_SID is returned
     * @return the resolved SID, or "-" on failure
     */
    private String getUserSID(String domainName, Row row, Boolean isRequired) {
        // "-" is returned if the lookup throws.
        String userSid = "-";

        try {
            if (isRequired) {
                String userName = null;

                Integer eventNumber = (Integer) row.get("EVENT_NUMBER");
                if (((eventNumber > 199) && (eventNumber < 205))
                        || ((eventNumber > 299) && (eventNumber < 307))) {
                    // Events 200-204 and 300-306 identify the user through CALLER_USER_NAME; all
                    // others use USERNAME, with "-" when null.
                    userName = (((String) row.get("CALLER_USER_NAME") != null) ? (String) row.get("CALLER_USER_NAME") : "-");
                } else {
                    userName = (((String) row.get("USERNAME") != null) ? (String) row.get("USERNAME") : "-");
                }
                //Remove duplicate domain entry
                if(userName.contains("\\"))
                {
                	userName=userName.substring(userName.indexOf("\\")+1);
                	
                	   if (((eventNumber > 199) && (eventNumber < 205))
                               || ((eventNumber > 299) && (eventNumber < 307))) {
                	       row.set("CALLER_USER_NAME", userName);                	       
                	   }else{
                	       row.set("USERNAME", userName);    
                	   }
                }
                // The row's SOURCE is passed to the cache lookup as the domain controller name.
                String dcName = (String) row.get("SOURCE");

                String columnName = "SAM_ACCOUNT_NAME";
                // A name containing "@" is matched against LOGON_NAME; otherwise SAM_ACCOUNT_NAME
                // is used.
                if (userName.contains("@")) {
                    columnName = "LOGON_NAME";
                }

               
                userSid = ADAPObjectCacheAPI.getInstance().getObjectAttrFromLogonName(domainName, columnName, userName, "SID_STRING",
                        "user", dcName);
            } else {
                // When no resolution is required, the row's existing USER_SID is returned
                // unchanged.
                userSid = (String) row.get("USER_SID");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return userSid;
    }
    /**
     * Runs only when DOMAIN is "-". It drops the first dot-separated label of USERNAME, so
     * "host1.corp.local" yields DOMAIN "corp.local".
     */
    public void addWifiEventDetails(Row row) {
		try {
			String domainname="";
			if(row.get("DOMAIN") != null && "-".equalsIgnoreCase(row.get("DOMAIN").toString())) {
				String[] domain = row.get("USERNAME").toString().split("[.]");  
				for (int i=1;i<domain.length;i++) {
					domainname+=domain[i]+".";
				}
				row.set("DOMAIN", domainname.substring(0, domainname.length()-1));
			}
		} catch (Exception e) {
			// Any exception, including a USERNAME with no dot, where substring gets -1, is logged
			// at INFO with the row, and DOMAIN is left as it was.
			EVENT_LOGGER.log(Level.INFO, "Exception While Processing Events ::: "+e.getMessage()+" :::::: "+row);
		}
		
	}

}
