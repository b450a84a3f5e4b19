package com.adventnet.sym.adsm.common.server;

import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.model.NativeListener;
import com.adventnet.sym.adsm.common.server.objects.DirectoryObjectAPI;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.sun.jndi.ldap.LdapName;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Static bridge from Java to native directory routines. Each native call takes the domain's
 * Properties and a fresh NativeError, which the native side fills in instead of throwing. Of the
 * public wrappers shown, only getObjects(Properties, ...) and getCount read that NativeError
 * afterwards.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public final class ADHandler {

	// Any exception, including a failed domain lookup, is printed and swallowed, and anything
	// recorded in nativeError is dropped. The caller gets no failure signal beyond what the
	// listener did or did not receive.
	public static void searchSIDs(final String domainName, Long customerId,
			final String searchName, final String searchStr,
			NativeListener listener) {
		try {
			NativeError nativeError = new NativeError();
			Properties props = getDomainDetails(domainName, customerId);
			SearchSIDs(props, searchName, searchStr, listener, nativeError);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void getUser(final String domainName, Long customerId,
			final String userName, ArrayList attributeList,
			final String policyType, NativeListener listener) {
		try {
			NativeError nativeError = new NativeError();
			Properties props = getDomainDetails(domainName, customerId);
			// The user name is DN-escaped before it reaches native code.
			GetUser(props, CommonUtil.escapeDN(userName), attributeList,
					policyType, listener, nativeError);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Unlike the other public wrappers, both getObjects overloads let exceptions reach the caller.
	public static void getObjects(final String domainName, Long customerId,
			final String distinguishedName, ArrayList attributeList,
			final String policyType, NativeListener listener) throws Exception {
		Properties domainDetails = ADHandler.getDomainDetails(domainName,
				customerId);
		getObjects(domainDetails, CommonUtil.escapeDN(distinguishedName),
				attributeList, policyType, listener);
	}

	public static void getObjects(final Properties domainDetails,
			final String distinguishedName, ArrayList attributeList,
			final String Filter, NativeListener listener) throws Exception {
		NativeError nativeError = new NativeError();
		GetObjects(domainDetails, CommonUtil.escapeDN(distinguishedName),
				attributeList, Filter, listener, nativeError);
		// handleError runs only after the native search has finished, so the listener may already
		// hold results when an error is handled.
		String domainName = (String) domainDetails.getProperty("DOMAIN_NAME");
		ADHandler.handleError(nativeError, domainName);
	}

	// Returns null when an exception is thrown. Errors recorded in nativeError are not examined
	// here.
	public static ArrayList getObjectsWithOutListener(
			final Properties domainDetails, final String distinguishedName,
			ArrayList attributeList, final String Filter) {
		ArrayList list = null;
		try {
			NativeError nativeError = new NativeError();
			list = GetObjectsWithOutListener(domainDetails,
					CommonUtil.escapeDN(distinguishedName), attributeList,
					Filter, nativeError);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	private static native ArrayList GetObjectsWithOutListenerWithSIDFromGC(
			Properties domainDetails, final ArrayList attrList,
			final String SID_STRING, NativeError nativeError);

	public static ArrayList enumerateProcessList(Properties domainDetails,
			final String userName, String server, NativeError nativeError) throws Exception {
		// The user is resolved from the local database by SAM account name within this domain, not
		// from the directory. Native code then receives the SID string stored in that row.
		Row r = DirectoryObjectAPI.getInstance().getObjectRowFromDB(
				(String) domainDetails.get("DOMAIN_NAME"), userName,
				"SAM_ACCOUNT_NAME", "user");
		// An unknown user yields an empty list rather than null.
		if (r == null) {
			return new ArrayList();
		}
		String sidStr = (String) r.get("SID_STRING");
		ArrayList list = EnumerateProcessList(domainDetails, sidStr, server, nativeError);
		return list;
	}
	private static native ArrayList EnumerateProcessList(Properties domainDetails,
			final String sidStr, String server, NativeError nativeError);

	public static ArrayList getObjectsWithoutListenerWithSIDFromGC(
			final String domainName, ArrayList attrList, final String SID_STRING) {
		ArrayList list = null;
		try {
			// A domain named "WorkGroup", in any letter case, skips the search and returns null.
			// Any exception, a null domainName included, also gives null. Domain details are
			// always fetched for customer id 1.
			if (!domainName.equalsIgnoreCase("WorkGroup")) {
				Properties domainDetails = getDomainDetails(domainName, Long
						.valueOf(1L));
				list = getObjectsWithoutListenerWithSIDFromGC(domainDetails,
						attrList, SID_STRING);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public static ArrayList getObjectsWithoutListenerWithSIDFromGC(
			 final Properties domainDetails, ArrayList attrList, final String SID_STRING) {
		ArrayList list = null;
		try {
			NativeError nativeError = new NativeError();
			String rootDomainNamingContext = (String)domainDetails.getProperty("ROOT_DOMAIN_NAMING_CONTEXT");
			// If parsing fails, the original string is kept and written back unchanged.
			try {
				// Turn the naming context (dc=a,dc=b) into its DNS name (a.b)
				LdapName ldapName = new LdapName(rootDomainNamingContext);
				Enumeration<String> enu = ldapName.getAll();
				String dnsName = null;
				while (enu.hasMoreElements()) {
					String ele = enu.nextElement();
					// Keeps everything after the first '=', so "DC=b" yields "b".
					String el = ele.substring(ele.indexOf("=") + 1);
					// Each value is prepended, so the last component enumerated becomes the first
					// DNS label.
					if(dnsName == null){
						dnsName = el;
					}else{
						dnsName = el+"."+dnsName;
					}
				}
				rootDomainNamingContext = dnsName;
			} catch (Exception e) {
				e.printStackTrace();
			}
			// This writes into the caller's Properties, so that object keeps the converted form
			// after the call returns. If the context was missing or had no components, the value
			// here is null. Hashtable then rejects it with a NullPointerException, and the method
			// returns null.
			domainDetails.put("ROOT_DOMAIN_NAMING_CONTEXT", rootDomainNamingContext);
			
			list = GetObjectsWithOutListenerWithSIDFromGC( domainDetails,
					attrList, SID_STRING, nativeError);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	private static native ArrayList QueryObjects(Properties domainDetails, final String protocol, final String domainController,
												 final String bindAttrName, final String bindAttrValue, final String Filter, final ArrayList attrList,
												 NativeError nativeError);

	public static ArrayList queryObjects(final String domainName, final String protocol, final String domainController,
													final String bindAttrName, final String bindAttrValue, final String Filter, final ArrayList attrList) {
		ArrayList list = null;
		try {
			// As in the other overload, "WorkGroup" in any letter case, or any exception, returns
			// null. Details are fetched for customer id 1.
			if (!domainName.equalsIgnoreCase("WorkGroup")) {
				NativeError nativeError = new NativeError();
				Properties domainDetails = getDomainDetails(domainName, Long
						.valueOf(1L));
				
				String proto = protocol;
				String domain = domainController;
				String bindName = bindAttrName;
				String bindValue = bindAttrValue;
				String filter = Filter;
				// Defaults: protocol "LDAP", an empty controller, an empty bind pair, and a filter
				// matching every object.
				if(proto == null) proto = "LDAP";
				// Tests the parameter, not the local copy; both start equal, so the effect is the
				// same.
				if(domainController == null) domain = "";
				// A null bind name also clears the value, so a value is never sent without a name.
				// The next line then covers a name given with a null value.
				if(bindAttrName == null) {bindName = "";bindValue = "";}
				if(bindValue == null) bindValue = "";
				if(filter == null) filter = "(objectClass=*)";
				// bindName cannot be null here because of the defaults above. The match is
				// case-sensitive: only "GUID" is converted, and only exactly "GC" gets
				// backslash-prefixed bytes. Every other protocol gets plain hex in the reordered
				// byte order.
				if(bindName.equals("GUID")){
					if(proto.equals("GC")){
						bindValue = getNativeGUID(bindValue,"\\");
					} else {
						bindValue = getNativeGUID(bindValue,"");
					}
				}
				
				// Same conversion as in getObjectsWithoutListenerWithSIDFromGC. The result is
				// written into the Properties returned by getDomainDetails.
				String rootDomainNamingContext = (String)domainDetails.getProperty("ROOT_DOMAIN_NAMING_CONTEXT");
				try {
					// Turn the naming context (dc=a,dc=b) into its DNS name (a.b)
					LdapName ldapName = new LdapName(rootDomainNamingContext);
					Enumeration<String> enu = ldapName.getAll();
					String dnsName = null;
					while (enu.hasMoreElements()) {
						String ele = enu.nextElement();
						String el = ele.substring(ele.indexOf("=") + 1);
						if(dnsName == null){
							dnsName = el;
						}else{
							dnsName = el+"."+dnsName;
						}
					}
					rootDomainNamingContext = dnsName;
				} catch (Exception e) {
					e.printStackTrace();
				}
				domainDetails.put("ROOT_DOMAIN_NAMING_CONTEXT", rootDomainNamingContext);
				
				
				list = QueryObjects(domainDetails, proto, domain, bindName, bindValue, filter, attrList, nativeError);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	// Reorders the GUID bytes into native (little-endian) order, each byte prefixed by split
	public static String getNativeGUID(String guid, String split){
		// Braces and hyphens are stripped first, so both the braced hyphenated form and bare hex
		// give the same digit string.
		guid = guid.replace("{", "");
		guid = guid.replace("}", "");
		guid = guid.replace("-", "");
		String temp = "";
		// Hex-pair offsets of the first eight bytes in output order: the first four-byte group
		// reversed, then each two-byte group reversed. Example:
		// "00112233-4455-6677-8899-AABBCCDDEEFF" gives 33 22 11 00 55 44 77 66, then 88 99 AA BB
		// CC DD EE FF unchanged. With split "\\" the result begins "\33\22\11\00\55".
		int[] guidSpliter = {6, 4, 2, 0, 10, 8, 14, 12};
		// Digits from offset 16 onward, the last eight bytes of a 32-digit GUID, are copied in
		// their given order.
		int lastIndex = 16;
		for(int i=0; i<guidSpliter.length; i++){
			String guid0 = guid.substring(guidSpliter[i], guidSpliter[i]+2);
			temp = temp+split+guid0;
		}
		// The body runs before the bound is checked. Input of fewer than 18 hex digits, or an odd
		// number of them, therefore throws StringIndexOutOfBoundsException. In queryObjects that
		// exception is caught and the result is null.
		do{
			temp = temp+split+guid.substring(lastIndex, lastIndex+2);
			lastIndex += 2;
		} while(lastIndex < guid.length());

		return temp;			
	}

	// Searches from the domain's configuration naming context, with details fetched for customer
	// id 1. Any exception gives null.
	public static ArrayList getDomainProps(final String domainName,
			ArrayList attributeList, final String searchString) {
		ArrayList list = null;
		try {
			Properties domainDetails = getDomainDetails(domainName, Long
					.valueOf(1L));
			String distinguishedName = (String) domainDetails
					.getProperty("CONFIGURATION_NAMING_CONTEXT");
			NativeError nativeError = new NativeError();
			list = GetObjectsWithOutListener(domainDetails,
					CommonUtil.escapeDN(distinguishedName), attributeList,
					searchString, nativeError);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return list;
	}

	// Same as getDomainProps, but rooted at the default naming context.
	public static ArrayList getDomainObjectProps(final String domainName,
			final ArrayList attributeList, final String searchFilter) {
		ArrayList list = null;
		try {
			Properties domainDetails = getDomainDetails(domainName, Long
					.valueOf(1L));
			String distinguishedName = (String) domainDetails
					.getProperty("DEFAULT_NAMING_CONTEXT");
			NativeError nativeError = new NativeError();
			list = GetObjectsWithOutListener(domainDetails,
					CommonUtil.escapeDN(distinguishedName), attributeList,
					searchFilter, nativeError);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public static ArrayList getOUs(final String domainName, Long customerId) {
		// The empty list survives only if an exception occurs before the assignment. Whatever
		// GetOUs returns, null included, is passed through as is.
		ArrayList list = new ArrayList();
		try {
			NativeError nativeError = new NativeError();
			Properties p = getDomainDetails(domainName, customerId);
			list = GetOUs(p, nativeError);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * This method is used to get the count of object specified by the
	 * <code>String</code> searchString.
	 * 
	 * @param domainName
	 *            String
	 * @param customerId
	 *            Long
	 * @param searchString
	 *            String
	 * @return int
	 */
	public static int getCount(final String domainName, Long customerId,
			final String searchString) {
		// A count of 0 is returned both for a true zero and when an exception is thrown, so 0
		// alone does not prove success.
		int count = 0;
		try {
			NativeError nativeError = new NativeError();
			Properties p = getDomainDetails(domainName, customerId);
			count = ADHandler.GetCount(p, searchString, nativeError);
			// -1 marks an error recorded by native code, even though GetCount returned a value.
			if (nativeError.getErrorMessage(domainName) != null) {
				count = -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	private native static void GetUser(Properties domainDetails,
			final String distinguishedName, ArrayList attributeList,
			final String policyType, NativeListener listener,
			NativeError nativeError);

	private native static void GetObjects(Properties domainDetails, final String distinguishedName, ArrayList attributeList,
										  final String Filter, NativeListener listener, NativeError nativeError);

	private native static ArrayList GetObjectsWithOutListener(
			Properties domainDetails, final String distinguishedName,
			ArrayList attributeList, final String Filter, NativeError nativeError);

	private native static void SearchSIDs(Properties domainDetails,
			final String searchName, final String searchStr,
			NativeListener listener, NativeError nativeError);

	private native static ArrayList GetOUs(Properties domainDetails, NativeError nativeError);

	private native static int GetCount(Properties domainDetails,
			final String policyType, NativeError nativeError);

	// Two overloads share this name; the second also takes a start hour and a weekday value ahead
	// of the usual arguments.
	private native static void GetLogonHourReports(Properties domainDetails,String distinguishedName, ArrayList attributeList, NativeListener listener, ArrayList selectedDays,int viewTime, NativeError nativeError);

	private native static void GetLogonHourReports(Integer startHour, Long weekDays, Properties domainDetails, String distinguishedName, ArrayList attributeList,NativeListener listener, ArrayList selectedDays, int viewTime, NativeError nativeError);
	
	private native static void GetRecentlyLoggedOnUsers(Properties domainDetails, String distinguishedName, String gc, ArrayList attributeList, long exportTime, NativeListener listener, NativeError nativeError );

	private native static void GetRecentlyExpiredUsers(Properties domainDetails, String distinguishedName, ArrayList attributeList, long exportTime, NativeListener listener, NativeError nativeError );

	private native static void GetAccountExpiredUsers(Properties domainDetails, String distinguishedName, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetSoonToExpireUsers(Properties domainDetails, String distinguishedName, ArrayList attributeList, long exportTime, NativeListener listener, NativeError nativeError );

	private native static void GetDisabledAccounts(Properties domainDetails, String distinguishedName, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetEnabledAccounts(Properties domainDetails, String distinguishedName, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetDialInAccessAllowedUsers(Properties domainDetails, String distinguishedName, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetDialInAccessDeniedUsers(Properties domainDetails, String distinguishedName, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetLockedOutAccounts(Properties domainDetails, String distinguishedName, ArrayList attributeList, NativeListener listener, long exportTime, NativeError nativeError );

	private native static void GetUsersWithMultiGroups(Properties domainDetails, String distinguishedName, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetInActiveUsers(Properties domainDetails, String distinguishedName, String gc, long exportTime, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetGroupBasedUsers(Properties domainDetails, String groupDN, String distinguishedName, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetOMAEnabledUsers(Properties domainDetails, String distinguishedName, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetOWADisabledUsers(Properties domainDetails, String distinguishedName, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetOWAEnabledUsers(Properties domainDetails, String distinguishedName, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetAllGroups(Properties domainDetails, String distinguishedName, ArrayList attributeList, boolean fetchGroupType, NativeListener listener, NativeError nativeError );

	private native static void GetMailEnabledGroups(Properties domainDetails, String distinguishedName, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetPwdNeverExpireUsers(Properties domainDetails, String distinguishedName, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetNeverLoggedInUsers(Properties domainDetails, String distinguishedName, String gc, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetForwardToBasedUsers(Properties domainDetails, String distinguishedName, String manager, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetUsersWithoutDefaultStorageLimit(Properties domainDetails, String manager, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetRecentlyDeletedUsers(Properties domainDetails, String manager, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetRecentlyModifiedUsers(Properties domainDetails, String manager, ArrayList attributeList, NativeListener listener, String timeZone, NativeError nativeError );

	private native static void GetRecentlyCreatedUsers(Properties domainDetails, String manager, ArrayList attributeList, NativeListener listener, String timeZone, NativeError nativeError );

	private native static void GetSoonToPasswordExpireUsers(Properties domainDetails, String manager, long exportTime, long passwordExpireTime, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetPasswordExpiredUsers(Properties domainDetails, String distinguishedName, long exportTime, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetUsersWithScopeBasedGroups(Properties domainDetails, String manager, ArrayList attributeList, NativeListener listener, String timeZone, String scope, NativeError nativeError );

	private native static void GetUsersWithDistributionGroups(Properties domainDetails, String distinguishedName, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetUsersWithSecurityGroups(Properties domainDetails, String distinguishedName, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetUsersWithEmptyAttributes(Properties domainDetails, String distinguishedName, String gc, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetUsers(Properties domainDetails, String distinguishedName, ArrayList attributeList, NativeListener listener, NativeError nativeError, int recurse );

	private native static void GetManagerBasedUsers(Properties domainDetails, String manager, String distinguishedName, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetUnManagedUsers(Properties domainDetails, String distinguishedName, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetAccountNeverExpiredUsers(Properties domainDetails, String distinguishedName, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetUsersWithScriptPath(Properties domainDetails, String distinguishedName, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetUsersWithoutScriptPath(Properties domainDetails, String distinguishedName, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetPOP3DisabledUsers(Properties domainDetails, String distinguishedName, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetIMAP4DisabledUsers(Properties domainDetails, String distinguishedName, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetUsersWithDefaultSendingLimit(Properties domainDetails, String distinguishedName, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetUsersWithRestrictedSendingLimit(Properties domainDetails, String distinguishedName, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetUsersWithDefaultReceivingLimit(Properties domainDetails, String distinguishedName, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetUsersWithRestrictedReceivingLimit(Properties domainDetails, String distinguishedName, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetUsersWithMessageRestrictions(Properties domainDetails, String distinguishedName, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetUsersWithoutMessageRestrictions(Properties domainDetails, String distinguishedName, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetUsersWithDefaultStorageLimit(Properties domainDetails, String distinguishedName, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetUsersHideFromExchAddresslist(Properties domainDetails, String distinguishedName, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetUsersWithDefaultRecipLimit(Properties domainDetails, String distinguishedName, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetUsersWithRestrictedRecipLimit(Properties domainDetails, String distinguishedName, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetProxyAddressBasedUsers(Properties domainDetails, String manager, String distinguishedName, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetProxyAddressBasedGroups(Properties domainDetails, String manager, String distinguishedName, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetMailEnabledUsers(Properties domainDetails, String distinguishedName, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetMailBoxEnabledUsers(Properties domainDetails, String distinguishedName, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetRecentlyBadLoginUsers(Properties domainDetails,String distinguishedName, String gc, long exportTime, ArrayList attributeList, NativeListener listener, NativeError nativeError);

	private native static void GetRecentlyPwdChangedUsers(Properties domainDetails, String distinguishedName, long exportTime, ArrayList attributeList, NativeListener listener, NativeError nativeError );
	
	private native static void GetRecentlyPwdUnChangedUsers(Properties domainDetails, String distinguishedName, long exportTime, ArrayList attributeList, NativeListener listener, NativeError nativeError );
	
	private native static void GetPwdNotRequiredUsers(Properties domainDetails, String distinguishedName, ArrayList attributeList, NativeListener listener, NativeError nativeError);

	private native static void GetCannotChangPwdUsers(Properties domainDetails, String distinguishedName, ArrayList attributeList, NativeListener listener, NativeError nativeError);

	private native static void GetAllPrinters(Properties domainDetails, String distinguishedName, ArrayList attributeList, NativeListener listener, NativeError nativeError);
	
	//Groups API
	private native static void GetScopeBasedGroups(Properties domainDetails, String distinguishedName, ArrayList attributeList, NativeListener listener, String groupType, String scope, NativeError nativeError );

	private native static void GetDistributionGroups(Properties domainDetails, String distinguishedName, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetSecurityGroups(Properties domainDetails, String distinguishedName, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetEmptyGroups(Properties domainDetails, String distinguishedName, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetManagedGroups(Properties domainDetails, String manager, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetUnManagedGroups(Properties domainDetails, String distinguishedName, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	// Unlike the other listener-based calls, this one also returns a list.
	private native static ArrayList GetTopBigGroups(Properties domainDetails, String distinguishedName, int maxLimit,ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetNestedGroups(Properties domainDetails, ArrayList attributeList, NativeListener listener, String distinguishedName, NativeError nativeError );
	
	private native static ArrayList GetGroups(Properties domainDetails, final ArrayList groupList, NativeError nativeError);

	private native static void GetInActiveObjects(Properties domainDetails, String distinguishedName, String filter, long exportTime, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetInActiveComputers(Properties domainDetails, String distinguishedName, long exportTime, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetTrustedObjects(Properties domainDetails, String distinguishedName, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetDisabledObjects(Properties domainDetails, String distinguishedName, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetComputerObjects(Properties domainDetails, String distinguishedName, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetDomainControllerObjects(Properties domainDetails, String distinguishedName, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetRecentlyModifiedComputers(Properties domainDetails, String manager, ArrayList attributeList, NativeListener listener, String timeZone, NativeError nativeError );
	
	private native static void GetOSBasedComputers(Properties domainDetails, String manager, ArrayList attributeList, NativeListener listener, String eleName, String attrName, NativeError nativeError );

	private native static void GetManagedComputers(Properties domainDetails, String manager, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetUnManagedComputers(Properties domainDetails, String distinguishedName, ArrayList attrList, NativeListener listener, NativeError nativeError );

	private native static void GetAllComputers(Properties domainDetails, String distinguishedName, ArrayList attrList, NativeListener listener, NativeError nativeError );

	private native static void GetAllOUs(Properties domainDetails, String distinguishedName, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetGPOLinkedOUs(Properties domainDetails, String manager, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetGPOBlockedInheritanceOUs(Properties domainDetails, String ManagedBy, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetEmptyOUs(Properties domainDetails, String distinguishedName, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetUserObjectsOU(Properties domainDetails, String distinguishedName, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetComputerObjectsOU(Properties domainDetails, String distinguishedName, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetRecentlyCreatedOUs(Properties domainDetails, String distinguishedName, ArrayList attributeList, NativeListener listener, String timeZone, NativeError nativeError );

	private native static void GetRecentlyModifiedOUs(Properties domainDetails, String manager, ArrayList attributeList, NativeListener listener, String timeZone, NativeError nativeError );
	
	//Folder & Files
	private native static void GetFilesAndFolders(Properties domainDetails, String server, String manager, String filter, long minTime, ArrayList attributeList, NativeListener listener, NativeError nativeError);
	// The path comes first here, ahead of the domain details, unlike the other natives.
	private native static Hashtable GetFolderPermissions(String path, Properties domainDetails, NativeError nativeError);
	private native static void GetUsersWithFullControl(Properties domainDetails, String distinguishedName, NativeListener listener, NativeError nativeError );
	
}
