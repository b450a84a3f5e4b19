/*
 * Bulk-enrolls domain users into a policy's verification and MFA methods from a list of per-user
 * tables, and returns the names that could not be enrolled. buildProfile walks the list in batches
 * of up to 2000 and loads each batch's domain-user and AaaLogin rows with two queries. It then
 * checks every user with isUserPermitted, finds or creates a login against a static licence
 * counter, and groups one parameter table per entry under its login id. enrollUsers applies those
 * tables through updateEnrollmentDO, persists the question, personal and property-map tables, and
 * recomputes each login's enrollment-type bitmask with updateCSVEnrollment. It then sends
 * notifications and forwards a bulk audit record, while one failure list and one json context are
 * passed down and filled by the whole chain.
 */
package com.adventnet.sym.adsm.common.server.admin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.admin.authentication.ADMPUserHandler;
import com.adventnet.sym.adsm.common.server.configuration.IdentityVerifyHandler;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.reports.LicensedUsersHandler;
import com.adventnet.sym.adsm.common.server.util.APCUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.GroupUtil;
import com.adventnet.sym.adsm.common.server.util.TimeZoneUtil;
import com.adventnet.sym.adsm.common.server.util.UserUtil;
import com.adventnet.sym.adsm.common.server.util.ADSMPersUtil;
import com.calvodex.ads.fw.logforward.LogForwarderAPI;
import com.calvodex.adssp.server.configuration.EnrollmentNotifyHandler;
import com.calvodex.adssp.server.configuration.mfa.MFAConfigurationHandler;
import com.calvodex.adssp.server.db.PersistenceFactory;
import com.calvodex.adssp.server.db.util.DBUtil;
import com.calvodex.adssp.server.mfa.audit.MFAAudit;
import com.calvodex.adssp.server.mfa.authenticators.CustomTOTPAuthenticator;
import com.calvodex.adssp.server.mfa.authenticators.MicrosoftAuthenticator;
import com.calvodex.adssp.server.mfa.authenticators.MobileAuthenticator;
import com.calvodex.adssp.server.mfa.authenticators.ZohoOneAuthenticator;
import com.calvodex.adssp.server.mfa.util.TOTPUtil;
import com.calvodex.adssp.server.notifications.PolicyNotifications;
import com.zoho.security.api.wrapper.PatternMatcherWrapper;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no instance state: every member is static, and the only mutable field is the licence
 * counter that buildProfile resets and getUserLoginInfo's caller lowers.
 */
public class ProfileBuilder {
    
    /**
     * The nine flags are distinct powers of two: QUESTION 1, ANSWER 2, MOBILE_NUMBER 4, MAIL_ID 8,
     * DUO_USERS 16, then 16 shifted left once, twice, three and four times gives GOOGLE_AUTH 32,
     * MS_AUTH 64, ZOHO_ONEAUTH 128 and CUSTOM_TOTP 256. Any mix of them can therefore be combined
     * with bitwise OR without one flag overlapping another.
     */
    public static final int QUESTION = 1;
    public static final int ANSWER = 2;
    public static final int MOBILE_NUMBER = 4;
    public static final int MAIL_ID = 8;
    public static final int DUO_USERS = 16;
    public static final int GOOGLE_AUTH = 16 << 1;
    public static final int MS_AUTH = 16 << 2;
    public static final int ZOHO_ONEAUTH = 16 << 3;
    public static final int CUSTOM_TOTP = 16 << 4;
    
    private static Logger logger = Logger.getLogger(ProfileBuilder.class.getName());
    /**
     * cols and keys are index-aligned and are always passed together to UserUtil.getUserProps.
     * Position i of cols is the domain-user table column that goes with position i of keys, for
     * example DN_STRING at index 7 with distinguishedName and OBJECT_GUID at index 8 with
     * objectGuid. NAME occurs four times, against name, givenName, initials and sn.
     * isUserPermitted reads distinguishedName, objectGuid, primaryGroupID, accountExpires and
     * userAccountControl from the resulting Properties, so those entries must stay in both arrays
     * at matching positions.
     */
    private static String[] cols = new String[]{"SAM_ACCOUNT_NAME", "NAME", "DISPLAY_NAME", "E_MAIL", "NAME", "NAME", "NAME", "DN_STRING", "OBJECT_GUID", "PRIMARY_GROUP_ID", "ACCOUNT_EXPIRY_DATE", "USER_ACCOUNT_CONTROL"};
    private static String[] keys = new String[]{"sAMAccountName", "name", "displayName", "mail", "givenName", "initials", "sn", "distinguishedName", "objectGuid", "primaryGroupID", "accountExpires", "userAccountControl"};
    /**
     * Licences still free for the current run. It is reset from LicensedUsersHandler at the start
     * of every buildProfile call and lowered by one each time a login had to be created. Because
     * it is static, it is one value for the whole JVM and is not kept per call.
     */
    private static int freeLicenseCount;
    
    /**
     * Convenience overload that starts from an empty json context, so DOMAIN_NAME and POLICY_ID
     * are the only caller-side values it carries, and the optional INITIATED_BY, USER_AGENT and
     * SCHEDULE_NAME entries fall back to their defaults in updateEnrollmentDO.
     */
    public static ArrayList buildProfile(ArrayList list, Long polId, Boolean delPre) {
        return buildProfile(new JSONObject(), list, polId, delPre);
    }
    
    /**
     * Each entry of list is a Hashtable with string values under NAME, QUESTION, ANSWER, MAIL,
     * MOBILE, CUSTOM_TOTP, GOOGLE_AUTH, MS_AUTH and ZOHO_ONEAUTH, where "-" means no value. It
     * also holds a Boolean ENROLL_DUO, an optional Long QUESTION_ID, and
     * HARDWARE_TOKEN_SERIAL_NUMBER when the policy uses hardware tokens. delPre is passed down as
     * the replace-existing flag. json collects the audit context that enrollUsers and
     * updateEnrollmentDO read, so a caller may add INITIATED_BY, INITIATOR_DOMAIN_NAME, USER_AGENT
     * or SCHEDULE_NAME beforehand. The returned list holds sAMAccountNames, repeats possible.
     */
    public static ArrayList buildProfile(JSONObject json,ArrayList list, Long polId, Boolean delPre) {
        ArrayList failure = new ArrayList();
        try {
            // Taken once per call, before any batch, so every batch of this run draws on the same
            // count; users who already have a login never lower it.
            freeLicenseCount = LicensedUsersHandler.getAvailableLicenseCount();
            String names = APCUtil.getDomainName(polId);
            // APCUtil returns the policy's domain as JSON text; optString yields null when it has
            // no DOMAIN_NAME, and that null then flows into the table lookup and every AaaLogin
            // criteria below.
            String dName = new JSONObject(names).optString("DOMAIN_NAME",null);
            String dTable = CommonUtil.getDomainUserTableName(dName);
            String aTable = "AaaLogin";
            // The whole stale-account table is read once with a null criteria and reused for every
            // user of every batch, so isUserPermitted can test restrictions in memory instead of
            // querying per user.
            DataObject staleAccDO = CommonUtil.getPersistence().get("StaleAccountUsers", (Criteria)null);
            // The policy's question list is likewise read once; buildInQID uses it to turn free
            // question text into a built-in question id.
            ArrayList quesList = PolicyHandler.getQuestionDetails(polId);
            // These two values are the only ones put into the caller's json here; enrollUsers adds
            // the audit ids, local IP address, host name and policy name later, before any user is
            // applied.
            json.put("DOMAIN_NAME", dName);
            json.put("POLICY_ID",polId);
            // Keyed by the login id as a string. JSONObject.append puts each value into a
            // JSONArray under that key, so two input rows that resolve to the same login, for
            // example two question rows for one user, end up as two tables in one array rather
            // than one overwriting the other.
            JSONObject needToEnroll = new JSONObject();
            int size = list.size();
            // Batch size is capped at 2000 and recomputed after every batch from the users still
            // left. For 4500 users the passes take 2000, 2000 and 500; after the last pass size
            // and poolSize are both 0 and the iterator is exhausted, so the loop ends. With an
            // empty list poolSize is 0 and the loop body never runs.
            int poolSize = (size > 2000) ? 2000 : size;
            String[] userNames = new String[poolSize];
            Iterator<Hashtable> iterator = list.iterator();
            ArrayList tempList = new ArrayList();
            while(iterator.hasNext()){
                // Takes exactly poolSize entries per pass; the count-down of size at the end of
                // the pass keeps this in step with the iterator, so next() is never called past
                // the end of the list.
                for(int i=0; i < poolSize; i++){
                    Hashtable userProp = iterator.next();
                    String userName = ((String) userProp.get("NAME")).trim();
                    tempList.add(userProp);
                    userNames[i] = userName;
                }
                // One query per batch loads the domain-user rows whose SAM_ACCOUNT_NAME is among
                // the batch's names, and one loads the matching AaaLogin rows limited to the
                // policy's domain. All per-user lookups below then work on these two in-memory
                // DataObjects instead of issuing a query per user.
                DataObject usersDO = CommonUtil.getPersistence().get(dTable,new Criteria(Column.getColumn(dTable, "SAM_ACCOUNT_NAME"), (Object)userNames, 8, false));
                Criteria crit = new Criteria(Column.getColumn(aTable, "NAME"), (Object)userNames, 8, false);
                DataObject accountDO = CommonUtil.getPersistence().get(aTable, crit.and(new Criteria(Column.getColumn(aTable, "DOMAINNAME"), (Object)dName, 0, false)));
                // Read once per batch and reused for each of its users; it decides whether a
                // hardware serial number is read from the input and later whether it is stored
                // with the custom TOTP secret.
                Boolean isHardwareToken = TOTPUtil.isHardwareToken(polId);
                for(int i=0 ; i<tempList.size(); i++){
                    Hashtable enrollProps = (Hashtable)tempList.get(i);
                    // Each string field is trimmed before any check, so the input tables must hold
                    // a non-null value for every one of these keys. A missing key throws here,
                    // outside the per-user try, and is caught by the outer handler, which ends the
                    // whole run and returns only the names recorded so far.
                    String name   = ((String) enrollProps.get("NAME")).trim();
                    String que    = ((String) enrollProps.get("QUESTION")).trim();
                    String ans    = ((String) enrollProps.get("ANSWER")).trim();
                    String mailId = ((String) enrollProps.get("MAIL")).trim();
                    String mobileNo = ((String) enrollProps.get("MOBILE")).trim();
                    Boolean needToEnrollDuo = (Boolean)enrollProps.get("ENROLL_DUO");
                    String customTotpSecret = ((String)enrollProps.get("CUSTOM_TOTP")).trim();
                    String googleAuthSecret = ((String)enrollProps.get("GOOGLE_AUTH")).trim();
                    String msAuthSecret = ((String)enrollProps.get("MS_AUTH")).trim();
                    String zohoOneAuthSecret = ((String)enrollProps.get("ZOHO_ONEAUTH")).trim();
                    // Stays "-" unless the policy uses hardware tokens, so the hash always carries
                    // a serial value for updateEnrollmentDO to pass on.
                    String hardwareTokenSerialNumber = "-";
                    if(isHardwareToken)
                    {
                        hardwareTokenSerialNumber = ((String)enrollProps.get("HARDWARE_TOKEN_SERIAL_NUMBER")).trim();
                    }
                    ArrayList methodsChosen = new ArrayList(); // Authentication Configuration type ids list chosen for enrolling users
                    
                    // Methods are collected in a fixed order. Both mail and mobile add
                    // CODE_VERIFICATION_ID, so the list can hold that id twice;
                    // updateCSVEnrollment only tests membership, and it decides between the mail
                    // and mobile bits by what is actually registered.
                    if(ans != null && !"-".equals(ans)) {
                        methodsChosen.add(IdentityVerifyHandler.SQA_VERIFICATION_ID);
                    }
                    if(mailId != null && !"-".equals(mailId)) {                    
                        methodsChosen.add(IdentityVerifyHandler.CODE_VERIFICATION_ID);
                    }
                    if(mobileNo != null && !"-".equals(mobileNo)) {
                        methodsChosen.add(IdentityVerifyHandler.CODE_VERIFICATION_ID);
                    }
                    // A null ENROLL_DUO is treated the same as false here, so the Duo id is only
                    // added for an explicit true.
                    if(needToEnrollDuo != null && needToEnrollDuo) {
                        methodsChosen.add(IdentityVerifyHandler.DUO_VERIFICATION_ID);
                    }
                    // Each authenticator secret is checked against its own method id. A valid
                    // secret is normalised through parseSecretKey and upper-cased, and that form
                    // is what goes into the hash; an invalid one is only logged and its method id
                    // is left out of methodsChosen.
                    if(customTotpSecret != null && !"-".equals(customTotpSecret)) {
                        if(isHardwareToken && !(TOTPUtil.isValidHardwareSerialNumber(hardwareTokenSerialNumber))) {
                            logger.log(Level.INFO, "Provided Hardware serial number is not compatible with Custom TOTP Authenticator");
                        }
                        if(!(TOTPUtil.isValidSecretKey(customTotpSecret, MFAConfigurationHandler.CUSTOM_TOTP_AUTH_VERIFICATION_ID))){
                            logger.log(Level.INFO, "Provided Secret Key is not compatible with Custom TOTP Authenticator");
                        } 
                        else {
                            customTotpSecret = TOTPUtil.parseSecretKey(customTotpSecret).toUpperCase();
                            methodsChosen.add(MFAConfigurationHandler.CUSTOM_TOTP_AUTH_VERIFICATION_ID);
                        }
                    }
                    if(googleAuthSecret != null && !"-".equals(googleAuthSecret)) {
                        if(!(TOTPUtil.isValidSecretKey(googleAuthSecret, MFAConfigurationHandler.AUTHENTICATOR_VERIFICATION_ID))){
                            logger.log(Level.INFO, "Provided Secret Key is not compatible with Google Authenticator");
                        } else {
                            googleAuthSecret = TOTPUtil.parseSecretKey(googleAuthSecret).toUpperCase();
                            methodsChosen.add(MFAConfigurationHandler.AUTHENTICATOR_VERIFICATION_ID);
                        }
                    }
                    if(msAuthSecret != null && !"-".equals(msAuthSecret)) {
                        if(!(TOTPUtil.isValidSecretKey(msAuthSecret, MFAConfigurationHandler.MS_AUTH_VERIFICATION_ID))) {
                            logger.log(Level.INFO, "Provided Secret Key is not compatible with Microsoft Authenticator");
                        } else {
                            msAuthSecret = TOTPUtil.parseSecretKey(msAuthSecret).toUpperCase();
                            methodsChosen.add(MFAConfigurationHandler.MS_AUTH_VERIFICATION_ID);
                        }
                    }
                    if(zohoOneAuthSecret != null && !"-".equals(zohoOneAuthSecret)) {
                        if(!(TOTPUtil.isValidSecretKey(zohoOneAuthSecret, MFAConfigurationHandler.ZOHO_ONE_AUTH_VERIFICATION_ID))){
                            logger.log(Level.INFO, "Provided Secret Key is not compatible with Zoho OneAuth Authenticator");
                        } else {
                            zohoOneAuthSecret = TOTPUtil.parseSecretKey(zohoOneAuthSecret).toUpperCase();
                            methodsChosen.add(MFAConfigurationHandler.ZOHO_ONE_AUTH_VERIFICATION_ID);
                        }
                    }
                    // An input row without QUESTION_ID is treated as id 0, which the question-text
                    // lookup further down reads as not yet resolved.
                    Long queId = (enrollProps.get("QUESTION_ID") == null) ? new Long(0L)
                            : (Long) enrollProps.get("QUESTION_ID");

                    try {
                        // Props come from the batch's in-memory domain-user rows. A name that was
                        // not found in that query gives empty props, which isUserPermitted turns
                        // into a refusal rather than an error.
                        Properties props = UserUtil.getUserProps(usersDO, dTable, name, cols, keys);
                        if(isUserPermitted(props, name, polId, dName, staleAccDO)){
                            Long loginId = null;
                            // With licences left, a login is found or created. For example, with 1
                            // free licence the first new user creates a login and the count drops
                            // to 0. A second new user then takes the else branch, finds no login
                            // and is recorded as failed, while a user who already has a login
                            // still goes on.
                            if(freeLicenseCount > 0) { 
                                Hashtable loginInfo = getUserLoginInfo(name, accountDO, props, dName);
                                loginId =(Long) loginInfo.get("loginId");
                                // If getUserLoginInfo hit an exception it returns an empty table;
                                // the unboxing here then throws, and the per-user catch records
                                // the user as failed.
                                if(!(Boolean)loginInfo.get("isLicensed"))
                                    freeLicenseCount--;
                            } else {
                                // Without licences only users whose AaaLogin row is already in the
                                // batch's accountDO can proceed; nothing is created on this path.
                                loginId = getUserLoginId(name, accountDO, props, dName);
                                if(loginId == null) {
                                    failure.add(name);
                                    logger.log(Level.INFO,"License Count Exceeded! User skipped from enrollment : "+name);
                                    continue;
                                } else {
                                    logger.log(Level.INFO,"User Name already exist, updating it : "+name);
                                }
                            }
                            Hashtable hash = new Hashtable();
                            // When no id was given but text was, the text is matched against the
                            // policy's built-in questions. A match such as id 5 replaces queId,
                            // and the entry is stored as a built-in answer. Otherwise queId stays
                            // 0 and the text is kept under "Que", which sends updateEnrollmentDO
                            // down the custom-question path.
                            Long questionId = 0L;
                            if (queId.longValue() == 0L && !que.equals("")) {
                                questionId = PolicyHandler.buildInQID(quesList, que);
                                if (!questionId.equals(0L)) {
                                    queId = questionId;
                                } else {
                                    hash.put("Que", que);
                                }
                            }
                            // These keys form the contract with enrollUsers and
                            // updateEnrollmentDO, which read them back by the same names. Missing
                            // values stay as "-" rather than null, because the later steps test
                            // for "-".
                            hash.put("Answer", ans);
                            hash.put("QId", queId);
                            hash.put("PId", polId);
                            hash.put("LoginId", loginId);
                            hash.put("Delete_Pre", delPre);
                            hash.put("samAccName", name);
                            hash.put("Mobile", mobileNo);
                            hash.put("MailId", mailId);
                            hash.put("enrollDuo", needToEnrollDuo);
                            hash.put("googleAuth", googleAuthSecret);
                            hash.put("msAuth", msAuthSecret);
                            hash.put("zohoOneAuth", zohoOneAuthSecret);
                            hash.put("customTotpAuth", customTotpSecret);
                            hash.put("hardwareTokenSerialNumber",hardwareTokenSerialNumber);
                            hash.put("methodsChosen", methodsChosen);
                            needToEnroll.append(Long.toString(loginId), hash);
                        } else {
                            failure.add(name);
                            logger.log(Level.INFO,"User "+name+" is not permitted to enroll! Reason : Restricted from Product or not in domain or user not under selected policy");
                        }
                    } catch (Exception e) {
                        failure.add(name);
                    }
                }
                // Enrollment runs once per batch, so each batch of up to 2000 users is applied,
                // persisted and notified before the next batch is read.
                if(needToEnroll.length() != 0) {
                    enrollUsers(json,needToEnroll, failure, delPre);
                }
                // The per-batch buffers are replaced, not cleared, so entries from one batch are
                // never enrolled again with the next.
                size-=poolSize;
                poolSize = (size > 2000) ? 2000 : size;
                userNames = new String[poolSize];
                tempList = new ArrayList();
                needToEnroll = new JSONObject();
            }
        } catch (Exception e) {
            // Reached for failures outside the per-user try, such as the domain lookup, the batch
            // queries or a missing input field; the partly filled failure list is still returned.
            logger.log(Level.SEVERE, "ProfileBuilder :: buildProfile : Exception - ",e);
        }
        return failure;
    }
    
    /**
     * Returns true only when the user was found in the domain table, the policy that
     * checkUserPermission assigns to the user is exactly policyId, and the account is neither
     * restricted, expired nor disabled. Every other outcome, including an exception, returns
     * false.
     */
    private static Boolean isUserPermitted(Properties props, String samAccountName, Long policyId, String dName, DataObject staleAccDO) {
        try {
            // Only the lookup is made here; its result is not kept, and the groups come from
            // GroupUtil instead.
            CommonUtil.getDomainGroupTableName(dName);
            ArrayList groupsDN = new ArrayList();
            // No props, or empty props, leaves userDN null, so the whole check is skipped and
            // false is returned. The DN is lower-cased before being handed to checkUserPermission.
            String userDN = (props == null || props.isEmpty()) ? null : ((String)props.get("distinguishedName")).toLowerCase();
            String objGuid = (props == null || props.isEmpty()) ? null : (String)props.get("objectGuid");
            if(userDN != null){
                groupsDN = GroupUtil.getAllGroupsOfUser(dName, objGuid, (String)props.get("primaryGroupID"));
                Hashtable hash = PolicyHandler.checkUserPermission(dName, userDN, groupsDN);
                // The user must fall under this very policy, not just be permitted by some policy:
                // a status of true with a different policyId still falls through to false.
                if ((Boolean)hash.get("status") && ((Long)hash.get("policyId")).equals(policyId)) {
                    // The checks run in a fixed order, restriction, then expiry, then disabled,
                    // and the first one that hits decides the logged reason.
                    if(PolicyHandler.isAccountRestricted(staleAccDO, objGuid)) {
                        logger.log(Level.INFO,"User "+samAccountName+" is not permitted to enroll! Reason : Restricted from Product");
                        return false;
                    } else if(props.get("accountExpires") != null && com.calvodex.adssp.server.util.UserUtil.isUserAccountExpired(Long.parseLong((String)props.get("accountExpires")))) {
                        logger.log(Level.INFO,"User "+samAccountName+" is not permitted to enroll! Reason : Expired from AD");
                        return false;
                    } else if(props.get("userAccountControl") != null && com.calvodex.adssp.server.util.UserUtil.isUserAccountDisabled(Long.parseLong((String)props.get("userAccountControl")))) {
                        logger.log(Level.INFO,"User "+samAccountName+" is not permitted to enroll! Reason : Disabled from AD");
                        return false;
                    }
                    return true;
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "ProfileBuilder :: isUserPermitted : Exception - ",e);
        }
        return false;
    }
    
    /**
     * Looks the user up only in the given in-memory accountDO, by name and domain. It returns the
     * row's LOGIN_ID, or null when no row matches or the lookup throws. The props argument is not
     * read here.
     */
    private static Long getUserLoginId(String sAN, DataObject accountDO, Properties props, String dName) {
        Long userLoginId = null;
        try {
            Criteria c = new Criteria(Column.getColumn("AaaLogin", "NAME"), (Object)sAN, 0, false);
            c = c.and(new Criteria(Column.getColumn("AaaLogin", "DOMAINNAME"), (Object)dName, 0, false));
            Row r = accountDO.getRow("AaaLogin", c);
            userLoginId = (r == null) ? null : (Long)r.get("LOGIN_ID");
        } catch (Exception e) {
            logger.log(Level.SEVERE, "ProfileBuilder :: getUserLoginId : Exception - ",e);
        }
        return userLoginId;
    }
    
    /**
     * Returns a table with "loginId" and "isLicensed". isLicensed stays true when a login already
     * existed, and becomes false when one had to be created through ADMPUserHandler.addDomainUser.
     * The caller uses that false to charge a licence.
     */
    private static synchronized Hashtable getUserLoginInfo(String sAN, DataObject accountDO, Properties props, String dName) {
        Long userLoginId = null;
        Hashtable userLoginInfo = new Hashtable();
        Boolean isLicensed = true;
        try {
            userLoginId = getUserLoginId(sAN, accountDO, props, dName);
            if(userLoginId == null) {
                userLoginId = ADMPUserHandler.addDomainUser(props, dName);
                isLicensed = false;
                // The new login is also added to accountDO. That way a later input row with the
                // same name in this batch finds it through getUserLoginId, instead of creating a
                // second login and using a second licence.
                Row r = new Row("AaaLogin");
                r.set("LOGIN_ID", userLoginId);
                r.set("USER_ID", userLoginId);
                r.set("NAME", sAN);
                r.set("DOMAINNAME", dName);
                accountDO.addRow(r);
            }
            userLoginInfo.put("loginId", userLoginId);
            userLoginInfo.put("isLicensed", isLicensed);
        } catch (Exception e) {
            // On an exception the table may be empty, or hold only the keys put before the
            // failure; buildProfile's unboxing of isLicensed then fails, and the user is counted
            // as failed there.
            logger.log(Level.SEVERE, "ProfileBuilder :: getUserLoginInfo : Exception - ",e);
        }
        return userLoginInfo;
    }
    
    /**
     * Applies one batch. It loads four full tables once, runs each grouped entry through
     * updateEnrollmentDO against the in-memory objects, and then writes them back. Afterwards it
     * recomputes enrollment types, notifies each enrolled user and forwards one bulk audit record.
     * failure is the list shared with buildProfile, so names are added to it across batches.
     */
    private static void enrollUsers(JSONObject autoEnrollmentData, JSONObject enrollList, ArrayList failure,Boolean delPre) {
        try {
            // Each table is read whole with a null criteria; all edits collect in these
            // DataObjects and reach the database only at the update calls below.
            DataObject objR = CommonUtil.getPersistence().get("SSPUserPropertyMap", (Criteria) null);
            DataObject obj = CommonUtil.getPersistence().get("ADMPUsersPersonal", (Criteria) null);
            DataObject objS = CommonUtil.getPersistence().get("SSPBuildInQAMap", (Criteria) null);
            DataObject objC = CommonUtil.getPersistence().get("SSPCustomQAMap", (Criteria) null);
            Long polId = null;
            ResourceBundleMgr.getInstance().getBundle();
            HashMap dateFormatMap = TimeZoneUtil.getCustomDateFormat(Long.valueOf(1L));
            Iterator keys = enrollList.keys();
            ArrayList loginIds = new ArrayList();
            ArrayList enrolledUsers = new ArrayList();
            ArrayList methodsChosen = new ArrayList(); // Authentication Configuration type ids list chosen for enrolling users
            // The audit context is filled once per batch, before any entry is applied, because
            // updateEnrollmentDO reads these ids and names for every audit record it writes.
            autoEnrollmentData.put("ENROLLMENT_AUDIT_TYPE_ID", MFAAudit.getMFAAuditTypeId("Enroll"));
            autoEnrollmentData.put("ENROLLMENT_AUDIT_MODULE_ID",MFAAudit.getMFAEnrollmentModuleId("ADMIN_AUTO_ENROLLMENT_DB", MFAAudit.getMFAAccessEndPointID("PRODUCT")));
            autoEnrollmentData.put("ENROLLMENT_ACCESS_MODE_ID", MFAAudit.getMFAAccessModeId("Desktop"));
            // The IP address and host name recorded are those of the local machine running the
            // enrollment, not of any end user.
            autoEnrollmentData.put("IP_ADDRESS", InetAddress.getLocalHost().getHostAddress());
            autoEnrollmentData.put("HOST", InetAddress.getLocalHost().getHostName());
            // The policy name is looked up from the POLICY_ID that buildProfile put into the
            // context, so it is the same for all entries of the run.
            autoEnrollmentData.put("POLICY_NAME", com.calvodex.adssp.server.configuration.policy.PolicyHandler.getPolicyName(Long.valueOf(autoEnrollmentData.optLong("POLICY_ID"))));
            while (keys.hasNext()) {
                String key = (String) keys.next();
                // Each value is the JSONArray built by append in buildProfile, and its elements
                // are the parameter tables themselves, hence the Hashtable cast.
                JSONArray list = (JSONArray) enrollList.get(key);
                for (int j = 0; j < list.length(); j++) {
                    Hashtable hash = (Hashtable) list.get(j);
                    Long loginId = (Long) hash.get("LoginId");
                    methodsChosen = (ArrayList) hash.get("methodsChosen");
                    // Every table carries the polId of the buildProfile call, so polId holds that
                    // one policy after the loop, whichever entry was read last.
                    polId = (Long) hash.get("PId");
                    String sAN = (String) hash.get("samAccName");
                    // With delPre, the login's existing built-in and custom answers are deleted
                    // before its first answer is applied. Because loginIds only grows after a
                    // successful entry, a second question row for the same login does not delete
                    // the answer the first one just added.
                    if (delPre && hash.containsKey("Answer") && !"-".equals((String) hash.get("Answer")) && !loginIds.contains(loginId)) {
                        objS.deleteRows("SSPBuildInQAMap", new Criteria(Column.getColumn("SSPBuildInQAMap", "USER_LOGIN_ID"), Long.valueOf(key), 0));
                        objC.deleteRows("SSPCustomQAMap", new Criteria(Column.getColumn("SSPCustomQAMap", "USER_LOGIN_ID"), Long.valueOf(key), 0));
                    }
                    // On success the login id is recorded for the type update, and the name is
                    // added once in lower case for notifications; a failing entry only adds its
                    // name to failure.
                    if (updateEnrollmentDO(objS,objC,obj,hash, autoEnrollmentData)) {
                        loginIds.add(loginId);
                        if(!enrolledUsers.contains(sAN.toLowerCase())) {
                            enrolledUsers.add(sAN.toLowerCase());
                        }
                    } else {
                        failure.add(sAN);
                    }
                }
            }
            // The question tables and the personal table are written first, and only then is each
            // login's enrollment type worked out and the property map written.
            CommonUtil.getPersistence().update(objS);
            CommonUtil.getPersistence().update(obj);
            CommonUtil.getPersistence().update(objC);
            // loginIds can list one login more than once, for example after two questions; since
            // updateCSVEnrollment merges bits with OR, a repeat call leaves the stored type
            // unchanged.
            for (int i = 0; i < loginIds.size(); i++) {
                updateCSVEnrollment(objR, (Long) loginIds.get(i), polId, methodsChosen);
            }
            CommonUtil.getPersistence().update(objR);
            
            // The domain is looked up again from polId, which is set because enrollUsers is only
            // called with at least one entry.
            String names = APCUtil.getDomainName(polId);
            String dName = new JSONObject(names).optString("DOMAIN_NAME",null);
            
            // One set of values is built once and shared by all notifications of the batch;
            // ipAddress and hostName are sent as a single space.
            Hashtable keyPairValue = new Hashtable();
            keyPairValue.put("dateTime", TimeZoneUtil.getPresentDateTime(System.currentTimeMillis(), dateFormatMap));
            keyPairValue.put("ipAddress", " ");
            keyPairValue.put("hostName", " ");
            keyPairValue.put("accessURL", AdminHandler.getAccessURL());
            // Each distinct enrolled user gets the same three notification ids; users who failed
            // get none.
            for (int i = 0; i < enrolledUsers.size(); i++) {
                String loginName = (String)enrolledUsers.get(i);
                ArrayList nIds = new ArrayList();
                nIds.add(new Long(13L));
                nIds.add(new Long(14L));
                nIds.add(new Long(19L));
                PolicyNotifications.sendNotification(dName, loginName, polId, nIds, keyPairValue);
            }
            // The audit record lists this batch's enrolled users, but the failure list includes
            // names from earlier batches of the same run, since one list is shared.
            JSONObject jsonLog = AuditAPI.getInstance().setBulkAuditProps(dName, enrolledUsers.toString(), "adssp.congig.enrollment.bulk_enrollment", System.currentTimeMillis());
            jsonLog.put("FAILURE_USERS_LIST", failure.toString());
            LogForwarderAPI.getInstance().sendMessage(jsonLog);
        } catch (Exception e) {
            // An exception here ends only this batch; buildProfile goes on with the next batch,
            // and the entries of this batch are not added to failure.
            logger.log(Level.SEVERE, "ProfileBuilder :: enrollUsers : Exception - ",e);
        }
    }
    
    /**
     * Applies one parameter table to the in-memory question and personal tables and enrolls the
     * chosen methods, writing an MFA audit record per method. It returns false as soon as an
     * answer already exists while delPre is off, a mail address or mobile number fails its
     * pattern, Duo enrollment reports false, or anything throws. Otherwise it returns true. Audit
     * values come from autoEnrollmentData, with the system user agent and "-" as defaults for
     * USER_AGENT and SCHEDULE_NAME.
     */
    private static Boolean updateEnrollmentDO(DataObject objS, DataObject objC, DataObject obj, Hashtable hash, JSONObject autoEnrollmentData) {
        try {
            Long polId = (Long) hash.get("PId");
            Long loginId = (Long) hash.get("LoginId");
            Long qId = (Long) hash.get("QId");
            String que = (String) hash.get("Que");
            String ans = (String) hash.get("Answer");
            Boolean delPre = (Boolean) hash.get("Delete_Pre");
            String mobile = (String) hash.get("Mobile");
            String mailId = (String) hash.get("MailId");
            Boolean enrollDuo = (Boolean) hash.get("enrollDuo");
            String googleAuthSecret = (String)hash.get("googleAuth");
            String msAuthSecret = (String)hash.get("msAuth");
            String zohoOneAuthSecret = (String)hash.get("zohoOneAuth");
            String customTotpSecret = (String)hash.get("customTotpAuth");
            String hardwareTokenSerialNumber = (String)hash.get("hardwareTokenSerialNumber");
            String name = (String) hash.get("samAccName");
            List<Long> methodsChosen = (List)hash.get("methodsChosen"); // Authentication Configuration type ids list chosen for enrolling users
            Long mfaEnrollmentAuditId = (Long)hash.get("MFA_ENROLLMENT_AUDIT_ID");
            String systemUserAgentString = MFAAudit.getSystemBasedUserAgentVal();
            // A non-zero QId means a built-in question keyed by login and question id; otherwise
            // non-empty text means a custom question keyed by login and question text. With
            // neither, no answer is stored.
            if (qId.longValue() != 0L) {
                Criteria crit = new Criteria(Column.getColumn("SSPBuildInQAMap", "USER_LOGIN_ID"), loginId, 0);
                crit = crit.and(Column.getColumn("SSPBuildInQAMap", "QUESTION_ID"), qId, 0);
                Row r = objS.getRow("SSPBuildInQAMap", crit);
                if (ans != null && !ans.equals("-")) {
                    // Without delPre an existing answer to the same question is kept, and the
                    // entry fails with an already-enrolled audit. With delPre, enrollUsers has
                    // already deleted the login's answers, so the lookup finds nothing.
                    if(!delPre && r != null) {
                        MFAAudit.addMFAEnrollmentAudit((String) hash.get("samAccName"), autoEnrollmentData.optString("DOMAIN_NAME"), autoEnrollmentData.optString("INITIATED_BY"), autoEnrollmentData.optString("INITIATOR_DOMAIN_NAME"), autoEnrollmentData.optString("POLICY_NAME"),autoEnrollmentData.optInt("ENROLLMENT_AUDIT_TYPE_ID"), autoEnrollmentData.optInt("ENROLLMENT_AUDIT_MODULE_ID"), autoEnrollmentData.optInt("ENROLLMENT_ACCESS_MODE_ID"), MFAConfigurationHandler.SQA_VERIFICATION_ID, (MFAConfigurationHandler.getAuthenticatorDetails().getJSONObject(Long.toString(MFAConfigurationHandler.SQA_VERIFICATION_ID))).optString("AUTHENTICATOR_DISPLAY_NAME"), System.currentTimeMillis(), autoEnrollmentData.optString("IP_ADDRESS"), autoEnrollmentData.optString("HOST"), autoEnrollmentData.optString("USER_AGENT",systemUserAgentString), autoEnrollmentData.optString("SCHEDULE_NAME","-"), 3,"adssp.admin.policies.import_ans.user_already_enrolled");
                        return false;
                    }
                    // A fresh row is built for the login and question, and PolicyHandler.addAnswer
                    // fills in the answer for this policy before the row is added to objS.
                    r = new Row("SSPBuildInQAMap");
                    r.set("USER_LOGIN_ID", loginId);
                    r.set("QUESTION_ID", qId);
                    PolicyHandler.addAnswer(polId, ans, r);
                    objS.addRow(r);
                    MFAAudit.addMFAEnrollmentAudit((String) hash.get("samAccName"), autoEnrollmentData.optString("DOMAIN_NAME"), autoEnrollmentData.optString("INITIATED_BY"), autoEnrollmentData.optString("INITIATOR_DOMAIN_NAME"), autoEnrollmentData.optString("POLICY_NAME"), autoEnrollmentData.optInt("ENROLLMENT_AUDIT_TYPE_ID"), autoEnrollmentData.optInt("ENROLLMENT_AUDIT_MODULE_ID"), autoEnrollmentData.optInt("ENROLLMENT_ACCESS_MODE_ID"), MFAConfigurationHandler.SQA_VERIFICATION_ID,(MFAConfigurationHandler.getAuthenticatorDetails().getJSONObject(Long.toString(MFAConfigurationHandler.SQA_VERIFICATION_ID))).optString("AUTHENTICATOR_DISPLAY_NAME"), System.currentTimeMillis(), autoEnrollmentData.optString("IP_ADDRESS"), autoEnrollmentData.optString("HOST"), autoEnrollmentData.optString("USER_AGENT",systemUserAgentString), autoEnrollmentData.optString("SCHEDULE_NAME","-"), 3,"adssp.config.quick_enroll.error.user_already_enrolled");
                    
                }
            } else if (que != null && !que.equals("")) {
                // Custom questions are matched on the exact question text, so text that differs in
                // any character counts as a new question for the same login.
                Criteria crit = new Criteria(Column.getColumn("SSPCustomQAMap", "USER_LOGIN_ID"), loginId, 0);
                crit = crit.and(Column.getColumn("SSPCustomQAMap", "QUESTION_TEXT"), que, 0);
                Row r = objC.getRow("SSPCustomQAMap", crit);
                if (ans != null && !ans.equals("-")) {
                    if(!delPre && r != null) {
                        MFAAudit.addMFAEnrollmentAudit((String) hash.get("samAccName"), autoEnrollmentData.optString("DOMAIN_NAME"), autoEnrollmentData.optString("INITIATED_BY"), autoEnrollmentData.optString("INITIATOR_DOMAIN_NAME"), autoEnrollmentData.optString("POLICY_NAME"), autoEnrollmentData.optInt("ENROLLMENT_AUDIT_TYPE_ID"), autoEnrollmentData.optInt("ENROLLMENT_AUDIT_MODULE_ID"), autoEnrollmentData.optInt("ENROLLMENT_ACCESS_MODE_ID"), MFAConfigurationHandler.SQA_VERIFICATION_ID, (MFAConfigurationHandler.getAuthenticatorDetails().getJSONObject(Long.toString(MFAConfigurationHandler.SQA_VERIFICATION_ID))).optString("AUTHENTICATOR_DISPLAY_NAME"), System.currentTimeMillis(), autoEnrollmentData.optString("IP_ADDRESS"), autoEnrollmentData.optString("HOST"), autoEnrollmentData.optString("USER_AGENT",systemUserAgentString), autoEnrollmentData.optString("SCHEDULE_NAME","-"), 3, "adssp.admin.policies.import_ans.user_already_enrolled");
                        return false;
                    }
                    r = new Row("SSPCustomQAMap");
                    r.set("USER_LOGIN_ID", loginId);
                    r.set("QUESTION_TEXT", que);
                    PolicyHandler.addAnswer(polId, ans, r);
                    objC.addRow(r);
                    MFAAudit.addMFAEnrollmentAudit((String) hash.get("samAccName"), autoEnrollmentData.optString("DOMAIN_NAME"), autoEnrollmentData.optString("INITIATED_BY"), autoEnrollmentData.optString("INITIATOR_DOMAIN_NAME"), autoEnrollmentData.optString("POLICY_NAME"), autoEnrollmentData.optInt("ENROLLMENT_AUDIT_TYPE_ID"), autoEnrollmentData.optInt("ENROLLMENT_AUDIT_MODULE_ID"), autoEnrollmentData.optInt("ENROLLMENT_ACCESS_MODE_ID"), MFAConfigurationHandler.SQA_VERIFICATION_ID, (MFAConfigurationHandler.getAuthenticatorDetails().getJSONObject(Long.toString(MFAConfigurationHandler.SQA_VERIFICATION_ID))).optString("AUTHENTICATOR_DISPLAY_NAME"), System.currentTimeMillis(), autoEnrollmentData.optString("IP_ADDRESS"), autoEnrollmentData.optString("HOST"), autoEnrollmentData.optString("USER_AGENT",systemUserAgentString), autoEnrollmentData.optString("SCHEDULE_NAME","-"), 3, "adssp.config.quick_enroll.error.user_already_enrolled");
                }
            }
            // The personal row is fetched before the contact changes and is written back at the
            // end with obj.updateRow.
            Criteria userPerCriteria = new Criteria(Column.getColumn("ADMPUsersPersonal", "LOGIN_ID"), loginId, 0);
            Row row = obj.getRow("ADMPUsersPersonal", userPerCriteria);
            JSONObject contactDetails = com.calvodex.adssp.server.util.UserUtil.getMailMobileData(loginId,false);
            // The stored addresses and numbers come back as comma-separated strings, which
            // isDuplicateExists splits; when none are stored the default is an empty string.
            String userMail= contactDetails.optString("EMAIL_ADDRESSES","");
            String userMobile= contactDetails.optString("MOBILE_NUMBERS","");
            String mailRegex= "^[a-zA-Z0-9]([\\w\\-\\.\\+\\']*)@([\\w\\-\\.]*)(\\.[a-zA-Z]{2,8}(\\.[a-zA-Z]{2}){0,2})$";
            // The allowed mobile pattern can be set through the ALLOWED_MOBILE_CHARS parameter.
            // Without it, the pattern accepts one or more digits, plus signs, parentheses, hyphens
            // or spaces, so a value such as "+1 (555) 0100" matches.
            String mobRegex = ADSMPersUtil.getSyMParameter("ALLOWED_MOBILE_CHARS");
            if(mobRegex == null) {
                mobRegex = "[0-9+\\(\\)\\- ]+";
            }
            PatternMatcherWrapper mobileRegex = new PatternMatcherWrapper(mobRegex);
            // With delPre, contact data and authenticator secrets replace what the user had: mail
            // and mobile are cleared and set to the single new value, and each secret is enrolled
            // without first checking for an existing enrollment.
            if(delPre) {
                if (mailId != null && !mailId.equals("-")) {
                    // An address that fails EnrollmentNotifyHandler.MAIL_REGEX makes the entry
                    // fail before the stored addresses are touched; enrollUsers then adds the name
                    // to failure.
                    if(!EnrollmentNotifyHandler.MAIL_REGEX.matches(mailId)) 
                    {
                        MFAAudit.addMFAEnrollmentAudit((String) hash.get("samAccName"), autoEnrollmentData.optString("DOMAIN_NAME"), autoEnrollmentData.optString("INITIATED_BY"), autoEnrollmentData.optString("INITIATOR_DOMAIN_NAME"), autoEnrollmentData.optString("POLICY_NAME"), autoEnrollmentData.optInt("ENROLLMENT_AUDIT_TYPE_ID"), autoEnrollmentData.optInt("ENROLLMENT_AUDIT_MODULE_ID"), autoEnrollmentData.optInt("ENROLLMENT_ACCESS_MODE_ID"), MFAConfigurationHandler.MAIL_VERIFICATION_ID, (MFAConfigurationHandler.getAuthenticatorDetails().getJSONObject(Long.toString(MFAConfigurationHandler.MAIL_VERIFICATION_ID))).optString("AUTHENTICATOR_DISPLAY_NAME"), System.currentTimeMillis(), autoEnrollmentData.optString("IP_ADDRESS"), autoEnrollmentData.optString("HOST"), autoEnrollmentData.optString("USER_AGENT",systemUserAgentString), autoEnrollmentData.optString("SCHEDULE_NAME","-"), 3, "adssp.admin.policies.import_ans.user_already_enrolled");
                        return false;
                    }
                    // Removing all stored addresses first leaves the new one as the only address
                    // on the login.
                    com.calvodex.adssp.server.util.UserUtil.removeMailMobData(loginId, "MAIL", null, true);
                    com.calvodex.adssp.server.util.UserUtil.setMailMobileStringData(loginId, "MAIL", new JSONArray().put(mailId));
                    MFAAudit.addMFAEnrollmentAudit((String) hash.get("samAccName"), autoEnrollmentData.optString("DOMAIN_NAME"), autoEnrollmentData.optString("INITIATED_BY"), autoEnrollmentData.optString("INITIATOR_DOMAIN_NAME"), autoEnrollmentData.optString("POLICY_NAME"), autoEnrollmentData.optInt("ENROLLMENT_AUDIT_TYPE_ID"), autoEnrollmentData.optInt("ENROLLMENT_AUDIT_MODULE_ID"), autoEnrollmentData.optInt("ENROLLMENT_ACCESS_MODE_ID"), MFAConfigurationHandler.MAIL_VERIFICATION_ID, (MFAConfigurationHandler.getAuthenticatorDetails().getJSONObject(Long.toString(MFAConfigurationHandler.MAIL_VERIFICATION_ID))).optString("AUTHENTICATOR_DISPLAY_NAME"), System.currentTimeMillis(), autoEnrollmentData.optString("IP_ADDRESS"), autoEnrollmentData.optString("HOST"), autoEnrollmentData.optString("USER_AGENT",systemUserAgentString), autoEnrollmentData.optString("SCHEDULE_NAME","-"), 1, "adssp.common.text.success");
                }
                
                if (mobile != null && !mobile.equals("-")){
                    if(!mobileRegex.matches(mobile)){
                        MFAAudit.addMFAEnrollmentAudit((String) hash.get("samAccName"), autoEnrollmentData.optString("DOMAIN_NAME"), autoEnrollmentData.optString("INITIATED_BY"), autoEnrollmentData.optString("INITIATOR_DOMAIN_NAME"), autoEnrollmentData.optString("POLICY_NAME"), autoEnrollmentData.optInt("ENROLLMENT_AUDIT_TYPE_ID"), autoEnrollmentData.optInt("ENROLLMENT_AUDIT_MODULE_ID"), autoEnrollmentData.optInt("ENROLLMENT_ACCESS_MODE_ID"), MFAConfigurationHandler.SMS_VERIFICATION_ID, (MFAConfigurationHandler.getAuthenticatorDetails().getJSONObject(Long.toString(MFAConfigurationHandler.SMS_VERIFICATION_ID))).optString("AUTHENTICATOR_DISPLAY_NAME"), System.currentTimeMillis(), autoEnrollmentData.optString("IP_ADDRESS"), autoEnrollmentData.optString("HOST"), autoEnrollmentData.optString("USER_AGENT", systemUserAgentString), autoEnrollmentData.optString("SCHEDULE_NAME","-"), 3, "adssp.common.invalid_mobileno");
                        return false;
                    }
                    com.calvodex.adssp.server.util.UserUtil.removeMailMobData(loginId, "MOBILE", null, true);
                    com.calvodex.adssp.server.util.UserUtil.setMailMobileStringData(loginId, "MOBILE", new JSONArray().put(mobile));
                    MFAAudit.addMFAEnrollmentAudit((String) hash.get("samAccName"), autoEnrollmentData.optString("DOMAIN_NAME"), autoEnrollmentData.optString("INITIATED_BY"), autoEnrollmentData.optString("INITIATOR_DOMAIN_NAME"), autoEnrollmentData.optString("POLICY_NAME"), autoEnrollmentData.optInt("ENROLLMENT_AUDIT_TYPE_ID"), autoEnrollmentData.optInt("ENROLLMENT_AUDIT_MODULE_ID"), autoEnrollmentData.optInt("ENROLLMENT_ACCESS_MODE_ID"), MFAConfigurationHandler.SMS_VERIFICATION_ID, (MFAConfigurationHandler.getAuthenticatorDetails().getJSONObject(Long.toString(MFAConfigurationHandler.SMS_VERIFICATION_ID))).optString("AUTHENTICATOR_DISPLAY_NAME"), System.currentTimeMillis(), autoEnrollmentData.optString("IP_ADDRESS"), autoEnrollmentData.optString("HOST"), autoEnrollmentData.optString("USER_AGENT", systemUserAgentString), autoEnrollmentData.optString("SCHEDULE_NAME","-"), 1, "adssp.common.text.success");
                }    
                
                // With hardware tokens the serial number from the input is stored with the secret;
                // otherwise null is passed in its place.
                if(customTotpSecret != null && !customTotpSecret.equals("-")) {
                    Boolean isHardwareToken = TOTPUtil.isHardwareToken(polId);
                    String authenticatorName = TOTPUtil.getConfigurationDetails(polId,MFAConfigurationHandler.CUSTOM_TOTP_AUTH_VERIFICATION_ID).optString("AUTHENTICATOR_NAME",null);
                    if(isHardwareToken) {
                        CustomTOTPAuthenticator.addEnrollment(loginId, customTotpSecret, "SSPCustomTOTPEnrollment",MFAConfigurationHandler.CUSTOM_TOTP_AUTH_VERIFICATION_ID,MFAConfigurationHandler.getConfigId(MFAConfigurationHandler.CUSTOM_TOTP_AUTH_VERIFICATION_ID,polId),hardwareTokenSerialNumber);
                    } else {
                        CustomTOTPAuthenticator.addEnrollment(loginId, customTotpSecret, "SSPCustomTOTPEnrollment",MFAConfigurationHandler.CUSTOM_TOTP_AUTH_VERIFICATION_ID,MFAConfigurationHandler.getConfigId(MFAConfigurationHandler.CUSTOM_TOTP_AUTH_VERIFICATION_ID,polId),null);
                    }
                    MFAAudit.addMFAEnrollmentAudit((String) hash.get("samAccName"), autoEnrollmentData.optString("DOMAIN_NAME"), autoEnrollmentData.optString("INITIATED_BY"), autoEnrollmentData.optString("INITIATOR_DOMAIN_NAME"), autoEnrollmentData.optString("POLICY_NAME"), autoEnrollmentData.optInt("ENROLLMENT_AUDIT_TYPE_ID"), autoEnrollmentData.optInt("ENROLLMENT_AUDIT_MODULE_ID"), autoEnrollmentData.optInt("ENROLLMENT_ACCESS_MODE_ID"), MFAConfigurationHandler.CUSTOM_TOTP_AUTH_VERIFICATION_ID, authenticatorName, System.currentTimeMillis(), autoEnrollmentData.optString("IP_ADDRESS"), autoEnrollmentData.optString("HOST"), autoEnrollmentData.optString("USER_AGENT", systemUserAgentString), 1, "adssp.common.text.success");
                }
                
                // Each authenticator-app secret is enrolled into the table that matches its method
                // id, and then audited as a success.
                if(zohoOneAuthSecret != null && !zohoOneAuthSecret.equals("-")) {
                    TOTPUtil.addEnrollment(loginId, zohoOneAuthSecret, "SSPZohoOneAuthenticator",MFAConfigurationHandler.ZOHO_ONE_AUTH_VERIFICATION_ID);
                    MFAAudit.addMFAEnrollmentAudit((String) hash.get("samAccName"), autoEnrollmentData.optString("DOMAIN_NAME"), autoEnrollmentData.optString("INITIATED_BY"), autoEnrollmentData.optString("INITIATOR_DOMAIN_NAME"), autoEnrollmentData.optString("POLICY_NAME"), autoEnrollmentData.optInt("ENROLLMENT_AUDIT_TYPE_ID"), autoEnrollmentData.optInt("ENROLLMENT_AUDIT_MODULE_ID"), autoEnrollmentData.optInt("ENROLLMENT_ACCESS_MODE_ID"), MFAConfigurationHandler.ZOHO_ONE_AUTH_VERIFICATION_ID, (MFAConfigurationHandler.getAuthenticatorDetails().getJSONObject(Long.toString(MFAConfigurationHandler.ZOHO_ONE_AUTH_VERIFICATION_ID))).optString("AUTHENTICATOR_DISPLAY_NAME"), System.currentTimeMillis(), autoEnrollmentData.optString("IP_ADDRESS"), autoEnrollmentData.optString("HOST"), autoEnrollmentData.optString("USER_AGENT",systemUserAgentString), autoEnrollmentData.optString("SCHEDULE_NAME","-"), 1, "adssp.common.text.success");
                }
                if(msAuthSecret != null && !msAuthSecret.equals("-")){
                    TOTPUtil.addEnrollment(loginId, msAuthSecret, "SSPMicrosoftAuthenticator",MFAConfigurationHandler.MS_AUTH_VERIFICATION_ID);
                    MFAAudit.addMFAEnrollmentAudit((String) hash.get("samAccName"), autoEnrollmentData.optString("DOMAIN_NAME"), autoEnrollmentData.optString("INITIATED_BY"), autoEnrollmentData.optString("INITIATOR_DOMAIN_NAME"), autoEnrollmentData.optString("POLICY_NAME"), autoEnrollmentData.optInt("ENROLLMENT_AUDIT_TYPE_ID"), autoEnrollmentData.optInt("ENROLLMENT_AUDIT_MODULE_ID"), autoEnrollmentData.optInt("ENROLLMENT_ACCESS_MODE_ID"), MFAConfigurationHandler.MS_AUTH_VERIFICATION_ID, (MFAConfigurationHandler.getAuthenticatorDetails().getJSONObject(Long.toString(MFAConfigurationHandler.MS_AUTH_VERIFICATION_ID))).optString("AUTHENTICATOR_DISPLAY_NAME"), System.currentTimeMillis(), autoEnrollmentData.optString("IP_ADDRESS"), autoEnrollmentData.optString("HOST"), autoEnrollmentData.optString("USER_AGENT",systemUserAgentString), autoEnrollmentData.optString("SCHEDULE_NAME","-"), 1, "adssp.common.text.success");
                }
                if(googleAuthSecret != null && !googleAuthSecret.equals("-")){
                    TOTPUtil.addEnrollment(loginId, googleAuthSecret, "SSPMobileAuthenticator",MFAConfigurationHandler.AUTHENTICATOR_VERIFICATION_ID);
                    MFAAudit.addMFAEnrollmentAudit((String) hash.get("samAccName"), autoEnrollmentData.optString("DOMAIN_NAME"), autoEnrollmentData.optString("INITIATED_BY"), autoEnrollmentData.optString("INITIATOR_DOMAIN_NAME"), autoEnrollmentData.optString("POLICY_NAME"), autoEnrollmentData.optInt("ENROLLMENT_AUDIT_TYPE_ID"), autoEnrollmentData.optInt("ENROLLMENT_AUDIT_MODULE_ID"), autoEnrollmentData.optInt("ENROLLMENT_ACCESS_MODE_ID"), MFAConfigurationHandler.AUTHENTICATOR_VERIFICATION_ID, (MFAConfigurationHandler.getAuthenticatorDetails().getJSONObject(Long.toString(MFAConfigurationHandler.AUTHENTICATOR_VERIFICATION_ID))).optString("AUTHENTICATOR_DISPLAY_NAME"), System.currentTimeMillis(), autoEnrollmentData.optString("IP_ADDRESS"), autoEnrollmentData.optString("HOST"), autoEnrollmentData.optString("USER_AGENT",systemUserAgentString),autoEnrollmentData.optString("SCHEDULE_NAME","-"), 1, "adssp.common.text.success");
                }
            } else {
                // Without delPre, new contact data is added only when the exact value is not
                // stored already. A value that is already present is skipped silently and does not
                // fail the entry.
                if (mailId!= null && !mailId.equals("-") && !(isDuplicateExists(userMail,mailId))){
                    if(!EnrollmentNotifyHandler.MAIL_REGEX.matches(mailId))
                    {
                        MFAAudit.addMFAEnrollmentAudit((String) hash.get("samAccName"), autoEnrollmentData.optString("DOMAIN_NAME"), autoEnrollmentData.optString("INITIATED_BY"), autoEnrollmentData.optString("INITIATOR_DOMAIN_NAME"), autoEnrollmentData.optString("POLICY_NAME"), autoEnrollmentData.optInt("ENROLLMENT_AUDIT_TYPE_ID"), autoEnrollmentData.optInt("ENROLLMENT_AUDIT_MODULE_ID"), autoEnrollmentData.optInt("ENROLLMENT_ACCESS_MODE_ID"), MFAConfigurationHandler.MAIL_VERIFICATION_ID, (MFAConfigurationHandler.getAuthenticatorDetails().getJSONObject(Long.toString(MFAConfigurationHandler.MAIL_VERIFICATION_ID))).optString("AUTHENTICATOR_DISPLAY_NAME"), System.currentTimeMillis(), autoEnrollmentData.optString("IP_ADDRESS"), autoEnrollmentData.optString("HOST"), autoEnrollmentData.optString("USER_AGENT",systemUserAgentString), autoEnrollmentData.optString("SCHEDULE_NAME","-"), 3, "adssp.common.invalid_mailId");
                        return false;
                    }
                    com.calvodex.adssp.server.util.UserUtil.setMailMobileStringData(loginId, "MAIL", new JSONArray().put(mailId));
                    MFAAudit.addMFAEnrollmentAudit((String) hash.get("samAccName"), autoEnrollmentData.optString("DOMAIN_NAME"), autoEnrollmentData.optString("INITIATED_BY"), autoEnrollmentData.optString("INITIATOR_DOMAIN_NAME"), autoEnrollmentData.optString("POLICY_NAME"), autoEnrollmentData.optInt("ENROLLMENT_AUDIT_TYPE_ID"), autoEnrollmentData.optInt("ENROLLMENT_AUDIT_MODULE_ID"), autoEnrollmentData.optInt("ENROLLMENT_ACCESS_MODE_ID"), MFAConfigurationHandler.MAIL_VERIFICATION_ID, (MFAConfigurationHandler.getAuthenticatorDetails().getJSONObject(Long.toString(MFAConfigurationHandler.MAIL_VERIFICATION_ID))).optString("AUTHENTICATOR_DISPLAY_NAME"), System.currentTimeMillis(), autoEnrollmentData.optString("IP_ADDRESS"), autoEnrollmentData.optString("HOST"),autoEnrollmentData.optString("USER_AGENT",systemUserAgentString), autoEnrollmentData.optString("SCHEDULE_NAME","-"), 1, "adssp.common.text.success");
                }
                
                if (mobile != null && !mobile.equals("-") && !(isDuplicateExists(userMobile,mobile))){
                    if(!mobileRegex.matches(mobile)){
                        MFAAudit.addMFAEnrollmentAudit((String) hash.get("samAccName"), autoEnrollmentData.optString("DOMAIN_NAME"), autoEnrollmentData.optString("INITIATED_BY"), autoEnrollmentData.optString("INITIATOR_DOMAIN_NAME"), autoEnrollmentData.optString("POLICY_NAME"), autoEnrollmentData.optInt("ENROLLMENT_AUDIT_TYPE_ID"), autoEnrollmentData.optInt("ENROLLMENT_AUDIT_MODULE_ID"), autoEnrollmentData.optInt("ENROLLMENT_ACCESS_MODE_ID"), MFAConfigurationHandler.SMS_VERIFICATION_ID, (MFAConfigurationHandler.getAuthenticatorDetails().getJSONObject(Long.toString(MFAConfigurationHandler.SMS_VERIFICATION_ID))).optString("AUTHENTICATOR_DISPLAY_NAME"), System.currentTimeMillis(), autoEnrollmentData.optString("IP_ADDRESS"), autoEnrollmentData.optString("HOST"), autoEnrollmentData.optString("USER_AGENT", systemUserAgentString), autoEnrollmentData.optString("SCHEDULE_NAME","-"), 3, "adssp.common.invalid_mobileno");
                        return false;
                    }
                    com.calvodex.adssp.server.util.UserUtil.setMailMobileStringData(loginId, "MOBILE", new JSONArray().put(mobile));
                    MFAAudit.addMFAEnrollmentAudit((String) hash.get("samAccName"), autoEnrollmentData.optString("DOMAIN_NAME"), autoEnrollmentData.optString("INITIATED_BY"), autoEnrollmentData.optString("INITIATOR_DOMAIN_NAME"), autoEnrollmentData.optString("POLICY_NAME"), autoEnrollmentData.optInt("ENROLLMENT_AUDIT_TYPE_ID"), autoEnrollmentData.optInt("ENROLLMENT_AUDIT_MODULE_ID"), autoEnrollmentData.optInt("ENROLLMENT_ACCESS_MODE_ID"), MFAConfigurationHandler.SMS_VERIFICATION_ID, (MFAConfigurationHandler.getAuthenticatorDetails().getJSONObject(Long.toString(MFAConfigurationHandler.SMS_VERIFICATION_ID))).optString("AUTHENTICATOR_DISPLAY_NAME"), System.currentTimeMillis(), autoEnrollmentData.optString("IP_ADDRESS"), autoEnrollmentData.optString("HOST"), autoEnrollmentData.optString("USER_AGENT", systemUserAgentString), autoEnrollmentData.optString("SCHEDULE_NAME","-"), 1, "adssp.common.text.success");
                }
                
                // Enrollment for custom TOTP is looked up by both the policy's config id and the
                // login. An existing row keeps the current secret and writes an already-enrolled
                // audit.
                if(customTotpSecret != null && !customTotpSecret.equals("-")) {
                    Long configId = MFAConfigurationHandler.getConfigId(MFAConfigurationHandler.CUSTOM_TOTP_AUTH_VERIFICATION_ID, polId);
                    String authenticatorName = TOTPUtil.getConfigurationDetails(polId,MFAConfigurationHandler.CUSTOM_TOTP_AUTH_VERIFICATION_ID).optString("AUTHENTICATOR_NAME",null);
                    boolean isEnrolled = DBUtil.isRowExist(new String[]{"CONFIG_ID", "LOGIN_ID"}, new Long[]{configId, loginId}, new int[]{0, 0}, new boolean[]{true}, "SSPCustomTOTPEnrollment", new PersistenceFactory.SSPPersistenceBean[0]);
                    Boolean isHardwareToken = TOTPUtil.isHardwareToken(polId);
                    // Both new-enrollment branches differ only in the serial number passed, and
                    // they write a success audit only when the table carries
                    // MFA_ENROLLMENT_AUDIT_ID.
                    if(!isEnrolled && isHardwareToken) {
                        CustomTOTPAuthenticator.addEnrollment(loginId, customTotpSecret, "SSPCustomTOTPEnrollment",MFAConfigurationHandler.CUSTOM_TOTP_AUTH_VERIFICATION_ID,MFAConfigurationHandler.getConfigId(MFAConfigurationHandler.CUSTOM_TOTP_AUTH_VERIFICATION_ID,polId),hardwareTokenSerialNumber);
                        if (mfaEnrollmentAuditId != null) {
                            MFAAudit.addMFAEnrollmentAudit((String) hash.get("samAccName"), autoEnrollmentData.optString("DOMAIN_NAME"), autoEnrollmentData.optString("INITIATED_BY"), autoEnrollmentData.optString("INITIATOR_DOMAIN_NAME"), autoEnrollmentData.optString("POLICY_NAME"), autoEnrollmentData.optInt("ENROLLMENT_AUDIT_TYPE_ID"), autoEnrollmentData.optInt("ENROLLMENT_AUDIT_MODULE_ID"), autoEnrollmentData.optInt("ENROLLMENT_ACCESS_MODE_ID"), MFAConfigurationHandler.CUSTOM_TOTP_AUTH_VERIFICATION_ID, authenticatorName, System.currentTimeMillis(), autoEnrollmentData.optString("IP_ADDRESS"), autoEnrollmentData.optString("HOST"), autoEnrollmentData.optString("USER_AGENT", systemUserAgentString), 1, "adssp.common.text.success");
                        }
                    } else if(!isEnrolled) {
                        CustomTOTPAuthenticator.addEnrollment(loginId, customTotpSecret, "SSPCustomTOTPEnrollment",MFAConfigurationHandler.CUSTOM_TOTP_AUTH_VERIFICATION_ID,MFAConfigurationHandler.getConfigId(MFAConfigurationHandler.CUSTOM_TOTP_AUTH_VERIFICATION_ID,polId),null);
                        if (mfaEnrollmentAuditId != null) {
                            MFAAudit.addMFAEnrollmentAudit((String) hash.get("samAccName"), autoEnrollmentData.optString("DOMAIN_NAME"), autoEnrollmentData.optString("INITIATED_BY"), autoEnrollmentData.optString("INITIATOR_DOMAIN_NAME"), autoEnrollmentData.optString("POLICY_NAME"), autoEnrollmentData.optInt("ENROLLMENT_AUDIT_TYPE_ID"), autoEnrollmentData.optInt("ENROLLMENT_AUDIT_MODULE_ID"), autoEnrollmentData.optInt("ENROLLMENT_ACCESS_MODE_ID"), MFAConfigurationHandler.CUSTOM_TOTP_AUTH_VERIFICATION_ID, authenticatorName, System.currentTimeMillis(), autoEnrollmentData.optString("IP_ADDRESS"), autoEnrollmentData.optString("HOST"), autoEnrollmentData.optString("USER_AGENT", systemUserAgentString), 1, "adssp.common.text.success");
                        }
                    } else {
                        MFAAudit.addMFAEnrollmentAudit((String) hash.get("samAccName"), autoEnrollmentData.optString("DOMAIN_NAME"), autoEnrollmentData.optString("INITIATED_BY"), autoEnrollmentData.optString("INITIATOR_DOMAIN_NAME"), autoEnrollmentData.optString("POLICY_NAME"), autoEnrollmentData.optInt("ENROLLMENT_AUDIT_TYPE_ID"), autoEnrollmentData.optInt("ENROLLMENT_AUDIT_MODULE_ID"), autoEnrollmentData.optInt("ENROLLMENT_ACCESS_MODE_ID"), MFAConfigurationHandler.CUSTOM_TOTP_AUTH_VERIFICATION_ID, authenticatorName, System.currentTimeMillis(), autoEnrollmentData.optString("IP_ADDRESS"), autoEnrollmentData.optString("HOST"), autoEnrollmentData.optString("USER_AGENT", systemUserAgentString), 3, "adssp.config.quick_enroll.custom_totp_auth.error.user_already_enrolled");
                        logger.log(Level.INFO, "The user had already been enrolled for Custom Totp Authenticator");
                    }
                   
                }
                
                if(zohoOneAuthSecret != null && !zohoOneAuthSecret.equals("-")) {
                    boolean isEnrolled = DBUtil.isRowExist(new String[]{"LOGIN_ID"}, new Long[]{loginId}, new int[]{0}, new boolean[]{true}, "SSPMobileAuthenticator", new PersistenceFactory.SSPPersistenceBean[0]);
                    if(!isEnrolled) {
                        TOTPUtil.addEnrollment(loginId, zohoOneAuthSecret, "SSPZohoOneAuthenticator",MFAConfigurationHandler.ZOHO_ONE_AUTH_VERIFICATION_ID);                 
                        MFAAudit.addMFAEnrollmentAudit((String) hash.get("samAccName"), autoEnrollmentData.optString("DOMAIN_NAME"), autoEnrollmentData.optString("INITIATED_BY"), autoEnrollmentData.optString("INITIATOR_DOMAIN_NAME"), autoEnrollmentData.optString("POLICY_NAME"), autoEnrollmentData.optInt("ENROLLMENT_AUDIT_TYPE_ID"), autoEnrollmentData.optInt("ENROLLMENT_AUDIT_MODULE_ID"), autoEnrollmentData.optInt("ENROLLMENT_ACCESS_MODE_ID"), MFAConfigurationHandler.ZOHO_ONE_AUTH_VERIFICATION_ID, (MFAConfigurationHandler.getAuthenticatorDetails().getJSONObject(Long.toString(MFAConfigurationHandler.ZOHO_ONE_AUTH_VERIFICATION_ID))).optString("AUTHENTICATOR_DISPLAY_NAME"), System.currentTimeMillis(), autoEnrollmentData.optString("IP_ADDRESS"), autoEnrollmentData.optString("HOST"), autoEnrollmentData.optString("USER_AGENT",systemUserAgentString), autoEnrollmentData.optString("SCHEDULE_NAME","-"), 1, "adssp.common.text.success");
                    } else {
                        MFAAudit.addMFAEnrollmentAudit((String) hash.get("samAccName"), autoEnrollmentData.optString("DOMAIN_NAME"), autoEnrollmentData.optString("INITIATED_BY"), autoEnrollmentData.optString("INITIATOR_DOMAIN_NAME"), autoEnrollmentData.optString("POLICY_NAME"), autoEnrollmentData.optInt("ENROLLMENT_AUDIT_TYPE_ID"), autoEnrollmentData.optInt("ENROLLMENT_AUDIT_MODULE_ID"), autoEnrollmentData.optInt("ENROLLMENT_ACCESS_MODE_ID"), MFAConfigurationHandler.ZOHO_ONE_AUTH_VERIFICATION_ID, (MFAConfigurationHandler.getAuthenticatorDetails().getJSONObject(Long.toString(MFAConfigurationHandler.ZOHO_ONE_AUTH_VERIFICATION_ID))).optString("AUTHENTICATOR_DISPLAY_NAME"), System.currentTimeMillis(), autoEnrollmentData.optString("IP_ADDRESS"), autoEnrollmentData.optString("HOST"), autoEnrollmentData.optString("USER_AGENT",systemUserAgentString),autoEnrollmentData.optString("SCHEDULE_NAME","-"), 1, "adssp.config.quick_enroll.error.user_already_enrolled");
                        logger.log(Level.INFO, "The user had already been enrolled for Zoho OneAuth Authenticator");
                    }
                }    
                if(msAuthSecret != null && !msAuthSecret.equals("-")){
                    boolean isEnrolled = DBUtil.isRowExist(new String[]{"LOGIN_ID"}, new Long[]{loginId}, new int[]{0}, new boolean[]{true}, "SSPMobileAuthenticator", new PersistenceFactory.SSPPersistenceBean[0]);
                    if(!isEnrolled) {
                        TOTPUtil.addEnrollment(loginId, msAuthSecret, "SSPMicrosoftAuthenticator",MFAConfigurationHandler.MS_AUTH_VERIFICATION_ID);
                        MFAAudit.addMFAEnrollmentAudit((String) hash.get("samAccName"), autoEnrollmentData.optString("DOMAIN_NAME"), autoEnrollmentData.optString("INITIATED_BY"), autoEnrollmentData.optString("INITIATOR_DOMAIN_NAME"), autoEnrollmentData.optString("POLICY_NAME"), autoEnrollmentData.optInt("ENROLLMENT_AUDIT_TYPE_ID"), autoEnrollmentData.optInt("ENROLLMENT_AUDIT_MODULE_ID"), autoEnrollmentData.optInt("ENROLLMENT_ACCESS_MODE_ID"), MFAConfigurationHandler.MS_AUTH_VERIFICATION_ID, (MFAConfigurationHandler.getAuthenticatorDetails().getJSONObject(Long.toString(MFAConfigurationHandler.MS_AUTH_VERIFICATION_ID))).optString("AUTHENTICATOR_DISPLAY_NAME"), System.currentTimeMillis(), autoEnrollmentData.optString("IP_ADDRESS"), autoEnrollmentData.optString("HOST"), autoEnrollmentData.optString("USER_AGENT",systemUserAgentString),autoEnrollmentData.optString("SCHEDULE_NAME","-"), 1, "adssp.common.text.success");
                    } else {
                        MFAAudit.addMFAEnrollmentAudit((String) hash.get("samAccName"), autoEnrollmentData.optString("DOMAIN_NAME"), autoEnrollmentData.optString("INITIATED_BY"), autoEnrollmentData.optString("INITIATOR_DOMAIN_NAME"), autoEnrollmentData.optString("POLICY_NAME"), autoEnrollmentData.optInt("ENROLLMENT_AUDIT_TYPE_ID"), autoEnrollmentData.optInt("ENROLLMENT_AUDIT_MODULE_ID"), autoEnrollmentData.optInt("ENROLLMENT_ACCESS_MODE_ID"), MFAConfigurationHandler.MS_AUTH_VERIFICATION_ID, (MFAConfigurationHandler.getAuthenticatorDetails().getJSONObject(Long.toString(MFAConfigurationHandler.MS_AUTH_VERIFICATION_ID))).optString("AUTHENTICATOR_DISPLAY_NAME"), System.currentTimeMillis(), autoEnrollmentData.optString("IP_ADDRESS"), autoEnrollmentData.optString("HOST"), autoEnrollmentData.optString("USER_AGENT",systemUserAgentString), autoEnrollmentData.optString("SCHEDULE_NAME","-"), 3,"adssp.config.quick_enroll.error.user_already_enrolled");       
                        logger.log(Level.INFO,"The user had already been enrolled for Microsoft Authenticator");
                    }
                }
                // An existing row for the login in SSPMobileAuthenticator keeps the current
                // secret: nothing is enrolled, and an already-enrolled audit is written with the
                // entry still counted as successful.
                if(googleAuthSecret != null && !googleAuthSecret.equals("-")){
                    boolean isEnrolled = DBUtil.isRowExist(new String[]{"LOGIN_ID"}, new Long[]{loginId}, new int[]{0}, new boolean[]{true}, "SSPMobileAuthenticator", new PersistenceFactory.SSPPersistenceBean[0]);
                    if(!isEnrolled) {
                        TOTPUtil.addEnrollment(loginId, googleAuthSecret, "SSPMobileAuthenticator",MFAConfigurationHandler.AUTHENTICATOR_VERIFICATION_ID);
                        MFAAudit.addMFAEnrollmentAudit((String) hash.get("samAccName"), autoEnrollmentData.optString("DOMAIN_NAME"), autoEnrollmentData.optString("INITIATED_BY"), autoEnrollmentData.optString("INITIATOR_DOMAIN_NAME"), autoEnrollmentData.optString("POLICY_NAME"), autoEnrollmentData.optInt("ENROLLMENT_AUDIT_TYPE_ID"), autoEnrollmentData.optInt("ENROLLMENT_AUDIT_MODULE_ID"), autoEnrollmentData.optInt("ENROLLMENT_ACCESS_MODE_ID"), MFAConfigurationHandler.AUTHENTICATOR_VERIFICATION_ID, (MFAConfigurationHandler.getAuthenticatorDetails().getJSONObject(Long.toString(MFAConfigurationHandler.AUTHENTICATOR_VERIFICATION_ID))).optString("AUTHENTICATOR_DISPLAY_NAME"), System.currentTimeMillis(), autoEnrollmentData.optString("IP_ADDRESS"), autoEnrollmentData.optString("HOST"), autoEnrollmentData.optString("USER_AGENT",systemUserAgentString), autoEnrollmentData.optString("SCHEDULE_NAME","-"), 1, "adssp.common.text.success");
                    } else {
                        MFAAudit.addMFAEnrollmentAudit((String) hash.get("samAccName"), autoEnrollmentData.optString("DOMAIN_NAME"), autoEnrollmentData.optString("INITIATED_BY"), autoEnrollmentData.optString("INITIATOR_DOMAIN_NAME"), autoEnrollmentData.optString("POLICY_NAME"), autoEnrollmentData.optInt("ENROLLMENT_AUDIT_TYPE_ID"), autoEnrollmentData.optInt("ENROLLMENT_AUDIT_MODULE_ID"), autoEnrollmentData.optInt("ENROLLMENT_ACCESS_MODE_ID"), MFAConfigurationHandler.AUTHENTICATOR_VERIFICATION_ID, (MFAConfigurationHandler.getAuthenticatorDetails().getJSONObject(Long.toString(MFAConfigurationHandler.AUTHENTICATOR_VERIFICATION_ID))).optString("AUTHENTICATOR_DISPLAY_NAME"), System.currentTimeMillis(), autoEnrollmentData.optString("IP_ADDRESS"), autoEnrollmentData.optString("HOST"), autoEnrollmentData.optString("USER_AGENT",systemUserAgentString), autoEnrollmentData.optString("SCHEDULE_NAME","-"), 3, "adssp.config.quick_enroll.error.user_already_enrolled");
                        logger.log(Level.INFO, "The user had already been enrolled for Google Authenticator");  
                    }
                }  
            }
            obj.updateRow(row);
            // The Duo step comes last, and its result becomes the return value, so a false from
            // setEnrolledforDuo makes the whole entry count as failed even though the earlier
            // steps were applied.
            if(enrollDuo) {
                boolean enrolledStatus = EnrollmentHandler.setEnrolledforDuo(loginId, delPre);
                if(enrolledStatus == false) {
                    logger.log(Level.INFO,"The user had already been enrolled for Duo Security");
                }
                return enrolledStatus;
            } 
            else {
                return true;
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "ProfileBuilder :: updateEnrollmentDO : Exception - ",e);
            return false;
        }
    }
    
    /**
     * Merges the type that EnrollmentHandler.getEnrollmentType reports for a login into the
     * SSPUserPropertyMap row in obj. It creates the row with status 1 when none exists, and does
     * nothing when the reported type is 0. Only obj is changed; the caller must persist it.
     */
    public static void updateEnrollStatusDO(DataObject obj, Long loginId, Long policyId) {
        try {
            Criteria c = new Criteria(Column.getColumn("SSPUserPropertyMap", "USER_LOGIN_ID"), loginId, 0);
            Row row = obj.getRow("SSPUserPropertyMap", c);
            Long enrollmentType = EnrollmentHandler.getEnrollmentType(loginId, policyId);
            if (row == null && enrollmentType != 0) {
                row = new Row("SSPUserPropertyMap");
                row.set("ENROLLED_TIME", System.currentTimeMillis());
                row.set("USER_LOGIN_ID", loginId);
                row.set("REGISTRATION_STATUS", new Integer(1));
                row.set("ENROLLMENT_TYPE", enrollmentType);
                obj.addRow(row);
            } else if (enrollmentType != 0) {
                Long enrollmentTypeValue = (Long) row.get("ENROLLMENT_TYPE");
                // Bits are merged with OR, so methods recorded earlier are kept. For example, a
                // stored type of 2 with a reported 4 becomes 6, and reporting 4 again leaves it at
                // 6. ENROLLED_TIME is set only when the stored type was 0; unlike
                // updateCSVEnrollment, REGISTRATION_STATUS is left as it is on this path.
                enrollmentType |= (Long) row.get("ENROLLMENT_TYPE");
                row.set("ENROLLMENT_TYPE", enrollmentType);
                row.set("MODIFIED_TIME", System.currentTimeMillis());
                if (enrollmentTypeValue == 0) {
                    row.set("ENROLLED_TIME", System.currentTimeMillis());
                }
                obj.updateRow(row);
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "ProfileBuilder :: updateEnrollStatusDO : Exception - ",e);
        }
    }
    
    private static boolean isDuplicateExists(String parentStr, String subStr) {
        String[] strArray = parentStr.split(",");
        List list = Arrays.asList(strArray);
        return list.contains(subStr);
    }
    
    /**
     * Works out which of the chosen methods the login is now actually enrolled in, and merges that
     * bitmask into the SSPUserPropertyMap row held in obj. A method counts only when it was chosen
     * for this entry and the matching registration or isEnrolled check confirms it. Only obj is
     * changed; enrollUsers persists it afterwards.
     */
    public static void updateCSVEnrollment(DataObject obj, Long loginId, Long polId, ArrayList methodsChosen) {
        try {
            // Each method adds its own power of two: 2, 4, 8, 16, 32, 16384, 65536 and 262144.
            // Since no two overlap, the sum equals a bitwise OR; for example, answers plus a
            // registered mail address give 2 + 4 = 6.
            Long enrollmentType = 0L;
            if (EnrollmentHandler.isUserQExist(loginId) && methodsChosen.contains(IdentityVerifyHandler.SQA_VERIFICATION_ID)) {
                enrollmentType += 2L;
            }
            if (EnrollmentHandler.isVCSecMailRegistered(loginId) && methodsChosen.contains(IdentityVerifyHandler.CODE_VERIFICATION_ID)) {
                enrollmentType += 4L;
            }
            if (EnrollmentHandler.isVCSecMobRegistered(loginId) && methodsChosen.contains(IdentityVerifyHandler.CODE_VERIFICATION_ID)) {
                enrollmentType += 8L;
            }
            if (EnrollmentHandler.isDuoEnrollmentRegistered(loginId) && methodsChosen.contains(IdentityVerifyHandler.DUO_VERIFICATION_ID)) {
                enrollmentType += 32L;
            }
            // The authenticator checks compare the returned string with "TRUE" ignoring case; any
            // other answer leaves that bit out.
            if(methodsChosen.contains(MFAConfigurationHandler.AUTHENTICATOR_VERIFICATION_ID)){
                if(new MobileAuthenticator().isEnrolled(MFAConfigurationHandler.AUTHENTICATOR_VERIFICATION_ID,loginId, polId, "", "",new JSONObject()).equalsIgnoreCase("TRUE")) {
                    enrollmentType += 16L;
                } 
            }  
            if(methodsChosen.contains(MFAConfigurationHandler.MS_AUTH_VERIFICATION_ID)) {
                if(new MicrosoftAuthenticator().isEnrolled(MFAConfigurationHandler.MS_AUTH_VERIFICATION_ID,loginId, polId, "", "", new JSONObject()).equalsIgnoreCase("TRUE")) {
                    enrollmentType += 16384L;
                }
            } 
            if(methodsChosen.contains(MFAConfigurationHandler.ZOHO_ONE_AUTH_VERIFICATION_ID)) {
                if(new ZohoOneAuthenticator().isEnrolled(MFAConfigurationHandler.ZOHO_ONE_AUTH_VERIFICATION_ID,loginId, polId, "", "", new JSONObject()).equalsIgnoreCase("TRUE")) {
                    enrollmentType += 65536L;
                }
            } 
            if(methodsChosen.contains(MFAConfigurationHandler.CUSTOM_TOTP_AUTH_VERIFICATION_ID)) {
                if(new CustomTOTPAuthenticator().isEnrolled(MFAConfigurationHandler.CUSTOM_TOTP_AUTH_VERIFICATION_ID,loginId, polId, "", "", new JSONObject()).equalsIgnoreCase("TRUE")) {
                    enrollmentType += 262144L;
                }
            }
            Criteria c = new Criteria(Column.getColumn("SSPUserPropertyMap", "USER_LOGIN_ID"), loginId, 0);
            Row row = obj.getRow("SSPUserPropertyMap", c);
            // A login with no matching method, so type 0, changes nothing. A new row starts with
            // the computed type and the current time as ENROLLED_TIME.
            if (row == null && enrollmentType != 0) {
                row = new Row("SSPUserPropertyMap");
                row.set("ENROLLED_TIME", System.currentTimeMillis());
                row.set("USER_LOGIN_ID", loginId);
                row.set("REGISTRATION_STATUS", new Integer(1));
                row.set("ENROLLMENT_TYPE", enrollmentType);
                obj.addRow(row);
            } else if (enrollmentType != 0) {
                Long enrollmentTypeValue = (Long) row.get("ENROLLMENT_TYPE");
                // On an existing row the status is set to 1 again and the bits are merged with OR:
                // a stored 16 and a new 6 become 22. ENROLLED_TIME is only filled when the stored
                // type was 0, while MODIFIED_TIME is renewed on every update.
                row.set("REGISTRATION_STATUS", new Integer(1));
                enrollmentType |= (Long) row.get("ENROLLMENT_TYPE");
                row.set("ENROLLMENT_TYPE", enrollmentType);
                row.set("MODIFIED_TIME", System.currentTimeMillis());
                if (enrollmentTypeValue == 0) {
                    row.set("ENROLLED_TIME", System.currentTimeMillis());
                }
                obj.updateRow(row);
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "ProfileBuilder :: updateCSVEnrollment : Exception - ",e);
        }
    }
    
}
