/*
 * Checks a login either against a locally stored account, by hashing the typed password with the
 * stored salt and algorithm, or against a directory domain. authenticate splits the login name
 * into domain and user and picks one of these two paths. On success it registers the session with
 * ADSMSessionListener; when a LoginException escapes, it writes a failed-logon audit entry first.
 * The static helpers are shared with the SSO authenticator. isValidAccount checks a local
 * account's tables and lockout state, isValidDomainUser decides whether a domain user may enter
 * and with which role entries, and addTechnicianUser turns those entries into a new local
 * technician account with policy mappings.
 */
package com.adventnet.sym.adsm.common.server.admin.authentication;

import com.adventnet.authentication.PAMException;
import com.adventnet.authentication.util.AuthDBUtil;
import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.reports.ReportUtil;
import com.adventnet.sym.adsm.common.server.ADHandler;
import com.adventnet.sym.adsm.common.server.DomainHandler;
import com.adventnet.sym.adsm.common.server.admin.TechnicianHandler;
import com.adventnet.sym.adsm.common.server.admin.delegation.TDConstants;
import com.adventnet.sym.adsm.common.server.admin.delegation.TDHandler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.common.listener.ADSMSessionListener;
import com.calvodex.ads.fw.authentication.ADSAuthenticator;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.login.LoginException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Works on login state held in inherited fields (request, loginName, password, domainName,
 * serviceName, accountDO, hostName). authenticate rewrites loginName and domainName in place, so
 * anything that reads them afterwards sees the split and normalised values.
 */
public class ADAPADAuthenticator extends ADSAuthenticator {

    /**
     * Pseudo domain name that selects local-account authentication; local accounts are also looked
     * up under it through getAccountDO.
     */
    public static final String ADAP_AUTHENTICATION = "ADAuditPlus Authentication";
    private static Logger queryLogger = Logger.getLogger("QueryLogger");
    /**
     * Shared resource bundle; many LoginException messages here are bundle keys that get
     * translated through it before they reach the caller.
     */
    public static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();

    @Override
    public boolean authenticate() throws LoginException {
        boolean result = false;
        // The request parameter gives the first guess at the domain; a domain prefix or suffix
        // inside the login name overrides it below.
        domainName = (String) request.getParameter("domainName");
        String clientIP =getClientIpAddr(request);

                try {
                    request.getSession();
                    // Login names are compared in lower case; a null loginName throws
                    // NullPointerException here, which the generic catch turns into false.
                    loginName = loginName.toLowerCase();
                    // The backslash is checked before '@', so 'corp\jdoe@x' is split at the
                    // backslash into domain 'corp' and user 'jdoe@x'.
                    int backSlashindex = this.loginName.indexOf("\\");
                    int atIndex = this.loginName.indexOf("@");
                    String isUseMultiRole = CommonUtil.getSysParams("IS_USE_MULTI_ROLE");
                    Properties properties = new Properties();

                    if (backSlashindex != -1) {
                        domainName = loginName.substring(0, backSlashindex);
                        loginName = loginName.substring(backSlashindex + 1);
                        properties = DomainHandler.getUnAuthenticatedDomainDetails(domainName, "DOMAIN_FLAT_NAME");
                        domainName = properties.getProperty("DOMAIN_FLAT_NAME");
                    } 
                    else if(atIndex != -1) {
                        domainName = loginName.substring(atIndex + 1);
                        loginName = loginName.substring(0, atIndex);
                        properties = DomainHandler.getUnAuthenticatedDomainDetails(domainName, "DOMAIN_DNS_NAME");
                    }
                    else if (domainName != null &&  ! domainName.equals(ADAP_AUTHENTICATION)) {
                        properties = DomainHandler.getUnAuthenticatedDomainDetails(domainName, "DOMAIN_FLAT_NAME");
                        domainName = properties.getProperty("DOMAIN_FLAT_NAME");
                    }

                    // Any case that leaves no domain falls back to local accounts.
                    if (domainName == null) {
                        domainName = ADAP_AUTHENTICATION;
                    }

                    if (domainName.equals(ADAP_AUTHENTICATION)) {
                        logger.log(Level.FINEST, "authenticate invoked with loginName and password");
                        try {
                            // The pseudo domain selects the local account. isValidAccount rejects
                            // missing tables, disabled users, lockouts and unknown algorithms
                            // before any password is read.
                            accountDO = AuthDBUtil.getAccountDO(loginName, serviceName, domainName);
                            ADAPADAuthenticator.isValidAccount(accountDO);
                            // passwd validation
                            Row pwdRow = (Row) accountDO.getFirstRow("AaaPassword");
                            String pwdFrmDB = (String) pwdRow.get("PASSWORD");
                            String salt = (String) pwdRow.get("SALT");
                            String algorithm = (String) pwdRow.get("ALGORITHM");
                            // The typed password is hashed with the stored salt and algorithm, and
                            // the result is compared as a string with the stored hash.
                            String encPwd = AuthUtil.getEncryptedPassword(password, salt, algorithm);
                            result = pwdFrmDB.equals(encPwd);
                            accountDO.getFirstRow("AaaLogin");
                            if (!result) {
                                // Thrown with a bundle key; the catch below translates it, just as
                                // it translates the keys thrown by isValidAccount.
                                throw new LoginException("adap.ADAPADAuthenticator.Invalid_loginNamepassword");
                            }
                        } 
                        catch (DataAccessException dae) {
                            throw new PAMException(rb.getString("adap.ADAPADAuthenticator.DataAccessException_occured_while_fetching_account"), dae);
                        }
                        catch (LoginException e) {
                            throw new LoginException(rb.getString(e.getMessage()));
                        }
                    } 
                    else {
                        // Domain path: the ISSSL flag from the domain details is passed on as the
                        // string "true" or "false".
                        boolean sslflag = (Boolean)properties.get("ISSSL");
                        String ssl = sslflag?"true":"false";
                        try {
                            // The account is checked under the flat name, so a domain given in DNS
                            // form still reaches the same local record. An empty list is rejected
                            // below as an unconfigured account.
                            ArrayList list = isValidDomainUser(loginName, serviceName, properties.getProperty("DOMAIN_FLAT_NAME"));
                            if(list.size() > 0){
                                // Only a user who passes that check is bound against the directory
                                // with the typed password.
                                result = ADHandler.authenticateUser(properties,domainName,loginName,password,ssl);
                                if(result){
                                    accountDO = AuthDBUtil.getAccountDO(loginName, serviceName,properties.getProperty("DOMAIN_FLAT_NAME"));
                                    // First successful domain login of a user with no local
                                    // account: a technician account is created from the role
                                    // entries in list.
                                    if (accountDO == null || !accountDO.containsTable("AaaAccount")) {
                                        String domainFlatName = properties.getProperty("DOMAIN_FLAT_NAME");
                                        accountDO = addTechnicianUser(domainFlatName, loginName, password, serviceName, domainFlatName, list);
                                    } 
                                    else {
                                        if (isUseMultiRole.equalsIgnoreCase("yes")) {
                                            TechnicianHandler.checkAllTopLevel(accountDO, loginName, domainName,rb);
                                        }
                                        
                                    }
                                }
                            }
                            else {
                                throw new LoginException(rb.getString("adap.ADAPADAuthenticator.No_such_account_configured_for"));
                            }
                        } 
                        catch (DataAccessException dae) {
                            throw new PAMException(rb.getString("adap.ADAPADAuthenticator.DataAccessException_occured_while_fetching_account"), dae);
                        }
                        // A failed directory bind leaves result false and becomes a LoginException
                        // here, so it is audited just like a bad local password.
                        if (!result) {
                            throw new LoginException(rb.getString("adap.ADAPADAuthenticator.Invalid_loginNamepassword"));
                        }
                        logger.log(Level.FINE, "Authentication Result for User {0} is {1}", new Object[]{loginName, result});
                    }
        }
        
        catch(LoginException loginException){
            try {
                // The account is fetched again with the current domainName so the audit row can
                // carry its user and login ids; -1 stands for an unknown user.
                accountDO = AuthDBUtil.getAccountDO(loginName, serviceName, domainName);
                
                Long userId = -1l;
                Long loginId = -1l;
                if(accountDO != null && accountDO.size("AaaLogin")>0)
                {
                    Row loginRow = (Row)accountDO.getFirstRow("AaaLogin");
                    userId = (Long) loginRow.get("USER_ID");
                     loginId =(Long) loginRow.get("LOGIN_ID");
                }
                // The audit row always records the invalid-credentials text, whatever the actual
                // cause was; the client IP fills two of its columns.
                TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.LOGIN_AUDIT_COLUMNS, new Object[]{loginId, userId, loginName, (long)1, clientIP, clientIP, 16, "Logon", System.currentTimeMillis(), domainName, rb.getString("adap.ADAPADAuthenticator.Invalid_loginNamepassword"), 1024, 16, (long)1, "-", "adap.ADAPUserAuditSeverities.audit_name.login_failed"}));
                loginException.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // A new LoginException is thrown that keeps the message but drops the original cause
            // and stack.
            throw new LoginException(loginException.getMessage());
        }
        catch(Exception e){
            e.printStackTrace();
            result = false;
        }
        
        // The session is registered under the domain and login name joined with no separator;
        // 'CORP' and 'jdoe' give 'CORPjdoe'.
        if(result) {
            ADSMSessionListener.addToLogins(domainName + loginName, request.getSession());
        }
        return result;
        
    }

    /**
     * Returns true or throws; it never returns false. Most of the messages it throws are
     * untranslated bundle keys, which the caller resolves. The checks run in order: a null
     * DataObject, then missing tables, a disabled user, a lockout, and finally the password
     * algorithm.
     */
    public static boolean isValidAccount(DataObject accountDO) throws LoginException {
                
        
        try {
            if (accountDO == null) {
                throw new PAMException("adap.ADAPADAuthenticator.Account_DO_fetched_is_null");
            }
            if (!accountDO.containsTable("AaaAccount")) {
                throw new LoginException("adap.ADAPADAuthenticator.No_such_account_configured_for");
            }
            if (!accountDO.containsTable("AaaPassword")) {
                throw new LoginException("adap.ADAPADAuthenticator.No_password_configured_for_this");
            }
            if (!accountDO.containsTable("AaaUserStatus")) {
                throw new LoginException("adap.ADAPADAuthenticator.no_such_user_is_configured");
            }
            Row userStatusRow = (Row) accountDO.getRow("AaaUserStatus");
            String userStatus = (String) userStatusRow.get("STATUS");
            if ("DISABLED".equalsIgnoreCase(userStatus)) {
                throw new LoginException("adap.ADAPADAuthenticator.user_is_disabled_in_adaudit_plus");
            }
            // A BADLOGIN password status is a lockout lasting UPDATE_INTERVAL minutes from
            // UPDATEDTIME, and a zero or negative interval keeps the account locked. With an
            // interval of 30 and a status set at time T, logins fail until T + 1,800,000 ms
            // inclusive. After that, the status is reset to ACTIVE and saved.
            Row pstatsRow = (Row) accountDO.getRow("AaaPasswordStatus");
            if(pstatsRow != null && pstatsRow.get("STATUS").equals("BADLOGIN"))
            {
                int updateInterval = (Integer)accountDO.getFirstValue("AaaPasswordProfile", "UPDATE_INTERVAL");
                long statusUpdatedTime = (Long)accountDO.getFirstValue("AaaPasswordStatus", "UPDATEDTIME");
                if(updateInterval == -1 || updateInterval <= 0 || (statusUpdatedTime + (updateInterval*60*1000) >= System.currentTimeMillis()) )
                {
                    logger.info("AAA :: Login failed due to lockout ");
                    throw new LoginException("Account Locked Out");
                }
                logger.info("AAA :: Setting user status as ACTIVE ");
                Row passStatusRow = accountDO.getFirstRow("AaaPasswordStatus");
                passStatusRow.set("STATUS", "ACTIVE");
                passStatusRow.set("UPDATEDTIME", new Long(System.currentTimeMillis()));
                // The reset is written to the database before the algorithm check, so it persists
                // even if that check fails. The object returned by DataAccess.update replaces only
                // this method's local reference, not the caller's.
                accountDO.updateRow(passStatusRow);
                accountDO =  DataAccess.update(accountDO);
                logger.info("AAA :: Setting user status as ACTIVE - Completed");
            }
            Row passwordRow = accountDO.getFirstRow("AaaPassword");
            String algorithm = (String) passwordRow.get("ALGORITHM");
            // Only stored algorithms named bcrypt or MD5 are accepted.
            if (algorithm == null || (!algorithm.equals("bcrypt") && !algorithm.equals("MD5"))) {
                throw new PAMException("adap.ADAPADAuthenticator.Unknown_algorithm_only_MD5_is");
            }

        } 
        catch (DataAccessException dae) {
            dae.printStackTrace();
            throw new PAMException("adap.ADAPADAuthenticator.DataAccessException_occured_while_fetching_account", dae);
        }
        
        return true;
    }
    

    /**
     * Stores the login id under two session keys, plus an ADAPAuthObject built from the login and
     * user ids of the AaaLogin row. Any failure, such as a missing AaaLogin row, becomes a
     * LoginException with that failure's message.
     */
    public static void setSessionAttributes(DataObject accountDO, HttpServletRequest request) throws LoginException {
        try {
            HttpSession session = request.getSession();
            Row row = accountDO.getRow("AaaLogin");
            Long loginId = (Long) row.get("LOGIN_ID");
            session.setAttribute("ADAP_SESSION_LOGIN_ID", loginId);
            session.setAttribute("ADMP_SESSION_LOGIN_ID", loginId);

            ADAPAuthObject authObject = new ADAPAuthObject(loginId,(Long) row.get("USER_ID"));
            session.setAttribute("ADAP_AUTH_OBJ", authObject);

        }
        catch (Exception e) {
            throw new LoginException(e.getMessage());
        }
    }
    
    /**
     * Takes the ids directly and sets only ADAP_AUTH_OBJ, not the login-id keys; failures are
     * printed instead of thrown.
     */
    public static void setSessionAttributes(Long userId, Long loginId, HttpServletRequest request) {
        try {
            HttpSession session = request.getSession();
            ADAPAuthObject authObject = new ADAPAuthObject(loginId,userId);
            session.setAttribute("ADAP_AUTH_OBJ", authObject);

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Returns the role entries that let a domain user in. A user who already has a local account
     * gets, once the status checks pass, a list holding one empty Hashtable, which marks that the
     * account exists but carries no role data. For any other user, the list comes from
     * TechnicianHandler.checkAndAddRequesterPrivileges.
     */
    public static ArrayList isValidDomainUser(String loginName, String serviceName, String domainName) throws Exception{

        logger.log(Level.INFO, "Check the user is valid domain account");
        ArrayList<java.util.Hashtable> idList = new ArrayList<Hashtable>();
        DataObject accountDO = AuthDBUtil.getAccountDO(loginName, serviceName, domainName);
        Row userStatusRow = null;
        Row accountStatusRow = null;
        // The user status is checked before the account status. DISABLED is matched ignoring case,
        // while DEACTIVATED and LOCKED must match exactly.
        if(accountDO != null && !accountDO.isEmpty()){
            userStatusRow = (Row) accountDO.getFirstRow("AaaUserStatus");
            accountStatusRow = (Row) accountDO.getFirstRow("AaaAccountStatus");
            String userStatus = (String) userStatusRow.get("STATUS");
            if ("DISABLED".equalsIgnoreCase(userStatus)) {
                throw new LoginException(rb.getString("adap.login.statmsg_user_disabled_in_adap"));
            } 
            String accountStatus = (String) accountStatusRow.get("STATUS");
            if ("DEACTIVATED".equals(accountStatus)) {
                throw new LoginException(rb.getString("admp.login.statmsg_user_accnt_disabled_in_admp"));
            } 
            else if ("LOCKED".equals(accountStatus)) {
                throw new LoginException(rb.getString("admp.login.statmsg_user_accnt_locked_in_admp"));
            }
            idList.add(new java.util.Hashtable());
        }      
        //check the technician
        else {
            idList = TechnicianHandler.checkAndAddRequesterPrivileges(loginName, domainName, rb);
        }
        queryLogger.info("idList :: "+idList);
        return idList;   
    }
    
    /**
     * Picks the entry whose roleId is 1, taking the last one if several match; if none matches,
     * the first entry is returned. For example, roleIds [3, 1, 5] give the second entry and [3, 5]
     * give the first. An empty list throws IndexOutOfBoundsException.
     */
    public static Hashtable getHighPriorityRole(ArrayList list) throws Exception{
        if(list.size() == 1){
            return (Hashtable)list.get(0);
        }
        
        Hashtable highPriorTable = (Hashtable)list.get(0);
        
        for(int i=0;i<list.size(); i++){
            Hashtable temp = (Hashtable)list.get(i);
            Long roleId = (Long)temp.get("roleId");
            if(roleId == 1){
                highPriorTable = temp;
            }
        }
        
        return highPriorTable;
    }
    /**
     * Works on the inherited accountDO and hostName. It returns at once when the account has no
     * admin profile row or when column 4 of the password-status row already reads BADLOGIN.
     * Otherwise it adds one bad-login row, and once enough rows exist it marks the status BADLOGIN
     * with the current time. Errors are logged, not thrown.
     */
    protected void updateBadLoginCount() throws PAMException {
        try {
            if(accountDO.size("AaaAccAdminProfile") <= 0) {
                return;
            }
            Row accAdminProfileRow = accountDO.getFirstRow("AaaAccAdminProfile");
            Row pwdStatusRow = (Row) accountDO.getRow("AaaPasswordStatus");
            if(pwdStatusRow.get(4).equals("BADLOGIN")) {
                return;
            }
            // record this failed attempt; lock the password status once the allowed count is reached
            int allowBadLoginCount = (Integer)accAdminProfileRow.get(10);
            Row badLoginRow = new Row("AaaAccBadLoginStatus");
            badLoginRow.set(1,accountDO.getFirstValue("AaaAccount",1) );
            badLoginRow.set(3, hostName);
            badLoginRow.set(2, new Integer(1));
            badLoginRow.set(4, new Long(System.currentTimeMillis()));
            badLoginRow.set(5, hostName);
            accountDO.addRow(badLoginRow);
            // The count includes the row just added. With an allowed count of 3 and two earlier
            // rows loaded, this third failure sets BADLOGIN; a negative allowed count never locks
            // the account.
            int totalBadLogins = (int)accountDO.size("AaaAccBadLoginStatus");
            if(allowBadLoginCount >= 0) {
                if(totalBadLogins >= allowBadLoginCount) {
                    pwdStatusRow.set(4,"BADLOGIN");
                    pwdStatusRow.set(5, new Long(System.currentTimeMillis()));
                    accountDO.updateRow(pwdStatusRow);
                }
            }
            // The new row and any status change are saved in a single update.
            DataAccess.update(accountDO);
        }
        catch (Exception e) {
            e.printStackTrace();
            logger.log(Level.WARNING, "Exception occured while updating BadLoginCount."+e);
        }
    
    }
    
    
    /**
     * Prefers the first address listed in X-Forwarded-For, trimmed, so 'a, b' gives 'a'. A
     * missing, empty or 'unknown' header falls back to the request's remote address.
     */
    public static String getClientIpAddr( HttpServletRequest request ) { 
           String ip = request.getHeader("X-Forwarded-For");
          if ( ip == null || ip.length() == 0 || ip.equalsIgnoreCase("unknown")) {
              ip = request.getRemoteAddr();
          } else {
              ip = new StringTokenizer(ip,",").nextToken().trim();
          }
          return ip;
    }
    
    /**
     * Creates a local technician account for a domain user, reloads it, and maps its user id to
     * each entry's policyId in AUDTechUserMapping, then returns the reloaded account. In
     * multi-role mode with several entries, every distinct role is granted; otherwise only the
     * entry picked by getHighPriorityRole is used.
     */
    public static DataObject addTechnicianUser(String domainName,String loginName, String password, String serviceName, String domainFlatName,ArrayList list) throws Exception{
        queryLogger.info("addTechnicianUser");
        String isUseMultiRole = CommonUtil.getSysParams("IS_USE_MULTI_ROLE");
        DataObject accountDO = null;
        // Creating AaaUserData
        if(isUseMultiRole.equalsIgnoreCase("yes") && list.size() > 1){
            Long[] policyId = new Long[list.size()];
            queryLogger.info("Parent Details "+list);
            Hashtable map  = new Hashtable();
            for(int size = 0 ; size < list.size(); size++){
                Hashtable prop = (Hashtable) list.get(size);
                policyId[size] =  (Long)prop.get("policyId");
                Long role_id = (Long)prop.get("roleId");
                String deleDomain = (String)prop.get("DELEGATED_DOMAIN");
                // Entries are grouped by roleId with their delegated domains joined by commas;
                // role 2 with 'A' and then 'B' becomes 'A,B'.
                deleDomain = map.get(role_id) == null ? deleDomain : (String)map.get(role_id) + "," +deleDomain;
                map.put(role_id, deleDomain);
            }
            
            String[] delegatedDomain = new String[map.size()];
            Long[] roleId = new Long[map.size()];
            int index = 0;
            queryLogger.info("Delegated Domain Details Map :: "+map);
            // Both arrays are filled in the same loop, so index i of each refers to the same role;
            // the order follows the Hashtable's key order.
            for(Object key : map.keySet()){
                roleId[index]= (Long)key;
                queryLogger.info("Technician Role Id "+key);
                delegatedDomain[index] = (String)map.get(roleId[index]);
                queryLogger.info(delegatedDomain[index]);
                index ++;
            }
            TechnicianHandler.createUser(domainName, loginName, password, roleId, delegatedDomain,new ArrayList(),false);
            accountDO = AuthDBUtil.getAccountDO(loginName, serviceName, domainFlatName);               
            queryLogger.info("accountDO in ADAPADAuthenticator"+accountDO);
            
            // Creating AUDTechUserData
            DataObject dobj = CommonUtil.getPersistence().constructDataObject();
            Row row = accountDO.getFirstRow("AaaUser");
            // One mapping row is written per entry, so several entries that share a role still get
            // separate policy rows.
            for(int size = 0 ; size< policyId.length;size++){
                Row userRow = new Row("AUDTechUserMapping");
                userRow.set("UNIQUE_ID", policyId[size]);
                userRow.set("USER_ID", (Long)row.get("USER_ID"));
                userRow.set("STATUS", "ACTIVE");
                dobj.addRow(userRow);
            }
            // The mapping rows go through TechnicianHandler.addOUDelegDetails before all of them
            // are added in one persistence call.
            TechnicianHandler.addOUDelegDetails(dobj, "ADAPTechOUBasedDelegation");
            dobj = CommonUtil.getPersistence().add(dobj);
        }
        else {
            Hashtable prop = getHighPriorityRole(list);
            Long roleId = (Long)prop.get("roleId");
            TechnicianHandler.createUser(domainName, loginName, password, roleId, (String)prop.get("DELEGATED_DOMAIN"),new ArrayList(),false);
            accountDO = AuthDBUtil.getAccountDO(loginName, serviceName, domainFlatName);
            // Creating AUDTechUserData
            DataObject dobj = CommonUtil.getPersistence().constructDataObject();
            Row userRow = new Row("AUDTechUserMapping");
            Row row = accountDO.getFirstRow("AaaUser");
            userRow.set("UNIQUE_ID", (Long)prop.get("policyId"));
            userRow.set("USER_ID", (Long)row.get("USER_ID"));
            userRow.set("STATUS", "ACTIVE");
            dobj.addRow(userRow);
            TechnicianHandler.addOUDelegDetails(dobj, "ADAPTechOUBasedDelegation");
            dobj = CommonUtil.getPersistence().add(dobj);
        }
        
        return accountDO;
    }
}
