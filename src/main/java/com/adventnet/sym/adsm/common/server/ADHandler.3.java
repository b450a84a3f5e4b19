package com.adventnet.sym.adsm.common.server;

import com.adventnet.sym.adsm.common.server.model.NativeListener;
import com.adventnet.sym.adsm.common.server.objects.ADAPObjectCacheAPI;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.StrUtil;
import java.util.ArrayList;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Native Active Directory bindings and the wrapper methods that call them for
 * users, groups, computers and mail settings.
 */
public final class ADHandler {

    private static Logger nativeLogger = Logger.getLogger("ADSMLogger");
    private static Logger logger = Logger.getLogger(ADHandler.class.getName());
    /**
     * Set only after System.loadLibrary returns. Only the two mail-creation methods read or set
     * it. The other native calls here do not load the library themselves.
     */
    private static boolean dllLoaded = false;

    /**
     * Each query wrapper below builds a fresh NativeError, passes it to the native call, and then
     * inspects it through handleError.
     */
    private static native void GetObjectsWithPermission(Properties domainDetails,
            String distinguishedName, ArrayList attributeList, NativeListener listener,
            String permission, NativeError errHdlr);

    private static native void GetObjectsWithFullPermission(Properties domainDetails,
            String distinguishedName, ArrayList attributeList, NativeListener listener,
            String permission, NativeError errHdlr);

    private static native void GetNonInheritableobjects(Properties domainDetails,
            String distinguishedName, ArrayList attributeList, NativeListener listener,
            NativeError errHdlr);

    private static native void GetNonDistributionlist(Properties domainDetails,
            String distinguishedName, ArrayList attributeList, NativeListener listener,
            NativeError errHdlr);

    private static native void GetDistributionlist(Properties domainDetails,
            String distinguishedName, ArrayList attributeList, NativeListener listener,
            NativeError errHdlr);

    private static native Properties GetPasswordPolicyReport(Properties domainDetails, NativeError errHdlr);

    private static native Properties GetAccountLockOutPolicyReport(Properties domainDetails, NativeError errHdlr);

    /**
     * These two take no NativeError, so the mail-creation wrappers cannot report native-side
     * errors through handleError.
     */
    private static native void CreateMailBox2007(String domainName, String dcName,
            String distinguishedName, String mailAlias, String homeMDB);

    private static native void CreateMailEnabled2007(String domainName, String dcName,
            String distinguishedName, String alias, String externalEmail);

    private static native String GetValidDcName(Properties domainDetails, NativeError errHdlr);

    private static native String GetHostName(String ipAddress, NativeError errHdlr);

    /**
     * The NativeError passed here is not read afterwards, and handleError is not called.
     */
    public static String getHostName(String ipAddress) throws Exception {
        NativeError errHdlr         = new NativeError();
        String      domainController = GetHostName(ipAddress, errHdlr);
        return domainController;
    }

    public static void createMailBox2007(String domainName, long loginId, String distinguishedName,
            String mailAlias, String homeMDB) throws Exception {
        try {
            if (!dllLoaded) {
                System.loadLibrary("ADSMManaged");
                dllLoaded = true;
            }
            // This must follow the library load above, because getValidDcFQDN calls GetValidDcName
            // and does not load the library itself.
            String dcName = getValidDcFQDN(domainName, loginId);
            logger.log(Level.INFO, "Creating Exchange 2007 MailBox: username=" + distinguishedName + " && HomeMDB=:" + homeMDB + " && DC=:" + dcName);
            // Every '@' becomes '_', so "jsmith@sales" is sent as "jsmith_sales". '@' has no
            // special meaning in the regex, so replaceAll matches it literally.
            if (mailAlias.contains("@")) {
                mailAlias = mailAlias.replaceAll("@", "_");
            }
            // Only null skips the native call. An empty string from getValidDcFQDN, returned when
            // it fails before the native lookup, still passes this check.
            if (dcName != null) {
                // Only homeMDB goes through escapeDN here. The distinguishedName and the alias are
                // passed unchanged.
                CreateMailBox2007(domainName, dcName, distinguishedName, mailAlias, CommonUtil.escapeDN(homeMDB));
            } else {
                logger.log(Level.INFO, "Valid DC not Found.Not created 2007 mailBox ");
            }
        } catch (UnsatisfiedLinkError e) {
            logger.log(Level.INFO, "UnsatisfiedLinkError :ADSMManaged");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The NativeError is not inspected. On any exception the method returns null.
     */
    public static String getValidDcName(Properties domainDetails) {
        String dcName = null;
        try {
            NativeError errHdlr = new NativeError();
            dcName = GetValidDcName(domainDetails, errHdlr);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return dcName;
    }

    /**
     * Resolves a domain controller name through the native call, then looks up that computer
     * object to return its dNSHostName. For example, a native result "DC01" matches name,
     * dNSHostName or cn equal to "DC01", and the first match's dNSHostName replaces it. With no
     * match, the native name is returned as is. If a failure happens before the native call, "" is
     * returned.
     */
    public static String getValidDcFQDN(String domainName, long loginId) {
        String dcName = "";
        try {
            NativeError errHdlr      = new NativeError();
            Properties domainDetails = ADHandler.getDomainDetails(domainName, loginId);
            dcName = GetValidDcName(domainDetails, errHdlr);
            ArrayList attributeList = new ArrayList<>();
            attributeList.add("dNSHostName");
            // The DC name is placed into all three alternatives, so either a short name or a host
            // name from the native call can match.
            String searchString = "(&(objectCategory=computer)(objectClass=computer)(|(name=" + dcName + ")(dNSHostName=" + dcName + ")(cn=" + dcName + ")))";
            // The search starts at the domain's default naming context taken from domainDetails.
            ArrayList result = ADHandler.getObjectsWithOutListener(domainDetails,  (String) domainDetails.get("DEFAULT_NAMING_CONTEXT"), attributeList, searchString);
            // When several computers match, only the first result is used.
            if (result.size() > 0) {
                Properties dCDetails = (Properties) result.get(0);
                dcName = StrUtil.getString(dCDetails, "dNSHostName");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dcName;
    }

    /**
     * Follows the same load, resolve and call order as createMailBox2007. Here the external
     * address is passed unescaped, and failures are also swallowed.
     */
    public static void createMailEnabled2007(String domainName, long loginId,
            String distinguishedName, String alias, String externalEmail) throws Exception {
        try {
            if (!dllLoaded) {
                System.loadLibrary("ADSMManaged");
                dllLoaded = true;
            }
            String dcName = getValidDcFQDN(domainName, loginId);
            logger.log(Level.INFO, "Creating Exchange 2007 Mail User: username=" + distinguishedName + " && externalEmail=:" + externalEmail);
            // Every '@' in the alias becomes '_', the same rule as the mailbox alias.
            if (alias.contains("@")) {
                alias = alias.replaceAll("@", "_");
            }
            if (dcName != null) {
                CreateMailEnabled2007(domainName, dcName, distinguishedName, alias, externalEmail);
            } else {
                logger.log(Level.INFO, "Valid DC not Found.Not created 2007 mail User ");
            }
        } catch (UnsatisfiedLinkError e) {
            logger.log(Level.INFO, "UnsatisfiedLinkError :ADSMManaged");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks errors recorded under the given object name only, with no domain-name fallback.
     */
    private static void handleError(NativeError errHdlr, Object jOBJECT_NAME)throws Exception {
        handleError(errHdlr, jOBJECT_NAME, null);
    }

    /**
     * Only an error the NativeError holds at SEVERE level with a non-null message becomes an
     * exception. Other levels, a SEVERE entry without a message, and keys with nothing recorded
     * all return normally. Errors are looked up by key, so a wrapper surfaces only what was
     * recorded under the key it passes.
     */
    private static void handleError(NativeError errHdlr, Object jOBJECT_NAME, Object jDomainName) throws Exception {
        nativeLogger.log(Level.FINE, "NativeLogger ErrorHandler -> " + errHdlr);
        Object objectName   = null;
        String errorMessage = null;
        // The severity is read per key, and null means nothing was recorded under that key.
        String severityLevel = errHdlr.getSeverityLevel(jOBJECT_NAME);
        if ((severityLevel == null) && (jDomainName != null)) {
            severityLevel = errHdlr.getSeverityLevel(jDomainName);
            // The fallback key replaces the object name so the message is read from the same key
            // that gave the severity.
            jOBJECT_NAME = jDomainName;
        }
        if (severityLevel != null) {
            if (severityLevel.equals("SEVERE")) {
                objectName = jOBJECT_NAME;
                nativeLogger.log(Level.FINE, "ObjectName -> " + objectName);
                errorMessage = errHdlr.getErrorMessage(objectName);
                nativeLogger.log(Level.FINE, "Message -> " + errorMessage);
                // A SEVERE entry with no message is dropped without throwing.
                if (errorMessage != null) {
                    throw new Exception(errorMessage);
                }
            }
        }
    }

    public static ArrayList getMailBoxRights(String domainName, Long loginId, String distinguishedName) throws Exception {
        NativeError errHdlr    = new NativeError();
        Properties domainDetails    = ADHandler.getDomainDetails(domainName, loginId);
        ArrayList  rightsList = GetMailBoxRights(domainDetails, CommonUtil.escapeDN(distinguishedName), errHdlr);
        // The domain key is checked first. The first SEVERE hit throws, so a domain-level error
        // hides any error recorded under the DN.
        handleError(errHdlr, domainName);
        // The lookup uses the DN as passed in, not the escaped form sent to the native call.
        handleError(errHdlr, distinguishedName);
        return rightsList;
    }

    /**
     * Takes prepared domain details instead of a domain name and login. Errors are looked up under
     * the DOMAIN_NAME entry, so only errors recorded under that value surface.
     */
    public static void getInActiveUsers(Properties domainDetails, String distinguishedName,
            String QualifiedDN, ArrayList attrB,
            NativeListener listener, long timeStamp) throws Exception {
        NativeError errHdlr = new NativeError();
        GetInActiveUsers(domainDetails, CommonUtil.escapeDN(distinguishedName), QualifiedDN, timeStamp, attrB, listener, errHdlr);
        handleError(errHdlr, domainDetails.get(("DOMAIN_NAME")));
    }

    /**
     * Like the wrappers after it, this fetches domain details for the login on every call, escapes
     * the base DN before the native call, and surfaces only errors recorded under domainName.
     */
    public static void getPasswordExpiredUsers(String domainName, Long loginId, String distinguishedName,
            ArrayList attrB, NativeListener listener, long maxpwdtime) throws Exception {

        NativeError errHdlr     = new NativeError();
        Properties domainDetails = ADHandler.getDomainDetails(domainName, loginId);
        GetPasswordExpiredUsers(domainDetails, CommonUtil.escapeDN(distinguishedName), maxpwdtime, attrB, listener, errHdlr);
        handleError(errHdlr, domainName);
    }

    public static void getSoonToPasswordExpireUsers(String domainName,
            Long loginId, String distinguishedName, ArrayList attrB,
            NativeListener listener, long maxpwdtime, long expiretime)
            throws Exception {

        NativeError errHdlr     = new NativeError();
        Properties domainDetails = ADHandler.getDomainDetails(domainName, loginId);
        GetSoonToPasswordExpireUsers(domainDetails, CommonUtil.escapeDN(distinguishedName), maxpwdtime, expiretime,
                attrB, listener, errHdlr);
        handleError(errHdlr, domainName);
    }

    public static void getRecentlyCreatedUsers(String domainName, Long loginId,
            String distinguishedName, ArrayList attrB,
            NativeListener listener, String createtime) throws Exception {

        NativeError errHdlr     = new NativeError();
        Properties domainDetails = ADHandler.getDomainDetails(domainName, loginId);
        GetRecentlyCreatedUsers(domainDetails, CommonUtil.escapeDN(distinguishedName), attrB, listener, createtime,
                errHdlr);
        handleError(errHdlr, domainName);
    }

    public static void getRecentlyModifiedUsers(String domainName, Long loginId,
            String distinguishedName, ArrayList attrB,
            NativeListener listener, String modifytime) throws Exception {

        NativeError errHdlr     = new NativeError();
        Properties domainDetails = ADHandler.getDomainDetails(domainName, loginId);
        GetRecentlyModifiedUsers(domainDetails, CommonUtil.escapeDN(distinguishedName), attrB, listener, modifytime,
                errHdlr);
        handleError(errHdlr, domainName);
    }

    public static void getUsersWithScopeBasedGroups(String domainName,
            Long loginId, String distinguishedName, ArrayList attrB,
            NativeListener listener, String grouptype, String groupscope)
            throws Exception {

        NativeError errHdlr     = new NativeError();
        Properties domainDetails = ADHandler.getDomainDetails(domainName, loginId);
        GetUsersWithScopeBasedGroups(domainDetails, CommonUtil.escapeDN(distinguishedName), attrB, listener, grouptype,
                groupscope, errHdlr);
        handleError(errHdlr, domainName);
    }

    public static void getUsersWithDistributionGroups(String domainName,
            Long loginId, String distinguishedName, ArrayList attrB,
            NativeListener listener) throws Exception {

        NativeError errHdlr     = new NativeError();
        Properties domainDetails = ADHandler.getDomainDetails(domainName, loginId);
        GetUsersWithDistributionGroups(domainDetails, CommonUtil.escapeDN(distinguishedName), attrB, listener, errHdlr);
        handleError(errHdlr, domainName);
    }

    public static void getUsersWithSecurityGroups(String domainName,
            Long loginId, String distinguishedName, ArrayList attrB,
            NativeListener listener) throws Exception {

        NativeError errHdlr     = new NativeError();
        Properties domainDetails = ADHandler.getDomainDetails(domainName, loginId);
        GetUsersWithSecurityGroups(domainDetails, CommonUtil.escapeDN(distinguishedName), attrB, listener, errHdlr);
        handleError(errHdlr, domainName);
    }

    /**
     * groupDN is passed unescaped, and the NativeError is never checked, so errors recorded by the
     * native call do not surface.
     */
    public static ArrayList getMoreList(String domainName, Long loginId, String groupDN) throws Exception {
        NativeError errHdlr     = new NativeError();
        Properties domainDetails = ADHandler.getDomainDetails(domainName, loginId);
        ArrayList  attList      = GetMoreMembers(domainDetails, groupDN, errHdlr);
        return attList;
    }

    /**
     * isUser is passed through unchanged to the native call.
     */
    public static void getUsers(String domainName, Long loginId,
            String distinguishedName, ArrayList attrB, NativeListener listener,int isUser) throws Exception {

        NativeError errHdlr     = new NativeError();
        Properties domainDetails = ADHandler.getDomainDetails(domainName, loginId);
        GetUsers(domainDetails, CommonUtil.escapeDN(distinguishedName), attrB, listener, errHdlr, isUser);
        handleError(errHdlr, domainName);

    }

    public static void getUsersWithEmptyAttributes(String domainName, Long loginId,
            String distinguishedName, String specifiedAttribute,
            ArrayList attrB, NativeListener listener) throws Exception {

        NativeError errHdlr     = new NativeError();
        Properties domainDetails = ADHandler.getDomainDetails(domainName, loginId);
        GetUsersWithEmptyAttributes(domainDetails, CommonUtil.escapeDN(distinguishedName), specifiedAttribute, attrB,
                listener, errHdlr);
        handleError(errHdlr, domainName);
    }

    public static void getDistributionList(String domainName, Long loginId,
            String distinguishedName, ArrayList attrB, NativeListener listener)
            throws Exception {

        NativeError errHdlr     = new NativeError();
        Properties domainDetails = ADHandler.getDomainDetails(domainName, loginId);
        GetDistributionlist(domainDetails, CommonUtil.escapeDN(distinguishedName), attrB, listener, errHdlr);
        handleError(errHdlr, domainName);
    }

    public static void getNonDistributionList(String domainName, Long loginId,
            String distinguishedName, ArrayList attrB, NativeListener listener)
            throws Exception {

        NativeError errHdlr     = new NativeError();
        Properties domainDetails = ADHandler.getDomainDetails(domainName, loginId);
        GetNonDistributionlist(domainDetails, CommonUtil.escapeDN(distinguishedName), attrB, listener, errHdlr);
        handleError(errHdlr, domainName);
    }

    public static void getRecentlyBadLoginUsers(String domainName, Long loginId,
            String distinguishedName, String QualifiedDN, ArrayList attrB,
            NativeListener listener, long maxlogotime) throws Exception {

        NativeError errHdlr     = new NativeError();
        Properties domainDetails = ADHandler.getDomainDetails(domainName, loginId);
        GetRecentlyBadLoginUsers(domainDetails, CommonUtil.escapeDN(distinguishedName), QualifiedDN, maxlogotime, attrB,
                listener, errHdlr);
        handleError(errHdlr, domainName);
    }

    public static void getRecentlyPwdChangedUsers(String domainName, Long loginId,
            String distinguishedName, ArrayList attrB,
            NativeListener listener, long maxpwdtime) throws Exception {

        NativeError errHdlr     = new NativeError();
        Properties domainDetails = ADHandler.getDomainDetails(domainName, loginId);
        GetRecentlyPwdChangedUsers(domainDetails, CommonUtil.escapeDN(distinguishedName), maxpwdtime, attrB, listener,
                errHdlr);
        handleError(errHdlr, domainName);
    }

    public static void getRecentlyPwdUnChangedUsers(String domainName,
            Long loginId, String distinguishedName, ArrayList attrB,
            NativeListener listener, long maxpwdtime) throws Exception {

        NativeError errHdlr     = new NativeError();
        Properties domainDetails = ADHandler.getDomainDetails(domainName, loginId);
        GetRecentlyPwdUnChangedUsers(domainDetails, CommonUtil.escapeDN(distinguishedName), maxpwdtime, attrB,
                listener, errHdlr);
        handleError(errHdlr, domainName);
    }

    public static void getPwdNotRequiredUsers(String domainName, Long loginId,
            String distinguishedName, ArrayList attrB, NativeListener listener)
            throws Exception {

        NativeError errHdlr     = new NativeError();
        Properties domainDetails = ADHandler.getDomainDetails(domainName, loginId);
        GetPwdNotRequiredUsers(domainDetails, CommonUtil.escapeDN(distinguishedName), attrB, listener, errHdlr);
        handleError(errHdlr, domainName);
    }

    public static void getCannotChangPwdUsers(String domainName, Long loginId,
            String distinguishedName, ArrayList attrB, NativeListener listener)
            throws Exception {

        NativeError errHdlr     = new NativeError();
        Properties domainDetails = ADHandler.getDomainDetails(domainName, loginId);
        GetCannotChangPwdUsers(domainDetails, CommonUtil.escapeDN(distinguishedName), attrB, listener, errHdlr);
        handleError(errHdlr, domainName);
    }

    public static void getAllPrinters(String domainName, Long loginId,
            String distinguishedName, ArrayList attrB, NativeListener listener)
            throws Exception {

        NativeError errHdlr     = new NativeError();
        Properties domainDetails = ADHandler.getDomainDetails(domainName, loginId);
        GetAllPrinters(domainDetails, CommonUtil.escapeDN(distinguishedName), attrB, listener, errHdlr);
        handleError(errHdlr, domainName);
    }

    public static void getScopeBasedGroups(String domainName, Long loginId,
            String distinguishedName, ArrayList attrB,
            NativeListener listener, String grouptype, String groupscope)
            throws Exception {

        NativeError errHdlr     = new NativeError();
        Properties domainDetails = ADHandler.getDomainDetails(domainName, loginId);
        GetScopeBasedGroups(domainDetails, CommonUtil.escapeDN(distinguishedName), attrB, listener, grouptype,
                groupscope, errHdlr);
        handleError(errHdlr, domainName);
    }

    public static void getDistributionGroups(String domainName, Long loginId,
            String distinguishedName, ArrayList attrB, NativeListener listener)
            throws Exception {

        NativeError errHdlr     = new NativeError();
        Properties domainDetails = ADHandler.getDomainDetails(domainName, loginId);
        GetDistributionGroups(domainDetails, CommonUtil.escapeDN(distinguishedName), attrB, listener, errHdlr);
        handleError(errHdlr, domainName);
    }

    public static void getSecurityGroups(String domainName, Long loginId,
            String distinguishedName, ArrayList attrB, NativeListener listener)
            throws Exception {

        NativeError errHdlr     = new NativeError();
        Properties domainDetails = ADHandler.getDomainDetails(domainName, loginId);
        GetSecurityGroups(domainDetails, CommonUtil.escapeDN(distinguishedName), attrB, listener, errHdlr);
        handleError(errHdlr, domainName);
    }

    public static void getEmptyGroups(String domainName, Long loginId,
            String distinguishedName, ArrayList attrB, NativeListener listener)
            throws Exception {

        NativeError errHdlr     = new NativeError();
        Properties domainDetails = ADHandler.getDomainDetails(domainName, loginId);
        GetEmptyGroups(domainDetails, CommonUtil.escapeDN(distinguishedName), attrB, listener, errHdlr);
        handleError(errHdlr, domainName);
    }

    public static void getManagedGroups(String domainName, Long loginId,
            String distinguishedName, ArrayList attrB, NativeListener listener)
            throws Exception {

        NativeError errHdlr     = new NativeError();
        Properties domainDetails = ADHandler.getDomainDetails(domainName, loginId);
        GetManagedGroups(domainDetails, CommonUtil.escapeDN(distinguishedName), attrB, listener, errHdlr);
        handleError(errHdlr, domainName);
    }

    public static void getUnManagedGroups(String domainName, Long loginId,
            String distinguishedName, ArrayList attrB, NativeListener listener)
            throws Exception {

        NativeError errHdlr     = new NativeError();
        Properties domainDetails = ADHandler.getDomainDetails(domainName, loginId);
        GetUnManagedGroups(domainDetails, CommonUtil.escapeDN(distinguishedName), attrB, listener, errHdlr);
        handleError(errHdlr, domainName);
    }

    /**
     * Returns the native call's list while also passing the listener. jTopCount is forwarded
     * unchecked.
     */
    public static ArrayList getTopBigGroups(String domainName, Long loginId,
            String distinguishedName, int jTopCount, ArrayList attrB,
            NativeListener listener) throws Exception {

        NativeError errHdlr     = new NativeError();
        Properties domainDetails = ADHandler.getDomainDetails(domainName, loginId);
        ArrayList list          = GetTopBigGroups(domainDetails, CommonUtil.escapeDN(distinguishedName), jTopCount,
                attrB, listener, errHdlr);
        handleError(errHdlr, domainName);
        return list;
    }

    /**
     * maindN goes to the native call unescaped, and no base DN is passed.
     */
    public static void getNestedGroups(String domainName, Long loginId,
            ArrayList attrB, NativeListener listener, String maindN)
            throws Exception {

        NativeError errHdlr     = new NativeError();
        Properties domainDetails = ADHandler.getDomainDetails(domainName, loginId);
        GetNestedGroups(domainDetails, attrB, listener, maindN, errHdlr);
        handleError(errHdlr, domainName);
    }

    /**
     * No base DN or listener is used; the result comes back as a list.
     */
    public static ArrayList getGroups(String domainName, Long loginId,
            ArrayList attrB) throws Exception {

        NativeError errHdlr     = new NativeError();
        Properties domainDetails = ADHandler.getDomainDetails(domainName, loginId);
        ArrayList list          = GetGroups(domainDetails, attrB, errHdlr);
        handleError(errHdlr, domainName);
        return list;
    }

    /**
     * This overload takes prepared domain details and a QualifiedDN and calls GetInActiveObjects.
     * The domain-name overload below calls GetInActiveComputers instead.
     */
    public static void getInActiveComputers(Properties domainDetails, String distinguishedName,
            String QualifiedDN,ArrayList attrB,NativeListener listener,
            long timeStamp) throws Exception {

        NativeError errHdlr = new NativeError();
        GetInActiveObjects(domainDetails, CommonUtil.escapeDN(distinguishedName), QualifiedDN, timeStamp, attrB, listener, errHdlr);
        // Errors are looked up under the DOMAIN_NAME entry of domainDetails.
        handleError(errHdlr, domainDetails.get("DOMAIN_NAME"));
    }

    public static void getInActiveComputers(String domainName, Long loginId,
            String distinguishedName, ArrayList attrB,
            NativeListener listener, long timeStamp) throws Exception {

        NativeError errHdlr     = new NativeError();
        Properties domainDetails = ADHandler.getDomainDetails(domainName, loginId);
        GetInActiveComputers(domainDetails, CommonUtil.escapeDN(distinguishedName), timeStamp, attrB, listener, errHdlr);
        handleError(errHdlr, domainName);
    }

    /**
     * The disabled-object query is called with the computer-scoped domain details and escaped base
     * DN.
     */
    public static void getDisabledComputers(String domainName, Long loginId,
            String distinguishedName, ArrayList attrB, NativeListener listener)
            throws Exception {

        NativeError errHdlr     = new NativeError();
        Properties domainDetails = ADHandler.getDomainDetails(domainName, loginId);
        GetDisabledObjects(domainDetails, CommonUtil.escapeDN(distinguishedName), attrB, listener, errHdlr);
        handleError(errHdlr, domainName);
    }

    public static void getTrustedComputers(String domainName, Long loginId,
            String distinguishedName, ArrayList attrB, NativeListener listener)
            throws Exception {

        NativeError errHdlr     = new NativeError();
        Properties domainDetails = ADHandler.getDomainDetails(domainName, loginId);
        GetTrustedObjects(domainDetails, CommonUtil.escapeDN(distinguishedName), attrB, listener, errHdlr);
        handleError(errHdlr, domainName);
    }

    public static void getComputerObjects(String domainName, Long loginId,
            String distinguishedName, ArrayList attrB, NativeListener listener)
            throws Exception {

        NativeError errHdlr     = new NativeError();
        Properties domainDetails = ADHandler.getDomainDetails(domainName, loginId);
        GetComputerObjects(domainDetails, CommonUtil.escapeDN(distinguishedName), attrB, listener, errHdlr);
        handleError(errHdlr, domainName);
    }

    public static void getDomainControllerObjects(String domainName,
            Long loginId, String distinguishedName, ArrayList attrB,
            NativeListener listener) throws Exception {

        NativeError errHdlr     = new NativeError();
        Properties domainDetails = ADHandler.getDomainDetails(domainName, loginId);
        GetDomainControllerObjects(domainDetails, CommonUtil.escapeDN(distinguishedName), attrB, listener, errHdlr);
        handleError(errHdlr, domainName);
    }

    public static void getRecentlyModifiedComputers(String domainName,
            Long loginId, String distinguishedName, ArrayList attrB,
            NativeListener listener, String modifytime) throws Exception {

        NativeError errHdlr     = new NativeError();
        Properties domainDetails = ADHandler.getDomainDetails(domainName, loginId);
        GetRecentlyModifiedComputers(domainDetails, CommonUtil.escapeDN(distinguishedName), attrB, listener, modifytime,
                errHdlr);
        handleError(errHdlr, domainName);
    }

    public static void getOSBasedComputers(String domainName, Long loginId,
            String distinguishedName, ArrayList attrB,
            NativeListener listener, String os, String sp) throws Exception {

        NativeError errHdlr     = new NativeError();
        Properties domainDetails = ADHandler.getDomainDetails(domainName, loginId);
        GetOSBasedComputers(domainDetails, CommonUtil.escapeDN(distinguishedName), attrB, listener, os, sp, errHdlr);
        handleError(errHdlr, domainName);
    }

    public static void getManagedComputers(String domainName, Long loginId,
            String distinguishedName, ArrayList attrB, NativeListener listener)
            throws Exception {

        NativeError errHdlr     = new NativeError();
        Properties domainDetails = ADHandler.getDomainDetails(domainName, loginId);
        GetManagedComputers(domainDetails, CommonUtil.escapeDN(distinguishedName), attrB, listener, errHdlr);
        handleError(errHdlr, domainName);
    }

    public static void getUnManagedComputers(String domainName, Long loginId,
            String distinguishedName, ArrayList attrB, NativeListener listener)
            throws Exception {

        NativeError errHdlr     = new NativeError();
        Properties domainDetails = ADHandler.getDomainDetails(domainName, loginId);
        GetUnManagedComputers(domainDetails, CommonUtil.escapeDN(distinguishedName), attrB, listener, errHdlr);
        handleError(errHdlr, domainName);
    }

    /**
     * All computers are reported through the listener before the cache is cleared.
     */
    public static void getAllComputers(String domainName, Long loginId,
            String distinguishedName, ArrayList attrB, NativeListener listener)
            throws Exception {

        NativeError errHdlr     = new NativeError();
        Properties domainDetails = ADHandler.getDomainDetails(domainName, loginId);
        GetAllComputers(domainDetails, CommonUtil.escapeDN(distinguishedName), attrB, listener, errHdlr);
        // The OS version cache is cleared before handleError, so it is cleared even when a SEVERE
        // error is about to be thrown.
        ADAPObjectCacheAPI.clearOsversionMap();
        handleError(errHdlr, domainName);
    }

}
