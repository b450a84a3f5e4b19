/*
 * Builds the audit rows for one user-management event, starting from the row the parent listener
 * fills from the raw event map and rewriting its columns in place. Directory-service events (566,
 * 5136 to 5139, 5141) get their account resolved from Active Directory or from an ADAM_ LDS
 * instance, and the changed attribute named and categorised. For 5136 only, the old and new values
 * are also converted into readable text per attribute. All other events get caller IP, account
 * name, remarks and a format message instead. Both paths then add Exchange, DN and OU details,
 * pass the row to the admin-activity handler, and hand the row list and event map to
 * multiRowHandler.
 */
package com.adventnet.sym.adsm.auditing.server.category;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.DNSResolver;
import com.adventnet.sym.adsm.auditing.server.EventFormatMessageAPI;
import com.adventnet.sym.adsm.auditing.server.LastAdminActivityAssessmentHandler;
import com.adventnet.sym.adsm.auditing.server.reports.AuditReportAPI;
import com.adventnet.sym.adsm.auditing.server.util.ExchangeCallerUserNameUtil;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.objects.ADAPObjectCacheAPI;
import com.adventnet.sym.adsm.common.server.objects.AdObjectCache;
import com.adventnet.sym.adsm.common.server.objects.DirectoryObjectAPI;
import com.adventnet.sym.adsm.common.server.objects.ObjectUpdateUtil;
import com.adventnet.sym.adsm.common.server.objects.SDDL.SDDLHandler;
import com.adventnet.sym.adsm.common.server.objects.SDDL.SDDLParser;
import com.adventnet.sym.adsm.common.server.schema.SchemaAPI;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.UserAttributeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

/**
 * Overrides only getEventRowList and relies on inherited helpers such as getEventRow,
 * getUserMgmtText, setDNAndOUGUID and multiRowHandler.
 */
public final class UserMgmtListener extends DefaultAccountMgmtListener {

	/**
	 * Shared bundle for all display texts, and for the key under which the changed-attribute list
	 * is stored in the event map.
	 */
	private static final AdventNetResourceBundle RB               = ResourceBundleMgr.getInstance().getBundle();

	/**
	 * Singleton used only on the non-directory path to build FORMAT_MESSAGE from the row, the
	 * event number and the object class.
	 */
	@SuppressWarnings("rawtypes")
	private static final EventFormatMessageAPI EVENT_FORMAT_MESSAGE_API = EventFormatMessageAPI.getInstance();
	
    /**
     * Returns the processed rows for one event. When the parent yields no row, rowList stays null,
     * and both the admin-activity handler and multiRowHandler receive nulls. The same Row object
     * is mutated throughout, except on the security-descriptor path, where it is replaced by the
     * first row of the list built from the ACL changes.
     */
    @Override
    public ArrayList<Row> getEventRowList(String domainName, HashMap<String, Object> eventTbl, Long monitorId, String objectClass, Long categoryId) throws Exception {

        ArrayList<Row> rowList = null;
        Row row = null;
        
    	// Every later step reads and rewrites columns of this row; a null here skips all
    	// event-specific processing.
    	row = super.getEventRow(domainName, eventTbl, monitorId, objectClass, categoryId);
        
        HashMap<String, String> objectMap = null;
        
        if (row != null) {
        	
            // dcName and accountName are read before any rewrite, so the directory lookup and the
            // User-Parameters queue entry further down use the name as the event reported it, not
            // the resolved SAM name.
            String dcName = (String) row.get("SOURCE");
            String accountName = (String) row.get("ACCOUNT_NAME");
            Integer eventNumber = (Integer) row.get("EVENT_NUMBER");
            String userMgmtType = getUserMgmtText(row,eventNumber,eventTbl);
            row.set("USER_MGMT_TYPE",userMgmtType);
            // For event 4738 the management text doubles as ATTRIBUTES_TEXT; this event takes the
            // non-directory path, so that text is not converted to a schema common name.
            if(eventNumber.intValue() == 4738){
            	row.set("ATTRIBUTES_TEXT",userMgmtType);
            }
            String sidString = null;
            String mgmtTypeAndRemarks = "-";
            
            rowList = new ArrayList<Row>();
            if (eventNumber != 566 || eventNumber != 5139 || eventNumber != 5137 || eventNumber != 5136) {
                String accountSID = (String) row.get("ACCOUNT_SID"); //No I18N
                // Wraps the SID as %{...}, e.g. S-1-5-21-1-2-3-1105 becomes
                // %{S-1-5-21-1-2-3-1105}; the startsWith check keeps an already wrapped SID from
                // being wrapped twice.
                if (accountSID != null && !accountSID.startsWith("%{")) {
                    row.set("ACCOUNT_SID", "%{" + accountSID + "}"); //No I18N
                }
            } 
            //Directory service object events
            if (eventNumber.equals(566) || (eventNumber >= 5136 && eventNumber <= 5139) || eventNumber.equals(5141)) {              
                
            	// Passed unchanged to the Active Directory object lookup below.
            	Integer isArchive = (Integer) eventTbl.get("IsArchiveEvent");
                
                // Event 566 keeps the account columns of the base row. The other directory events
                // call equals and startsWith on Directory Service Type and Name, so both entries
                // must be present in the map.
                if (!eventNumber.equals(566)) {
                    String dirServiceType = (String) eventTbl.get("Directory Service Type");
                    String dirServiceName = (String) eventTbl.get("Directory Service Name");
                    //Get objects of ad/adam/lds server
                    if (dirServiceType.equals("Active Directory Lightweight Directory Services") && dirServiceName.startsWith("ADAM_")) {
                        // For an LDS instance named ADAM_..., the name is the first
                        // sAMAccountName, else the first cn, else the RDN of USER_PARAMETERS. The
                        // SID gets a single % prefix rather than %{...}. ACCOUNT_DOMAIN is the
                        // event's DomainName unless that is WorkGroup, in which case the service
                        // name is used.
                        Properties prop = DirectoryObjectAPI.getInstance().getObjectProps(dirServiceName, domainName, (String) eventTbl.get("DomainController"), "user", eventTbl);
                        ArrayList nameList = prop.get("sAMAccountName") != null ? (ArrayList) prop.get("sAMAccountName") : (ArrayList) prop.get("cn");
                        ArrayList objectSid = (ArrayList) prop.get("objectSid");
                        row.set("ACCOUNT_NAME", nameList!=null?(String) nameList.get(0):ObjectUpdateUtil.getRDN((String) row.get("USER_PARAMETERS")));
                        row.set("SAM_ACCOUNT_NAME", row.get("ACCOUNT_NAME"));
                        row.set("ACCOUNT_SID", objectSid != null ? ("%" + (String) objectSid.get(0)) : (String) row.get("ACCOUNT_SID"));
                        row.set("ACCOUNT_DOMAIN", !"WorkGroup".equalsIgnoreCase((String)eventTbl.get("DomainName")) ? (String)eventTbl.get("DomainName") : dirServiceName);
                        
                    }else {    	
                    	// The account is looked up by the reported name. A null result leaves the
                    	// base row's account columns untouched, and the display name is copied
                    	// only when the cache flag asks for it.
                    	objectMap = FormatMessageUtil.getObjectRow(domainName, accountName, "user", dcName, isArchive); //No I18N
    		            if (objectMap != null) {                
    		                sidString = objectMap.get("SID_STRING");
    		                sidString = "%{" + sidString + "}";
    		                row.set("ACCOUNT_NAME", (String) objectMap.get("SAM_ACCOUNT_NAME"));
    		                row.set("ACCOUNT_SID", sidString);
    		                row.set("SAM_ACCOUNT_NAME", (String) objectMap.get("SAM_ACCOUNT_NAME"));
    		                if(AdObjectCache.isDisplayNameNeed){
    		                	row.set("ACCOUNT_DISPLAY_NAME", (String) objectMap.get("DISPLAY_NAME"));
    		                }	                
    		            }
                    }
                    
                }
                
                // Computed again after the account columns were rewritten, and reused below for
                // remarks and the format-message suffix.
                mgmtTypeAndRemarks = getUserMgmtText(row,eventNumber,eventTbl);
                
                    // The changed-attribute list sits in the event map under a bundle-translated
                    // key. Only when it contains one of the two fixed GUIDs does REMARKS get the
                    // management text; for 5136 it instead gets the raw ATTRIBUTES_TEXT, copied
                    // here before that text becomes a common name. Otherwise the generic
                    // user-modified text is used.
                    ArrayList<String> attributeList = (ArrayList<String>) eventTbl.get(RB.getString("adap.AUDRuleVariables.variable_name.Attributes")); //No I18N                  
                    if (attributeList != null && (attributeList.contains("bf967a0e-0de6-11d0-a285-00aa003049e2") || attributeList.contains("bf96793f-0de6-11d0-a285-00aa003049e2"))) {                  	
                    	
                    	row.set("REMARKS", mgmtTypeAndRemarks);
	                    
                        if (eventNumber.equals(5136)) {	 
	                    	row.set("REMARKS", row.get("ATTRIBUTES_TEXT"));
	                    }
	                    
                    }else{
                    	row.set("REMARKS", RB.getString("adap.UserMgmtListener.User_Modified") );
                	
	                }
                // Raw attribute text becomes its schema common name, or "-" when absent; every
                // attribute check below compares this common name case-insensitively.
                String attributeTxt = (String) ((row.get("ATTRIBUTES_TEXT") != null)?SchemaAPI.getInstance().getAttributeCommonName((String) row.get("ATTRIBUTES_TEXT")):"-");
                row.set("ATTRIBUTES_TEXT", attributeTxt); //No I18N              
                             
                // The format message may come back null, in which case the modified-properties
                // suffix is not appended.
                String formatMessage = FormatMessageUtil.setFormatMessage(domainName, row, eventTbl, RB.getString("adap.ADMPObjects.display_text.User")); //$NON-NLS-1$
               	if (formatMessage != null) {
                	formatMessage = formatMessage + " " + (RB.handleGetObject("adap.DSAListener.Modified_Properties__modifiedAttributesText", new String[]{mgmtTypeAndRemarks})); //No I18N
                }
                
                row.set("FORMAT_MESSAGE", formatMessage);

                if (attributeTxt != null ) {
                	
                    // The category defaults to 1 when the schema has none. NT-Security-Descriptor,
                    // ms-Exch-Mailbox-Security-Descriptor and WRITE_DAC are always stored as
                    // category 3, overriding the schema value.
                    Long attribCategoryId = SchemaAPI.getInstance().getAttributeCategoryId(attributeTxt);                      
                    attribCategoryId = (attribCategoryId == null ? (long) 1 : (long) attribCategoryId);                 
                    row.set("ATTRIBUTE_CATEGORY_ID", attribCategoryId); //No I18N                   
                    
                    if (attributeTxt.equalsIgnoreCase("NT-Security-Descriptor") || attributeTxt.equalsIgnoreCase("ms-Exch-Mailbox-Security-Descriptor") || attributeTxt.equalsIgnoreCase("WRITE_DAC") ){
                        row.set("ATTRIBUTE_CATEGORY_ID", 3L);//No I18N
                    }
                   
               }
                // Added before the per-attribute conversions, which still show up in the list
                // because they change this same Row object.
                rowList.add(row);
                                
                // Only event 5136 carries old and new values to convert. The old value is copied
                // from the event map only when present, so a missing one later marks the change as
                // an addition.
                if (eventNumber.equals(5136)) {
                    if (eventTbl.get("ATTRIBUTES_OLD_VALUE") != null) {
                        String attributeOldValue = (String) eventTbl.get("ATTRIBUTES_OLD_VALUE");
                        row.set("ATTRIBUTES_OLD_VALUE", attributeOldValue);
                    }
                    if (row.get("ATTRIBUTES_TEXT") != null) {

                        if (attributeTxt.equalsIgnoreCase("User-Account-Control")) { //No I18N
                            //For converting the user account control value to flags
                            if (row.get("ATTRIBUTES_NEW_VALUE") != null) {
                                // Each side is converted on its own; a null side is left null.
                                String attributeNewValue = (String) row.get("ATTRIBUTES_NEW_VALUE");
                                attributeNewValue = UserAttributeUtil.getUserFlagString(attributeNewValue);
                                row.set("ATTRIBUTES_NEW_VALUE", attributeNewValue);

                            }
                            if (row.get("ATTRIBUTES_OLD_VALUE") != null) {
                                String attributeOldValue = (String) row.get("ATTRIBUTES_OLD_VALUE");
                                attributeOldValue = UserAttributeUtil.getUserFlagString(attributeOldValue);
                                row.set("ATTRIBUTES_OLD_VALUE", attributeOldValue);
                            }

                        }else if (attributeTxt.equalsIgnoreCase("NT-Security-Descriptor") || attributeTxt.equalsIgnoreCase("ms-Exch-Mailbox-Security-Descriptor")) {
                            // Ensures domain SID and RID values are cached before the ACL diff. A
                            // domain missing from the SDDL handler is loaded with DBrowUpdate, and
                            // one cached with a value of five characters or fewer is refreshed
                            // with CacheUpdate. setACLChanges replaces rowList, row is reset to
                            // its first entry, and the map is flagged with AClMultiRowNotify. Any
                            // exception is printed and swallowed, so processing of the row
                            // continues.
                            try {
                        	//Setting Domain SID and RID values as dynamic variable                        	
                                if(!SDDLHandler.getInstance().isContainKey(domainName)){
                                	SDDLParser.getDomainSidRid(domainName,"DBrowUpdate"); //No I18N
                                }
                                else if(SDDLHandler.getInstance().isContainKey(domainName) && SDDLHandler.getInstance().getDomainValues(domainName).length() <= 5){
                                	SDDLParser.getDomainSidRid(domainName,"CacheUpdate"); //No I18N
                                }
                                rowList = (ArrayList<Row>) UserAttributeUtil.setACLChanges(rowList, domainName, attributeTxt);
                                row = rowList.get(0);
                                eventTbl.put("AClMultiRowNotify", true);                                           
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else if (attributeTxt.equalsIgnoreCase("Account-Expires")) { //No I18N
                            // Both 0 and Long.MAX_VALUE mean no expiry and become the never text;
                            // any other value is formatted by getAccountExpTime. A value that does
                            // not parse as a long throws NumberFormatException out of the method.
                            Long longVal = Long.MAX_VALUE;
                            if (row.get("ATTRIBUTES_NEW_VALUE") != null) {
                                Long attributeNewVal = Long.valueOf(row.get("ATTRIBUTES_NEW_VALUE").toString());
                                if (!(attributeNewVal.equals(0L)) && !(attributeNewVal.equals(longVal))) {
                                    row.set("ATTRIBUTES_NEW_VALUE", UserAttributeUtil.getAccountExpTime(attributeNewVal));
                                } else {
                                    String valNever = RB.getString("adap.UserMgmtListener.Account_Expires_never"); //No I18N
                                    row.set("ATTRIBUTES_NEW_VALUE", valNever);
                                }

                            }
                            if (row.get("ATTRIBUTES_OLD_VALUE") != null) {
                                Long attributeOldVal = Long.valueOf(row.get("ATTRIBUTES_OLD_VALUE").toString());
                                if (!(attributeOldVal.equals(0L)) && !(attributeOldVal.equals((longVal)))) {
                                    row.set("ATTRIBUTES_OLD_VALUE", UserAttributeUtil.getAccountExpTime(attributeOldVal));
                                } else {
                                    String valNever = RB.getString("adap.UserMgmtListener.Account_Expires_never"); //No I18N
                                    row.set("ATTRIBUTES_OLD_VALUE", valNever);
                                }
                            }
                        } else if (attributeTxt.equalsIgnoreCase("msRASSavedFramedIPAddress") || attributeTxt.equalsIgnoreCase("msRADIUSFramedIPAddress")) { //No I18N
                            // Each stored value is parsed as a long and turned into host-address
                            // text by getIPAddress.
                            if (row.get("ATTRIBUTES_NEW_VALUE") != null) {
                                Long ipAddress = Long.valueOf(row.get("ATTRIBUTES_NEW_VALUE").toString());
                                String hostAddress = UserAttributeUtil.getIPAddress(ipAddress);
                                row.set("ATTRIBUTES_NEW_VALUE", hostAddress);
                            }
                            if (row.get("ATTRIBUTES_OLD_VALUE") != null) {
                                Long oldIpAddress = Long.valueOf(row.get("ATTRIBUTES_OLD_VALUE").toString());
                                String oldHostAddress = UserAttributeUtil.getIPAddress(oldIpAddress);
                                row.set("ATTRIBUTES_OLD_VALUE", oldHostAddress);
                            }

                        } else if (attributeTxt.equalsIgnoreCase("msNPAllowDialin")) { //No I18N
                            // A missing value on either side is shown as the control-through-NPS
                            // text, so neither side displays as null.
                            if (row.get("ATTRIBUTES_NEW_VALUE") == null) {
                            	row.set("ATTRIBUTES_NEW_VALUE", RB.getString("adap.UserMgmtListener.Control_access_through_NPS"));
                            }
                            if (row.get("ATTRIBUTES_OLD_VALUE") == null) {
                                row.set("ATTRIBUTES_OLD_VALUE", RB.getString("adap.UserMgmtListener.Control_access_through_NPS"));
                            }
                        } else if (attributeTxt.equalsIgnoreCase("Lockout-Time")) { //No I18N
                            // Null, empty and 0 values are left as they are; any other value is
                            // formatted as a time with getAccountExpTime.
                            if (row.get("ATTRIBUTES_NEW_VALUE") != null && !row.get("ATTRIBUTES_NEW_VALUE").toString().equals("")) {
                                Long attributeNewVal = Long.valueOf(row.get("ATTRIBUTES_NEW_VALUE").toString());
                                if (!(attributeNewVal.equals(0L))) {
                                    String accExpTime = UserAttributeUtil.getAccountExpTime(attributeNewVal);
                                    row.set("ATTRIBUTES_NEW_VALUE", accExpTime);
                                }
                            }
                            if (row.get("ATTRIBUTES_OLD_VALUE") != null && !row.get("ATTRIBUTES_OLD_VALUE").toString().equals("")) {
                                Long attributeOldVal = Long.valueOf(row.get("ATTRIBUTES_OLD_VALUE").toString());
                                if (!(attributeOldVal.equals(0L))) {
                                    String accExpTime = UserAttributeUtil.getAccountExpTime(attributeOldVal);
                                    row.set("ATTRIBUTES_OLD_VALUE", accExpTime);
                                }
                            }

                        } else if (attributeTxt.equalsIgnoreCase("User-Parameters")) { //No I18N                   
        					// generateValues runs first so that UNIQUE_ID can be read for the
        					// queued entry. That entry pairs the reported account name, stored as
        					// OBJECT_GUID, with the domain and that id. Both value columns are
        					// then blanked, which is why User-Parameters is excluded from the
        					// added/removed remarks below.
        					DataAccess.generateValues(row);					
        					HashMap map = new HashMap();
        					map.put("OBJECT_GUID", accountName);
        					map.put("DOMAIN_NAME", domainName);
        					map.put("UNIQUE_ID", row.get("UNIQUE_ID"));
        					UserTerminalServiceListener.getInstance().addInQueue(map);                        
                            String userParameterPatternStr = "Ctx";
                            String userParameterPatternKeyStr = "[0-9a-zA-Z]+";
                            UserAttributeUtil.getUserParameterPattern(userParameterPatternKeyStr);
                            String[] columnName = {"ATTRIBUTES_NEW_VALUE", "ATTRIBUTES_OLD_VALUE"};
                            for(Object column : columnName){
                                if (row.get((String)column) != null) {                                   
                                    String objectStr = (String) column; 
                                    row.set(objectStr, "");
                                }                           
                            }

                        }else if (attributeTxt.equalsIgnoreCase("User-Workstations")) { //No I18N                   
                            // A new value that is the empty-string constant, or a null old value,
                            // is shown as the all-computers text.
                            if (row.get("ATTRIBUTES_NEW_VALUE") == "") {                                   
                                    row.set("ATTRIBUTES_NEW_VALUE", RB.getString("adap.UserMgmtListener.All_Computers"));
                            }
                            if (row.get("ATTRIBUTES_OLD_VALUE") == null ) {                                   
                                    row.set("ATTRIBUTES_OLD_VALUE", RB.getString("adap.UserMgmtListener.All_Computers"));
                            }

                        }else if(attributeTxt.equalsIgnoreCase("Pwd-Last-Set")){

                            // Only the old value is converted: a non-zero file-time count becomes
                            // a date string via getDateFromFileTime. A 0 old value and the new
                            // value are left unchanged.
                            Long attributeOldVal = 0L;
                            if (row.get("ATTRIBUTES_OLD_VALUE") != null) {
                                    attributeOldVal = Long.valueOf(row.get("ATTRIBUTES_OLD_VALUE").toString());
                                    if (!(attributeOldVal.equals(0L))) {
                                        String pwdLastSet = CommonUtil.getDateFromFileTime(attributeOldVal);
                                        row.set("ATTRIBUTES_OLD_VALUE", pwdLastSet);
                                    } 
                            } 
                            
                        }else if(attributeTxt.equalsIgnoreCase("Primary-Group-ID")){
                            
                            // Each non-blank value is joined to the domain SID and resolved to a
                            // group NAME; e.g. domain SID D and old value 1105 are looked up as
                            // D-1105.
                            String domainSID = AuditReportAPI.getInstance().getDomainSIDString(domainName);
                            String oldSid = (String) row.get("ATTRIBUTES_OLD_VALUE");
                            String newSid = (String) row.get("ATTRIBUTES_NEW_VALUE");
                            if (oldSid != null && !oldSid.trim().equals("")) {
                                row.set("ATTRIBUTES_OLD_VALUE", ADAPObjectCacheAPI.getInstance().getObjectAttrFromSID(domainName, domainSID + "-" + oldSid, "NAME", "group",null, "false", null,row));
                            }
                            if (newSid != null && !newSid.trim().equals("")) {
                                row.set("ATTRIBUTES_NEW_VALUE", ADAPObjectCacheAPI.getInstance().getObjectAttrFromSID(domainName, domainSID + "-" + newSid, "NAME", "group",null, "false", null,row));
                            }
                        }
                        else if(attributeTxt.equalsIgnoreCase("X509-Cert")){                        	
                        	// Certificate values are replaced by their counts: a new value "a,b,c"
                        	// becomes "3", and a null old value becomes "0". The new value must be
                        	// non-null for split to work. The new count is then appended to the
                        	// format message.
                        	String attributeNewValue = (String) row.get("ATTRIBUTES_NEW_VALUE");
                        	String attributeOldValue = (String) row.get("ATTRIBUTES_OLD_VALUE");                        	
                            String[] newValue = attributeNewValue.split(",");
                            String[] oldValue = attributeOldValue==null?new String[0]:attributeOldValue.split(",");
                            row.set("ATTRIBUTES_NEW_VALUE", Integer.toString(newValue.length));
                            row.set("ATTRIBUTES_OLD_VALUE", Integer.toString(oldValue.length));
                            formatMessage = formatMessage + ", " + "Certificate count : " + row.get("ATTRIBUTES_NEW_VALUE"); //No I18N                            
                            row.set("FORMAT_MESSAGE", formatMessage);
                        }
                        // For attributes other than certificates and security descriptors, a
                        // non-null new value that is not the empty-string constant is appended
                        // through the values text.
                        if (!((attributeTxt.equalsIgnoreCase("X509-Cert")) || (attributeTxt.equalsIgnoreCase("NT-Security-Descriptor")) || (attributeTxt.equalsIgnoreCase("ms-Exch-Mailbox-Security-Descriptor")))
                        		&& (row.get("ATTRIBUTES_NEW_VALUE") != null && row.get("ATTRIBUTES_NEW_VALUE") != "")) {                   
                                        formatMessage = formatMessage + ", " + (RB.handleGetObject("adap.DefaultAccountMgmtListener.values", new String[]{(String) row.get("ATTRIBUTES_NEW_VALUE")})); //No I18N
                                        row.set("FORMAT_MESSAGE", formatMessage);
                        }
                        // A null old value marks the attribute as added; otherwise a null or empty
                        // new value marks it removed. When both values are present, the earlier
                        // REMARKS stay.
                        if (!((attributeTxt.equalsIgnoreCase("NT-Security-Descriptor")) || attributeTxt.equalsIgnoreCase("ms-Exch-Mailbox-Security-Descriptor") || (attributeTxt.equalsIgnoreCase("User-Parameters")))) {
                              if (row.get("ATTRIBUTES_OLD_VALUE") == null) {                            	
                                    row.set("REMARKS", "User Attribute Added"); //No I18N
                                }else if(row.get("ATTRIBUTES_NEW_VALUE") == null || (row.get("ATTRIBUTES_NEW_VALUE").equals(""))){
                                    row.set("REMARKS", "User Attribute Removed"); //No I18N
                                }
                                
                            }
                    }
                }else{
            		// For directory events other than 5136, getRemarksMsg is always called, but
            		// its text is used only when attributeTxt is "-"; a named attribute gets the
            		// generic user-modified text.
            		String remarks = FormatMessageUtil.getRemarksMsg(eventTbl, "User", row);  //No I18N 
            		if(!"-".equals(attributeTxt)){
            			row.set("REMARKS", RB.getString("adap.UserMgmtListener.User_Modified") );
            		}else {
            			row.set("REMARKS", remarks );
            		}
            	}
            }else{
                // One resolved address is stored as a string, several as the list itself, and none
                // falls back to the host name. A null host name leaves EXTRA_COLUMN1 unset.
                if (eventNumber == 4740) {
                    //Resolve the caller machine to its IP addresses
                    String hostName = (String) row.get("CALLER_MACHINE_NAME");
                    ArrayList<String> ipList = new ArrayList<String>();
                    if (hostName != null) {
                        ipList = DNSResolver.getInstance().getHostIPAddess(hostName);
                        if (!ipList.isEmpty()) {
                            if (ipList.size() == 1) {
                                row.set("EXTRA_COLUMN1", ipList.get(0));
                            } else {
                                row.set("EXTRA_COLUMN1", ipList);
                            }
                        } else {
                            row.set("EXTRA_COLUMN1", hostName);
                        }
                    }
                }
                rowList.add(row);
                // A null, empty or "-" account name is replaced by the name getUserName derives
                // from the row.
                if (accountName == null || accountName.equalsIgnoreCase("") || accountName.equalsIgnoreCase("-")) {
                    row.set("ACCOUNT_NAME", getUserName(domainName, row));
                }
                // Events 4723 and 4724 get fixed remarks; every other number keeps REMARKS as set
                // earlier.
                if (eventNumber == 4723) {
                    row.set("REMARKS", RB.getString("adap.UserMgmtListener.Change_Password_Attempt"));
                } else if (eventNumber == 4724) {
                    row.set("REMARKS", RB.getString("adap.UserMgmtListener.User_Account_password_set"));
                }
                row.set("FORMAT_MESSAGE", EVENT_FORMAT_MESSAGE_API.getFormatMessage(row, eventNumber, objectClass));
            }
            // Event 4740 is the only one not passed to the Exchange caller-name update.
            if (eventNumber != 4740) {
            	ExchangeCallerUserNameUtil.getInstance().updateExchangeInfoInEventRow(row , eventTbl);
            }
            // Caller DN, OU GUID and display name are filled from the caller SID, skipping names
            // ending in "$". The account SID, in whichever form it was stored above, fills the
            // account columns the same way.
            String sidStr = (String) row.get("CALLER_USER_SID");
            String callerUserName = (String) row.get("CALLER_USER_NAME");
            if (sidStr != null && !callerUserName.endsWith("$")) {
            	row = setDNAndOUGUID(row, sidStr, domainName, "CALLER_DISTINGUISH_NAME", "CALLER_USER_OU_GUID", "CALLER_DISPLAY_NAME", "user");
            }
            sidStr = (String) row.get("ACCOUNT_SID");
            if (sidStr != null) {
            	row = setDNAndOUGUID(row, sidStr, domainName, "ACCOUNT_DISTINGUISH_NAME", "ACCOUNT_NAME_OU_GUID", "ACCOUNT_DISPLAY_NAME", "user");
            }
            // When the domain name is WorkGroup, ACCOUNT_DOMAIN is overwritten with it.
            if (domainName.equalsIgnoreCase("WorkGroup")) {
            	row.set("ACCOUNT_DOMAIN", domainName);
            }
        }
        // Called on every path with the final row, which is the first ACL row when the list was
        // rebuilt. multiRowHandler then receives the event map, which may carry the
        // AClMultiRowNotify flag.
        LastAdminActivityAssessmentHandler.getInstance().addOrUpdateRow(row);
        return (ArrayList<Row>) multiRowHandler(eventTbl, rowList);
    }

}
