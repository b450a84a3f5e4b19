package com.adventnet.sym.adsm.common.server;
import com.adventnet.sym.adsm.common.server.model.NativeListener;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;

/**
 * All public wrappers here follow one sequence: look up the domain details, create a fresh
 * NativeError, escape the DN, call the native method, then pass the handler to handleError. Each
 * call gets its own NativeError, so an error recorded by one native call never carries into
 * another. Reusing a handler across calls would mix their errors.
 */
public final class ADHandler {

    // Native entry points; errors are reported through the NativeError handler.
    private native static boolean CheckObjectExist(Properties Domain_details, String strDNString, String strDC, NativeError p_ErrHandler);

    private native static boolean CheckServerStatus(Properties Domain_details, NativeError p_ErrHandler);

    private native static Object GetADObjects(Properties Domain_details, String strDNString, NativeError p_ErrHandler);

    /**
     * iMask is passed to native code as a 64-bit long, so the full mask width reaches the native
     * side.
     */
    private native static Properties GetACLs(Properties Domain_details, String strDNString, long iMask, NativeError p_ErrHandler);

    private native static Properties GetUserObject(Properties Domain_details, String strDNString, ArrayList attr, NativeError p_ErrHandler);

    private native static Properties GetUserObjectForNTFormat(Properties Domain_details, String strDNString, ArrayList attr, NativeError p_ErrHandler);

    private native static Properties GetGroupObject(Properties Domain_details, String strDNString, ArrayList attr, NativeError p_ErrHandler);

    private native static Properties GetSharedFolderObject(Properties Domain_details, String strDNString, ArrayList attr, NativeError p_ErrHandler);

    private native static Properties GetPrinterObject(Properties Domain_details, String strDNString, ArrayList attr, NativeError p_ErrHandler);

    private native static Properties GetOUObject(Properties Domain_details, String strDNString, ArrayList attr, NativeError p_ErrHandler);

    private native static Properties GetContactObject(Properties Domain_details, String strDNString, ArrayList attr, NativeError p_ErrHandler);

    private native static Properties GetComputerObject(Properties Domain_details, String strDNString, ArrayList attr, NativeError p_ErrHandler);

    private native static Properties GetDomainDNSObject(Properties Domain_details, String strDNString, ArrayList attr, NativeError p_ErrHandler);

    private native static Properties GetObject(Properties Domain_details, String strDNString, ArrayList attr, NativeError p_ErrHandler);

    private native static long CreateObject(Properties Domain_details, String strDNString, String strClass, String strDomainName, NativeError p_ErrHandler);

    private native static long AddContact(Properties Domain_details, String strParentdn, String strChildDn, ArrayList attr, ArrayList values, ArrayList mvAttr, NativeError p_ErrHandler);

    private native static long AddUser(Properties Domain_details, String strParentdn, String strChildDn, String strUserName, String strpasswd, ArrayList attr, ArrayList values, ArrayList mvattr, ArrayList mvvalues, ArrayList uacctrlFlag, String strpasswdabbrName, NativeError p_ErrHandler);

    private native static long SearchAndModifyUser(Properties Domain_details, String strBaseDN, String strObjectName, String strAttrName, ArrayList deviceNameVal, ArrayList compNameVal, ArrayList attr, ArrayList values, ArrayList mvattr, NativeError p_ErrHandler);

    private native static long SearchAndModifyContact(Properties Domain_details, String strBaseDN, String strObjectName, ArrayList attr, ArrayList values, NativeError p_ErrHandler);

    /**
     * ModifyUser is the only declared modify call that also takes a NativeListener, next to
     * separate lists for single-valued and multi-valued operations and attributes.
     */
    private native static long ModifyUser(Properties Domain_details, String strDNString, String strDomainName, ArrayList operations, ArrayList attr, ArrayList mvOperations, ArrayList mvattr, NativeListener eclipsePublisher, NativeError p_ErrHandler);

    
    
    
    public static void getLogonHourReports(Integer reportId, Long generationId, String sDomainName, Long customerID, String strDNString, ArrayList attrB, NativeListener eclipsePublisher, ArrayList bitString, int adOrRadius)
                                                                                                                throws Exception{
        Properties domainProp = getDomainDetails(sDomainName,customerID);
        NativeError errHdlr = new NativeError();
        // The DN is escaped right before the native call, so native code receives the escaped
        // form. Reassigning the parameter changes only this local copy; the caller's string stays
        // as it was.
        strDNString=CommonUtil.escapeDN(strDNString);
        // Results are pushed to eclipsePublisher while the native call runs; nothing is returned.
        // The reportId and generationId passed here are the only difference from the overload
        // below.
        GetLogonHourReports(reportId,generationId,domainProp,strDNString,attrB,eclipsePublisher, bitString, adOrRadius,errHdlr);
        // This runs only after the native call has returned, so anything already published to the
        // listener stays published even when handleError reports a failure.
        handleError(errHdlr, sDomainName);
    }

    
    /**
     * This overload passes no report or generation id, so the native call gets only the domain,
     * DN, attributes, listener, bit strings and adOrRadius.
     */
    public static void getLogonHourReports(String sDomainName, Long customerID, String strDNString, ArrayList attrB, NativeListener eclipsePublisher, ArrayList bitString, int adOrRadius)
                                                                                                                throws Exception{
        Properties domainProp = getDomainDetails(sDomainName,customerID);
        NativeError errHdlr = new NativeError();
        strDNString=CommonUtil.escapeDN(strDNString);
        GetLogonHourReports(domainProp,strDNString,attrB,eclipsePublisher, bitString, adOrRadius,errHdlr);
        handleError(errHdlr, sDomainName);
    }

    /**
     * This method takes ready-made domain details instead of looking them up by name and customer.
     * The domain name used for error handling is read back from the "DOMAIN_NAME" key.
     */
    public static void getRecentlyLoggedOnUsers(Properties domainDetails,String strDNString, String domainControllerName, ArrayList attr,NativeListener eclipsePublisher,long timeFilter) throws Exception{
        NativeError errHdlr = new NativeError();
        strDNString=CommonUtil.escapeDN(strDNString);
        // In the native call, timeFilter comes before the listener, which is the reverse of this
        // method's parameter order. Keep the two orders separate when editing either signature.
        GetRecentlyLoggedOnUsers(domainDetails,strDNString,domainControllerName,attr,timeFilter,eclipsePublisher,errHdlr);
        // Properties.get returns the raw Object stored under "DOMAIN_NAME", or null when the key
        // is absent. That value is what handleError receives.
        handleError(errHdlr, domainDetails.get("DOMAIN_NAME"));
    }

    public static void getAccountExpiredUsers(String domainName, Long customerID, String strDNString, ArrayList attr,NativeListener eclipsePublisher) throws Exception{
        Properties domainDetails = getDomainDetails(domainName,customerID);
        NativeError errHdlr = new NativeError();
        strDNString=CommonUtil.escapeDN(strDNString);
        GetAccountExpiredUsers(domainDetails,strDNString,attr,eclipsePublisher,errHdlr);
        handleError(errHdlr, domainName);
    }
    
    public static void getRecentlyExpiredUsers(String domainName, Long customerID, String strDNString, ArrayList attr, NativeListener eclipsePublisher, long timeFilter) throws Exception{
        Properties domainDetails = getDomainDetails(domainName,customerID);
        NativeError errHdlr = new NativeError();
        strDNString=CommonUtil.escapeDN(strDNString);
        GetRecentlyExpiredUsers(domainDetails,strDNString,attr,timeFilter,eclipsePublisher,errHdlr);
        handleError(errHdlr, domainName);
    }
    
    public static void getSoonToExpireUsers(String domainName, Long customerID, String strDNString, ArrayList attr,NativeListener eclipsePublisher,long timeFilter) throws Exception{
        Properties domainDetails = getDomainDetails(domainName,customerID);
        NativeError errHdlr = new NativeError();
        strDNString=CommonUtil.escapeDN(strDNString);
        GetSoonToExpireUsers(domainDetails,strDNString,attr,timeFilter,eclipsePublisher,errHdlr);
        handleError(errHdlr, domainName);
    }    
    
    public static void getDisabledAccounts(String domainName, Long customerID, String strDNString, ArrayList attr,NativeListener eclipsePublisher) throws Exception{
        Properties domainDetails = getDomainDetails(domainName,customerID);
        NativeError errHdlr = new NativeError();
        strDNString=CommonUtil.escapeDN(strDNString);
        GetDisabledAccounts(domainDetails,strDNString,attr,eclipsePublisher,errHdlr);
        handleError(errHdlr, domainName);
    }

    public static void getEnabledAccounts(String domainName, Long customerID, String strDNString, ArrayList attr,NativeListener eclipsePublisher) throws Exception{
        Properties domainDetails = getDomainDetails(domainName,customerID);
        NativeError errHdlr = new NativeError();
        strDNString=CommonUtil.escapeDN(strDNString);
        GetEnabledAccounts(domainDetails,strDNString,attr,eclipsePublisher,errHdlr);
        handleError(errHdlr, domainName);
    }

    public static void getDialInAccessAllowedUsers(String domainName, Long customerID, String strDNString, ArrayList attr,NativeListener eclipsePublisher) throws Exception{
        Properties domainDetails = getDomainDetails(domainName,customerID);
        NativeError errHdlr = new NativeError();
        strDNString=CommonUtil.escapeDN(strDNString);
        GetDialInAccessAllowedUsers(domainDetails,strDNString,attr,eclipsePublisher,errHdlr);
        handleError(errHdlr, domainName);
    }

    public static void getDialInAccessDeniedUsers(String domainName, Long customerID, String strDNString, ArrayList attr,NativeListener eclipsePublisher) throws Exception{
        Properties domainDetails = getDomainDetails(domainName,customerID);
        NativeError errHdlr = new NativeError();
        strDNString=CommonUtil.escapeDN(strDNString);
        GetDialInAccessDeniedUsers(domainDetails,strDNString,attr,eclipsePublisher,errHdlr);
        handleError(errHdlr, domainName);
    }

    /**
     * lockPeriod is declared before the listener here, but the native call takes it after the
     * listener.
     */
    public static void getLockedOutAccounts(String domainName, Long customerID, String strDNString, ArrayList attr,long lockPeriod,NativeListener eclipsePublisher) throws Exception{
        Properties domainDetails = getDomainDetails(domainName,customerID);
        NativeError errHdlr = new NativeError();
        strDNString=CommonUtil.escapeDN(strDNString);
        GetLockedOutAccounts(domainDetails,strDNString,attr,eclipsePublisher,lockPeriod,errHdlr);
        handleError(errHdlr, domainName);
    }

    public static void getUsersWithMultiGroups(String domainName, Long customerID, String strDNString, ArrayList attr,NativeListener eclipsePublisher) throws Exception{
        Properties domainDetails = getDomainDetails(domainName,customerID);
        NativeError errHdlr = new NativeError();
        strDNString=CommonUtil.escapeDN(strDNString);
        GetUsersWithMultiGroups(domainDetails,strDNString,attr,eclipsePublisher,errHdlr);
        handleError(errHdlr, domainName);
    }

    public static void getUnManagedUsers(String domainName, Long customerID, String strDNString, ArrayList attrB,NativeListener eclipsePublisher) throws Exception{
        Properties domainDetails = getDomainDetails(domainName,customerID);
        NativeError errHdlr = new NativeError();
        strDNString=CommonUtil.escapeDN(strDNString);
        GetUnManagedUsers(domainDetails,strDNString,attrB,eclipsePublisher,errHdlr);
        handleError(errHdlr, domainName);
    }

    /**
     * grpdName is passed straight through and is not escaped. Only strDNString goes through
     * escapeDN.
     */
    public static void getManagerBasedUsers(String domainName, Long customerID, String strDNString, String grpdName, ArrayList attrB,NativeListener eclipsePublisher) throws Exception{
        Properties domainDetails = getDomainDetails(domainName,customerID);
        NativeError errHdlr = new NativeError();
        strDNString=CommonUtil.escapeDN(strDNString);
        GetManagerBasedUsers(domainDetails,strDNString,grpdName,attrB,eclipsePublisher,errHdlr);
        handleError(errHdlr, domainName);
    }

    public static void getAllOUs(String domainName, Long customerID, String strDNString, ArrayList attrB,NativeListener eclipsePublisher) throws Exception{
        Properties domainDetails = getDomainDetails(domainName,customerID);
        NativeError errHdlr = new NativeError();
        strDNString=CommonUtil.escapeDN(strDNString);
        GetAllOUs(domainDetails,strDNString,attrB,eclipsePublisher,errHdlr);
        handleError(errHdlr, domainName);
    }

    public static void getGPOLinkedOUs(String domainName, Long customerID, String strDNString, ArrayList attrB,NativeListener eclipsePublisher) throws Exception{
        Properties domainDetails = getDomainDetails(domainName,customerID);
        NativeError errHdlr = new NativeError();
        strDNString=CommonUtil.escapeDN(strDNString);
        GetGPOLinkedOUs(domainDetails,strDNString,attrB,eclipsePublisher,errHdlr);
        handleError(errHdlr, domainName);
    }

    public static void getGPOBlockedInheritanceOUs(String domainName, Long customerID, String strDNString, ArrayList attrB,NativeListener eclipsePublisher) throws Exception{
        Properties domainDetails = getDomainDetails(domainName,customerID);
        NativeError errHdlr = new NativeError();
        strDNString=CommonUtil.escapeDN(strDNString);
        GetGPOBlockedInheritanceOUs(domainDetails,strDNString,attrB,eclipsePublisher,errHdlr);
        handleError(errHdlr, domainName);
    }

    public static void getEmptyOUs(String domainName, Long customerID, String strDNString, ArrayList attrB,NativeListener eclipsePublisher) throws Exception{
        Properties domainDetails = getDomainDetails(domainName,customerID);
        NativeError errHdlr = new NativeError();
        strDNString=CommonUtil.escapeDN(strDNString);
        GetEmptyOUs(domainDetails,strDNString,attrB,eclipsePublisher,errHdlr);
        handleError(errHdlr, domainName);
    }

    public static void getUserObjectsOU(String domainName, Long customerID, String strDNString, ArrayList attrB,NativeListener eclipsePublisher) throws Exception{
        Properties domainDetails = getDomainDetails(domainName,customerID);
        NativeError errHdlr = new NativeError();
        strDNString=CommonUtil.escapeDN(strDNString);
        GetUserObjectsOU(domainDetails,strDNString,attrB,eclipsePublisher,errHdlr);
        handleError(errHdlr, domainName);
    }

    public static void getComputerObjectsOU(String domainName, Long customerID, String strDNString, ArrayList attrB,NativeListener eclipsePublisher) throws Exception{
        Properties domainDetails = getDomainDetails(domainName,customerID);
        NativeError errHdlr = new NativeError();
        strDNString=CommonUtil.escapeDN(strDNString);
        GetComputerObjectsOU(domainDetails,strDNString,attrB,eclipsePublisher,errHdlr);
        handleError(errHdlr, domainName);
    }
    
    /**
     * The time filter is a String here and in getRecentlyModifiedOUs. The user-expiry and logon
     * reports take it as a long. It is passed after the listener.
     */
    public static void getRecentlyCreatedOUs(String domainName, Long customerID, String strDNString, ArrayList attrB,NativeListener eclipsePublisher,String timeFilter) throws Exception{
        Properties domainDetails = getDomainDetails(domainName,customerID);
        NativeError errHdlr = new NativeError();
        strDNString=CommonUtil.escapeDN(strDNString);
        GetRecentlyCreatedOUs(domainDetails,strDNString,attrB,eclipsePublisher,timeFilter,errHdlr);
        handleError(errHdlr, domainName);
    }
    
    public static void getRecentlyModifiedOUs(String domainName, Long customerID, String strDNString, ArrayList attrB,NativeListener eclipsePublisher,String timeFilter) throws Exception{
        Properties domainDetails = getDomainDetails(domainName,customerID);
        NativeError errHdlr = new NativeError();
        strDNString=CommonUtil.escapeDN(strDNString);
        GetRecentlyModifiedOUs(domainDetails,strDNString,attrB,eclipsePublisher,timeFilter,errHdlr);
        handleError(errHdlr, domainName);
    }
    
    /**
     * The folder path is a file system path, not a DN, so it is not passed through escapeDN.
     * remainingDepth is passed through unchanged as a long.
     */
    public static void getFilesAndFolders(String domainName,String strFolderPath, String strLocalFolderPath, Long timeFilter, long remainingDepth, Long customerId, ArrayList listArr,NativeListener listener) throws Exception{
        Properties domDetails = getDomainDetails(domainName,customerId);
        NativeError errHdlr = new NativeError();
        // timeFilter is a boxed Long converted with toString(). A null timeFilter therefore throws
        // NullPointerException here, after the domain lookup but before the native call. The
        // native side receives the number as text.
        GetFilesAndFolders(domDetails, strFolderPath,strLocalFolderPath,timeFilter.toString(),remainingDepth,listArr,listener,errHdlr);
        handleError(errHdlr, domainName);
    }

    /**
     * The domain details are looked up by server name instead of customer id. This is the only
     * wrapper that does so.
     */
    public static Hashtable getFolderPermissions(String strPath, String domainName, String serverName) throws Exception{
        Properties domDetails = getDomainDetails(domainName,serverName);
        NativeError errHdlr = new NativeError();
        Hashtable ht=GetFolderPermissions(strPath,domDetails,errHdlr);
        // handleError runs before the table is returned. If it throws, the caller never receives
        // the table.
        handleError(errHdlr, domainName);
        return ht;
    }

    /**
     * No attribute list is passed here; the native call takes only the domain, the escaped DN, the
     * listener and the handler.
     */
    public static void getUsersWithFullControl(String domainName, Long customerId, String strDNString, NativeListener eclipsePublisher) throws Exception{
        Properties domDetails = getDomainDetails(domainName,customerId);
        NativeError errHdlr = new NativeError();
        strDNString=CommonUtil.escapeDN(strDNString);
        GetUsersWithFullControl(domDetails,strDNString,eclipsePublisher,errHdlr);
        handleError(errHdlr, domainName);
    }
    
    /**
     * trustee is the fourth parameter here, but the native call takes it after the listener. It is
     * not escaped.
     */
    public static void getObjectsWithPermission(String domainName, Long customerId, String strDNString, String trustee, ArrayList attr,NativeListener eclipsePublisher) throws Exception{
        Properties domDetails = getDomainDetails(domainName,customerId);
        NativeError errHdlr = new NativeError();
        strDNString=CommonUtil.escapeDN(strDNString);
        GetObjectsWithPermission(domDetails,strDNString,attr,eclipsePublisher,trustee,errHdlr);
        handleError(errHdlr, domainName);
    }

    /**
     * This has the same parameter layout and reordering of trustee as getObjectsWithPermission.
     */
    public static void getObjectsWithFullPermission(String domainName, Long customerId, String strDNString, String trustee, ArrayList attr,NativeListener eclipsePublisher) throws Exception{
        Properties domDetails = getDomainDetails(domainName,customerId);
        NativeError errHdlr = new NativeError();
        strDNString=CommonUtil.escapeDN(strDNString);
        GetObjectsWithFullPermission(domDetails,strDNString,attr,eclipsePublisher,trustee,errHdlr);
        handleError(errHdlr, domainName);
    }

    public static void getNonInheritableobjects(String domainName, Long customerId, String strDNString, ArrayList attr,NativeListener eclipsePublisher) throws Exception{
        Properties domDetails = getDomainDetails(domainName,customerId);
        NativeError errHdlr = new NativeError();
        strDNString=CommonUtil.escapeDN(strDNString);
        GetNonInheritableobjects(domDetails,strDNString,attr,eclipsePublisher,errHdlr);
        handleError(errHdlr, domainName);
    }
 
    /**
     * This returns the native result directly. The handler is created and passed in but is not
     * given to handleError afterwards.
     */
    public static Properties getPasswordPolicyReport(String domainName, Long customerId) throws Exception{
        Properties domDetails = getDomainDetails(domainName,customerId);
        NativeError errHdlr = new NativeError();
        return GetPasswordPolicyReport(domDetails,errHdlr);
    }   

    /**
     * This follows the same pattern as getPasswordPolicyReport: the native result is returned as
     * is, and the handler is never passed to handleError.
     */
    public static Properties getAccountLockOutPolicyReport(String domainName, Long customerId) throws Exception{
        Properties domDetails = getDomainDetails(domainName,customerId);
        NativeError errHdlr = new NativeError();
        return GetAccountLockOutPolicyReport(domDetails,errHdlr);
    }   


    public static void getAccountNeverExpiredUsers(String domainName, Long customerId, String strDNString, ArrayList attrB,NativeListener eclipsePublisher) throws Exception{
        Properties domDetails = getDomainDetails(domainName,customerId);
        NativeError errHdlr = new NativeError();
        strDNString=CommonUtil.escapeDN(strDNString);
        GetAccountNeverExpiredUsers(domDetails,strDNString,attrB,eclipsePublisher,errHdlr);
        handleError(errHdlr, domainName);
    }

    public static void getUsersWithScriptPath(String domainName, Long customerId, String strDNString, ArrayList attrB,NativeListener eclipsePublisher) throws Exception{
        Properties domDetails = getDomainDetails(domainName,customerId);
        NativeError errHdlr = new NativeError();
        strDNString=CommonUtil.escapeDN(strDNString);
        GetUsersWithScriptPath(domDetails,strDNString,attrB,eclipsePublisher,errHdlr);
        handleError(errHdlr, domainName);
    }

    public static void getUsersWithoutScriptPath(String domainName, Long customerId, String strDNString, ArrayList attrB,NativeListener eclipsePublisher) throws Exception{
        Properties domDetails = getDomainDetails(domainName,customerId);
        NativeError errHdlr = new NativeError();
        strDNString=CommonUtil.escapeDN(strDNString);
        GetUsersWithoutScriptPath(domDetails,strDNString,attrB,eclipsePublisher,errHdlr);
        handleError(errHdlr, domainName);
    }

	
	public static void getPOP3DisabledUsers(String domainName, Long customerId, String strDNString, ArrayList attrB,NativeListener eclipsePublisher) throws Exception{
        Properties domDetails = getDomainDetails(domainName,customerId);
        NativeError errHdlr = new NativeError();
        strDNString=CommonUtil.escapeDN(strDNString);
        GetPOP3DisabledUsers(domDetails,strDNString,attrB,eclipsePublisher,errHdlr);
        handleError(errHdlr, domainName);
    }

    public static void getIMAP4DisabledUsers(String domainName, Long customerId, String strDNString, ArrayList attrB,NativeListener eclipsePublisher) throws Exception{
        Properties domDetails = getDomainDetails(domainName,customerId);
        NativeError errHdlr = new NativeError();
        strDNString=CommonUtil.escapeDN(strDNString);
        GetIMAP4DisabledUsers(domDetails,strDNString,attrB,eclipsePublisher,errHdlr);
        handleError(errHdlr, domainName);
    }

    public static void getUsersWithDefaultSendingLimit(String domainName, Long customerId, String strDNString, ArrayList attrB,NativeListener eclipsePublisher) throws Exception{
        Properties domDetails = getDomainDetails(domainName,customerId);
        NativeError errHdlr = new NativeError();
        strDNString=CommonUtil.escapeDN(strDNString);
        GetUsersWithDefaultSendingLimit(domDetails,strDNString,attrB,eclipsePublisher,errHdlr);
        handleError(errHdlr, domainName);
    }

    public static void getUsersWithRestrictedSendingLimit(String domainName, Long customerId, String strDNString, ArrayList attrB,NativeListener eclipsePublisher) throws Exception{
        Properties domDetails = getDomainDetails(domainName,customerId);
        NativeError errHdlr = new NativeError();
        strDNString=CommonUtil.escapeDN(strDNString);
        GetUsersWithRestrictedSendingLimit(domDetails,strDNString,attrB,eclipsePublisher,errHdlr);
        handleError(errHdlr, domainName);
    }

    public static void getUsersWithDefaultReceivingLimit(String domainName, Long customerId, String strDNString, ArrayList attrB,NativeListener eclipsePublisher) throws Exception{
        Properties domDetails = getDomainDetails(domainName,customerId);
        NativeError errHdlr = new NativeError();
        strDNString=CommonUtil.escapeDN(strDNString);
        GetUsersWithDefaultReceivingLimit(domDetails,strDNString,attrB,eclipsePublisher,errHdlr);
        handleError(errHdlr, domainName);
    }

    public static void getUsersWithRestrictedReceivingLimit(String domainName, Long customerId, String strDNString, ArrayList attrB,NativeListener eclipsePublisher) throws Exception{
        Properties domDetails = getDomainDetails(domainName,customerId);
        NativeError errHdlr = new NativeError();
        strDNString=CommonUtil.escapeDN(strDNString);
        GetUsersWithRestrictedReceivingLimit(domDetails,strDNString,attrB,eclipsePublisher,errHdlr);
        handleError(errHdlr, domainName);
    }

    public static void getUsersWithMessageRestrictions(String domainName, Long customerId, String strDNString, ArrayList attrB,NativeListener eclipsePublisher) throws Exception{
        Properties domDetails = getDomainDetails(domainName,customerId);
        NativeError errHdlr = new NativeError();
        strDNString=CommonUtil.escapeDN(strDNString);
        GetUsersWithMessageRestrictions(domDetails,strDNString,attrB,eclipsePublisher,errHdlr);
        handleError(errHdlr, domainName);
    }

    public static void getUsersWithoutMessageRestrictions(String domainName, Long customerId, String strDNString, ArrayList attrB,NativeListener eclipsePublisher) throws Exception{
        Properties domDetails = getDomainDetails(domainName,customerId);
        NativeError errHdlr = new NativeError();
        strDNString=CommonUtil.escapeDN(strDNString);
        GetUsersWithoutMessageRestrictions(domDetails,strDNString,attrB,eclipsePublisher,errHdlr);
        handleError(errHdlr, domainName);
    }

    public static void getUsersWithDefaultStorageLimit(String domainName, Long customerId, String strDNString, ArrayList attrB,NativeListener eclipsePublisher) throws Exception{
        Properties domDetails = getDomainDetails(domainName,customerId);
        NativeError errHdlr = new NativeError();
        strDNString=CommonUtil.escapeDN(strDNString);
        GetUsersWithDefaultStorageLimit(domDetails,strDNString,attrB,eclipsePublisher,errHdlr);
        handleError(errHdlr, domainName);
    }

    public static void getUsersHideFromExchAddresslist(String domainName, Long customerId, String strDNString, ArrayList attrB,NativeListener eclipsePublisher) throws Exception{
        Properties domDetails = getDomainDetails(domainName,customerId);
        NativeError errHdlr = new NativeError();
        strDNString=CommonUtil.escapeDN(strDNString);
        GetUsersHideFromExchAddresslist(domDetails,strDNString,attrB,eclipsePublisher,errHdlr);
        handleError(errHdlr, domainName);
    }

    public static void getUsersWithDefaultRecipLimit(String domainName, Long customerId, String strDNString, ArrayList attrB,NativeListener eclipsePublisher) throws Exception{
        Properties domDetails = getDomainDetails(domainName,customerId);
        NativeError errHdlr = new NativeError();
        strDNString=CommonUtil.escapeDN(strDNString);
        GetUsersWithDefaultRecipLimit(domDetails,strDNString,attrB,eclipsePublisher,errHdlr);
        handleError(errHdlr, domainName);
    }

    public static void getUsersWithRestrictedRecipLimit(String domainName, Long customerId, String strDNString, ArrayList attrB,NativeListener eclipsePublisher) throws Exception{
        Properties domDetails = getDomainDetails(domainName,customerId);
        NativeError errHdlr = new NativeError();
        strDNString=CommonUtil.escapeDN(strDNString);
        GetUsersWithRestrictedRecipLimit(domDetails,strDNString,attrB,eclipsePublisher,errHdlr);
        handleError(errHdlr, domainName);
    }

    /**
     * emailType is passed through unescaped, between the escaped DN and the attribute list, in the
     * same position as in the native call.
     */
    public static void getProxyAddressBasedUsers(String domainName, Long customerId, String strDNString,String emailType, ArrayList attrB,NativeListener eclipsePublisher) throws Exception{
        Properties domDetails = getDomainDetails(domainName,customerId);
        NativeError errHdlr = new NativeError();
        strDNString=CommonUtil.escapeDN(strDNString);
        GetProxyAddressBasedUsers(domDetails,strDNString,emailType,attrB,eclipsePublisher,errHdlr);
        handleError(errHdlr, domainName);
    }

    /**
     * This has the same argument layout as getProxyAddressBasedUsers, but the query is against
     * groups.
     */
    public static void getProxyAddressBasedGroups(String domainName, Long customerId, String strDNString,String emailType, ArrayList attrB,NativeListener eclipsePublisher) throws Exception{
        Properties domDetails = getDomainDetails(domainName,customerId);
        NativeError errHdlr = new NativeError();
        strDNString=CommonUtil.escapeDN(strDNString);
        GetProxyAddressBasedGroups(domDetails,strDNString,emailType,attrB,eclipsePublisher,errHdlr);
        handleError(errHdlr, domainName);
    }

    /**
     * Like getRecentlyLoggedOnUsers, this takes ready-made domain details. The name for error
     * handling comes from the "DOMAIN_NAME" key, which is null if that key is unset.
     */
    public static void getMailEnabledUsers(Properties domDetails, String strDNString, ArrayList attr,NativeListener eclipsePublisher) throws Exception{
        NativeError errHdlr = new NativeError();
        strDNString=CommonUtil.escapeDN(strDNString);
        GetMailEnabledUsers(domDetails,strDNString,attr,eclipsePublisher,errHdlr);
        handleError(errHdlr, domDetails.get("DOMAIN_NAME"));
    }

    /**
     * This has the same shape as getMailEnabledUsers: there is no domain lookup, and the
     * error-handling name comes from "DOMAIN_NAME".
     */
    public static void getMailBoxEnabledUsers(Properties domDetails, String strDNString, ArrayList attr,NativeListener eclipsePublisher) throws Exception{
        NativeError errHdlr = new NativeError();
        strDNString=CommonUtil.escapeDN(strDNString);
        GetMailBoxEnabledUsers(domDetails,strDNString,attr,eclipsePublisher,errHdlr);
        handleError(errHdlr, domDetails.get("DOMAIN_NAME"));
    }

}
