/* Stand-in for the framework class com.adventnet.authentication.util.AuthUtil: holds the credential of the user
   signed in on the current request or thread, checks and changes passwords (bcrypt or MD5 with salt; a new password
   must keep the rule of its password profile, AaaPasswordProfile PASSWDRULE_ID) and looks up the ids of services,
   profiles and roles in the authentication tables. */
package com.adventnet.authentication.util;

import com.adventnet.authentication.Credential;
import com.adventnet.authentication.PasswordException;
import com.adventnet.authentication.internal.WritableCredential;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.zoho.framework.utils.crypto.CryptoUtil;

import org.mindrot.jbcrypt.BCrypt;

import java.math.BigInteger;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Iterator;

public class AuthUtil {

    public static String ENCODING_FORMAT = "UTF-8";

    private static final ThreadLocal<Credential> CREDENTIAL = new ThreadLocal<Credential>();

    /** The credential of the user signed in on this request or thread; null when nobody is. */
    public static Credential getUserCredential() {
        return CREDENTIAL.get();
    }

    public static void setUserCredential(Credential credential) {
        if (credential == null) {
            CREDENTIAL.remove();
        } else {
            CREDENTIAL.set(credential);
        }
    }

    /** The credential as it is held once sign-in is done. */
    public static Credential transform(WritableCredential wcr) {
        return wcr;
    }

    /** The hash of the password as the AaaPassword rows hold it: bcrypt with the stored salt, or hex MD5 of password + salt. */
    public static String getEncryptedPassword(String password, String salt, String algorithm) throws Exception {
        if ("bcrypt".equalsIgnoreCase(algorithm)) {
            return BCrypt.hashpw(password, salt);
        }
        MessageDigest md = MessageDigest.getInstance(algorithm == null ? "MD5" : algorithm);
        byte[] digest = md.digest((password + (salt == null ? "" : salt)).getBytes(ENCODING_FORMAT));
        return String.format("%032x", new BigInteger(1, digest));
    }

    /** Changes the password of the account after checking its current one. */
    public static void changePassword(String loginName, String serviceName, String oldPassword, String newPassword, String domainName) throws Exception {
        DataObject accountDO = AuthDBUtil.getAccountDO(loginName, serviceName, domainName);
        if (accountDO == null || !accountDO.containsTable("AaaPassword")) {
            throw new PasswordException("No account " + loginName + " in " + domainName);
        }
        Row pwd = accountDO.getFirstRow("AaaPassword");
        String current = getEncryptedPassword(oldPassword == null ? "" : oldPassword, (String) pwd.get("SALT"), (String) pwd.get("ALGORITHM"));
        if (!current.equals(pwd.get("PASSWORD"))) {
            throw new PasswordException("Old password specified does not match");
        }
        validatePassword(newPassword, pwd.get("PASSWDPROFILE_ID"));
        setPassword(accountDO, pwd, newPassword);
    }

    /** Sets the password of the account (an administrator's reset: the current one is not asked for). */
    public static void changePasswordForUser(String loginName, String serviceName, String oldPassword, String newPassword, String domainName) throws Exception {
        DataObject accountDO = AuthDBUtil.getAccountDO(loginName, serviceName, domainName);
        if (accountDO == null || !accountDO.containsTable("AaaPassword")) {
            throw new PasswordException("No account " + loginName + " in " + domainName);
        }
        validatePassword(newPassword, accountDO.getFirstValue("AaaPassword", "PASSWDPROFILE_ID"));
        setPassword(accountDO, accountDO.getFirstRow("AaaPassword"), newPassword);
    }

    /** Refuses a password that breaks the rule (AaaPasswordRule) of the password profile; a profile with no rule takes any. */
    public static void validatePassword(String password, Object passwdProfileId) throws Exception {
        Object ruleId = passwdProfileId == null ? null : AuthDBUtil.getObject("AaaPasswordProfile", "PASSWDRULE_ID", "PASSWDPROFILE_ID", passwdProfileId);
        DataObject rules = ruleId == null ? null : DataAccess.get("AaaPasswordRule", new Criteria(Column.getColumn("AaaPasswordRule", "PASSWDRULE_ID"), ruleId, 0));
        if (rules == null || rules.isEmpty()) {
            return;
        }
        Row rule = rules.getFirstRow("AaaPasswordRule");
        String pwd = password == null ? "" : password;
        int min = rule.get("MIN_LENGTH") == null ? 0 : ((Number) rule.get("MIN_LENGTH")).intValue();
        int max = rule.get("MAX_LENGTH") == null ? 0 : ((Number) rule.get("MAX_LENGTH")).intValue();
        int special = rule.get("NUMOF_SPLCHAR") == null ? 0 : ((Number) rule.get("NUMOF_SPLCHAR")).intValue();
        if (pwd.length() < min) {
            throw new PasswordException("Password should contain at least " + min + " characters");
        }
        if (max > 0 && pwd.length() > max) {
            throw new PasswordException("Password should contain at most " + max + " characters");
        }
        if (Boolean.TRUE.equals(rule.get("REQ_MIXEDCASE")) && (pwd.equals(pwd.toLowerCase()) || pwd.equals(pwd.toUpperCase()))) {
            throw new PasswordException("Password should contain both upper and lower case letters");
        }
        if (pwd.chars().filter(c -> !Character.isLetterOrDigit(c)).count() < special) {
            throw new PasswordException("Password should contain at least " + special + " special characters");
        }
        if (Boolean.TRUE.equals(rule.get("BEGINWITH_LETTER")) && (pwd.isEmpty() || !Character.isLetter(pwd.charAt(0)))) {
            throw new PasswordException("Password should begin with a letter");
        }
    }

    private static void setPassword(DataObject accountDO, Row pwd, String newPassword) throws Exception {
        String algorithm = pwd.get("ALGORITHM") == null ? "bcrypt" : (String) pwd.get("ALGORITHM");
        String salt;
        if ("bcrypt".equalsIgnoreCase(algorithm)) {
            salt = BCrypt.gensalt();
        } else {
            byte[] bytes = new byte[8];
            new SecureRandom().nextBytes(bytes);
            salt = String.format("%016x", new BigInteger(1, bytes));
        }
        pwd.set("ALGORITHM", algorithm);
        pwd.set("SALT", salt);
        pwd.set("PASSWORD", getEncryptedPassword(newPassword, salt, algorithm));
        accountDO.updateRow(pwd);
        if (accountDO.containsTable("AaaPasswordStatus")) {
            Row status = accountDO.getFirstRow("AaaPasswordStatus");
            status.set("STATUS", "ACTIVE");
            status.set("UPDATEDTIME", Long.valueOf(System.currentTimeMillis()));
            accountDO.updateRow(status);
        }
        DataAccess.update(accountDO);
    }

    /** Closes every open session of the user's accounts. */
    public static void closeAllSessions(Long userId) throws DataAccessException {
        DataObject logins = DataAccess.get("AaaLogin", new Criteria(Column.getColumn("AaaLogin", "USER_ID"), userId, 0));
        Iterator it = logins.getRows("AaaLogin");
        while (it.hasNext()) {
            Object loginId = ((Row) it.next()).get("LOGIN_ID");
            DataObject accounts = DataAccess.get("AaaAccount", new Criteria(Column.getColumn("AaaAccount", "LOGIN_ID"), loginId, 0));
            Iterator acc = accounts.getRows("AaaAccount");
            while (acc.hasNext()) {
                UpdateQuery uq = new UpdateQueryImpl("AaaAccSession");
                uq.setUpdateColumn("STATUS", "CLOSED");
                uq.setCriteria(new Criteria(Column.getColumn("AaaAccSession", "ACCOUNT_ID"), ((Row) acc.next()).get("ACCOUNT_ID"), 0)
                        .and(new Criteria(Column.getColumn("AaaAccSession", "STATUS"), "Active", 0, false)));
                DataAccess.update(uq);
            }
        }
    }

    public static Long getServiceId(String serviceName) throws DataAccessException {
        return (Long) AuthDBUtil.getObject("AaaService", "SERVICE_ID", "NAME", serviceName);
    }

    public static Long getAccountProfileId(String profileName) throws DataAccessException {
        return (Long) AuthDBUtil.getObject("AaaAccAdminProfile", "ACCOUNTPROFILE_ID", "NAME", profileName);
    }

    public static Long getPasswordProfileId(String profileName) throws DataAccessException {
        return (Long) AuthDBUtil.getObject("AaaPasswordProfile", "PASSWDPROFILE_ID", "NAME", profileName);
    }

    public static Long getRoleId(String roleName) throws DataAccessException {
        return (Long) AuthDBUtil.getObject("AaaRole", "ROLE_ID", "NAME", roleName);
    }

    /** USER_ID of the login in the domain; an unknown login is refused with a DataAccessException. */
    public static Long getUserId(String loginName, String domainName) throws DataAccessException {
        Criteria crit = new Criteria(Column.getColumn("AaaLogin", "NAME"), loginName, 0, false);
        if (domainName != null) {
            crit = crit.and(new Criteria(Column.getColumn("AaaLogin", "DOMAINNAME"), domainName, 0, false));
        }
        DataObject dobj = DataAccess.get("AaaLogin", crit);
        if (dobj.isEmpty()) {
            throw new DataAccessException("No login " + loginName + " in " + domainName);
        }
        return (Long) dobj.getFirstValue("AaaLogin", "USER_ID");
    }

    public static String getLocalHostName() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (Exception e) {
            return "localhost";
        }
    }

    /** Decrypts what the server encrypted for the client (ids it sends to the browser). */
    public static String decryptString(String encrypted) throws Exception {
        return CryptoUtil.decrypt(encrypted);
    }
}
