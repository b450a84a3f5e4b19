/*
 * Copies attribute values read for a user into a SelfServiceBean, shaping them into the forms the
 * self-service edit page works with. Multi-valued attributes become lists of Properties keyed by
 * distinguished name, plus parallel DN and display-name lists with a first-entry default, split
 * between mailbox and mail-enabled keys by the mailEnabled argument. Single-valued attributes are
 * converted to Long, Integer or Boolean by column, and a manager DN is resolved to readable text.
 * The general method derives UPN parts, primary group, home folder mode and Exchange admin group
 * lists from LOGON_NAME, MEMBER_OF, HOME_DRIVE and HOME_DIRECTORY, so those must already be on the
 * bean.
 */
package com.adventnet.sym.adsm.common.webclient.selfservice;

import com.adventnet.sym.adsm.common.server.DomainHandler;
import com.adventnet.sym.adsm.common.server.usermanagement.UserMgmtUtil;
import com.adventnet.sym.adsm.common.server.util.ExchangeUtil;
import com.adventnet.sym.adsm.common.server.util.StrUtil;
import com.adventnet.sym.adsm.common.server.util.UserUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UserAttributeHandler 
{
private static Logger logger = Logger.getLogger(UserAttributeHandler.class.getName());
     	
	/**
	 * Dispatches on the column name, ignoring case; a null or empty valueList leaves the bean
	 * untouched, and columns other than the five handled here are ignored. Any exception is
	 * printed and swallowed, so keys set before the failure stay on the bean.
	 */
	public static void modifyMultipleValuedAttributes(SelfServiceBean bean, String domainName, Long loginId, String column, ArrayList<String> valueList, ArrayList groupList, String mailEnabled)
	{
		try{
		  ArrayList<Properties> arrayList = new ArrayList<Properties>();
				if(valueList !=null && !valueList.isEmpty()){
				
				if(column.equalsIgnoreCase("MEMBER_OF")){ // NO I18N
				  	for(String dn : valueList){
				  		// DNs for which no group properties are found are dropped, so MEMBER_OF
				  		// can hold fewer entries than valueList.
				  		Properties prop = UserMgmtUtil.getPropertiesfromDN(dn,groupList);
				  		if(prop != null){
				  		 arrayList.add(prop);
				  		}
				  	}
				  	bean.set(column,arrayList);
				}
				else if(column.equalsIgnoreCase("REJECT_MESSAGES_FROM") || column.equalsIgnoreCase("ACCEPT_MESSAGES_FROM")){ // NO I18N
					
					ArrayList<Properties> arrayList2 = new ArrayList<Properties>(); 
				  	if(!valueList.isEmpty()){
				  		
				  		ArrayList mRrecipientsDNList = new ArrayList();
						ArrayList mRrecipientsDisplayList = new ArrayList();
					  	
					  	for(Object obj : valueList)
					  	{
					  		String dn = ((String)obj);
					  		mRrecipientsDNList.add(dn);
					  		// The display name is looked up for each DN in the same loop, so the
					  		// DN and display lists stay index-aligned for the form.
					  		mRrecipientsDisplayList.add(UserMgmtUtil.getMOBDisplayNameFromDN(domainName, dn));
					  		Properties prop = new Properties();
								prop.setProperty("Distinguished_Name",dn);
								arrayList2.add(prop);
					  	}
					  	// A mailbox user gets the list under the unprefixed keys and the "me" keys
					  	// are reset to empty; "Mail" does the reverse. Any other mailEnabled value
					  	// sets only the column itself. Example: REJECT_MESSAGES_FROM with
					  	// "MailBox" gives msgRestriction "fromExcept" and meMsgRestriction "all".
					  	if(mailEnabled.equalsIgnoreCase("MailBox")){
					  	bean.set("mRrecipientsDNList",mRrecipientsDNList);
					  	bean.set("mRrecipientsDisplayList",mRrecipientsDisplayList);
					  	// The list is non-empty here, so the first DN is always available as the
					  	// preselected entry.
					  	bean.set("mRrecipientsSelect",mRrecipientsDNList.get(0));
					  	bean.set("meMRrecipientsDNList",new ArrayList());
					  	bean.set("meMRrecipientsDisplayList",new ArrayList());
					  	bean.set("meMRrecipientsSelect","");
					
					  	if(column.equalsIgnoreCase("REJECT_MESSAGES_FROM")) // NO I18N
				  			{
				  				bean.set("msgRestriction", "fromExcept"); // NO I18N
					  			bean.set("meMsgRestriction", "all"); // NO I18N
					  		}
					  	else if(column.equalsIgnoreCase("ACCEPT_MESSAGES_FROM")) // NO I18N
					  	{
					  		bean.set("msgRestriction", "onlyFrom"); // NO I18N
			  				bean.set("meMsgRestriction", "all"); // NO I18N
					  	}
					  	else
					  	{
					  	bean.set("msgRestriction", "all"); // NO I18N
					  	}
					  	}
					  	else if(mailEnabled.equalsIgnoreCase("Mail")){
						  	bean.set("meMRrecipientsDNList",mRrecipientsDNList);
						  	bean.set("meMRrecipientsDisplayList",mRrecipientsDisplayList);
						  	bean.set("meMRrecipientsSelect",mRrecipientsDNList.get(0));
						  	bean.set("mRrecipientsDNList",new ArrayList());
						  	bean.set("mRrecipientsDisplayList",new ArrayList());
						  	bean.set("mRrecipientsSelect","");
						  	if(column.equalsIgnoreCase("REJECT_MESSAGES_FROM")) // NO I18N
					  			{
					  				bean.set("meMsgRestriction", "fromExcept"); // NO I18N
						  			bean.set("msgRestriction", "all");
						  		}
						  	else if(column.equalsIgnoreCase("ACCEPT_MESSAGES_FROM"))
						  	{
						  		bean.set("meMsgRestriction", "onlyFrom"); // NO I18N
				  				bean.set("msgRestriction", "all"); // NO I18N
						  	}
						  	else
						  	{
						  	bean.set("meMsgRestriction", "all"); // NO I18N
						  	}
					  	}
				  	}
				  	
				  	// The column itself holds Properties that carry only Distinguished_Name,
				  	// whatever mailEnabled was.
				  	bean.set(column,arrayList2);
				}

				else if(column.equalsIgnoreCase("SEND_ON_BEHALF")){ // NO I18N

					ArrayList<Properties> arrayList2 = new ArrayList<Properties>(); 
				  	if(!valueList.isEmpty()){
				  		ArrayList sobDNList = new ArrayList();
						ArrayList sobDisplayList = new ArrayList();
	
						for(String dn : valueList)
					  	{
							sobDNList.add(dn);
						  	sobDisplayList.add(UserMgmtUtil.getMOBDisplayNameFromDN(domainName, dn));
						  	Properties prop = new Properties();
							prop.setProperty("Distinguished_Name",dn);
							arrayList2.add(prop);
					  	}
					  	
						bean.set("sobDNList",sobDNList);
						bean.set("sobDisplayList",sobDisplayList);
						// As with message restrictions, the first delegate DN becomes the default
						// selection.
						bean.set("sobSelect",sobDNList.get(0));
				  	}
					bean.set(column,arrayList2);
					
				}	
				
				else if(column.equalsIgnoreCase("PROTOCOL_SETTINGS")){ // NO I18N
					AddUserClientUtil.setProtocolSettings(valueList,bean);
				}
				
				else if(column.equalsIgnoreCase("EMAIL_PROXY_ADDRESSES")){
					ArrayList resultList = new ArrayList();
					
					for(String addr : valueList){
						if(addr.startsWith("smtp") || addr.startsWith("SMTP")){
							resultList.add(addr);
						}
					}
					if(!resultList.isEmpty()){
					if(mailEnabled.equalsIgnoreCase("MailBox")){
						bean.set("proxyAddress",resultList);
						// The first kept address becomes the displayed default for the mailbox
						// variant; the mail-enabled branch below does the same under the "me"
						// keys.
						bean.set("emailProxyAddresses",resultList.get(0));
					}
					else if(mailEnabled.equalsIgnoreCase("Mail")){
						bean.set("meProxyAddress",resultList);
						bean.set("meEmailProxyAddresses",resultList.get(0));
					}
					}
					// The column always receives the filtered list, even when no address passed
					// the filter.
					bean.set(column,resultList);
				}
				
			}
	}
	catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * value must be non-null for the converted columns and for MANAGER, since toString is called
	 * on it. Every branch falls through to the final set, so the column is always stored,
	 * converted where a branch applies and unchanged otherwise.
	 */
	public static void modifySingleValuedAttributes(SelfServiceBean bean, String domainName, String column, Object value, String mailEnabled)
	{
//		modify integer and boolean datatypes
		if(column.equalsIgnoreCase("PASSWORD_LAST_SET") || column.equalsIgnoreCase("ACCOUNT_EXPIRY_DATE") || column.equalsIgnoreCase("KEEP_DELETED_ITEMS") || column.equalsIgnoreCase("TS_END_DISCONNECTION") || column.equalsIgnoreCase("TS_ACTIVE_SESSION") || column.equalsIgnoreCase("TS_IDLE_SESSION")) // NO I18N
			{
				value = AddUserClientUtil.getLongValue(value.toString());
			}
			
			else if(column.equalsIgnoreCase("COUNTRY_CODE") || column.equalsIgnoreCase("ACCOUNT_STATUS") || column.equalsIgnoreCase("USER_FLAGS")) // NO I18N
			{
				value = AddUserClientUtil.getIntegerValue(column,value.toString());
			}
			
			else if(column.equalsIgnoreCase("ME_REQUIRE_AUTH") || column.equalsIgnoreCase("ME_HIDDEN_TO_ADDRESSLISTS") || column.equalsIgnoreCase("HIDDEN_TO_ADDRESSLISTS") || column.equalsIgnoreCase("USE_DEFAULT_STORAGE") || column.equalsIgnoreCase("DELIVER_AND_REDIRECT") || column.equalsIgnoreCase("REQUIRE_AUTH")) // NO I18N
			{
				value = AddUserClientUtil.getBooleanValue(value.toString());
			}
			else if(column.equalsIgnoreCase("MS_EXCH_EXCLUDE_POLICIES")) // NO I18N
			{
				// A match on this fixed GUID string only clears the include flag for the matching
				// variant; the raw value is still stored under the column.
				if(value!=null && ((String)value).equalsIgnoreCase("{26491CFC-9E50-4857-861B-0CB8DF22B5D7}")){ // NO I18N
					if(mailEnabled.equalsIgnoreCase("MailBox")){
						bean.set("INCLUDE_POLICIES", false);
					}
					else if(mailEnabled.equalsIgnoreCase("mail")){
						bean.set("ME_INCLUDE_POLICIES", false);
					}
				}
			}
			else if(column.equalsIgnoreCase("MANAGER"))// NO I18N
			{
				String managerDN=value.toString();
				String managerText=managerDN;
				String getDNCfromManagerDN = null;//NO I18N
				String dName=null;//NO I18N
				logger.log(Level.INFO,"mangerDN is ::: "+managerDN);
				try{
					if(managerDN!=null&&managerDN.indexOf("DC=")!=-1)//NO I18N
					{
						// Everything from the first "DC=" onward is taken as the domain part.
						// Example: "CN=Ann,OU=Staff,DC=example,DC=local" gives
						// "DC=example,DC=local".
						getDNCfromManagerDN	= managerDN.substring(managerDN.indexOf("DC="), managerDN.length());//NO I18N
						dName = DomainHandler.getDomainName(getDNCfromManagerDN);
						
					} 
				}catch(Exception e)
				{
					e.printStackTrace();
				}
				
				logger.log(Level.INFO,"Get getDNfrommanagerDN "+" ::  "+getDNCfromManagerDN );
				logger.log(Level.INFO, " domain Name ( from DN ) : "+dName );
				// With a resolved domain the CN of the DN is used as text, falling back to a
				// display-name lookup when the CN is empty; otherwise the raw DN stays as the
				// text.
				if(!(dName == null) ){
					String critCol = "SAM_ACCOUNT_NAME";//NO I18N
					if(managerDN.indexOf("DC=")!=-1)
					critCol="DN_STRING";//NO I18N
					managerText= StrUtil.getCNFromDN(managerDN);
					if("".equals(managerText)){
						managerText=UserMgmtUtil.getDisplayName(dName,critCol,managerDN);
					}
				}


				Hashtable queryDetails = new Hashtable( );
				String[] columns={"OBJECT_GUID","OU_NAME","SAM_ACCOUNT_NAME","DN_STRING","DISPLAY_NAME","NAME"};//NO I18N
				String[] searchColumns= {"DN_STRING"};//NO I18N
				String sortColumn="DISPLAY_NAME";//NO I18N

				queryDetails.put("SEARCH_STRING",managerDN);//NO I18N
				queryDetails.put("DOMAIN_NAME",domainName);//NO I18N
				queryDetails.put("SELECT_COLUMNS", columns);//NO I18N
				queryDetails.put("SEARCH_COLUMNS", searchColumns);//NO I18N
				queryDetails.put("SORT_COLUMN", sortColumn);//NO I18N



				// A directory search of the request's domain by DN_STRING overrides the text with
				// the first hit's DISPLAY_NAME, or SAM_ACCOUNT_NAME when the display name is "-";
				// with no hit the earlier text is kept.
				ArrayList arr = UserUtil.getUsersList(queryDetails);

				if(!arr.isEmpty()){
					Properties p = (Properties)arr.get(0);
					managerText = (((String)p.get("DISPLAY_NAME")).equals("-"))?(String)p.get("SAM_ACCOUNT_NAME"):(String)p.get("DISPLAY_NAME");//NO I18N
				}
				bean.set("managerText",managerText);
			}
		bean.set(column,value);

	}
	
	/**
	 * Exceptions are printed and swallowed, so a failure in one step skips every later step and
	 * leaves earlier changes on the bean.
	 */
	public static void modifyGeneralValuedAttributes(SelfServiceBean bean,String domainName, Long loginId,Properties domainProps, ArrayList groupList)
	{
		try{
//domain name
		 String LOGON_NAME = (String)bean.get("LOGON_NAME");
		 String upnPrefix = "";
		 String upnSuffix = "";
		 int dnsNameIndex = LOGON_NAME.lastIndexOf("@");
		 if ( dnsNameIndex > 0 )
		 {
			 upnPrefix = LOGON_NAME.substring(0, dnsNameIndex);
			 upnSuffix = LOGON_NAME.substring(dnsNameIndex+1);
		 }
		 else
		 {
			 upnPrefix = LOGON_NAME;
			 upnSuffix = domainProps.getProperty("DOMAIN_DNS_NAME");
		 }
		 bean.set("LOGON_NAME", upnPrefix);
		 bean.set("UPN_SUFFIX", upnSuffix);
			
//group and primary group
      
			String primaryGroupRID = null;
			Properties PRIMARY_GROUP = new Properties();
			
			ArrayList<Properties> MEMBER_OF = (ArrayList)bean.get("MEMBER_OF");
			
			if( (primaryGroupRID == null ) || (primaryGroupRID.equals("") ) ) 
				{
					bean.set("PRIMARY_GROUP_ID","513");//NO I18N
				}
			else 
				{
					PRIMARY_GROUP = UserMgmtUtil.getPropertiesfromRID(primaryGroupRID,groupList);
					Properties groupProps = (Properties)PRIMARY_GROUP.clone();
					MEMBER_OF.add(groupProps);
				}
			bean.set("MEMBER_OF",MEMBER_OF);
			bean.set("PRIMARY_GROUP",PRIMARY_GROUP);
			
//	        homeFolder
			if(!((String)bean.get("HOME_DRIVE")).equals("")){
		        bean.set("homeFolder","connect");
		        bean.set("networkHomeDirectory", (String)bean.get("HOME_DIRECTORY"));
			}
			else{
				bean.set("HOME_DRIVE",UserMgmtUtil.homeDriveList.get(UserMgmtUtil.homeDriveList.size()-1));
				bean.set("localHomeDirectory", (String)bean.get("HOME_DIRECTORY"));
			}
							
			// These helpers fill the account, combo, terminal services and Exchange fields from
			// what the bean already holds, after the steps above.
			AddUserClientUtil.setAccountProperties(bean,domainName);

					  	
//		  	country
			AddUserClientUtil.initComboValues(bean);
					
//		  	Terminal Services Profile Properties
			AddUserClientUtil.setTSProperties(bean);
			
//			setting Exchange Attributes
		
			AddUserClientUtil.setExchangeAttributes(bean,domainName); 
//			Fetch msExch admin groups
		  	
			ArrayList mailGroupsList = new ArrayList();  
		  	ArrayList msExchAdminGroupDisplayList = new ArrayList();
		  	ArrayList msExchAdminGroupDNList = new ArrayList();
		  	
		  	mailGroupsList =  ExchangeUtil.getExchangeAdminGroups( domainName );
					
			// The result is read as a pair, index 0 holding display names and index 1 the matching
			// DNs. An empty DN list is replaced by one placeholder entry with DN "0"; an empty
			// result leaves both lists empty.
			if ( ! mailGroupsList.isEmpty( ) )
			{
				
				msExchAdminGroupDisplayList = (ArrayList)mailGroupsList.get(0);//NO I18N
				msExchAdminGroupDNList =  (ArrayList)mailGroupsList.get(1);//NO I18N
				if ( msExchAdminGroupDNList.isEmpty() ){
					msExchAdminGroupDisplayList= new ArrayList();
					msExchAdminGroupDisplayList.add("No Exchange Administrative Groups Available");
					msExchAdminGroupDNList= new ArrayList();
					msExchAdminGroupDNList.add("0");
				}
			}
			bean.set(	"msExchAdminGroupDisplayList", ( msExchAdminGroupDisplayList ) );
			bean.set(	"msExchAdminGroupDNList",		( msExchAdminGroupDNList ) );
			

			}
							catch (Exception e) {
								e.printStackTrace();
							}
				
		}
		
}
