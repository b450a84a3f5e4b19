/*
 * Carries out self-service account operations against the directory and checks account state for
 * logon. The password reset, change, forced-change and unlock methods each register the user's
 * operation with SSPSelfServiceQueueHandler before calling ADHandler, and remove it again in a
 * finally block. Along the way they turn a NativeException into an ADSSPException carrying its
 * message. The state checks read directory attributes such as userAccountControl, accountExpires,
 * pwdLastSet, lockoutTime and logonHours; most catch their exceptions and return a default. Other
 * helpers map login rows to user ids, enforce per-policy reset and unlock limits from audit
 * counts, and build the JSON answer an agent client gets before logging in.
 */
package com.adventnet.sym.adsm.common.server.admin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.ADHandler;
import com.adventnet.sym.adsm.common.server.ADSSPException;
import com.adventnet.sym.adsm.common.server.DomainAction;
import com.adventnet.sym.adsm.common.server.NativeException;
import com.adventnet.sym.adsm.common.server.admin.authentication.ADAuthHandler;
import com.adventnet.sym.adsm.common.server.admin.authentication.ADMPUserHandler;
import com.adventnet.sym.adsm.common.server.mobile.MobileUtil;
import com.adventnet.sym.adsm.common.server.reports.AuditQueryGenerator;
import com.adventnet.sym.adsm.common.server.util.APCUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.CustomPolicyUtil;
import com.adventnet.sym.adsm.common.server.util.QueryGeneratorFactory;
import com.adventnet.sym.adsm.common.server.util.TimeZoneUtil;
import com.adventnet.sym.adsm.common.server.util.UserUtil;
import com.calvodex.adssp.server.configuration.mfa.MFAConfigurationHandler;
import com.calvodex.adssp.server.configuration.ppe.PPEHandler;
import com.calvodex.adssp.server.domain.DomainHandler;
import com.calvodex.adssp.server.security.ClientEncryptionHandler;
import com.calvodex.adssp.server.security.SecurityHandler;
import com.calvodex.adssp.server.selfservice.passwordsync.SSPSelfServiceQueueHandler;
import com.calvodex.adssp.server.util.StringUtil;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONObject;

public class SelfServiceHandler {
   
    private static Logger logger = Logger.getLogger(SelfServiceHandler.class.getName());
    /**
     * Operation names passed to the self-service queue. changePassword is used by both
     * changePassword and userMustChangePassword, so both register and remove the same kind of
     * entry.
     */
    private static String resetPassword="ResetPassword";
    private static String changePassword="ChangePassword";
    private static String unlockAccount="UnlockAccount";
    /**
     * Compared case-insensitively with the User-Agent header in preValidateAgent to choose which
     * parameters are read and which Base64 decoding applies.
     */
    private static final String PWD_SYNC_AGENT = "PwdSyncAgent";
    /**
     * Keyed by MFA verification id. Each value maps an OS name (Windows, macOS, Linux) to a map
     * whose IS_SUPPORTED entry is the string "true" or "false"; the only version entry sits on the
     * one supported pairing. The map is public and mutable, so any code can change entries after
     * class load.
     */
    public static final Hashtable<Long, Object>SSPR_MFA_SUPPORTED_AUTHS_MAP = new Hashtable<Long, Object>();
    
    static{
		// Filled once at class load. A failure is logged and leaves the map holding whatever
		// entries were already put, instead of failing class initialisation.
		try{						
			// Each double-brace block defines an anonymous HashMap subclass whose instance
			// initializer fills it. Smart-card verification on Windows is the only pairing marked
			// supported, with version 6.5.
			SSPR_MFA_SUPPORTED_AUTHS_MAP.put(MFAConfigurationHandler.SMART_CARD_VERIFICATION_ID, new HashMap<String, Object>(){{
                put("Windows",new HashMap<String, String>(){{
                    put("IS_SUPPORTED","true");
                    put("version","6.5");
                }});
                put("macOS",new HashMap<String, String>(){{
                    put("IS_SUPPORTED","false");
                    }});
                put("Linux",new HashMap<String, String>(){{
                    put("IS_SUPPORTED","false");
                }});
            }});

            // FIDO verification is registered but marked unsupported on all three listed OS names.
            SSPR_MFA_SUPPORTED_AUTHS_MAP.put(MFAConfigurationHandler.FIDO_AUTH_VERIFICATION_ID, new HashMap<String, Object>(){{
                put("Windows",new HashMap<String, String>(){{
                    put("IS_SUPPORTED","false");
                }});
                put("macOS",new HashMap<String, String>(){{
                    put("IS_SUPPORTED","false");
                    }});
                put("Linux",new HashMap<String, String>(){{
                    put("IS_SUPPORTED","false");
                }});
            }});
        }
		catch(Exception e){
            logger.log(Level.SEVERE, "SelfServiceHandler :: SSPR_MFA_SUPPORTED_AUTHS_MAP - Exception",e);
		}
	} 

     /**
     * 
     * @Method :resetPassword
     * @param Hashtable userDetails - user's corresponding details
     */
    public static void resetPassword( Long adminId, Hashtable userDetails,String updateInAllDCs, Long loginId) throws Exception
    {
    	try
    	{
	        // The queue entry is added inside the try, so the finally block removes it on every
	        // outcome, including when setPassword throws.
	        SSPSelfServiceQueueHandler.addOperationToQueue((String)userDetails.get("USER_NAME"), (String)userDetails.get("DOMAIN_NAME"), resetPassword);
	    	ADHandler.setPassword(adminId, userDetails,updateInAllDCs);            
	    	// Read before the map is changed, so the history check below still sees the caller's
	    	// original flag.
	    	Boolean resetWitTempPwd = (Boolean)userDetails.get("RESET_WITH_TEMP_PWD");
	    	// Clears the flag in the caller's own table, so a caller that reuses userDetails sees
	    	// false afterwards.
	    	if( resetWitTempPwd!=null && resetWitTempPwd )
	    		userDetails.put("RESET_WITH_TEMP_PWD", false); 
	    	// History is written only for a nonzero loginId on a reset that was not a
	    	// temporary-password reset; e.g. loginId 5 with the flag true skips the update.
	    	if ((loginId != 0l) && (resetWitTempPwd == null || !resetWitTempPwd)) {
	    		PPEHandler.updatePasswordHistory(loginId, (String) userDetails.get("PASSWORD") ,(Long) userDetails.get("POLICY_ID"));
	    	}
    	}
    	catch(NativeException ne)
    	{
    		// Only the native error message is carried into the ADSSPException; other exceptions
    		// propagate unchanged after the finally block.
    		throw new ADSSPException(ne.getExceptionMsg());
    	}
        finally
        {
            SSPSelfServiceQueueHandler.deleteFromSelfServiceQueue((String)userDetails.get("USER_NAME"), (String)userDetails.get("DOMAIN_NAME"), resetPassword);
        }    	
        
    }//End of resetPassword
 
    public static void changePwdAtNextLogon(String domainName, Long loginId, String logonName, String sid,String allDC) throws Exception
    {
        // Passes 0 as the pwdLastSet value, which the note in updateCPANLogon marks as forcing a
        // change at logon.
        updateCPANLogon(domainName, loginId, logonName, sid, allDC, 0);    	
    }// End of changePwdAtNextLogon
    
    /**
     * 
     * @Method :updateCPANLogon
     * @param  String domainName - String User's domain name
     * @param String logonName - String User's login name
     */
    public static void updateCPANLogon(String domainName, Long loginId, String logonName, String sid,String allDC, int pwdLastSetValue) throws Exception
    {
    	// Both checks must return false for the write to happen. Otherwise the method returns
    	// without an error, so callers cannot tell a skipped update from a completed one.
    	Boolean chCantCP = ADHandler.checkCantChangePassword(domainName, loginId, logonName);
    	Boolean chPwdNevExp = ADHandler.checkPasswordNeverExpires(domainName, loginId, sid);
    	if( !chCantCP && !chPwdNevExp )
    	{
    		ArrayList setAttributeList = new ArrayList(); 
    		Properties p = new Properties();
    		// Describes a single-valued write of pwdLastSet; these keys and the handler type value
    		// are consumed by ADHandler.modifyUser.
    		p.put("DATA_HANDLER_TYPE", new Long(10L));
    		p.put("ATTRIB_VALUE_COUNT", new Long(1));
    		p.put("ATTRIB_LDAP_NAME", "pwdLastSet");
    		p.put("ATTRIB_VALUE", new Long(pwdLastSetValue));// 0 to force change password at logon.
    		setAttributeList.add(p);
    		
    		// Only the set list carries an entry; the other lists are empty and the remaining
    		// optional arguments are null.
    		ADHandler.modifyUser(domainName, loginId, sid, logonName, setAttributeList, new ArrayList(), null, new ArrayList(), null, allDC);
    	}
    	
    }// End of updateCPANLogon
    
    /**
     * 
     * @Method :changePassword
     * @param  HttpServletRequest request 
     */
    public static void changePassword(HttpServletRequest request) throws Exception
    {
        String domainName=(String)request.getAttribute("domainName");
        String userName=(String)request.getAttribute("loginName");
        Long policyId = (Long)request.getAttribute("policyId");
       
        try
        {
        	// The SID lookup runs before the queue entry is added, yet the finally block still
        	// issues the delete when this check throws.
        	String sid =  UserUtil.getSID(domainName, userName);
        	if(sid == null)
			{
				// Picks the message key by domain state: if checkServerStatus reports the domain's
				// servers as not operational, that key is used; otherwise the incomplete-data key
				// is used.
				String errMsg = !ADHandler.checkServerStatus(domainName,new Long(1)) ?"adssp.error.native.domainutil.servers_not_operational":"adssp.reset_unlock.accounts.rp_ua.error_incomplete_data";                
                throw new ADSSPException(errMsg);			
			}        
            SSPSelfServiceQueueHandler.addOperationToQueue(userName, domainName, changePassword);
            HttpSession session = request.getSession();
            // The login id, the DN and the UNIQUE_ID used for decryption all come from the
            // session; a missing DN falls back to the database lookup.
            Long loginId = (Long)session.getAttribute("ADMP_SESSION_LOGIN_ID");
            Hashtable userDetails = new Hashtable();
            userDetails.put("USER_NAME", userName);
            String userDN = (String)session.getAttribute("USER_DN");
            if(userDN == null)
            	userDN = UserUtil.getUserDNFrmDB(domainName, userName);
            String isEncrypted = request.getParameter("IS_ENCRYPTED");
    	    String oldPassword = request.getParameter("oldPassword");
    	    String newPassword = request.getParameter("newPassword");
    	    // Two decoding paths. When IS_ENCRYPTED is true and the feature check passes, both
    	    // passwords are Base64-decoded and decrypted with the private key tied to the
    	    // session's UNIQUE_ID. Otherwise ClientEncryptionHandler.getPlainText recovers them.
    	    if (Boolean.parseBoolean(isEncrypted) && MobileUtil.isThisFeatureSupported(request, 145L, 141L)) {
					oldPassword = SecurityHandler.decryptMessageUsingPrivateKey(Base64.decodeBase64(oldPassword),(String)session.getAttribute("UNIQUE_ID"));
					newPassword = SecurityHandler.decryptMessageUsingPrivateKey(Base64.decodeBase64(newPassword),(String)session.getAttribute("UNIQUE_ID"));
    	    }
    	    else {
    	        oldPassword = ClientEncryptionHandler.getPlainText(oldPassword);
    	        newPassword = ClientEncryptionHandler.getPlainText(newPassword);
                }                    
            userDetails.put("USER_DN", userDN);
            userDetails.put("USER_SID", sid);
            userDetails.put("OLD_PASSWORD", oldPassword); 
            userDetails.put("NEW_PASSWORD", newPassword);
            userDetails.put("DOMAIN_NAME", domainName);
            userDetails.put("POLICY_ID", policyId);
            ArrayList colNames=new ArrayList();
            colNames.add("UPDATE_ALL_DC");
            // UPDATE_ALL_DC is read from the SSPPolicyGeneral settings of the request's policy and
            // handed to ADHandler as a string.
            Hashtable colValues=APCUtil.getRequiredPCValues((Long)request.getAttribute("policyId"),colNames,"SSPPolicyGeneral");
            String updateInAllDCs =(String)colValues.get("UPDATE_ALL_DC");   
            ADHandler.changePassword(loginId, updateInAllDCs, userDetails);
			// After a successful change, the stored TEMP_PWD detail is reset to "-" and the new
			// password is added to history. Neither step runs if ADHandler.changePassword throws.
			Hashtable<String,String> pwdDetails = new Hashtable<String,String>();
			pwdDetails.put("TEMP_PWD", "-");
			UserUtil.setUserPersonal(loginId, pwdDetails);
			PPEHandler.updatePasswordHistory(loginId,(String)userDetails.get("NEW_PASSWORD"),(Long)request.getAttribute("policyId"));	
        }
        catch(NativeException ne)
        {
            throw new ADSSPException(ne.getExceptionMsg());
        }
        catch (Exception e)
        {
            // Any other exception is rethrown as a plain Exception that keeps only its message.
            throw new Exception(e.getMessage());
        }
        finally
        {
            SSPSelfServiceQueueHandler.deleteFromSelfServiceQueue(userName, domainName, changePassword);
        }
        
    }//End of changePassword
    
	 /**
	  * Follows the same steps as changePassword but calls ADHandler.userMustChangePassword. It
	  * then looks the login id up by user name and domain for the TEMP_PWD and history steps.
	  */
	 public static void userMustChangePassword(HttpServletRequest request) throws Exception
	    {
	        String domainName=(String)request.getAttribute("domainName");
	        String userName=(String)request.getAttribute("loginName");
			Long policyId = (Long)request.getAttribute("policyId");
	        try
	        {      
				String sid =  UserUtil.getSID(domainName, userName);
				if(sid == null)
				{
					String errMsg = !ADHandler.checkServerStatus(domainName, new Long(1))?"adssp.error.native.domainutil.servers_not_operational":"adssp.reset_unlock.accounts.rp_ua.error_incomplete_data";
                    throw new ADSSPException(errMsg);
				
				}
	            SSPSelfServiceQueueHandler.addOperationToQueue(userName, domainName, changePassword);
	            HttpSession session = request.getSession();	
	            Long loginId = (Long)session.getAttribute("ADMP_SESSION_LOGIN_ID");           
	            Hashtable userDetails = new Hashtable();
	            userDetails.put("USER_NAME", userName);
				String userDN = (String)session.getAttribute("USER_DN");
				if(userDN == null)
            		userDN = UserUtil.getUserDNFrmDB(domainName, userName);                
	            userDetails.put("USER_DN", userDN);
	            userDetails.put("USER_SID", sid);
				userDetails.put("POLICY_ID", policyId);
	    	    String isEncrypted = request.getParameter("IS_ENCRYPTED");
	    	    String oldPassword = request.getParameter("oldPassword");
	    	    String newPassword = request.getParameter("newPassword");
	    	    // Same decoding choice as in changePassword.
	    	    if (Boolean.parseBoolean(isEncrypted) && MobileUtil.isThisFeatureSupported(request, 145L, 141L)) {
    					oldPassword = SecurityHandler.decryptMessageUsingPrivateKey(Base64.decodeBase64(oldPassword),(String)session.getAttribute("UNIQUE_ID"));
    					newPassword = SecurityHandler.decryptMessageUsingPrivateKey(Base64.decodeBase64(newPassword),(String)session.getAttribute("UNIQUE_ID"));
	    	    }
	    	    else {
	    	        oldPassword = ClientEncryptionHandler.getPlainText(oldPassword);
	    	        newPassword = ClientEncryptionHandler.getPlainText(newPassword);
                    }                    
	            userDetails.put("OLD_PASSWORD", oldPassword); 
	            userDetails.put("NEW_PASSWORD", newPassword);
	            userDetails.put("DOMAIN_NAME", domainName);
	            ArrayList colNames=new ArrayList();
	            colNames.add("UPDATE_ALL_DC");
	            Hashtable colValues=APCUtil.getRequiredPCValues((Long)request.getAttribute("policyId"),colNames,"SSPPolicyGeneral");
	            String updateInAllDCs =(String)colValues.get("UPDATE_ALL_DC");   
				ADHandler.userMustChangePassword(loginId, updateInAllDCs, userDetails);	
				// loginId is replaced with the id found by user name and domain, so the follow-up
				// steps target that login rather than the session's id. The TEMP_PWD reset is
				// skipped when no id is found.
				loginId = ADMPUserHandler.getLoginId(userName, domainName);
				if(loginId != null)
				{
					Hashtable<String,String> pwdDetails = new Hashtable<String,String>();
					pwdDetails.put("TEMP_PWD", "-");
					UserUtil.setUserPersonal(loginId, pwdDetails);
				}
				PPEHandler.updatePasswordHistory(loginId,(String)userDetails.get("NEW_PASSWORD"),(Long)request.getAttribute("policyId"));	
	        }
			catch(ADSSPException e){
				e.printStackTrace();
	            throw new ADSSPException(e.getMessage());
	        }
	        catch(NativeException ne)
	        {
	            throw new ADSSPException(ne.getExceptionMsg());
	        }
	        catch (Exception e)
	        {
	            throw new Exception(e.getMessage());
	        }
	        finally
	        {
	            SSPSelfServiceQueueHandler.deleteFromSelfServiceQueue(userName, domainName, changePassword);
	        }
	        
	    }//End of userMustChangePassword
    
    /**
     * 
     * @Method :unlockUser
     * @param  Hashtable userDetails - user's corresponding details
     */
    public static void unlockUser( Long loginId, String updateInAllDCs, Hashtable userDetails) throws Exception
    {
    	try
    	{
	        SSPSelfServiceQueueHandler.addOperationToQueue((String)userDetails.get("USER_NAME"), (String)userDetails.get("DOMAIN_NAME"), unlockAccount);
	    	// Refuses to unlock an account that is not locked, throwing ADSSPException with the
	    	// not-locked message key; finally still removes the queue entry.
	    	if(!com.calvodex.adssp.server.util.UserUtil.isUserLockedOut((String)userDetails.get("DOMAIN_NAME"), loginId, (String)userDetails.get("USER_DN")))
	    	{
	    		throw new ADSSPException(getS("adssp.reset_unlock.accounts.unlock_acc.error_not_locked"));
	    	}
	    	ADHandler.unlockUser(loginId, updateInAllDCs, userDetails);
    	}
    	catch(NativeException ne)
    	{
    		throw new ADSSPException(ne.getExceptionMsg());
    	}
        finally
        {
            SSPSelfServiceQueueHandler.deleteFromSelfServiceQueue((String)userDetails.get("USER_NAME"), (String)userDetails.get("DOMAIN_NAME"), unlockAccount);
        }    	
        
    }//End of unlockUser
    
    /**
     * 
     * @Method :isUserAccountDisabled
     * @param  String loginName - String User's login name
     * @param  String domainName - String User's domain name
     */

    public static Boolean isUserAccountDisabled(String loginName, String domainName)
	{
		// Defaults to false, which is also the result when the attribute lookup is empty or
		// throws.
		Boolean ret = false;
		
		try 
		{

			String [] props = new String[]{"userAccountControl"};
			Properties p = UserUtil.getUserObjectDetails(loginName, domainName, props);
			if (!p.isEmpty())
			{
				// Keeps only bit value 2 of userAccountControl; e.g. 514 & 2 = 2 gives true, while
				// 512 & 2 = 0 gives false.
				Long uAC = Long.parseLong((String)p.get("userAccountControl")) & 2;
				if(uAC == 2)
					ret = true;
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		return ret;
		
	}
    
    /**
     * 
     * @Method :isUserAccountExpired
     * @param  String loginName - User's login name
     * @param  String domainName - User's domain name
     */
    
	public static Boolean isUserAccountExpired(String loginName, String domainName) 
	{
		Boolean ret = false;
		
		try 
		{

			String [] props = new String[]{"accountExpires"};
			Properties p = UserUtil.getUserObjectDetails(loginName, domainName, props);
			if (!p.isEmpty())
			{
				Long accExpTime = Long.parseLong((String)p.get("accountExpires"));
		
				// The current time is converted with getFileTimeFromSystemTime so that it can be
				// compared with accountExpires.
				Long curTime = CommonUtil.getFileTimeFromSystemTime(System.currentTimeMillis());
				
				// 0 and Long.MAX_VALUE are both excluded, so neither value ever counts as expired;
				// any other value at or before now does.
				if( (accExpTime != 0) && (accExpTime != Long.MAX_VALUE)&& (accExpTime <= curTime))
					ret = true;
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		return ret;
		
	}
    
	/**
	 * Works from attributes the caller has already fetched. If userAccountControl or pwdLastSet is
	 * missing, the parse or equals call throws, the exception is caught, and false is returned.
	 */
	public static Boolean isUserPasswordExpired(Properties userObjProp ,String domainName,Long loginId) 
	{
		Boolean ret = false;
		
		try 
		{
			Long pwdExpireTime = 0l;
			if (userObjProp.isEmpty()){
				return ret;
			}
			
			// userAccountControl flag: password never expires
			Long pwdNeverExpire = 65536L;
			// Concatenating with "" lets the stored value be either a String or a number; e.g.
			// 66048 & 65536 = 65536, so the method returns false at once.
			Long uACFlag=Long.valueOf(userObjProp.get("userAccountControl")+"");
                        if((uACFlag & pwdNeverExpire) == pwdNeverExpire) return false;  
			String resPSO = (String)userObjProp.get("msDS-ResultantPSO");
			ArrayList pso =null;
			// A resultant PSO makes the list non-null for getMaxPwdAge. It also calls
			// DomainAction.addPwdSettingObjects for the domain and login before the age is read.
			if( resPSO!=null )
			{
				pso=new ArrayList();
				pso.add(resPSO);
				DomainAction.addPwdSettingObjects(domainName,loginId);
			}
			String pwdLSStr = (String)userObjProp.get("pwdLastSet");
			Long pwdLastSet = 0l;
			// A pwdLastSet of "0" leaves the value at 0, which skips the comparison below, so such
			// an account is reported as not expired.
			if( !pwdLSStr.equals("0") )
				pwdLastSet = (CommonUtil.getTimeForPwdProp(Long.valueOf(Long.parseLong(pwdLSStr)))).longValue();
		
			long maxPwdDays = CustomPolicyUtil.getMaxPwdAge(pso, domainName);	
			
			if( (maxPwdDays!=0) && (pwdLastSet!=0) )
			{
				// The max age is added directly to the last-set time, in the same unit that
				// getPwdExpireDays divides by 86400000; e.g. a 42-day age adds 3,628,800,000.
				pwdExpireTime = pwdLastSet+maxPwdDays;
				Long systemtime = Long.valueOf(System.currentTimeMillis());
				logger.log(Level.INFO, "pwdExpireDate "+ new Date(pwdExpireTime) + " : systemDate " + new Date(systemtime));
				// Expired when the computed expiry compares as earlier than the current time.
				if(TimeZoneUtil.dateCompare(pwdExpireTime,systemtime) < 0)
					ret = true;
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		return ret;
		
	}
    
    /**
     * 
     * @Method :isUserPasswordExpired
     * @param  String loginName - User's login name
     * @param  String domainName - User's domain name
     */
    
	public static Boolean isUserPasswordExpired(String loginName, String domainName) 
	{
		Boolean ret = false;
		
		try 
		{
			// getPwdExpireDays returns 0 on error or missing data, so only a strictly negative day
			// count means expired.
			if(getPwdExpireDays(loginName, domainName) < 0)
					ret = true;
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		return ret;
		
	}
	
	/**
     * 
     * @Method :isUserLogonPermitted
     * @param  Properties p - String User's corresponding properties
     * @return	Boolean - Permission available if true else if not permitted
     */
	
	public static Boolean isUserLogonPermitted(Properties p) 
	{
		Boolean isPermitted = false;
		
		try 
		{            
			// Returns false when the properties are empty or an exception occurs.
			Long curTime = System.currentTimeMillis();
		                
    		// E gives the abbreviated day name and k the hour of day counted 1 to 24, matching the
    		// days and hours arrays below. Both are formatted with the default locale and time
    		// zone.
    		String dateOfWeek = (new SimpleDateFormat("E")).format(new Date(curTime)); 
    		int hourInDay = Integer.parseInt((new SimpleDateFormat("k")).format(new Date(curTime)));
            if (!p.isEmpty())
			{
				String logonHours = (String)p.get("logonHours");
                // "-" and an all-f mask of 42 hex digits (168 bits, one per hour of a 7 x 24 week)
                // both allow logon at any time. A null logonHours throws here and yields false.
                if(logonHours.equalsIgnoreCase("-") || logonHours.equalsIgnoreCase("ffffffffffffffffffffffffffffffffffffffffff"))
                {
                    isPermitted = true;
                }
                else
                {
                    String[] days = new String[]{"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
                    int[] hours = new int[]{1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24};
                    // The loop walks 7 days x 24 hours, reading one hex digit of logonHours at
                    // position dayByte[bytes] and testing one of its four bits for each hour.
                    int [] dayByte = new int[]{41,40,1,0,3,2,5,4,7,6,9,8,11,10,13,12,15,14,17,16,19,18,21,20,23,22,25,24,27,26,29,28,31,30,33,32,35,34,37,36,39,38,41};
                    int bytes= 0; 
                    // k starts at 3, so the first hour tests bit 3 of the first digit read. The
                    // next hour finds k at 4, moves bytes to 1 and resets k to 0; from then on
                    // each digit covers four consecutive hours, bit 0 to bit 3.
                    int k=3;
                    for(int daysCount=0;daysCount<days.length;daysCount++)
                    {  
                        for(int hoursCount=0;hoursCount<hours.length;hoursCount++)
                        { 
                            if(k==4)
                            {
                               bytes++;
                               k=0;
                            }
                            char c = logonHours.charAt(dayByte[bytes]);
                            int t = Character.digit(c,16); 
                            // 2 to the power k for k from 0 to 3 gives masks 1, 2, 4 or 8; e.g.
                            // digit 'a' (10) with k=1 gives 10 & 2 = 2, so that hour is permitted.
                            BigDecimal d=new BigDecimal(2);
                            d=d.pow(k++);
                            String day = days[daysCount];
                            int hour = hours[hoursCount];
                            // Returns at the first day and hour that match now. If none match,
                            // both loops end and false is returned.
                            if(day.equals(dateOfWeek) && hour == hourInDay)
                            {
                                isPermitted = ((t & d.byteValue()) == d.byteValue());
                                logger.log(Level.INFO, days[daysCount]+" - "+hours[hoursCount]+" : "+isPermitted);
                                return isPermitted;
                            }
                        }
                    } 
                 }  
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		return isPermitted;
		
	}
	
	/**
     * 
     * @Method :getPwdExpireDays
     * @param  String loginName - User's login name
     * @param  String domainName - User's domain name
     * @return	Long - No of days for the password gets expired
     */
	public static Long getPwdExpireDays(String loginName, String domainName) 
	{
		// The result stays 0 when the lookup is empty, when the max age or pwdLastSet is 0, and on
		// any exception.
		Long days = 0l;
		
		try 
		{

			String [] props = new String[]{"pwdLastSet", "msDS-ResultantPSO"};
			Properties p = UserUtil.getUserObjectDetails(loginName, domainName, props);
			if (!p.isEmpty())
			{
				String resPSO = (String)p.get("msDS-ResultantPSO");
				ArrayList pso =null;
				if( resPSO!=null )
				{
					pso=new ArrayList();
					pso.add(resPSO);
				}
				String pwdLSStr = (String)p.get("pwdLastSet");
				Long pwdLastSet = 0l;
				if( !pwdLSStr.equals("0") )
                {
					// getNoOfDays turns the stored pwdLastSet value into a day count that is
					// subtracted from the max age below.
					pwdLastSet = CommonUtil.getNoOfDays(Long.valueOf(Long.parseLong(pwdLSStr)));
                }
			
				// The max age is divided by 86400000, the milliseconds in a day. E.g.
				// 3,628,800,000 becomes 42; if getNoOfDays yields 45, the result is -3, which
				// isUserPasswordExpired treats as expired.
				long maxPwdDays = CustomPolicyUtil.getMaxPwdAge(pso,domainName)/86400000;	
				
				if( (maxPwdDays!=0) && (pwdLastSet!=0) )
					days = maxPwdDays-pwdLastSet; 
				
				logger.log(Level.INFO, "pwdLastSet = "+pwdLastSet+". "+"maxPwdDays = "+maxPwdDays+". "+"Soon-to-Expire in  = "+days);
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}	
		return days;
	}//end of getPwdExpireDays
    
    /**
     * 
     * @Method :isUserAccountActive
     * @param  HttpServletRequest request
     * @param  Properties p - User's corresponding properties
     */
    
	
	public static Boolean isUserAccountActive(HttpServletRequest request, Properties p) 
	{
		// Starts true. The checks run in the order lock, expiry, disabled, logon hours; only the
		// first failing one sets login_status on the request to its message key.
		Boolean ret = true;
		
		try 
		{
			Long systemTime = System.currentTimeMillis();
			Long previousDay = TimeZoneUtil.getDateInMillis(new Date(systemTime), -1);
			// Now is taken as one day before the current time, via getDateInMillis with -1, then
			// converted into the unit compared below with lockoutTime and accountExpires.
			Long curTime = CommonUtil.getFileTimeFromSystemTime(previousDay);
			
			String lockOutTimeS = (String)p.get("lockoutTime");
			String lockOutDuration = (String)p.get("lockoutDuration");
			Long lockOutTime=0l, duration=0l;
			// Missing or empty lockout values count as 0, which means not locked. accountExpires,
			// userAccountControl and pwdLastSet have no such guard: a missing one throws, is
			// caught, and the method returns true.
			lockOutTime = lockOutTimeS!=null && !lockOutTimeS.equals("") ? Long.parseLong(lockOutTimeS):0L;
			duration = lockOutDuration!=null && !lockOutDuration.equals("") ? Long.parseLong(lockOutDuration):0L;
			
			Long accExpTime = Long.parseLong((String)p.get("accountExpires"));
			Long uAC = Long.parseLong((String)p.get("userAccountControl")) & 2;
			Long pwdLastSet = Long.parseLong((String)p.get("pwdLastSet"));

			// Locked when lockoutTime is set and either the duration is 0 or now lies in
			// [lockoutTime, lockoutTime + duration); e.g. lockout 1000 with duration 500 is locked
			// at 1200 but not at 1500.
			if((lockOutTime != 0) && (duration == 0 || ((curTime >= lockOutTime) && (curTime < lockOutTime+duration))))
			{
				logger.log(Level.INFO, "Account Lock Test - Lock Duration : "+duration+" : current time : "+curTime );
				request.setAttribute("login_status", "adssp.login.common.error.acc_has_locked");
				ret = false;
			}
			else if( (accExpTime != 0) && (accExpTime != Long.MAX_VALUE)&& (accExpTime <= curTime))
			{
				logger.log(Level.INFO, "Account Expired - accExpTime : "+accExpTime+" : current time : "+curTime );
				request.setAttribute("login_status", "adssp.login.common.error.acc_has_expired");
				ret = false;
			}
			else if(uAC == 2) 
			{
				logger.log(Level.INFO, "Account Expired - uAC : "+uAC );
				request.setAttribute("login_status", "adssp.login.common.error.acc_has_disabled");
				ret = false;
			}
			else if(pwdLastSet != 0 && p.get("logonHours") != null && !isUserLogonPermitted(p)) 
			{
				logger.log(Level.INFO, "The user account is restricted");
				request.setAttribute("login_status", "adssp.login.common.error.acc_has_restricted");
				ret = false;
			}
			
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		return ret;
		
	}
    
    
    /**
     * 
     * @Method :getUserId
     * @param  Long loginId - User's corresponding loginId
     * @return :Long userId
     */
    
    public static Long getUserId(Long loginId) throws Exception
	{
		// Returns null when no AaaLogin row has this login id; otherwise returns USER_ID from the
		// first matching row.
		Criteria crit = new Criteria(new Column("AaaLogin", "LOGIN_ID"), loginId, 0, false);
		Long authorizedId = null;
		DataObject obj = CommonUtil.getPersistence().get("AaaLogin", crit);
		if(!obj.isEmpty()){
			Row r = obj.getFirstRow("AaaLogin");
			authorizedId = (Long)r.get("USER_ID");
		}
		
		return authorizedId;
        }    

    /**
     * 
     * @Method :getUserId
     * @param  String samAccountName - User's corresponding SAMAccountName
     * @param  String domain - User's corresponding domainName
     * @return :Long userId
     */
 public static Long getUserId(String samAccountName,String domain) throws Exception
 	{
		Long authorizedId = null;
		Criteria crit = new Criteria(new Column("AaaLogin", "NAME"), samAccountName, 0, false);
		crit = crit.and(new Criteria(new Column("AaaLogin", "DOMAINNAME"), domain, 0));
		DataObject obj = CommonUtil.getPersistence().get("AaaLogin", crit);
		// When no login row matches the name and domain, the domain user is added first and
		// USER_ID is read from the account data fetched afterwards. A plain lookup can therefore
		// create a login.
		if(obj.isEmpty()){
	       	 ADMPUserHandler.addDomainUser(samAccountName, domain);
	       	 DataObject accountDO = ADAuthHandler.getAccountDO(samAccountName, domain, "System");    	 
	       	 Row r = accountDO.getRow("AaaLogin");
	       	 authorizedId = (Long)r.get("USER_ID");
		}
		else
		{
			Row r = obj.getFirstRow("AaaLogin");
			authorizedId = (Long)r.get("USER_ID");
		}
	   
		return authorizedId;
 
 	}

 	/**
 	 * Returns its argument unchanged, so unlockUser throws with the message key itself.
 	 */
 	private static String getS(String s) {
		return s;
	}
 
    	
    /**
    *
    * @Method isPSSLimitExceeded
    *
    * Checking wheather the user has exceeded the PSS Limitation from the UI
    * @param samAccountName
    * @param auditType
    * @param policyId
    *
    */  
    public static boolean isPSSLimitExceeded(String samAccountName,String domain,String auditType,Long policyId){
    long endtime = 0;
	long startime = 0;
	long preventRpUaLimit = 0;
	int preventRpUaDays = 0;
	int preventRpUa = 0;
	boolean ret = false;
        try{
	  Calendar cal = Calendar.getInstance();
//	  Checking about the blocking Limitation for this policyId.
	  Criteria crit = new Criteria(Column.getColumn("SSPBlocking", "POLICY_ID"),policyId,0);
	  DataObject d = DataAccess.get("SSPBlocking",crit);
	  if (!d.isEmpty())
	  {
	   // If we have the value,get the Limitation value.
		Row r = d.getRow("SSPBlocking");
		// PREVENT_RU is a bit set: 2 enables the reset limit and 4 enables the unlock limit; e.g.
		// 6 enables both. Any other auditType, or an unset bit, leaves the limit at 0 and the
		// result false.
		preventRpUa = Integer.parseInt(r.get("PREVENT_RU").toString());
		if(auditType.equals("reset") &&  ((preventRpUa & 2) == 2)) {
		  preventRpUaLimit = Long.parseLong(r.get("PREVENT_RP_LIMIT").toString());
		  preventRpUaDays = Integer.parseInt(r.get("PREVENT_RP_DAYS").toString());
		} else if(auditType.equals("unlock") && ((preventRpUa & 4) == 4)) {
		  preventRpUaLimit = Long.parseLong(r.get("PREVENT_UA_LIMIT").toString());
		  preventRpUaDays = Integer.parseInt(r.get("PREVENT_UA_DAYS").toString());
		}
		 // A count is made only when both the limit and the day span are positive.
		 if(preventRpUaLimit > 0 && preventRpUaDays > 0) {
	        endtime  = cal.getTimeInMillis();
	        // The window starts at midnight of the day that lies days-1 back and ends now, so it
	        // spans that many calendar days including today; e.g. 3 days checked on Wednesday
	        // afternoon starts on Monday at 00:00.
	        cal.add(Calendar.DATE,(-preventRpUaDays)+1);
	        cal.set(Calendar.HOUR_OF_DAY, 0);
	        cal.set(Calendar.MINUTE, 0);
	        cal.set(Calendar.SECOND, 0);
	        cal.set(Calendar.MILLISECOND, 0);
		startime  = cal.getTimeInMillis();
		// This call may add the user when no login row exists yet.
		Long userId = SelfServiceHandler.getUserId(samAccountName, domain);
//	    Getting the count for this filterCriteria.	
	        Map countQueryMap = new HashMap();
	        countQueryMap.put("domain",domain);
	        countQueryMap.put("startTime",startime);
	        countQueryMap.put("endTime",endtime);
	        countQueryMap.put("userId",userId);
		   QueryGeneratorFactory qg_Obj = new QueryGeneratorFactory();
	   	   AuditQueryGenerator cntObj = qg_Obj.getInstance();
	      	long cnt = cntObj.getResetUnlockCount(countQueryMap, auditType);
      		   // The limit counts as exceeded once the audited count reaches it; e.g. limit 3 with
      		   // 3 recorded resets returns true.
      		   if(cnt>=preventRpUaLimit)
      			ret = true;
      		  }
		   }
        }catch(Exception e){
	 	// Any exception is printed and the method returns false.
	 	e.printStackTrace();
	       }
	return ret;
      }
    /**
    *
    * @Method preValidateAgent
    *
    * Check DC status while logging in the PasswordChangeAgent.
    *
    */      
    public static JSONObject preValidateAgent(HttpServletRequest request) {
        // If an exception occurs, the returned JSON holds only the keys put before the failure.
        JSONObject result = new JSONObject();
        Boolean isDCAvailable = true;
        Boolean isUserRestricted = false;
        String objectGUID =null;
        try{
            String userAgent = request.getHeader("User-Agent");
            // PwdSyncAgent sends the domain only as domainName; other clients may send domainName
            // or, when it is empty, domain. A missing User-Agent header makes the equalsIgnoreCase
            // call below throw.
            String domainName = PWD_SYNC_AGENT.equalsIgnoreCase(userAgent) ? request.getParameter("domainName"): (!StringUtil.isEmpty(request.getParameter("domainName")) ? request.getParameter("domainName") : request.getParameter("domain"));
            String loginName = request.getParameter("loginName");
            if(userAgent.equalsIgnoreCase("ADSSPClientSoftware")){
                // Spaces are turned back into '+' before Base64 decoding, because form decoding
                // turns a '+' in Base64 text into a space.
                domainName =  domainName.replaceAll(" ", "+");
                loginName =  loginName.replaceAll(" ", "+");
                byte[] decodedDomain = Base64.decodeBase64(domainName);
                domainName = new String(decodedDomain);
                byte[] decodedName = Base64.decodeBase64(loginName);
                loginName = new String(decodedName);
            }
           if (PWD_SYNC_AGENT.equalsIgnoreCase(userAgent)) {
                // The version header is compared after removing its dots; e.g. "2.1" becomes 21
                // and the login name is Base64-decoded, while "2.0" becomes 20 and the name is
                // used as sent. A missing header counts as 0.
                long version = request.getHeader("version") != null ? Long.parseLong(request.getHeader("version").replace(".", "")) : 0;                
                if(version >= 21)
                {
                    loginName = loginName.replaceAll(" ", "+");
                    byte[] decodedName = Base64.decodeBase64(loginName);
                    loginName = new String(decodedName);
                }
            }
            // DOMAIN_NAME is recorded before any UPN or backslash-form name is resolved, so it
            // holds the domain as received.
            result.put("DOMAIN_NAME", domainName);
            if (loginName.contains("@") || loginName.contains("\\")) {
			    Hashtable h = UserUtil.getLogonNameFromUPN(loginName,domainName);
				loginName = (String)h.get("userName");
				domainName = (String)h.get("domainName");
            }
            JSONObject domainDetails = DomainHandler.getDomainDetails(domainName);
            // Replaced by the name from the domain record, or by "" when the record has none.
            domainName = (domainDetails.has("DOMAIN_NAME")) ? domainDetails.optString("DOMAIN_NAME",null) : "";
            if(!ADHandler.checkServerStatus(domainName, new Long(1))){
               isDCAvailable = false;
            }
              if(domainName != null && domainName != "") { 
                objectGUID =  UserUtil.getReqUserAttribute(loginName, domainName, "OBJECT_GUID");
             }
            // isUserRestricted is called even when objectGUID is still null.
            if (PolicyHandler.isUserRestricted(objectGUID)) {
                isUserRestricted = true;
            }
            // POLICY_ID is added only when the domain's servers are reported available and the
            // user is not restricted.
            if(isDCAvailable && !isUserRestricted){
               Hashtable h = PolicyHandler.checkPermission(domainName, loginName);
               Long policyId = (Long)h.get("policyId");
               result.put("POLICY_ID", policyId);
            }
            result.put("LOGIN_NAME", loginName);
            result.put("DC_STATUS", isDCAvailable);
            result.put("IS_USER_RESTRICTED",isUserRestricted);
        } catch(Exception e){
            e.printStackTrace();
        }
        return result;
    }
}
