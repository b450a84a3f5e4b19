/*
 * Recovers the real administrator behind Active Directory audit rows whose caller is an Exchange
 * server's computer account, marked by a "$" in the caller name. updateExchangeInfoInEventRow
 * filters out unmonitored tables and attributes. It then uses validExchangeServer to map the
 * computer to a domain and has getExchangeCallerUserName fetch and cache, per computer, the
 * MSExchange Management log entries within extraFetchTime seconds of the event. Each cached entry
 * closer in time than diffTimeLimit is tested by evaluateCmdletLog, which builds regex patterns
 * from the target object's name, canonical name or GUID and matches them against the cmdlet
 * arguments through arrayContains. On the first match the row's caller name, domain and SID are
 * replaced and the Exchange caller is appended to the message. getInstance loads the three tuning
 * values from SystemParams into static fields shared by all callers; until it runs, the field
 * defaults apply.
 */
package com.adventnet.sym.adsm.auditing.server.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.ADHandler;
import com.adventnet.sym.adsm.common.server.DomainDetailsAPI;
import com.adventnet.sym.adsm.common.server.adobjectscache.AdObjectUtil;
import com.adventnet.sym.adsm.common.server.objects.ADAPObjectCacheAPI;
import com.adventnet.sym.adsm.common.server.util.ADSMPersUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.naming.ldap.LdapName;

public class ExchangeCallerUserNameUtil {
	private static final String TABLE_USERMGMT = "AUDUserMgmt";
    private static final String TABLE_ACCOUNTCREATION = "AUDAccountCreation";
    private static final String TABLE_GROUPMGMT = "AUDGroupMgmt";
    private static final String TABLE_ADOAUDIT = "AUDADOAuditInfo";
    /**
     * Only rows from these four tables are examined by updateExchangeInfoInEventRow; rows of any
     * other table are left unchanged.
     */
    private static final ArrayList<String> MONITORTABLES = new ArrayList<String>();

    private static final String TABLE_EXCHANGESERVERS = "ADSMExchangeServerDetails";
    private static final String TABLE_COMPUTERGENERALDETAILS = "ADSMComputerGeneralDetails";
    private static final String TABLE_SYSTEMPARAMS = "SystemParams";

    private static final String COL_CALLERUSERNAME = "CALLER_USER_NAME";
    private static final String COL_SAMACCOUNTNAME = "SAM_ACCOUNT_NAME";
    private static final String COL_ACCOUNTNAME = "ACCOUNT_NAME";
    private static final String COL_CALLERUSERDOMAIN = "CALLER_USER_DOMAIN";
    private static final String COL_TIMEGENERATED = "TIME_GENERATED";
    private static final String COL_FORMATMESSAGE = "FORMAT_MESSAGE";
    private static final String COL_CALLERUSERSID = "CALLER_USER_SID";
    private static final String COL_CLIENTUSERNAME = "CLIENT_USER_NAME";
    private static final String COL_OBJECTNAMETEXT = "OBJECT_NAME_TEXT";
    private static final String COL_CLIENTDOMAIN = "CLIENT_DOMAIN";
    private static final String COL_NAME = "NAME";
    private static final String COL_SERIALNUMBER = "SERIAL_NUMBER";
    private static final String COL_DOMAINNAME = "DOMAIN_NAME";

    /**
     * Keyed by Exchange computer name. Each value holds "fromTime", the event time in seconds the
     * last fetch was centred on, and "cache", the list of log-entry Hashtables returned for that
     * window. Each fetch replaces the whole entry, and nothing expires it.
     */
    private static Hashtable<String, Hashtable<String, Object>> exchangeCache = new Hashtable<String, Hashtable<String, Object>>();
	/**
	 * Memo of validExchangeServer: maps a computer name to its domain, or to the string "false"
	 * when the computer is not accepted. A "false" result, including one caused by an exception,
	 * is kept and not retried.
	 */
	public static Hashtable<String, String> exToDomain = new Hashtable<String, String>();
	

    /**
     * One lock per sanitized server name; this map is only read and written inside the
     * synchronized getLockVariable.
     */
    private static HashMap<String,ReentrantLock> lockVariables=new HashMap<String,ReentrantLock>();
    /**
     * Any value other than 0 turns off the caller-name resolution in updateExchangeInfoInEventRow;
     * getInstance loads it from SystemParams.
     */
    public static int disableExchangeCallerUserNameUtil = 0;
    /**
     * Largest gap in seconds, exclusive, allowed between the event time and a log entry's "when"
     * for that entry to be considered.
     */
    private static int diffTimeLimit = 20;
    /**
     * Half-width in seconds of the log window fetched around an event, and also how far an event
     * may be from a cached window's centre for the cache to be reused. With 120 and an event at
     * 1000, entries from 880 to 1120 are fetched.
     */
    private static int extraFetchTime = 120;

    private static final Logger REPORT_LOGGER = Logger.getLogger("ReportLogger");
	/**
	 * Cmdlets excluded inside the event log query itself, so they never reach the cache.
	 */
	private static String[] notMonitorCmdLets = null;
    /**
     * Attribute names that stop processing of a user-management row; compared case-insensitively
     * after hyphens are removed from the row value.
     */
    private static String[] notMonitorAttributes = null;

	 public static volatile ExchangeCallerUserNameUtil exchangeCallerUserNameUtil = null;

	 /**
	  * Double-checked creation: the instance is assigned first, then the three SystemParams values
	  * are read into static fields. A missing disable flag or time limit is written back with its
	  * default ("0" or "20"). A missing extra fetch time is not written and keeps 120. A
	  * non-numeric value makes parseInt throw, and that exception is not caught here.
	  */
	 public static ExchangeCallerUserNameUtil getInstance() {

        if(exchangeCallerUserNameUtil == null) {

            synchronized (ExchangeCallerUserNameUtil.class) {

                if(exchangeCallerUserNameUtil == null) {
                	exchangeCallerUserNameUtil = new ExchangeCallerUserNameUtil();
                	try{
                		Criteria c = new Criteria(Column.getColumn(TABLE_SYSTEMPARAMS, "PARAM_NAME"), "disableExchangeCallerUserNameUtil", 0);
        	    		DataObject exSysParams = CommonUtil.getPersistence().get(TABLE_SYSTEMPARAMS, c);
        	    		if(!exSysParams.isEmpty()){
        	    			Row r = exSysParams.getFirstRow(TABLE_SYSTEMPARAMS);
        	    			disableExchangeCallerUserNameUtil = Integer.parseInt((String)r.get("PARAM_VALUE"));
        	    		}
        	    		else{
        	    			ADSMPersUtil.updateSyMParameter("disableExchangeCallerUserNameUtil", "0");
        	    		}

                        c = new Criteria(Column.getColumn(TABLE_SYSTEMPARAMS, "PARAM_NAME"), "exDiffTimeLimit", 0);
                        exSysParams = CommonUtil.getPersistence().get(TABLE_SYSTEMPARAMS, c);
                        if(!exSysParams.isEmpty()){
                            Row r = exSysParams.getFirstRow(TABLE_SYSTEMPARAMS);
                            diffTimeLimit = Integer.parseInt((String)r.get("PARAM_VALUE"));
                        }
                        else{
                            ADSMPersUtil.updateSyMParameter("exDiffTimeLimit","20");
                        }

                        c = new Criteria(Column.getColumn(TABLE_SYSTEMPARAMS, "PARAM_NAME"), "exExtraFetchTime", 0);
                        exSysParams = CommonUtil.getPersistence().get(TABLE_SYSTEMPARAMS, c);
                        if(!exSysParams.isEmpty()){
                            Row r = exSysParams.getFirstRow(TABLE_SYSTEMPARAMS);
                            extraFetchTime = Integer.parseInt((String)r.get("PARAM_VALUE"));
                        }
                	}catch (DataAccessException e) {
        				// A database error leaves the remaining values at their current settings,
        				// and the instance is still returned.
        				e.printStackTrace();
        			}
                }
            }
        }

        return exchangeCallerUserNameUtil;
    }
	static{
		MONITORTABLES.add(TABLE_USERMGMT);
		MONITORTABLES.add(TABLE_ACCOUNTCREATION);
		MONITORTABLES.add(TABLE_GROUPMGMT);
		MONITORTABLES.add(TABLE_ADOAUDIT);

		notMonitorCmdLets = new String[5];
        	notMonitorCmdLets[0] = "Get-MailboxStatistics";
        	notMonitorCmdLets[1] = "Search-AdminAuditLog";
        	notMonitorCmdLets[2] = "Search-MailboxAuditLog";
        	notMonitorCmdLets[3] = "Set-ADServerSettings";
        	notMonitorCmdLets[4] = "Get-Recipient";
        	
        	
        	
        	
        notMonitorAttributes = new String[8];
		notMonitorAttributes[0] = "msExchMailboxAuditLastAdminAccess";
		notMonitorAttributes[1] = "msExchMailboxAuditLastDelegateAccess";
		notMonitorAttributes[2] = "msExchVersion";
		notMonitorAttributes[3] = "msExchSafeSendersHash";
		notMonitorAttributes[4] = "msExchHideFromAddressLists";
		notMonitorAttributes[5] = "ShowInAddressBook";
		notMonitorAttributes[6] = "msExchStartedMailboxServers";
		notMonitorAttributes[7] = "msExchDeviceEASVersion";
	}

	/**
	 * Entry point for one audit row. eventTbl carries the event's parsed fields and is only passed
	 * on to evaluateCmdletLog and the log. The row is updated in place, and every exception is
	 * printed and swallowed, so the caller always gets control back.
	 */
	public void updateExchangeInfoInEventRow(Row eventRow,HashMap eventTbl){
		try{
            if(eventRow == null){
                return;
            }
            String tableName = eventRow.getTableName();

                    // User-management rows are dropped early when either ATTRIBUTES_TEXT or
                    // USER_MGMT_TYPE names a listed attribute; for instance "msExch-Version"
                    // becomes "msExchVersion" after hyphen removal and matches.
                    if(tableName.equals(TABLE_USERMGMT)){
                        String attr = (String)eventRow.get("ATTRIBUTES_TEXT");
                        if(attr != null){
                            attr = attr.replaceAll("-", "");
                            for(int i = 0; i < notMonitorAttributes.length; i++)
                            if(attr.equalsIgnoreCase(notMonitorAttributes[i]))
                            return ; //This attribute changes must not be monitored.
                        }
                        attr = (String)eventRow.get("USER_MGMT_TYPE");
                        if(attr != null){
                            attr = attr.replaceAll("-", "");
                            for(int i = 0; i < notMonitorAttributes.length; i++)
                            if(attr.equalsIgnoreCase(notMonitorAttributes[i]))
                            return; //This attribute changes must not be monitored.
                        }
                    }


            if(MONITORTABLES.contains(tableName) && disableExchangeCallerUserNameUtil == 0){
                String column_CallerUserName,column_SamAccountName,column_CallerUserDomain,column_AccountName;

                // ADO audit rows store the caller in the client columns and use OBJECT_NAME_TEXT
                // both as account name and as SAM account name.
                if(tableName.equals(TABLE_ADOAUDIT)){
                    column_CallerUserName = COL_CLIENTUSERNAME;
                    column_SamAccountName = COL_OBJECTNAMETEXT;
                    column_CallerUserDomain = COL_CLIENTDOMAIN;
                    column_AccountName = COL_OBJECTNAMETEXT;
                }else{
                    column_CallerUserName = COL_CALLERUSERNAME;
                    column_SamAccountName = COL_SAMACCOUNTNAME;
                    column_CallerUserDomain = COL_CALLERUSERDOMAIN;
                    column_AccountName = COL_ACCOUNTNAME;
                }

                String callerUserName = (String) eventRow.get(column_CallerUserName);
                
                // A "$" anywhere marks a computer account. The computer name is formed by dropping
                // the final character, so "EXCH01$" gives "EXCH01".
                if(callerUserName.contains("$")){
                	// The caller is a computer account; resolve the real caller from the Exchange server's log
                	String computerName = callerUserName.substring(0 ,  callerUserName.length() - 1 );
                	String userToFind = (String)eventRow.get(column_SamAccountName);
                	// Account creation rows look for the SAM account name. The other tables use
                	// the account name column, which for ADO audit is the same column.
                	if(!tableName.equals(TABLE_ACCOUNTCREATION)){
                		userToFind = (String) eventRow.get(column_AccountName);
                	}
                	// Returns the domain to query, or "false" when the computer is not an accepted
                	// Exchange server; in that case the row is left alone.
                	String domainName = validExchangeServer(computerName);
                	if(!domainName.equals("false")){
                		REPORT_LOGGER.log(Level.FINE, "In updateExchangeInfoInEventRow for : {0} : {1} : {2}", new String[]{computerName, userToFind, eventTbl.toString()});
                		boolean tryAgain = true;
                		Boolean forceFromNative = false;
                		// The loop runs at most twice. The first pass may use cached log data. If
                		// getExchangeCallerUserName returned true (the cache might be incomplete)
                		// and nothing matched, forceFromNative forces a fresh fetch. A forced call
                		// returns false on every path, so the second pass always ends the loop.
                		while(tryAgain){
                			tryAgain = getExchangeCallerUserName(domainName, computerName , (Long)eventRow.get(COL_TIMEGENERATED), forceFromNative);
                			// Reads the list the call above left in exchangeCache for this
                			// computer. If no entry exists, the resulting exception ends
                			// processing through the outer catch.
                			ArrayList<Object> retList = (ArrayList<Object>) exchangeCache.get(computerName).get("cache");
                			// Starts at diffTimeLimit, so with 20 an entry 19 seconds from the
                			// event is tested and one 20 seconds away is not.
                			Long currentDiff = new Long(diffTimeLimit);
                			for(Object temp : retList){
                				Hashtable<String,String> tempHash = (Hashtable<String, String>)temp;
                				// "when" is parsed as a base-10 number and compared directly with
                				// TIME_GENERATED, so both must use the same unit.
                				Long timeStamp = Long.parseLong(tempHash.get("when"),10);
                				Long timeStampFromEvent = (Long)eventRow.get(COL_TIMEGENERATED);
                				Long timeDiff = Math.abs(timeStampFromEvent - timeStamp);


                				if(timeDiff < currentDiff){
                                    //timeDiff is lesser so this might be the correct user.Get the user from the cmdlet arg.
                                    String user = tempHash.get("user");
                                    String cmdletName = tempHash.get("cmdlet");

                                    // The "user" value is the cmdlet's argument text. An entry is
                                    // accepted only when that text names the object affected by
                                    // this event.
                                    if(evaluateCmdletLog(user , cmdletName, userToFind, tableName , eventRow,eventTbl)){
                                        tryAgain = false;
                                        currentDiff = timeDiff;
                                        String fullName = tempHash.get("who");
                                        // "who" is split at "/". Its first part is the domain used
                                        // for the SAM account name lookup and is stored as the
                                        // caller domain. The SAM account name itself is looked up
                                        // by the entry's SID rather than taken from "who".
                                        String[] fullNameParts = fullName.split("\\/");
                                        eventRow.set(column_CallerUserName, ADAPObjectCacheAPI.getInstance().getObjectAttrFromSID(fullNameParts[0], (String)tempHash.get("whosid"), "SAM_ACCOUNT_NAME","user",AdObjectUtil.isColumnPresent(eventRow, "SOURCE")?eventRow.get("SOURCE").toString():null,"false",null,eventRow));
                                        eventRow.set(column_CallerUserDomain, fullNameParts[0]);
                                        eventRow.set(COL_CALLERUSERSID, (String)tempHash.get("whosid"));
                                        String message = (String)eventRow.get(COL_FORMATMESSAGE);
                                        message = message + ". Exchange CallerUserName : '" + tempHash.get("who") + "'";
                                        eventRow.set(COL_FORMATMESSAGE,message);
                                        // The first matching entry in list order wins; later
                                        // entries are not compared, even if closer in time.
                                        break;
                                    }
                            	}
                        	}
                        	// A fresh fetch is tried only when the cache was flagged as possibly
                        	// incomplete and no entry matched.
                        	if(tryAgain)
                    			forceFromNative = true;
                    	}
                
                		callerUserName = (String) eventRow.get(column_CallerUserName);
                		// A caller name that still contains "$" means no entry matched. The row
                		// keeps the computer account, and only an info line is logged.
                		if(callerUserName.contains("$")){
                    		REPORT_LOGGER.info("ExchangeCallerUserNameUtil :: Unable to find CallerUserName :: "+(String)eventRow.get(COL_FORMATMESSAGE)+" RecNo : "+eventRow.get("RECORD_NUMBER"));
                    	}
                	}
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
	}

	/**
	 * Decides once per computer whether its Exchange log can be queried and which domain to use.
	 */
	private static String validExchangeServer(String computerName){
		if(!exToDomain.containsKey(computerName)){
			String domainName = "false";
			try{
				String localWinVer =  System.getProperty("os.version");
				String[] temp = localWinVer.split("\\.");
				localWinVer = temp[0];
				int lWinVer = Integer.parseInt(localWinVer);
				// The local os.version major number must be 6 or more, so "6.1" passes and "5.2"
				// does not; otherwise the result is "false".
				if(lWinVer >= 6){
					DataObject dataObj;
					Criteria c = new Criteria(Column.getColumn(TABLE_EXCHANGESERVERS, COL_NAME), computerName, 0,false);
					dataObj = CommonUtil.getPersistence().get(TABLE_EXCHANGESERVERS, c);
					if(!dataObj.isEmpty()){
						Row r1 = dataObj.getFirstRow(TABLE_EXCHANGESERVERS);
						// SERIAL_NUMBER is parsed as major.minor. The digits of the part before
						// the first dot give the major number. The digits of the part after it,
						// cut at "(", give the minor. A value such as "Version 14.3 (Build 123.4)"
						// gives 14 and 3.
						String version = (String) r1.get(COL_SERIALNUMBER);
						if(version != null){
							String vers = version.split("\\.")[0];
							int no1 = Integer.parseInt(vers.replaceAll("\\D+",""));
							vers = version.split("\\.")[1];
							vers = vers.split("\\(")[0];
							int no2 = Integer.parseInt(vers.replaceAll("\\D+",""));
							// Accepts 14.1 and later 14.x, and any 15 or higher. 14.0 and lower
							// are rejected, and the result stays "false".
							if((no1 >= 14 && no2 >= 1) || (no1 >= 15)){
								//Exchange Server for present domain, select only that name
								Criteria c2 = new Criteria(Column.getColumn(TABLE_COMPUTERGENERALDETAILS, COL_NAME), computerName, 0);
								// The domain from the computer details table is preferred; the
								// Exchange server row's own domain column is the fallback.
								DataObject d2 = CommonUtil.getPersistence().get(TABLE_COMPUTERGENERALDETAILS, c2);
								if(!d2.isEmpty()){
									Row r2 = d2.getFirstRow(TABLE_COMPUTERGENERALDETAILS);
									domainName = (String) r2.get(COL_DOMAINNAME);
								}
								else{
									domainName = (String) r1.get(COL_DOMAINNAME);
								}
							}
						}
						
					}
					
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			// Stored outside the try, so failed checks are remembered too.
			exToDomain.put(computerName, domainName);
		}
		return exToDomain.get(computerName);
	}

	/**
	 * The first parameter holds the cmdlet's argument text and the second the cmdlet name. Returns
	 * true when a pattern built from the event's target object is found in the arguments.
	 * Creation-style patterns are tried first, then identity-based ones.
	 */
	private static boolean evaluateCmdletLog(String cmdlet,String cmdletName, String userToFind, String tableName,Row eventRow,HashMap eventTbl){
        //Format : (New|Set|Remove)-(User|Distribution)Group.*?-Identity .*?(\,/})*
        //Also : (New-Mailbox|Set-Mailbox).*?-SamAccountName .*?([,)]|$)
        //If Its either of the Mgmt tables, check permanent things.

        REPORT_LOGGER.log(Level.FINE, "EXCH DEBUG :: {0} :: {1} :: {2} :: {3}", new String[]{cmdlet, cmdletName, userToFind, tableName});
        Boolean isCreationEvent = tableName.equals(TABLE_ACCOUNTCREATION);
        Boolean isGroupMgmtEvent = tableName.equals(TABLE_GROUPMGMT);
        Boolean isUserMgmtEvent = tableName.equals(TABLE_USERMGMT);
        // ADO audit rows are only considered when the cmdlet name contains "Contact"; every other
        // table and name combination falls straight to false.
        Boolean isContactMgmtEvent = tableName.equals(TABLE_ADOAUDIT) && cmdletName.contains("Contact");


        if(isCreationEvent || isGroupMgmtEvent || isUserMgmtEvent || isContactMgmtEvent){
            // The argument text is classified by style. It is hyphen style when it has parameters
            // such as -Identity "x". It is key=value style (isEqualsEvent) when neither a hyphen
            // parameter nor a GUID identity appears. Text with -Identity "<GUID...>" is both
            // hyphen and GUID style, and the branches below take the hyphen one.
            Boolean isHyphenEvent = cmdlet.contains("-Identity") || cmdlet.contains("-SamAccountName") || cmdlet.contains("-UserPrincipalName") || cmdlet.contains("-Name");
            Boolean guidExEvent = (cmdlet.contains("Identity=<GUID") || cmdlet.contains("-Identity \"<GUID"));
            Boolean isEqualsEvent = (!guidExEvent) && (!isHyphenEvent);
            Boolean isIdentityEvent = cmdlet.contains("Identity");

            String[] creationFormats = null;


            //Permanent Changes.
            if(isEqualsEvent){
                // \Q...\E quotes the user name literally, and the value must be followed by a
                // comma or "}". So for jdoe, "SamAccountName=jdoe," matches while
                // "SamAccountName=jdoe2," does not.
                creationFormats =  new String[2] ;
                //Assumption:All usernames will not contain backslashes.
                creationFormats[0] = "\\QSamAccountName=" + userToFind + "\\E(,|})";
                creationFormats[1] = "\\QName=" + userToFind + "\\E(,|})";
            }else if(isHyphenEvent){
                creationFormats =  new String[3] ;
                //Assumption:All usernames will not contain backslashes.
                creationFormats[0] = "\\Q-SamAccountName \"" + userToFind + "\"\\E";
                // Only the part of the UPN before "@" is compared, so any suffix matches.
                creationFormats[1] = "\\Q-UserPrincipalName \"" + userToFind + "@\\E";
                creationFormats[2] = "\\Q-Name \"" + userToFind + "\"\\E";
            }
            // Creation patterns are tried only when "Identity" is absent. creationFormats is null
            // only for a GUID identity without hyphen style, and such text always contains
            // "Identity", so arrayContains never gets null here.
            if(!isIdentityEvent){
                if(arrayContains(creationFormats, cmdlet)){
                    return true;
                }
            }

            String[] modificationFormats = null;
            String attrCanonicalName = null;
            // The target's domain and SID come from the row; SID braces written as "%{...}" are
            // stripped for the cache lookups.
            String domainName = DomainDetailsAPI.getDomainName((String)eventRow.get("ACCOUNT_DOMAIN"));
            String sidString = (String)eventRow.get("ACCOUNT_SID");
            if(sidString != null){
                sidString = sidString.replace("%{", "");
                sidString = sidString.replace("}", "");
            }

            if(isEqualsEvent){
                //EQUALS TO
                if(eventTbl.containsKey("Object DN")){
                    // When the event carries an Object DN, the canonical name is built from it and
                    // this single pattern's result is returned directly, without the SID lookup.
                    attrCanonicalName = getCanonicalNameFromEventTbl(eventTbl);
                    if(attrCanonicalName != null){
                        modificationFormats = new String[1] ;
                        //Assumption:All usernames will not contain backslashes.
                        modificationFormats[0] = "\\QIdentity=" + attrCanonicalName + "\\E(,|})";
                        return arrayContains(modificationFormats, cmdlet);
                    }
                }else{
                    // Without a DN, the canonical name is fetched from the object cache by SID; a
                    // null result leaves the method to return false.
                    attrCanonicalName = ADAPObjectCacheAPI.getInstance().getObjectAttrFromSID(domainName, sidString,"CANONICAL_NAME", isGroupMgmtEvent?"group":"user", AdObjectUtil.isColumnPresent(eventRow, "SOURCE")?eventRow.get("SOURCE").toString():null, "false", AdObjectUtil.isColumnPresent(eventRow, "CALLER_USER_DOMAIN")?eventRow.get("CALLER_USER_DOMAIN").toString():null,eventRow);
                    if(attrCanonicalName != null){
                        modificationFormats = new String[1] ;
                        //Assumption:All usernames will not contain backslashes.
                        modificationFormats[0] = "\\QIdentity=" + attrCanonicalName + "\\E(,|})";

                        if(arrayContains(modificationFormats, cmdlet)){
                            return true;
                        }
                    }
                }
            }else if(isHyphenEvent){
                //HYPHEN FORMAT.
                if(isUserMgmtEvent || isGroupMgmtEvent || isCreationEvent){
                    // Contact events from the ADO audit table skip this branch and so return
                    // false.
                    List<String> attrs = ADAPObjectCacheAPI.getInstance().getObjectAttrsFromSID(domainName, sidString,isGroupMgmtEvent?"group":"user", (String) eventRow.get("SOURCE"), AdObjectUtil.isColumnPresent(eventRow, "CALLER_USER_DOMAIN")?eventRow.get("CALLER_USER_DOMAIN").toString():null,eventRow);

                    if(attrs != null){
                        String attrName = attrs.get(ADAPObjectCacheAPI.ADAttrs.NAME.attrId);
                        String attrCN = attrs.get(ADAPObjectCacheAPI.ADAttrs.CN.attrId);
                        // A missing NAME or CN falls back to the SID text, so the pattern then
                        // looks for -Identity "<sid>".
                        attrName = attrName == null ? sidString : attrName;
                        attrCN = attrCN == null ? sidString: attrCN;

                        modificationFormats = new String[2] ;
                        modificationFormats[0] = "\\Q-Identity \"" + attrName + "\"\\E";
                        modificationFormats[1] = "\\Q-Identity \"" + attrCN + "\"\\E";

                        if(arrayContains(modificationFormats, cmdlet)){
                            return true;
                        }
                    }
                }
            }else if(guidExEvent){
                //EXCHANGE GUID FORMAT.
                String guid = ADAPObjectCacheAPI.getInstance().getObjectAttrFromSID(domainName, sidString,"OBJECT_GUID", isGroupMgmtEvent?"group":"user", AdObjectUtil.isColumnPresent(eventRow, "SOURCE")?eventRow.get("SOURCE").toString():null, "false", null,eventRow);
                //Strip the braces around the GUID
                guid = guid.replaceAll("\\{", "");
                // The GUID is matched both as returned and lowercased, in key=value and hyphen
                // forms, giving four patterns.
                guid = guid.replaceAll("}", "");

                modificationFormats = new String[4];
                modificationFormats[0] = "\\QIdentity=<GUID="+guid+">\\E(,|})";
                modificationFormats[1] = "\\QIdentity=<GUID="+guid.toLowerCase()+">\\E(,|})";
                modificationFormats[2] = "\\Q-Identity \"<GUID="+guid+">\"\\E";
                modificationFormats[3] = "\\Q-Identity \"<GUID="+guid.toLowerCase()+">\"\\E";

                //Assumption:All usernames will not contain backslashes.
                if(arrayContains(modificationFormats, cmdlet)){
                    return true;
                }
            }

        }
        return false;
    }
	/**
	 * Compiles each format as a regex and returns true on the first one found anywhere in the
	 * text; an empty array gives false.
	 */
	public static boolean arrayContains(String[] formats, String cmdlet){
        for(int i=0; i<formats.length; i++){
            REPORT_LOGGER.log(Level.FINE, "ExchDebug :: Evaluating {0} : {1} ", new String[]{cmdlet, formats[i]});
            Matcher match = Pattern.compile(formats[i]).matcher(cmdlet);
            if(match.find()){
                return true;
            }
        }
        return false;
    }
		/**
		 * Makes sure exchangeCache holds log entries around fromTime (in seconds) for the
		 * computer. Returns true only when an existing cache is reused for an event later than the
		 * cache's centre, telling the caller a fresh fetch may find more; every other path returns
		 * false. forceFromNative skips the reuse check.
		 */
		public boolean getExchangeCallerUserName(String domainName, String computerName , Long fromTime, Boolean forceFromNative){        
		try {
			if(exchangeCache.containsKey(computerName) && !forceFromNative){
				Hashtable<String,Object> computerCache = exchangeCache.get(computerName);
				Long cacheTime = (Long)computerCache.get("fromTime");
				// With extraFetchTime 120 and a cache centred at 1000, an event at 950 reuses it
				// and returns false. An event at 1050 reuses it and returns true. An event at 1200
				// triggers a new fetch.
				if(Math.abs(cacheTime - fromTime) <= extraFetchTime){
					if((cacheTime - fromTime) >= 0 && ((cacheTime - fromTime) <= extraFetchTime))
						return false;
					else
						return true;
				}
			}
		}catch (Exception ex) { 
			ex.printStackTrace();
		}
		
		ReentrantLock lock = null;
		lock = getLockVariable(computerName);
		// Held per computer while fetching, so concurrent events for the same server do not each
		// query the log.
		lock.lock();
		try {
			if(exchangeCache.containsKey(computerName)){
				Hashtable<String,Object> computerCache = exchangeCache.get(computerName);
				Long cacheTime = (Long)computerCache.get("fromTime");
				// Under the lock, a cache already centred on exactly this event time, fetched
				// meanwhile by another thread, is reused without a new query.
				if((cacheTime - fromTime) == 0){
					lock.unlock();
					return false;
				}
			}
		}catch (Exception ex) {
			ex.printStackTrace();
		}
		ArrayList<Object> retList = new ArrayList<Object>();
        	try{
        		SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        		sdfDate.setTimeZone(TimeZone.getTimeZone("GMT"));
        		// The window is fromTime plus or minus extraFetchTime, converted from seconds to
        		// milliseconds and formatted in UTC.
        		Date d1 = new Date((long)fromTime*1000 - extraFetchTime*1000);
        		String strDate = sdfDate.format(d1);
        		Date d2 = new Date((long)fromTime*1000 + extraFetchTime*1000);
        		String strDate2 = sdfDate.format(d2);
        		// Builds an event-log XPath query on the MSExchange Management log: event ID 1,
        		// first data field not one of notMonitorCmdLets, and creation time within the
        		// window. The comparison signs are written as &gt; and &lt; because the query is
        		// XML.
        		String xmlQuery = "<QueryList><Query ><Select Path='MSExchange Management'>Event[EventData[";
        		for(String cmdLet : notMonitorCmdLets)
        			xmlQuery = xmlQuery + "Data[1]!=\"" + cmdLet + "\" and ";
				// Each cmdlet clause ends in " and ". Cutting four characters removes the last
				// "and " and leaves a space before the closing brackets.
				xmlQuery = xmlQuery.substring(0, xmlQuery.length()-4);
				xmlQuery = xmlQuery + "]] and Event[System[(EventID=1) and TimeCreated[@SystemTime&gt;='"+strDate+"' and @SystemTime&lt;='"+strDate2+"']]]</Select></Query></QueryList>";
        		retList = ADHandler.getExchangeCallerUserName(domainName, computerName, xmlQuery);
        			Hashtable<String,Object> computerCache = new Hashtable<String,Object>();
        			computerCache.put("fromTime",fromTime);
        			computerCache.put("cache",retList);
        			// The new entry replaces any previous cache for this computer, even one
        			// centred elsewhere.
        			exchangeCache.put(computerName, computerCache);
					REPORT_LOGGER.log(Level.FINE , "ExchangeCallerUserNameUtil :: Native Call :: {0}" , new String[]{ exchangeCache.toString()});
		}catch(Exception e){ 
			e.printStackTrace(); 
		}
		// On a failed fetch the cache is left as it was, and false is still returned.
		lock.unlock();
		return false;
	}



	/**
	 * Converts an LDAP DN into canonical form. Returns null when no "Object DN" is present, and ""
	 * when parsing fails or the DN is empty.
	 */
	private static String getCanonicalNameFromEventTbl(HashMap eventTbl){
        String returnStr = null;
        try{
            if(eventTbl.containsKey("Object DN")){
                LdapName ldapName = new LdapName((String)eventTbl.get("Object DN"));
                // getAll yields RDNs starting from the rightmost one. So
                // "CN=Ann,OU=Sales,DC=corp,DC=com" builds ".com", then ".corp.com", then
                // ".corp.com/Sales", then ".corp.com/Sales/Ann". Dropping the leading dot gives
                // "corp.com/Sales/Ann".
                Enumeration<String> enu = ldapName.getAll();
                returnStr = "";
                while(enu.hasMoreElements()){
                    String ele = enu.nextElement();
                    // Any RDN whose text contains "DC=" is treated as a domain component and
                    // prepended; others contribute the text after their first "=" and are
                    // appended.
                    if(ele.contains("DC=")){
                        ele = ele.replace("DC=", "");
                        returnStr = "."+ele+returnStr;
                    }else{
                        ele = ele.substring(ele.indexOf("=") + 1,ele.length());
                        returnStr = returnStr + "/" + ele;
                    }
                }
                returnStr = returnStr.substring(1,returnStr.length());

                // In canonicalNames, Backslashes which are present in a normal name are not gone, but they take only a single backslash. In Object DN, an additional backslash is present for each backslash. Fix it
                returnStr = returnStr.replaceAll("\\\\\\\\","@###@");
                returnStr = returnStr.replaceAll("\\\\","");
                returnStr = returnStr.replaceAll("@###@","\\\\\\\\");
            }
        }catch(Exception e){
            e.printStackTrace();
        }


        return returnStr;
    }

    /**
     * Synchronized so two threads asking for the same server get the same lock object; locks are
     * created on first use and never removed.
     */
    synchronized static ReentrantLock getLockVariable(String serverName){
        String lockVariableName=getLockVariableName(serverName);
        ReentrantLock retLockVariable;
        if(lockVariables.containsKey(lockVariableName)){
            retLockVariable=(ReentrantLock) lockVariables.get(lockVariableName);
        }else{
            retLockVariable=new ReentrantLock();
            lockVariables.put(lockVariableName,retLockVariable);
        }
        return retLockVariable;
    }
    private static String getLockVariableName(String serverName){
        String lockVariableName="lock_";
        // Non-alphanumeric characters are dropped, so "EX-01" and "EX01" share one lock.
        lockVariableName=lockVariableName+serverName.replaceAll("[^a-zA-Z0-9]","");
        return lockVariableName;
    }
}
