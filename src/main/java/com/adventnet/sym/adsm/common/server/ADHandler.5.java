package com.adventnet.sym.adsm.common.server;
import com.adventnet.sym.adsm.common.server.model.NativeListener;
import com.adventnet.sym.adsm.common.server.util.ADSMPersUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/*
 * Public wrappers around the native Active Directory operations for users, groups,
 * contacts, computers and other objects, together with their error handling.
 */
public final class ADHandler {

    private static Logger logger = Logger.getLogger(ADHandler.class.getName());
	private static native long ModifyContact(java.util.Properties msgDoc,String contactSid,ArrayList attributeList,ArrayList groupList,NativeListener notifyObject,NativeError errHdlr);
	private static native long ModifyInheritanceFlag(java.util.Properties msgDoc,String objectSid, int modInheritFlag,NativeError errHdlr);
	private static native long ModifyUserFullName(java.util.Properties msgDoc,String userDN,String newName,ArrayList attributeList,NativeListener notifyObject,NativeError errHdlr);
	private static native long MoveObject(java.util.Properties msgDoc,String objectSid,String parentADSPath,NativeError errHdlr);
	private static native void DeleteUser(java.util.Properties msgDoc,String objectSid,NativeError errHdlr);
	private static native long SetPassword(java.util.Properties msgDoc,String objectSid,String password,NativeError errHdlr);
	private static native long RestoreDefaultSecurityDescriptor(java.util.Properties msgDoc,String parentDN,NativeError errHdlr);
	private static native void SearchUser(java.util.Properties msgDoc,String UserName,NativeListener nativeListener,NativeError errHdlr);
	private static native boolean CheckUserMustChangePassword(java.util.Properties msgDoc,String UserName,NativeError errHdlr);
	private static native boolean CheckCantChangePassword(java.util.Properties msgDoc,String UserName,NativeError errHdlr);
	private static native boolean CheckPasswordNeverExpires(java.util.Properties msgDoc,String UserName,NativeError errHdlr);
	private static native long AddGroup(java.util.Properties msgDoc,String groupName,String parentADSPath,ArrayList attributeList,ArrayList groupList,NativeError errHdlr);
	private static native long ModifyGroup(java.util.Properties msgDoc,String groupDN,ArrayList attributeList,NativeError errHdlr);
	private static native long DeleteGroup(java.util.Properties msgDoc,String groupDN,NativeError errHdlr);
	private static native void CreateMailBox(java.util.Properties msgDoc,String userName,String objectSid,NativeError errHdlr);
	private static native void SetTerminalServiceProps(java.util.Properties msgDoc,String userName,ArrayList attributeList,NativeError errHdlr);
	private static native void SetDialInProps(java.util.Properties msgDoc,String domainName,String userName,ArrayList attributeList,String modifiedDate,NativeError errHdlr);
	public static void getObjectsWithSid(String  userDomain,String sid,String objectCategory,ArrayList attributeList,NativeListener nativeListener) throws Exception {
		NativeError errHdlr=new NativeError();
		// The domain details are looked up with login id 1, not with a login supplied by the
		// caller.
		Properties msgDoc=getDomainDetails(userDomain,1l);
		  String filter="(objectcategory="+objectCategory+")";
		GetObjectsWithSid(msgDoc,sid,attributeList,filter,nativeListener,errHdlr);
	}
	private static native void GetObjectsWithSid(java.util.Properties msgDoc,String userDomainSID,ArrayList attributeList,String filter,NativeListener nativeListener,NativeError errHdlr);
	public static void getObjectsWithSid(String  userDomain,String sid,String[] objectCategory,ArrayList attributeList,NativeListener nativeListener) throws Exception {
		NativeError errHdlr=new NativeError();
		// As in the single-category overload, login id 1 is used for the lookup.
		Properties msgDoc=getDomainDetails(userDomain,1l);
		// A single category gets no OR wrapper. Two categories give
		// "(|(objectcategory=user)(objectcategory=group))". An empty array gives "(|)". Category
		// values are concatenated exactly as given.
		String filter="(|";
		  if(objectCategory.length==1){
			  filter="(objectcategory="+objectCategory[0]+")";
		  }else{
			  for(String category:objectCategory){
				  filter=filter+"(objectcategory="+category+")";	  
			  }
			  filter=filter+")";  
		  }logger.log(Level.INFO, "filter is :"+filter);
		  
		GetObjectsWithSid(msgDoc,sid,attributeList,filter,nativeListener,errHdlr);
	}

	public static boolean checkObjectExist(String userDomain,Long loginID,String pwd, String adsPath){
		NativeError errHdlr=new NativeError();
		// Any exception from the domain lookup or the native call is printed, and false is
		// returned, so a failed check reports the same result as an object that does not exist.
		boolean ret=false;
		try {
			ret=CheckObjectExist(getDomainDetails(userDomain,loginID),pwd,CommonUtil.escapeDN(adsPath),errHdlr);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return ret;
	}
	public static boolean checkServerStatus(String userDomain,Long loginID){
		NativeError errHdlr=new NativeError();
		// The result starts as true, so if the lookup or native call throws, the stack trace is
		// printed and true is returned.
		boolean ret=true;
		try {
			ret=CheckServerStatus(getDomainDetails(userDomain, loginID),errHdlr);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return ret;
	}

	public static void deleteUser(String userDomain,Long loginID, String objectSid) throws Exception{
		NativeError errHdlr=new NativeError();
		DeleteUser(getDomainDetails(userDomain, loginID),objectSid,errHdlr);
		// The error handler is consulted twice, first with the object SID and then with the domain
		// name.
		handleError(errHdlr,objectSid);
		handleError(errHdlr,userDomain);

	}
	public static long createObject(String userDomain, Long loginID, String objectClass,String objectName, String containerName) throws Exception{
		NativeError errHdlr=new NativeError();
		long objID=CreateObject(getDomainDetails(userDomain, loginID),objectClass,objectName,containerName,errHdlr);
		// A message recorded against the object name is thrown before the domain-level check. The
		// returned id is only reached when neither check throws.
		String errMsg=errHdlr.getErrorMessage(objectName);
		if(errMsg!=null)
			throw new Exception(errMsg);
		handleError(errHdlr,userDomain);
		return objID;

	}
	public static NativeError addContact(String userDomain, Long login, String parentADSPath, String userName,
			ArrayList attributeList, ArrayList extraAttrs, ArrayList groupList) throws Exception {
		// Errors are not raised here. The caller must inspect the returned NativeError.
		NativeError errHdlr = new NativeError();
		AddContact(getDomainDetails(userDomain, login), parentADSPath, userName, attributeList, extraAttrs, groupList, errHdlr);
		return errHdlr;
	}

	
	public static NativeError addUser(String userDomain, Long loginID, String parentADSPath, String userName,String samAccountName, String password, 
			ArrayList attributeList, ArrayList extraAttrs, ArrayList termServerAttrs,ArrayList otherAttrs, ArrayList groupList,String mdbPath) throws Exception {
		// Only the parent path is DN-escaped. The other values are passed to the native call as
		// given, and the caller must check the returned NativeError.
		NativeError errHdlr = new NativeError();
		AddUser(getDomainDetails(userDomain, loginID), CommonUtil.escapeDN(parentADSPath), userName, samAccountName,password, attributeList, extraAttrs, termServerAttrs, otherAttrs, groupList,mdbPath, errHdlr);
		return errHdlr;
	}

	public static long modifyUser(String userDomain, Long loginID,String domainSid, ArrayList attributeList, ArrayList extraAttrs, ArrayList groupList,NativeListener notifyObject) throws Exception {
		// The SID argument is passed as the object SID with a null user name, and an empty list is
		// passed for the other extra attributes.
		return modifyUser(userDomain, loginID, domainSid, null, attributeList, extraAttrs, new ArrayList(), groupList, notifyObject);
	}
	public static long modifyUser(String userDomain, Long loginID, String objectSid, String userName, ArrayList attributeList, ArrayList extraAttrs, ArrayList otherExtraAttrs, ArrayList groupList, NativeListener notifyObject) throws Exception {

		long val = 0;
		NativeError errHdlr = new NativeError();
		val = ModifyUser(getDomainDetails(userDomain, loginID), objectSid, userName, attributeList, extraAttrs, otherExtraAttrs, groupList, notifyObject, errHdlr);
		// As in deleteUser, errors are checked against the object SID first and then against the
		// domain.
		handleError(errHdlr, objectSid);
		handleError(errHdlr, userDomain);
		return val;

	}
	public static long modifyContact(String userDomain, Long loginID,String objectSID, ArrayList attrList, ArrayList extraAttrList, NativeListener notifyObject) throws Exception {
		long val = 0;
		NativeError errHdlr = new NativeError();
		val = ModifyContact(getDomainDetails(userDomain, loginID),objectSID, attrList, extraAttrList, notifyObject, errHdlr);
		handleError(errHdlr, objectSID);
		handleError(errHdlr, userDomain);
		return val;

	}
	public static NativeError searchAndModifyUser(String userDomain,Long loginID,String distinguishedName,String searchString, String pwd,
			ArrayList attributeList, ArrayList extraAttrs, ArrayList termServerAttrs,ArrayList otherAttrs, ArrayList groupList) throws Exception {
		NativeError errHdlr = new NativeError();
		// The distinguished name is DN-escaped. Errors are returned to the caller, not thrown.
		SearchAndModifyUser(getDomainDetails(userDomain,loginID),CommonUtil.escapeDN(distinguishedName),searchString, pwd, attributeList, extraAttrs, termServerAttrs,otherAttrs, groupList, errHdlr);
		return errHdlr;
	}

	public static NativeError searchAndModifyContact(String userDomain,Long loginID,String distinguishedName,String searchString,ArrayList attrs,ArrayList groupList) throws Exception {
		NativeError errHdlr = new NativeError();
		SearchAndModifyContact(getDomainDetails(userDomain,loginID),CommonUtil.escapeDN(distinguishedName),searchString, attrs, groupList, errHdlr);
		return errHdlr;
	}
	
	public static long modifyInheritanceFlag(String userDomain, Long loginID,String domainSID, String objectSid, int inheritFlag) throws Exception {
		long val = 0;
		NativeError errHdlr = new NativeError();
		// The domainSID argument is not passed to the native call. It is used only as a key for
		// the first handleError call.
		val = ModifyInheritanceFlag(getDomainDetails(userDomain, loginID), objectSid, inheritFlag,errHdlr);
		handleError(errHdlr, domainSID);
		handleError(errHdlr, userDomain);
		return val;

	}
	public static boolean checkUserMustChangePassword(String userDomain, Long loginID,String UserName) throws Exception {
		NativeError errHdlr = new NativeError();
		// errHdlr is never examined in these three checks, so the result is the native boolean
		// alone.
		boolean val = CheckUserMustChangePassword(getDomainDetails(userDomain, loginID), UserName,errHdlr);
		return val;
	}
	public static boolean checkCantChangePassword(String userDomain, Long loginID,String UserName) throws Exception {
		NativeError errHdlr = new NativeError();
		boolean val = CheckCantChangePassword(getDomainDetails(userDomain, loginID), UserName,errHdlr);
		return val;
	}
	public static boolean checkPasswordNeverExpires(String userDomain, Long loginID,String UserName) throws Exception {
		NativeError errHdlr = new NativeError();
		boolean val = CheckPasswordNeverExpires(getDomainDetails(userDomain, loginID), UserName,errHdlr);
		return val;

	}
	public static void moveObject(String userDomain,Long loginID , String objectSid, String parentADSPath) throws Exception {
		NativeError errHdlr = new NativeError();
		// The same escaped SID is used for the native call and for the error lookup, so the key
		// matches what the native side received.
		MoveObject(getDomainDetails(userDomain, loginID), CommonUtil.escapeDN(objectSid),CommonUtil.escapeDN(parentADSPath), errHdlr);
		String errMsg=errHdlr.getErrorMessage(CommonUtil.escapeDN(objectSid));
		if(errMsg!=null)
			throw new Exception(errMsg);
		handleError(errHdlr,userDomain);



	}
	public static void setPassword(String userDomain,Long loginID , String objectSid, String password) throws Exception {
		NativeError errHdlr = new NativeError();
		SetPassword(getDomainDetails(userDomain, loginID), objectSid, password, errHdlr);
		String errMsg=errHdlr.getErrorMessage(objectSid);
		if(errMsg!=null)
			throw new Exception(errMsg);
		handleError(errHdlr,userDomain);
	}
	public static void restoreDefaultSecurityDescriptor(String userDomain,Long loginID , String parentDN) throws Exception {
		NativeError errHdlr=new NativeError();
		RestoreDefaultSecurityDescriptor(getDomainDetails(userDomain, loginID),parentDN,errHdlr);
		String errMsg=errHdlr.getErrorMessage(parentDN);
		if(errMsg!=null)
			throw new Exception(errMsg);
		handleError(errHdlr,userDomain);

	}
	public static NativeError addGroup(String userDomain, Long loginID, String parentADSPath,  String groupName, 
			ArrayList attributeList, ArrayList extraAttrs) throws Exception {
		NativeError errHdlr = new NativeError();
		Properties p =getDomainDetails(userDomain, loginID);
		Hashtable table = getPrimaryDC(userDomain);
		// The primary controller comes from the table returned for userDomain, not from the
		// properties built above.
		String pdc=(String)table.get("PDC_FLAT_NAME");
		if(pdc==null)throw new Exception("Not able to find PDC");
		
		// The Java literal "\\\\" is two backslash characters. For example, "\\DC01 " becomes
		// "DC01 ", and trim then gives "DC01".
		pdc=pdc.replace("\\\\", "");
		pdc=pdc.trim();
		ArrayList list=new ArrayList();
		list.add(pdc);
		// The list holds only the primary controller's name, and it is stored under
		// DOMAIN_CONTROLLER_LIST in the properties passed to AddGroup. A null PDC_FLAT_NAME throws
		// before any native call.
		p.put("DOMAIN_CONTROLLER_LIST",list);
		
		AddGroup(p, parentADSPath, groupName, attributeList, extraAttrs, errHdlr);
		// Errors recorded against the group name are thrown as a plain Exception before the
		// domain-level handleError call runs.
		String errMsg=errHdlr.getErrorMessage(groupName);
		if(errMsg!=null)
			throw new Exception(errMsg);
		handleError(errHdlr,userDomain);
		return errHdlr;
	}


	public static long modifyGroup(String userDomain, Long loginID,String groupSID, ArrayList attrList) throws Exception {
		long val = 0;
		NativeError errHdlr = new NativeError();
		val = ModifyGroup(getDomainDetails(userDomain, loginID),groupSID, attrList, errHdlr);
		String errMsg=errHdlr.getErrorMessage(groupSID);
		if(errMsg!=null)
			throw new Exception(errMsg);
		handleError(errHdlr, userDomain);
		return val;
	}

	public static void deleteGroup(String userDomain,Long loginID , String objectSid) throws Exception {
		NativeError errHdlr = new NativeError();
		DeleteGroup(getDomainDetails(userDomain, loginID),objectSid,errHdlr);
		// Only the object SID is checked here, with no domain-level handleError call.
		handleError(errHdlr,objectSid);
	}
	public static long modifyUserFullName(String userDomain, Long loginID, String oldName, String newName,ArrayList groupList) throws Exception {
		long val = 0;
		NativeError errHdlr = new NativeError();
		NativeListener notifyObject=null;
		// oldName is escaped once and reused as the error key, so the lookup matches the value
		// passed to the native call.
		oldName=CommonUtil.escapeDN(oldName);
		// The group list fills the native attributeList slot. The new name is escaped with an
		// empty array of extra characters, and notifyObject is always null.
		val = ModifyUserFullName(getDomainDetails(userDomain, loginID), oldName, CommonUtil.escapeString(newName,new String[0]), groupList, notifyObject, errHdlr);
		String errMsg=errHdlr.getErrorMessage(oldName);
		if(errMsg!=null)
			throw new Exception(errMsg);
		handleError(errHdlr, userDomain);
		return val;
	}

	public static void createMailBox(String userDomain, Long loginId,String objectSid, String mailBoxStore)throws Exception {
		NativeError errHdlr=new NativeError();
		// By position, objectSid fills the native userName slot and mailBoxStore fills the
		// objectSid slot.
		CreateMailBox(getDomainDetails(userDomain, loginId),objectSid,mailBoxStore,errHdlr);
		String errMsg=errHdlr.getErrorMessage(objectSid);
		if(errMsg!=null)
			throw new Exception(errMsg);
		handleError(errHdlr,userDomain);
	}
	public static void setTerminalServiceProps(String userDomain, Long loginId,String userName, ArrayList prop) throws Exception {
		NativeError errHdlr=new NativeError();
		SetTerminalServiceProps(getDomainDetails(userDomain, loginId),userName,prop,errHdlr);
		String errMsg=errHdlr.getErrorMessage(userName);
		if(errMsg!=null)
			throw new Exception(errMsg);
		handleError(errHdlr,userDomain);
	}
	public static void setDialInProps(String domainName, Long loginId,String adsPath,String userDomain, ArrayList prop,String allowOrDeny) throws Exception {
		NativeError errHdlr=new NativeError();
		// By position, adsPath fills the native domainName slot, userDomain fills userName, and
		// allowOrDeny fills modifiedDate. Details are looked up with domainName.
		SetDialInProps(getDomainDetails(domainName, loginId),adsPath ,userDomain,prop ,allowOrDeny ,errHdlr);
		// Errors are looked up by adsPath and then by domainName, not by the userDomain argument.
		String errMsg=errHdlr.getErrorMessage(adsPath);
		if(errMsg!=null)
			throw new Exception(errMsg);
		handleError(errHdlr,domainName);
	}
	private static native long UpdateUser(java.util.Properties msgDoc,String userName, ArrayList attributeList,NativeListener notifyObject,NativeError errHdlr);
	public static long updateUser(String userDomain, Long loginID,String objectSID, ArrayList attributeList,NativeListener notificationObject) throws Exception {
		long val=0;
		NativeError errHdlr=new NativeError();
		// The object SID fills the native userName slot.
		val=UpdateUser(getDomainDetails(userDomain, loginID),objectSID,attributeList,notificationObject,errHdlr);
		String errMsg=errHdlr.getErrorMessage(objectSID);
		if(errMsg!=null)
			throw new Exception(errMsg);
		handleError(errHdlr, userDomain);
		return val;
	}
	private static native long UpdateContact(java.util.Properties msgDoc,String adsPath,ArrayList attributeList, NativeListener notificationObject, NativeError errHdlr);

	public static long updateContact(String userDomain, Long loginID,String adsPath, ArrayList attributeList,NativeListener notificationObject) throws Exception {
		long val=0;
		NativeError errHdlr=new NativeError();
		val=UpdateContact(getDomainDetails(userDomain, loginID),adsPath,attributeList,notificationObject,errHdlr);
		String errMsg=errHdlr.getErrorMessage(adsPath);
		if(errMsg!=null)
			throw new Exception(errMsg);
		handleError(errHdlr, userDomain);
		return val;
	}
	private static native long UpdateComputer(java.util.Properties msgDoc,String computerName, ArrayList attributeList,NativeListener notificationObject,NativeError errHdlr);
	public static long updateComputer(String userDomain, Long loginID,String objectSID, ArrayList attributeList,NativeListener notificationObject) throws Exception {
		long val=0;
		NativeError errHdlr=new NativeError();
		// The object SID fills the native computerName slot.
		val=UpdateComputer(getDomainDetails(userDomain, loginID),objectSID,attributeList,notificationObject,errHdlr);
		String errMsg=errHdlr.getErrorMessage(objectSID);
		if(errMsg!=null)
			throw new Exception(errMsg);
		handleError(errHdlr, userDomain);
		return val;
	}

	/*
	 * Searches the given domain with the search string; the results are passed
	 * to the given listener.
	 */
	public static void searchUser(String userDomain, Long loginID,String searchString,NativeListener nativeListener) throws Exception{
		NativeError errHdlr=new NativeError();
		// errHdlr is never examined, so search failures are not raised to the caller.
		SearchUser(getDomainDetails(userDomain, loginID),searchString, nativeListener,errHdlr);
	}

	public static Properties getUserObject(String userDomain, Long loginID,String objectSID) throws Exception {
		NativeError errHdlr=new NativeError();
		ArrayList attributeList=new ArrayList();
		// These section names make up the full set requested for a user. The expiration handling
		// below assumes that the "Account" section is among them.
		attributeList.add("General");
		attributeList.add("Address");
		attributeList.add("Account");
		attributeList.add("Profile");
		attributeList.add("Telephones");
		attributeList.add("Organization");
		attributeList.add("Groups");
		attributeList.add("TerminalService");
		attributeList.add("ExchangeServer");
		attributeList.add("DialIn");
		attributeList.add("Object");
		attributeList.add("LogonHours");
		// errHdlr is not checked after this call. Only the expiration-date adjustment follows.
		Properties p=GetUserObject(getDomainDetails(userDomain, loginID),objectSID,attributeList,errHdlr);
		try{
			// expiration dates before 2005 are shown as "Never"
			Properties accountProps=(Properties)p.get("Account");
			// The value is read before the presence check because a missing key is handled
			// separately, by the else branch that sets "Never". If the "Account" entry is absent
			// or not a Properties object, or p itself is null, the exception is caught and
			// printed, and p is returned unchanged.
			String accountExpirationDate=accountProps.getProperty("accountExpirationDate");
			if(accountProps.containsKey("accountExpirationDate")){
				// A value with a space is cut to the part before it. For example, "3/15/2004
				// 10:00:00" gives "3/15/2004" and year "2004". Since 2004 < 2005, it is replaced
				// by "Never".
				int index=accountExpirationDate.indexOf(" ");
				if(index>0){
					String str=accountExpirationDate.substring(0, index);
					String yr=str.substring(str.lastIndexOf("/")+1);
					// Dash-separated dates such as "15-03-2004" take the year from after the last
					// dash instead of the last slash. A year that does not parse throws
					// NumberFormatException, which is caught, and the original value is kept.
					if(str.contains("-")){
						yr=str.substring(str.lastIndexOf("-")+1);
					}
					int year=Integer.parseInt(yr);
					if(year<2005){
						accountProps.setProperty("accountExpirationDate", "Never");
					}
				}
				else{
					// Without a space, the whole value is parsed the same way, unless it starts
					// with a slash, in which case it is left as is.
					if(accountExpirationDate.indexOf("/")!=0){
						String yr=accountExpirationDate.substring(accountExpirationDate.lastIndexOf("/")+1);
						if(accountExpirationDate.contains("-")){
							yr=accountExpirationDate.substring(accountExpirationDate.lastIndexOf("-")+1);
						}
						int year=Integer.parseInt(yr);
						if(year<2005){
							accountProps.setProperty("accountExpirationDate", "Never");
						}
					}
				}
			}else
				accountProps.setProperty("accountExpirationDate", "Never");
		}catch(Exception e){e.printStackTrace();}
		
		return p;

	}
	public static Properties getGroupObject(String userDomain, Long loginID,String objectSID) throws Exception {
		NativeError errHdlr=new NativeError();
		ArrayList attributeList=new ArrayList();
		attributeList.add("General");
		attributeList.add("Members");
		attributeList.add("Object");
		attributeList.add("Groups");
		attributeList.add("ManagedBy");
		// The group, shared-folder, printer, computer, OU, domain and contact readers below differ
		// only in the sections they request. None of them checks errHdlr.
		return GetGroupObject(getDomainDetails(userDomain, loginID),objectSID,attributeList, errHdlr);


	}
	public static Properties getSharedFolderObject(String userDomain, Long loginID,String objectSID) throws Exception {
		NativeError errHdlr=new NativeError();
		ArrayList attributeList=new ArrayList();
		attributeList.add("General");
		attributeList.add("Object");
		attributeList.add("ManagedBy");
		return GetSharedFolderObject(getDomainDetails(userDomain, loginID),objectSID,attributeList, errHdlr);
	}
	public static Properties getPrinterObject(String userDomain, Long loginID,String objectSID) throws Exception {
		NativeError errHdlr=new NativeError();
		ArrayList attributeList=new ArrayList();
		attributeList.add("General");
		attributeList.add("Object");
		attributeList.add("ManagedBy");
		return GetPrinterObject(getDomainDetails(userDomain, loginID),objectSID,attributeList, errHdlr);
	}
	public static Properties getComputerObject(String userDomain, Long loginID,String objectSID) throws Exception {
		NativeError errHdlr=new NativeError();
		ArrayList attributeList=new ArrayList();
		attributeList.add("General");
		attributeList.add("OperatingSystem");
		attributeList.add("Location");
		attributeList.add("Groups");
		attributeList.add("Object");
		attributeList.add("ManagedBy");
		return GetComputerObject(getDomainDetails(userDomain, loginID),objectSID,attributeList, errHdlr);

	}
	public static Properties getOUObject(String userDomain, Long loginID,String objectSID) throws Exception {
		NativeError errHdlr=new NativeError();
		ArrayList attributeList=new ArrayList();
		attributeList.add("General");
		attributeList.add("Object");
		attributeList.add("ManagedBy");
		return GetOUObject(getDomainDetails(userDomain, loginID),objectSID,attributeList, errHdlr);
	}
	public static Properties getDomainDNSObject(String userDomain, Long loginID,String objectSID) throws Exception {
		NativeError errHdlr=new NativeError();
		ArrayList attributeList=new ArrayList();
		attributeList.add("General");
		attributeList.add("Object");
		attributeList.add("ManagedBy");
		return GetDomainDNSObject(getDomainDetails(userDomain, loginID),objectSID,attributeList, errHdlr);
	}
	public static Properties getContactObject(String userDomain, Long loginID,String objectSID) throws Exception {
		NativeError errHdlr=new NativeError();
		ArrayList attributeList=new ArrayList();
		attributeList.add("General");
		attributeList.add("Object");
		attributeList.add("Address");
		attributeList.add("Telephones");
		attributeList.add("Organization");
		attributeList.add("Groups");
		return GetContactObject(getDomainDetails(userDomain, loginID),objectSID,attributeList, errHdlr);
	}
	public static Properties getObject(String userDomain, Long loginID,String objectSID) throws Exception {
		NativeError errHdlr=new NativeError();
		ArrayList attributeList=new ArrayList();
		attributeList.add("Object");
		// Only the "Object" section is requested.
		return GetObject(getDomainDetails(userDomain, loginID),objectSID,attributeList, errHdlr);
	}
	public static Properties getACLs(String objectADSPath,Long loginId,String guid) throws Exception {
		NativeError errHdlr=new NativeError();
		// The lcid setting must be a decimal string. A missing or non-numeric value makes
		// Long.parseLong throw NumberFormatException, which propagates to the caller.
		Properties language=ADSMPersUtil.getLanguageSettings();
		String lcid=(String)language.get("lcid");
		logger.log(Level.INFO, "Get ACLs called with lcid"+Long.parseLong(lcid));
		// objectADSPath is used as the domain for getDomainDetails, and guid is the only object
		// argument passed to GetACLs.
		return GetACLs(getDomainDetails(objectADSPath, loginId),guid,Long.parseLong(lcid),errHdlr);
	}
	private static native ArrayList SearchADObjects(java.util.Properties msgDoc,String searchString,String attributeList,NativeError errHdlr);
	public static Object getDomainObject(String objectADSPath, Long loginId,String path) throws Exception {
		NativeError errHdlr=new NativeError();
		// The path is DN-escaped before lookup. Errors are checked against objectADSPath.
		Object object=GetADObjects(getDomainDetails(objectADSPath, loginId),CommonUtil.escapeDN(path),errHdlr);
		handleError(errHdlr,objectADSPath);
		return object;
	}

	private static native Properties GetDisplaySpecifiers(java.util.Properties msgDoc,long lcid,NativeError errHdlr);
	private static native ArrayList GetSchemaObjects(java.util.Properties msgDoc,NativeError errHdlr);
	private static native ArrayList GetSchemaObjectFromGuid(java.util.Properties msgDoc,String guid,NativeError errHdlr);
	private static native Properties GetPermissions(java.util.Properties msgDoc,String parentADSPath,String attrib,NativeError errHdlr);
	private static native ArrayList DelegateTemplate(java.util.Properties msgDoc,ArrayList SpecifyACL,ArrayList AceList,String TemplatePath,NativeError errHdlr);
	private static native void GetSecurityPrincipals(java.util.Properties msgDoc,NativeListener nativeListener,NativeError errHdlr);
	public static void getSecurityPrincipals(String objectADSPath,Long loginId,NativeListener nativeListener) throws Exception {
		NativeError errHdlr=new NativeError();
		// errHdlr is never examined, so failures reach the caller only through the listener, if at
		// all.
		Properties p= getDomainDetails(objectADSPath, loginId);
		GetSecurityPrincipals(p,nativeListener,errHdlr);
	}



	private static native void Search(java.util.Properties msgDoc, String adsPath,String searchCriteria, ArrayList searchAttributes, NativeListener nativeListener, NativeError errHdlr);
	
	private static native java.util.Properties GetACLsFromDN(java.util.Properties msgDoc,String dn,long lcid,NativeError errHdlr);

}
