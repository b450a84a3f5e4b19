/*
 * Builds and stores each policy's identity-verification settings. Authenticator rows come from
 * MFAConfigurationHandler for several settings tables. They are merged into one JSONObject keyed
 * by priority ("1", "2", …), with mail and SMS folded into a single code entry and some IDs
 * translated to this class's own constants. A shared processedAuths list stops an authenticator
 * that an earlier table already added from being added again. The same class reads and writes the
 * security-question and verification-order tables, makes verification codes, saves AD question and
 * SAML IdP settings, and stores SAML login state. Most methods catch their own exceptions and
 * return a partial or default result.
 */
package com.adventnet.sym.adsm.common.server.configuration;

import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.admin.AdvancedPolicyHandler;
import com.adventnet.sym.adsm.common.server.admin.authentication.ADMPUserHandler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.mobile.MobileUtil;
import com.adventnet.sym.adsm.common.server.util.StrUtil;
import com.calvodex.ads.fw.iamapps.handler.sso.idpauth.SAMLIDPAuthHandler;
import com.calvodex.adssp.server.configuration.mfa.MFAConfigurationHandler;
import com.calvodex.adssp.server.configuration.mfa.MFAUtil;
import com.calvodex.adssp.server.util.CommonUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.validator.DynaValidatorForm;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every member is static and the class keeps no mutable state. The Long constants below are the
 * IDs this class writes as VERIFICATION_ID, and callers must not mix them with
 * MFAConfigurationHandler's IDs without the translation the methods apply.
 */
public class IdentityVerifyHandler {

    public static final Long SQA_VERIFICATION_ID = 1l;
    /**
     * One ID stands for both mail and SMS code delivery, so a policy with both shows a single code
     * entry.
     */
    public static final Long CODE_VERIFICATION_ID = 2l;
    public static final Long AUTHENTICATOR_VERIFICATION_ID = 3l;
    public static final Long DUO_VERIFICATION_ID = 4l;
    public static final Long RSA_VERIFICATION_ID = 5l;
    public static final Long RADIUS_VERIFICATION_ID = 6l;
    public static final Long PN_VERIFICATION_ID= 7l;
    public static final Long FINGER_PRINT_VERIFICATION_ID= 8l;
    public static final Long QR_CODE_VERIFICATION_ID= 9l;
    public static final Long TOTP_VERIFICATION_ID= 10l;

    public static final Long SAML_IDP_VERIFICATION_ID= 11l;
    public static final Long AD_SQA_VERIFICATION_ID = 12l;
    public static final Long MS_AUTH_VERIFICATION_ID = 13l;
    public static final Long YUBIKEY_AUTH_VERIFICATION_ID = 14l;
    public static final Long ZOHO_ONE_AUTH_VERIFICATION_ID = 15l;
    public static final Long SMARTCARD_AUTH_VERIFICATION_ID = 16l;
    public static final Long CUSTOM_TOTP_AUTH_VERIFICATION_ID = 17l;
    public static final Long AZURE_NPS_MFA_VERIFICATION_ID = 18l;
    public static final Long FIDO_AUTH_VERIFICATION_ID = 19l;

    /**
     * Passed to SAMLIDPAuthHandler.getIDPLoginUrl when a SAML IdP login request is built for
     * verification.
     */
    public static final Long MFA_AUTH_MODE_BIT = 2L;
        
    /**
     * Fallback code length used when the policy has no VERIFICATION_CODE_LENGTH or has "-1".
     */
    public static final int VERIFICATION_CODE_LENGTH = 8;
    /**
     * Value matched against PC_MODULE_ID when getSAMLEnabledDomains looks for policies.
     */
    public static final int ID_VERIFY_MODULE_ID = 3;
    
    public static final Long UNSUPPORTED_MFA_METHODS[]={DUO_VERIFICATION_ID,RSA_VERIFICATION_ID,RADIUS_VERIFICATION_ID};
    
    /**
     * Merges five settings tables into one priority map, starting with enrollment. Each later
     * table starts at identDetails.length()+1, so numbering continues without gaps: if enrollment
     * yields keys "1" and "2", the MFA entries start at "3". An authenticator already placed by an
     * earlier table is skipped later, so its earlier priority wins.
     */
    public static JSONObject getIdentityDetails(Long policyId,HttpServletRequest request,boolean checkNonSup)
    {
        JSONObject identDetails=new JSONObject();
        List<Long> processedAuths=new ArrayList<>();
        
        try 
        {
            JSONObject requestObject = new JSONObject();
            // Both parsers fill the same requestObject, which MFAConfigurationHandler uses for
            // every lookup below.
            CommonUtil.parseRequest(request, requestObject);
            MFAUtil.parseRequestForMFA(request, requestObject);
            
            JSONArray mfaDetails=MFAConfigurationHandler.getIdentityDetails(policyId, requestObject, checkNonSup, "SSPMFAVerificationsSettings", true);
            JSONArray tfaDetails=MFAConfigurationHandler.getIdentityDetails(policyId, requestObject, checkNonSup, "SSPTFAVerificationsSettings", true);
            JSONArray ssoMfaDetails=MFAConfigurationHandler.getIdentityDetails(policyId, requestObject, checkNonSup, "SSPSSOAppsMFAVerificationsSettings", true);
            JSONArray winTFADetails=MFAConfigurationHandler.getIdentityDetails(policyId, requestObject, checkNonSup, "SSPWinTFAVerificationsSettings", true);
            JSONArray enforcedAuthDetails=MFAConfigurationHandler.getIdentityDetails(policyId, requestObject, checkNonSup, "SSPEnrollmentSettings", true);
        
            // Enrollment goes first because processedAuths makes the first table to list an
            // authenticator decide its place and mandatory flag.
            appendIdentityDetails(identDetails,enforcedAuthDetails,processedAuths,1L);
            appendIdentityDetails(identDetails,mfaDetails,processedAuths,identDetails.length()+1L);
            appendIdentityDetails(identDetails,tfaDetails,processedAuths,identDetails.length()+1L);
            appendIdentityDetails(identDetails,ssoMfaDetails,processedAuths,identDetails.length()+1L);
            appendIdentityDetails(identDetails,winTFADetails,processedAuths,identDetails.length()+1L);
        } 
        catch (Exception e) 
        {
            // If a lookup or append fails, the entries appended so far are still returned.
            e.printStackTrace();
        }
        
        return identDetails;
    }

    /**
     * Same as getIdentityDetails but uses only the MFA table, and requests from the native mobile
     * app drop the authenticators that app cannot handle. Priorities start at "1".
     */
    public static JSONObject getMFAIdentityDetails(Long policyId,HttpServletRequest request,boolean checkNonSup)
    {
        JSONObject identDetails=new JSONObject();
        List<Long> processedAuths=new ArrayList<>();
        
        try 
        {
            JSONObject requestObject = new JSONObject();
            CommonUtil.parseRequest(request, requestObject);
            MFAUtil.parseRequestForMFA(request, requestObject);
            
            JSONArray mfaDetails=MFAConfigurationHandler.getIdentityDetails(policyId, requestObject, checkNonSup, "SSPMFAVerificationsSettings", true);
            
            // The filter runs only for the native app, so browser clients see the full list.
            if(MobileUtil.isNativeApp(request)) {
            	mfaDetails=removeUnsupportedAuths(request, mfaDetails);
            }
            
            appendIdentityDetails(identDetails,mfaDetails,processedAuths,1L);
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
        }
        
        return identDetails;
    }
    
    /**
     * Returns a new array in the original order. An entry is kept unless its AUTHENTICATOR_ID
     * matches one of the listed IDs and the matching MobileUtil check for this request fails.
     * AZURE_NPS_MFA_VERIFICATION_ID has no check and is always dropped. IDs not named in the
     * condition always pass.
     */
    public static JSONArray removeUnsupportedAuths(HttpServletRequest request, JSONArray mfaDetails) {
    	JSONArray resultArray = new JSONArray();
    	for(int i=0;i<mfaDetails.length();i++) {
    		JSONObject mfaDetail=mfaDetails.optJSONObject(i);
    		Long verificationId=mfaDetail.optLong("AUTHENTICATOR_ID");
    		
    		// Skip authenticators the native app does not support
    		if( (!verificationId.equals(MFAConfigurationHandler.AD_SQA_VERIFICATION_ID) || MobileUtil.isMFASupportedApp(request) )
    			&& ( !verificationId.equals(MFAConfigurationHandler.CUSTOM_TOTP_AUTH_VERIFICATION_ID) || MobileUtil.isThisFeatureSupported(request, 161L, 157L) )
    			&& ( !verificationId.equals(MFAConfigurationHandler.ZOHO_ONE_AUTH_VERIFICATION_ID) || MobileUtil.isThisFeatureSupported(request, 161L, 157L) )
    			&& ( !verificationId.equals(MFAConfigurationHandler.YUBIKEY_AUTH_VERIFICATION_ID) || MobileUtil.isThisFeatureSupported(request, 145L, 141L) )
    			&& ( !verificationId.equals(MFAConfigurationHandler.MS_AUTH_VERIFICATION_ID) || MobileUtil.isThisFeatureSupported(request, 145L, 141L) )
    			&& !verificationId.equals(MFAConfigurationHandler.AZURE_NPS_MFA_VERIFICATION_ID)
    			&& ( !verificationId.equals(MFAConfigurationHandler.SAML_IDP_VERIFICATION_ID) || MobileUtil.isSAMLSupported(request) ) ) {
    			
    			resultArray.put(mfaDetail);
    		}
    	}
    	return resultArray;
    }
    
    /**
     * Appends one table's enabled authenticators to identityDetails under consecutive priority
     * keys from startingPriority. A first pass sets isVCMandatory if any mail or SMS row is
     * mandatory, whether or not it is enabled. The second pass writes entries. For example, with
     * rows mail enabled, SMS enabled and mandatory, X enabled, and start 1, this gives "1" as the
     * code entry with IS_MANDATORY true and "2" as X. startingPriority is a local copy, so callers
     * get the next start from identityDetails.length().
     */
    private static void appendIdentityDetails(JSONObject identityDetails,JSONArray mfaDetails,List<Long> processedAuths,Long startingPriority) throws Exception
    {
        // Display names are looked up by the untranslated MFAConfigurationHandler ID.
        // getJSONObject throws if an ID has no entry, which aborts the rest of this table and
        // every later one in the caller.
        JSONObject authDetails=MFAConfigurationHandler.getAuthenticatorDetails();
        boolean isVCMandatory=false;
        
        for(int i=0;i<mfaDetails.length();i++)
        {
            JSONObject mfaDetail=mfaDetails.getJSONObject(i);
            Long verificationId=mfaDetail.optLong("AUTHENTICATOR_ID");
            
            if(mfaDetail.optBoolean("IS_MANDATORY") && (verificationId.equals(MFAConfigurationHandler.MAIL_VERIFICATION_ID) || verificationId.equals(MFAConfigurationHandler.SMS_VERIFICATION_ID)))
            {
                isVCMandatory=true;
            }
        }
        
        boolean isVCAdded=false;
        for(int i=0;i<mfaDetails.length();i++)
        {
            JSONObject mfaDetail=mfaDetails.getJSONObject(i);
            Long verificationId=mfaDetail.optLong("AUTHENTICATOR_ID");
            
            if(mfaDetail.optBoolean("IS_ENABLED"))
            {
                JSONObject json=new JSONObject();
                
                // Mail and SMS share one slot, placed at the position of the first enabled one of
                // them.
                if(verificationId.equals(MFAConfigurationHandler.MAIL_VERIFICATION_ID) || verificationId.equals(MFAConfigurationHandler.SMS_VERIFICATION_ID))
                {
                    // isVCAdded is set before the processedAuths check, so a second mail or SMS
                    // row in this table is skipped even when an earlier table already produced the
                    // code entry.
                    if(isVCAdded)
                    {
                        continue;
                    }
                    isVCAdded=true;
                        
                    if(processedAuths.contains(IdentityVerifyHandler.CODE_VERIFICATION_ID))
                    {
                        continue;
                    }
                    
                    // The code entry's mandatory flag comes from the first pass, so it is true if
                    // either delivery channel is mandatory.
                    json.put("VERIFICATION_ID",IdentityVerifyHandler.CODE_VERIFICATION_ID);
                    json.put("PRIORITY",startingPriority);
                    json.put("IS_MANDATORY",isVCMandatory);
                    
                    processedAuths.add(IdentityVerifyHandler.CODE_VERIFICATION_ID);
                }
                else
                {
                    // processedAuths holds untranslated IDs, plus CODE_VERIFICATION_ID for the
                    // merged entry.
                    if(processedAuths.contains(verificationId))
                    {
                        continue;
                    }
                    processedAuths.add(verificationId);
                    
                    // Translates the MFAConfigurationHandler IDs that have counterparts here, such
                    // as MS_AUTH_VERIFICATION_ID and FIDO_AUTH_VERIFICATION_ID. Any other ID is
                    // written unchanged.
                    json.put("VERIFICATION_ID",verificationId.equals(MFAConfigurationHandler.MS_AUTH_VERIFICATION_ID) ? IdentityVerifyHandler.MS_AUTH_VERIFICATION_ID : verificationId.equals(MFAConfigurationHandler.YUBIKEY_AUTH_VERIFICATION_ID) ? IdentityVerifyHandler.YUBIKEY_AUTH_VERIFICATION_ID : verificationId.equals(MFAConfigurationHandler.ZOHO_ONE_AUTH_VERIFICATION_ID) ? IdentityVerifyHandler.ZOHO_ONE_AUTH_VERIFICATION_ID : verificationId.equals(MFAConfigurationHandler.SMART_CARD_VERIFICATION_ID) ? IdentityVerifyHandler.SMARTCARD_AUTH_VERIFICATION_ID : MFAConfigurationHandler.CUSTOM_TOTP_AUTH_VERIFICATION_ID.equals(verificationId) ? IdentityVerifyHandler.CUSTOM_TOTP_AUTH_VERIFICATION_ID : MFAConfigurationHandler.AZURE_NPS_MFA_VERIFICATION_ID.equals(verificationId) ? IdentityVerifyHandler.AZURE_NPS_MFA_VERIFICATION_ID : MFAConfigurationHandler.FIDO_AUTH_VERIFICATION_ID.equals(verificationId) ? IdentityVerifyHandler.FIDO_AUTH_VERIFICATION_ID : verificationId);
                    json.put("IS_MANDATORY",mfaDetail.optBoolean("IS_MANDATORY"));
                    json.put("PRIORITY",startingPriority);
                }
                
                json.put("VERIFICATION_DISPLAY_NAME",authDetails.getJSONObject(verificationId.toString()).optString("AUTHENTICATOR_DISPLAY_NAME"));
                
                // Priority only advances when an entry is written, so the keys stay gapless. The
                // callers' length()+1 arithmetic depends on this.
                identityDetails.put(startingPriority.toString(),json);
                startingPriority++;
            }
        }
    } 
    
    /**
     * Convenience overload that always passes true for checkNonSup.
     */
    public static JSONObject getIdentityDetails(Long policyId,HttpServletRequest request)
    {
        return getIdentityDetails(policyId, request, true);
    }
    
    /**
     * Copies every column of the policy's first SSPQASettings row into the result. It adds
     * NO_OF_QUES as the sum of the predefined and user-defined question counts, so 3 and 2 give
     * 5L. It then adds HIDE_ANSWER and ENCRYPT_TWO_WAY from SSPSecurity. A missing row leaves its
     * keys out.
     */
    public static JSONObject getQASettings(Long policyId)
    {
        JSONObject qaSettings = new JSONObject();
        
        try 
        {
            DataObject dataObject = null;
            Row row = null;
            List columnList = null;
            String column = null;
            Criteria crit = null;

            crit = new Criteria(Column.getColumn("SSPQASettings", "POLICY_ID"), policyId, 0);
            dataObject = com.adventnet.sym.adsm.common.server.util.CommonUtil.getPersistence().get("SSPQASettings", crit);
            row = dataObject.getFirstRow("SSPQASettings");
            if (row != null) {
                columnList = row.getColumns();
                for (int j = 0; j < columnList.size(); j++) {
                    column = (String) columnList.get(j);
                    qaSettings.put(column, (Object) row.get(column));
                }
                // Both counts are cast to Integer. A null count throws, and the catch then returns
                // the result without the SSPSecurity keys.
                Long totalQe =(long)(((Integer)row.get("PRE_DEFINED_QUESTIONS")).intValue()+((Integer)row.get("USER_DEFINED_QUESTIONS")).intValue());
                qaSettings.put("NO_OF_QUES",totalQe);
            }
            
            crit = new Criteria(Column.getColumn("SSPSecurity", "POLICY_ID"), policyId, 0);
            dataObject = com.adventnet.sym.adsm.common.server.util.CommonUtil.getPersistence().get("SSPSecurity", crit);
            row = dataObject.getFirstRow("SSPSecurity");
            if (row != null) {
                qaSettings.put("HIDE_ANSWER", (Object) row.get("HIDE_ANSWER"));
                qaSettings.put("ENCRYPT_TWO_WAY", (Object) row.get("ENCRYPT_TWO_WAY"));
            }
        } 
        catch (Exception ex) 
        {
            ex.printStackTrace();
        }
        
        return qaSettings;
    }

    /**
     * Updates the policy named by the "policyId" request parameter. A missing or non-numeric value
     * throws in parseLong and nothing is saved. QA columns whose parameter is absent keep their
     * stored value. The two SSPSecurity flags are written as 0 when absent.
     */
    public static void setQASettings(HttpServletRequest request) 
    {
        try 
        {    
            Long policyId = Long.parseLong(request.getParameter("policyId"));

            DataObject dataObject = null;
            List columnList = null;
            String column = null;
            Criteria crit = null;
            
            crit = new Criteria(Column.getColumn("SSPQASettings", "POLICY_ID"), policyId, 0);
            dataObject = com.adventnet.sym.adsm.common.server.util.CommonUtil.getPersistence().get("SSPQASettings", crit);

            Row r = dataObject.getFirstRow("SSPQASettings");
            if (r != null) {
                columnList = r.getColumns();
                // Starts at index 1, so the first column is never overwritten from the request.
                // POLICY_ID is set explicitly below.
                for (int j = 1; j < columnList.size(); j++) {
                    column = (String) columnList.get(j);
                    // "-2" marks an absent parameter, so a request that sends "-2" on purpose also
                    // leaves the column unchanged.
                    String value = (request.getParameter(column) != null ? request.getParameter(column) : "-2");
                    if (value != null && !value.equals("-2")) {
                        String columnType = r.getColumnType(column);
                        // Request values are strings, so each one is converted to the column's
                        // declared type before it is set.
                        Object columnValue = MetaDataUtil.convert(value, columnType);
                        r.set(column, columnValue);
                    }
                }
                r.set("POLICY_ID", policyId);
                dataObject.updateRow(r);
            }
            // Runs even when no QA row was found. The SSPSecurity update below goes ahead either
            // way.
            com.adventnet.sym.adsm.common.server.util.CommonUtil.getPersistence().update(dataObject);
            
            crit = new Criteria(Column.getColumn("SSPSecurity", "POLICY_ID"), policyId, 0);
            dataObject = com.adventnet.sym.adsm.common.server.util.CommonUtil.getPersistence().get("SSPSecurity", crit);

            Row row = dataObject.getFirstRow("SSPSecurity");
            if (row != null) {

                // Unlike the QA columns, an absent HIDE_ANSWER is stored as "0" and does not keep
                // the old value.
                String value = (request.getParameter("HIDE_ANSWER")!= null ? request.getParameter("HIDE_ANSWER") : "0");
                if (value != null) {
                    String columnType = row.getColumnType("HIDE_ANSWER");
                    Object columnValue = MetaDataUtil.convert(value, columnType);
                    row.set("HIDE_ANSWER", columnValue);
                }
                
                // ENCRYPT_TWO_WAY follows the same rule: an absent parameter stores "0".
                value = (request.getParameter("ENCRYPT_TWO_WAY")!= null ? request.getParameter("ENCRYPT_TWO_WAY") : "0");
                if (value != null) {
                    String columnType = row.getColumnType("ENCRYPT_TWO_WAY");
                    Object columnValue = MetaDataUtil.convert(value, columnType);
                    row.set("ENCRYPT_TWO_WAY", columnValue);
                }

                dataObject.updateRow(row);
            }
            com.adventnet.sym.adsm.common.server.util.CommonUtil.getPersistence().update(dataObject);
        } 
        catch (Exception ex) 
        {
            ex.printStackTrace();
        }
    }
    
    /**
     * Lists the enabled and mandatory authenticators from the enrollment table, using an empty
     * request object. Mail and SMS add CODE_VERIFICATION_ID at most once. Other IDs are translated
     * and added without a duplicate check, in table order.
     */
    public static ArrayList getEnrollmentMandatoryVerifyList(Long policyId)
    {
    	ArrayList identityList=new ArrayList();
    	
        try 
        {
            JSONArray enforceAuthDetails=MFAConfigurationHandler.getIdentityDetails(policyId, new JSONObject(), true, "SSPEnrollmentSettings", true);
            
            for(int i=0;i<enforceAuthDetails.length();i++)
            {
                JSONObject enforcedAuth=enforceAuthDetails.getJSONObject(i);
                Long verificationId=enforcedAuth.optLong("AUTHENTICATOR_ID");
                
                if(enforcedAuth.optBoolean("IS_ENABLED") && enforcedAuth.optBoolean("IS_MANDATORY"))
                {
                    if(verificationId.equals(MFAConfigurationHandler.MAIL_VERIFICATION_ID) || verificationId.equals(MFAConfigurationHandler.SMS_VERIFICATION_ID))
                    {
                        if(!identityList.contains(CODE_VERIFICATION_ID))
                        {
                            identityList.add(IdentityVerifyHandler.CODE_VERIFICATION_ID);
                        }
                    }
                    else
                    {
                        // Translates MFAConfigurationHandler IDs to this class's constants, and
                        // any unmatched ID passes through unchanged.
                        Long authId=verificationId.equals(MFAConfigurationHandler.MS_AUTH_VERIFICATION_ID) ? IdentityVerifyHandler.MS_AUTH_VERIFICATION_ID : verificationId.equals(MFAConfigurationHandler.ZOHO_ONE_AUTH_VERIFICATION_ID) ? IdentityVerifyHandler.ZOHO_ONE_AUTH_VERIFICATION_ID : MFAConfigurationHandler.CUSTOM_TOTP_AUTH_VERIFICATION_ID.equals(verificationId) ?  IdentityVerifyHandler.CUSTOM_TOTP_AUTH_VERIFICATION_ID : verificationId.equals(MFAConfigurationHandler.YUBIKEY_AUTH_VERIFICATION_ID) ? IdentityVerifyHandler.YUBIKEY_AUTH_VERIFICATION_ID : MFAConfigurationHandler.AZURE_NPS_MFA_VERIFICATION_ID.equals(verificationId) ? IdentityVerifyHandler.AZURE_NPS_MFA_VERIFICATION_ID : MFAConfigurationHandler.FIDO_AUTH_VERIFICATION_ID.equals(verificationId) ? IdentityVerifyHandler.FIDO_AUTH_VERIFICATION_ID : verificationId;
                        identityList.add(authId);
                    }
                }
            }
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
        }
        
        return identityList;
    }      
    
    /**
     * Overload chain: a null request skips request parsing, and checkNonSup defaults to true.
     */
    public static ArrayList getMandatoryVerifyList(Long policyId)
    {
        return getMandatoryVerifyList(policyId,null);
    }

    public static ArrayList getMandatoryVerifyList(Long policyId,HttpServletRequest request)
    {
        return getMandatoryVerifyList(policyId,request,true);
    }
    
    /**
     * Same selection as getEnrollmentMandatoryVerifyList, but reads the MFA table and passes
     * checkNonSup through. The result holds this class's IDs, with mail and SMS folded into
     * CODE_VERIFICATION_ID.
     */
    public static ArrayList getMandatoryVerifyList(Long policyId,HttpServletRequest request,boolean checkNonSup)
    {
        ArrayList identityId = new ArrayList();

        try 
        {
            JSONObject requestObject = new JSONObject();
            
            // A null request is allowed. requestObject then stays empty when passed to
            // MFAConfigurationHandler.
            if(request!=null)
            {
                CommonUtil.parseRequest(request, requestObject);
                MFAUtil.parseRequestForMFA(request, requestObject);
            }
            
            JSONArray mfaDetails=MFAConfigurationHandler.getIdentityDetails(policyId, requestObject, checkNonSup,"SSPMFAVerificationsSettings", true);
                
            for(int i=0;i<mfaDetails.length();i++)
            {
                JSONObject mfaDetail=mfaDetails.getJSONObject(i);
                Long verificationId=mfaDetail.optLong("AUTHENTICATOR_ID");
                
                if(mfaDetail.optBoolean("IS_ENABLED") && mfaDetail.optBoolean("IS_MANDATORY"))
                {
                    if(verificationId.equals(MFAConfigurationHandler.MAIL_VERIFICATION_ID) || verificationId.equals(MFAConfigurationHandler.SMS_VERIFICATION_ID))
                    {
                        if(!identityId.contains(CODE_VERIFICATION_ID))
                        {
                          identityId.add(IdentityVerifyHandler.CODE_VERIFICATION_ID);
                        }
                    }
                    else
                    {
                    	// This if/else chain performs the same translation as the ternary in
                    	// getEnrollmentMandatoryVerifyList.
                    	if(verificationId.equals(MFAConfigurationHandler.MS_AUTH_VERIFICATION_ID)){
                    		identityId.add(IdentityVerifyHandler.MS_AUTH_VERIFICATION_ID);
                    	}else if(verificationId.equals(MFAConfigurationHandler.YUBIKEY_AUTH_VERIFICATION_ID)){
                    		identityId.add(IdentityVerifyHandler.YUBIKEY_AUTH_VERIFICATION_ID);
                    	}else if(verificationId.equals(MFAConfigurationHandler.ZOHO_ONE_AUTH_VERIFICATION_ID)){
                    		identityId.add(IdentityVerifyHandler.ZOHO_ONE_AUTH_VERIFICATION_ID);
                    	}else if(MFAConfigurationHandler.CUSTOM_TOTP_AUTH_VERIFICATION_ID.equals(verificationId)){
                    		identityId.add(IdentityVerifyHandler.CUSTOM_TOTP_AUTH_VERIFICATION_ID);
                    	}else if(MFAConfigurationHandler.AZURE_NPS_MFA_VERIFICATION_ID.equals(verificationId)) {
                    		identityId.add(IdentityVerifyHandler.AZURE_NPS_MFA_VERIFICATION_ID);
                    	}else if(MFAConfigurationHandler.FIDO_AUTH_VERIFICATION_ID.equals(verificationId)) {
                    		identityId.add(IdentityVerifyHandler.FIDO_AUTH_VERIFICATION_ID);
                    	}else{
                    		identityId.add(verificationId);
                        }
                    }
                }
            }
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
        }
        
        return identityId;
    }
 
    /**
     * Seeds SSPVerificationsSettings for policyId with one non-mandatory row per
     * SSPIDVerifications entry, copying its ID, priority and display-name key. Rows are collected
     * in one DataObject and written by a single add. Any failure before that add writes nothing.
     */
    public static void addIDRows(Long policyId)
    {
        JSONObject identities = new JSONObject();
        try 
        {
            identities=getDUIdentities(true, null);
            DataObject dataObject = com.adventnet.sym.adsm.common.server.util.CommonUtil.getPersistence().constructDataObject();
            Row row;
            // getDUIdentities keys entries by PRIORITY, so this loop expects keys "1" to "n" with
            // no gaps. A missing key throws and nothing is written.
            for (int i = 1; i <= identities.length(); i++) 
            {
                JSONObject json = (JSONObject) identities.get(Integer.toString(i));

                row = new Row("SSPVerificationsSettings");
                row.set("POLICY_ID", policyId);
                row.set("VERIFICATION_ID",json.get("VERIFICATION_ID"));
                row.set("PRIORITY",json.get("PRIORITY"));
                row.set("IS_MANDATORY",false);
                row.set("VERIFICATION_DISPLAY_NAME",json.get("VERIFICATION_DISPLAY_NAME"));                     
                dataObject.addRow(row);               
            }
            com.adventnet.sym.adsm.common.server.util.CommonUtil.getPersistence().add(dataObject);
        }
        catch(Exception e) 
        {
            e.printStackTrace();
        }
    }

    /**
     * Scans every SSPIDVerifications row for a matching VERIFICATION_ID. Returns null when none
     * matches or the read fails.
     */
    public static String getIdentityName(Long identityId)
    {
        try 
        {
            DataObject obj = com.adventnet.sym.adsm.common.server.util.CommonUtil.getPersistence().get("SSPIDVerifications", (Criteria)null);
            Iterator iterator = obj.getRows("SSPIDVerifications");
            while(iterator.hasNext())
            {
                Row row = (Row)iterator.next();
                if(identityId.equals((Long)row.get("VERIFICATION_ID")))
                {
                    return (String)row.get("VERIFICATION_NAME");
                }
            }
        }
        catch (Exception e) 
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the master verification list keyed by PRIORITY. Two rows with the same priority keep
     * only the one read last. When isKeyNeeded is false and rb is given, the stored display name
     * is used as a resource key and replaced by its localized text. Otherwise the raw key is
     * returned.
     */
    public static JSONObject getDUIdentities(Boolean isKeyNeeded,AdventNetResourceBundle rb)
    {
        JSONObject identityDetails = new JSONObject();
        try 
        {
            DataObject obj = com.adventnet.sym.adsm.common.server.util.CommonUtil.getPersistence().get("SSPIDVerifications", (Criteria)null);
            Iterator iterator = obj.getRows("SSPIDVerifications");
            while(iterator.hasNext())
            {
                Row row = (Row)iterator.next();

                JSONObject json = new JSONObject();
                json.put("VERIFICATION_ID", (Long)row.get("VERIFICATION_ID"));
                json.put("VERIFICATION_DISPLAY_NAME", (String)row.get("VERIFICATION_DISPLAY_NAME"));
                if(!isKeyNeeded && rb!=null)
                {
                    json.put("VERIFICATION_DISPLAY_NAME", rb.getString((String)row.get("VERIFICATION_DISPLAY_NAME")));
                }
                Long priority = (Long)row.get("PRIORITY");
                json.put("PRIORITY", priority);
                identityDetails.put(Long.toString(priority), json);
            }
        }
        catch (Exception e) 
        {
            e.printStackTrace();
        }
        return identityDetails;
    }

    /**
     * Sets IS_MANDATORY for the policy's row with the given verification ID. Only the first
     * matching row is changed, and an absent row leaves the table as it was.
     */
    public static void setMandatory(Long policyId, Long verifyId, boolean mandatory)
    {     
        try
        {
            Criteria cri = new Criteria(Column.getColumn("SSPVerificationsSettings", "POLICY_ID"),policyId, 0);
            cri = cri.and(new Criteria(Column.getColumn("SSPVerificationsSettings", "VERIFICATION_ID"), verifyId, 0));
            DataObject dataObject = com.adventnet.sym.adsm.common.server.util.CommonUtil.getPersistence().get("SSPVerificationsSettings", cri);
            Row row = null;
            Iterator iterator = dataObject.getRows("SSPVerificationsSettings");
            if (iterator.hasNext()) 
            {               
                row = (Row) iterator.next();
                row.set("IS_MANDATORY", mandatory);                
                dataObject.updateRow(row);
            }
            com.adventnet.sym.adsm.common.server.util.CommonUtil.getPersistence().update(dataObject);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Reorders a policy's verification rows. json maps "1" to "n" to objects whose VERIFICATION_ID
     * and IS_MANDATORY are numeric strings. A listed row gets its position as priority. Unlisted
     * rows get n+1, n+2, … in iteration order and become non-mandatory. For example, with json
     * {"1": id 3, "2": id 1} and stored ids 1, 2, 3, this gives id 3 priority 1, id 1 priority 2,
     * and id 2 priority 3.
     */
    public static void setIdentityDetails(Long policyId,JSONObject json)
    {
        try 
        {           
            Row row = null;
            Criteria cri = new Criteria(Column.getColumn("SSPVerificationsSettings", "POLICY_ID"),policyId, 0);
            DataObject dataObject = com.adventnet.sym.adsm.common.server.util.CommonUtil.getPersistence().get("SSPVerificationsSettings", cri);
            if(dataObject.isEmpty()){
            	addIDRows(policyId);
            }
            Iterator iterator = dataObject.getRows("SSPVerificationsSettings");
            Long priority = (long)(json.length()+1);
            while (iterator.hasNext()) 
            {               
                row = (Row) iterator.next();
                Long identityId = (Long)row.get("VERIFICATION_ID");
                // i is declared outside the loop so that, after it, i > json.length() shows that
                // no entry matched this row.
                int i =1;
                for(; i<=json.length();i++)
                {
                    JSONObject jsonObject = (JSONObject)json.get(String.valueOf(i));
                    // The (String) casts require string values. A numeric JSON value throws, and
                    // no row is saved because the single update below is never reached.
                    Long identId = Long.parseLong((String)jsonObject.get("VERIFICATION_ID"));
                    if(identityId.equals(identId))
                    {
                        Long isMandatory = Long.parseLong((String)jsonObject.get("IS_MANDATORY"));
                        row.set("PRIORITY", new Long(i));
                        row.set("IS_MANDATORY", isMandatory);                     
                        break;
                    }
                }
                // This branch runs only when the inner loop finished without a break.
                if(i>json.length())
                {
                    row.set("PRIORITY", priority);
                    row.set("IS_MANDATORY", false);
                    priority++;  
                }
                dataObject.updateRow(row);
            }
            // All changed rows are written in one update after the loop.
            com.adventnet.sym.adsm.common.server.util.CommonUtil.getPersistence().update(dataObject);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }
    
    /**
     * Returns 8 unless the policy's SSPSecurity value is non-empty and not "-1". A non-numeric
     * value fails in parseInt before the assignment, so 8 is returned then too. A null policyId
     * also gives 8.
     */
    public static int getVerificationCodeLength(Long policyId)
    {
        int vcLength=IdentityVerifyHandler.VERIFICATION_CODE_LENGTH;
        String vcLengthStr="";
        try
        {
            if(policyId != null)
            {
                vcLengthStr = AdvancedPolicyHandler.getRequiredPCValue(policyId, "VERIFICATION_CODE_LENGTH","SSPSecurity");
                if(vcLengthStr!=null && !vcLengthStr.equals("") && !vcLengthStr.equals("-1"))
                {
                    vcLength=Integer.parseInt(vcLengthStr);
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
                
        return vcLength;
    }
    
    /**
     * Generates a code whose length comes from the policy, falling back to 8.
     */
    public static String generateVerificationCode(HttpServletRequest request, Long policyId)
    {
        return generateVerificationCode(request,getVerificationCodeLength(policyId));
    }

    /**
     * The second argument to generateUniqueCode is a string from the request's locale bundle. This
     * overload has no catch, so lookup failures reach the caller.
     */
    public static String generateVerificationCode(HttpServletRequest request, int verificationLength)
    {        
        AdventNetResourceBundle rb = (AdventNetResourceBundle) ResourceBundleMgr.getInstance().getBundle(request);
        return StrUtil.generateUniqueCode(verificationLength,rb.getString("adssp.common.verification.code"));
    }

    /**
     * Applies AD security-question edits from two HTML-escaped JSON array parameters: modified
     * questions first, then deletions. Any failure sets an error status message on the request and
     * returns false. Changes made before the failure stay saved.
     */
    public static Boolean saveADSQASettings(HttpServletRequest request)
    {
        AdventNetResourceBundle rb = (AdventNetResourceBundle) ResourceBundleMgr.getInstance().getBundle(request);
        
        try
        {
            String delQId=StrUtil.htmlUnescape(request.getParameter("DELETED_QID"));
            String modQList=StrUtil.htmlUnescape(request.getParameter("MODIFIED_QLIST"));
            JSONArray deletedQIds = new JSONArray(delQId);
            JSONArray modifiedQList = new JSONArray(modQList);
            
            for (int i = 0; i < modifiedQList.length(); i++)
            {
                JSONObject obj = modifiedQList.getJSONObject(i);
                
                // A missing QID gives null, and the indexOf call below then throws into the error
                // branch.
                String qId=obj.optString("QID", null);
                // The has() check keeps an absent QTEXT as null instead of encoding it. Question
                // text is stored URI-encoded.
                String qText = obj.has("QTEXT") ? StrUtil.encodeURIComponent(obj.optString("QTEXT", null)) : null;
                String ldapName=obj.optString("ATTRIB_LDAP_NAME", null);
                String isEnabled = obj.optString("IS_ENABLED", null);
                String isMandatoryEnabled = obj.optString("IS_MANDATORY_ENABLED", null);
                
                // An ID containing "new" marks a client-side placeholder. Nulling it makes
                // updateADQuestion create the question, and its returned QUESTION_ID is used for
                // the policy link below.
                if(qId.indexOf("new")!=-1)
                {
                    qId=null;
                }
                
                if(qText!=null || ldapName!=null)
                {
                    JSONObject qDetails = ADQuestionsHandler.updateADQuestion(qId, qText, ldapName);
                    qId=qDetails.optString("QUESTION_ID",null);
                }
                
                // The policy link is updated only when IS_ENABLED was sent, using the policyId
                // request parameter.
                if(isEnabled!=null)
                {
                    ADQuestionsHandler.updateMFAADQuestion(Long.parseLong(request.getParameter("policyId")),qId, isEnabled, isMandatoryEnabled);
                }
            }
            
            for (int i = 0; i < deletedQIds.length(); i++)
            {
                ADQuestionsHandler.deleteADQuestion(deletedQIds.getString(i));
            }
        } 
        catch (Exception e) 
        {
            request.setAttribute("statusMessage", rb.getString("adssp.mfa.adsqa_failed_to_save"));
            request.setAttribute("messageType", "error");
            e.printStackTrace();
            return false;
        }
        return true;
    }
    
    /**
     * Copies the listed SAML IdP request parameters into a config object and saves it through
     * SAMLIDPAuthHandler. A parameter equal to "" is skipped. An absent one is also left out,
     * because org.json's put with a null value removes the key. Some names appear twice in the
     * array, and re-putting them sets the same value. On any exception the certificate error
     * message is set and false is returned.
     */
    public static Boolean saveSAMLIDPProviderSettings (HttpServletRequest request) {
        AdventNetResourceBundle rb = (AdventNetResourceBundle) ResourceBundleMgr.getInstance().getBundle(request);
        try{
            JSONObject samlIDPConfigDetails = new JSONObject ();
            String[] samlIDPProps = new String[] {"ISSUER_URL", "LOGIN_URL", "LOGOUT_URL", "PUBLIC_KEY","AUTH_MODE_NAME", "AUTH_CONFIG_ID", "URL_CONFIG_ID", "IDP_AUTHENTICATOR_ID", "IDP_PROVIDER_LOGO", "IDP_PROVIDER_LOGO_NAME", "IDP_PROVIDER_LOGO_PATH", "IDP_PROVIDER_NAME","UPDATE_AUTH_CONFIG_ID","SAML_LOGOUT_REQ_SIGNED","SAML_LOGOUT_RES_SIGNED","SAML_LOGOUT_REQ_SIGNED","SAML_LOGOUT_RES_SIGNED"};
            for(String key : samlIDPProps) {
                if (!"".equals(request.getParameter(key))){
                    samlIDPConfigDetails.put(key, request.getParameter(key));
                }
            }
            // These two values are always set here and never taken from the request.
            samlIDPConfigDetails.put("IS_RELAY_STATE_MAND", "true");
            samlIDPConfigDetails.put("SAML_AUTH_CLASS", "com.adventnet.sym.adsm.common.webclient.api.SSPSAMLApi");
            return SAMLIDPAuthHandler.saveSAMLIDPSettings(samlIDPConfigDetails);
        }catch (Exception e)
        {
            request.setAttribute("statusMessage", rb.getString("adssp.mfa.saml.certificate.invalid_certificate"));
            request.setAttribute("messageType", "error");
            return false;
        }
    }
    
    /**
     * Starts a SAML IdP verification for the user in the session's LoginBean, which must be
     * present with USERNAME, DOMAIN_NAME, OPERATION and SESSION_EXPIRY_TIME. The login bean's
     * fields, the login ID, the SAML request ID and an expiry time are stored through
     * setSAMLReqProps. The request attribute and session entry are set only after that store
     * succeeds. Any failure is only printed.
     */
    public static void setSAMLIDPPropsinRequest (HttpServletRequest request, String accessUrl, String relayState) {
        try {
            JSONObject samlRequestProps = SAMLIDPAuthHandler.getIDPLoginUrl (MFA_AUTH_MODE_BIT, accessUrl, relayState);
            DynaValidatorForm bean = (DynaValidatorForm) request.getSession().getAttribute("LoginBean");
            Long loginId = ADMPUserHandler.getLoginId((String) bean.get("USERNAME"),(String) bean.get("DOMAIN_NAME")); 
            String operation = (String) bean.get("OPERATION");
            JSONObject params = new JSONObject ();
            // Every LoginBean field is copied so the whole form can be recovered later under the
            // SAML request ID.
            Set<String> keys = bean.getMap().keySet();
            for(Iterator<String> i=keys.iterator();i.hasNext();) {
                String key = i.next();
                params.put(key, bean.get(key));
            }
            params.put("LOGIN_ID", loginId);
            JSONObject data = new JSONObject ();
            data.put("LOGIN_ID", loginId);
            data.put("REQUEST_ID", samlRequestProps.optString("IDP_SAML_REQUEST_ID",null));
            data.put("OPERATION",operation);
            data.put("PARAMS", params);
            Long sessExpTime = params.getLong("SESSION_EXPIRY_TIME");
            // SESSION_EXPIRY_TIME is in minutes. A value of 30 adds 30*60*1000 = 1,800,000 ms to
            // the current time. getLong throws if the key is missing.
            data.put("EXPIRY_TIME", System.currentTimeMillis() + sessExpTime*60*1000L); 
            SAMLIDPAuthHandler.setSAMLReqProps(data);
            request.setAttribute("IDP_SAML_REQUEST_PROPS", samlRequestProps);
            // The session maps the SAML request ID to the issuer URL, so a later step can check
            // the response against the IdP that was asked.
            request.getSession().setAttribute(samlRequestProps.optString("IDP_SAML_REQUEST_ID",null), samlRequestProps.optString("ISSUER_URL",null));
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Finds domains in three steps. First it collects policies from SSPPCPOLICYVSMODULES rows for
     * ID_VERIFY_MODULE_ID, then it reads DOMAIN_NAME values from POLICYCONFIGURATION for those
     * policies, and last it keeps only names that also have an ADSMDOMAINCONFIGURATION row. It
     * returns an empty list when no module rows exist, and null on any exception.
     */
    public static ArrayList getSAMLEnabledDomains() {
    	ArrayList domainList = new ArrayList();
    	Long policyId = null;
    	Criteria crit = null;
    	try{        
    		crit = new Criteria(Column.getColumn("SSPPCPOLICYVSMODULES", "PC_MODULE_ID"), IdentityVerifyHandler.ID_VERIFY_MODULE_ID, 0);
    		DataObject dO = com.adventnet.sym.adsm.common.server.util.CommonUtil.getPersistence().get("SSPPCPOLICYVSMODULES", crit);
    		if(!dO.isEmpty())
        {
        	ArrayList policyList = new ArrayList();
            Iterator it = dO.getRows("SSPPCPOLICYVSMODULES");
            while(it.hasNext()) {
            Row row = (Row) it.next();
            // FLAG_BIT_VALS is unboxed, so a null value throws and the method returns null.
            long flagModuleId = (Long) row.get("FLAG_BIT_VALS");
            // SAML IdP flag bit of the policy module
            if((flagModuleId & 0x400L) == 0x400L){
                    policyId = (Long)row.get("POLICY_ID");
                    }
            policyList.add(policyId);
           	}
        	for(int i=0; i<policyList.size(); i++) {
            		policyId = (Long) policyList.get(i);
            crit = new Criteria(Column.getColumn("POLICYCONFIGURATION", "POLICY_ID"), policyId, 0);
            DataObject dataObject = com.adventnet.sym.adsm.common.server.util.CommonUtil.getPersistence().get("POLICYCONFIGURATION", crit);
            if(!dataObject.isEmpty()){
                    Iterator iterator = dataObject.getRows("POLICYCONFIGURATION");
                    while(iterator.hasNext())
                    {
                       Row row = (Row) iterator.next();
                       domainList.add(row.get("DOMAIN_NAME"));
                    }
            	}
        	} 
    		// The collected names are cast to String through toArray and used as a multi-value
    		// criteria for the final filter.
    		String[] domains = (String[]) domainList.toArray(new String[domainList.size()]);
			// The list is replaced, so if no domain configuration row matches, an empty list is
			// returned rather than the unfiltered names.
			domainList = new ArrayList();
			crit = new Criteria(Column.getColumn("ADSMDOMAINCONFIGURATION","DOMAIN_NAME"),domains, 8);
			DataObject dataObject = com.adventnet.sym.adsm.common.server.util.CommonUtil.getPersistence().get("ADSMDOMAINCONFIGURATION",crit);

            if(!dataObject.isEmpty())
			{
            	domainList = com.adventnet.sym.adsm.common.server.util.CommonUtil.getList(dataObject, new String[]{"DOMAIN_NAME"}, "ADSMDOMAINCONFIGURATION");
            }
      }

       return domainList;
    	}catch(Exception e){
    		e.printStackTrace();
    		return null;
        }
    }
    
    /**
     * Returns a "1"/"0" string flag for each authenticator name in the policy's MFA table. Each
     * name's index in authFlagNames equals this class's verification ID, so a row that maps to 13
     * sets "MS_AUTH". Names with no row are filled with "0", so every non-empty name is present in
     * the result.
     */
    public static JSONObject getMFAModuleFlagValues(Long policyId)
    {
        JSONObject ids = new JSONObject();
        try
        {
            // Index 0 is a blank placeholder, since IDs start at 1.
            String[] authFlagNames={"","SECURITY_QA_AUTH","VERIFICATION_CODE","ENABLE_MOBILE_AUTH","DUO_WEB","RSA","RADIUS","PUSH_NOTIFICATION_AUTH","FINGER_PRINT_AUTH","QR_CODE_AUTH","TOTP_AUTH","SAML_IDP_AUTH","AD_SECURITY_QUESTION","MS_AUTH","YK_AUTH","ZOHO_ONE_AUTH","SC_AUTH","CUSTOM_TOTP_AUTH","AZURE_NPS_MFA","FIDO_AUTH"};
            
            // false is passed for checkNonSup, unlike the other readers here, which default to
            // true.
            JSONArray mfaDetails=MFAConfigurationHandler.getIdentityDetails(policyId, new JSONObject(), false, "SSPMFAVerificationsSettings", true);
				
            for(int i=0;i<mfaDetails.length();i++)
            {
                JSONObject mfaDetail=mfaDetails.getJSONObject(i);
                long verificationId=mfaDetail.optLong("AUTHENTICATOR_ID");

                // The long local is compared with the Long constants by unboxing.
                if(verificationId==MFAConfigurationHandler.MAIL_VERIFICATION_ID || verificationId==MFAConfigurationHandler.SMS_VERIFICATION_ID)
                {
                    // The ternary keeps an earlier "1", so a disabled SMS row after an enabled
                    // mail row does not clear VERIFICATION_CODE.
                    ids.put("VERIFICATION_CODE",mfaDetail.optBoolean("IS_ENABLED")?"1":ids.optString("VERIFICATION_CODE","0"));
                }
                else if(verificationId > 0 && verificationId <= 20)
                {
                	// The IDs are translated before indexing, so each flag lands on this class's
                	// numbering.
                	if(verificationId == MFAConfigurationHandler.MS_AUTH_VERIFICATION_ID){
                		verificationId = IdentityVerifyHandler.MS_AUTH_VERIFICATION_ID;
                	}
                	if(verificationId == MFAConfigurationHandler.YUBIKEY_AUTH_VERIFICATION_ID){
                		verificationId = IdentityVerifyHandler.YUBIKEY_AUTH_VERIFICATION_ID;
                	}
                	if(verificationId == MFAConfigurationHandler.ZOHO_ONE_AUTH_VERIFICATION_ID){
                		verificationId = IdentityVerifyHandler.ZOHO_ONE_AUTH_VERIFICATION_ID;
                	}
                	if(verificationId == MFAConfigurationHandler.CUSTOM_TOTP_AUTH_VERIFICATION_ID){
                		verificationId = IdentityVerifyHandler.CUSTOM_TOTP_AUTH_VERIFICATION_ID;
                	}
                	if(verificationId == MFAConfigurationHandler.AZURE_NPS_MFA_VERIFICATION_ID){
                		verificationId = IdentityVerifyHandler.AZURE_NPS_MFA_VERIFICATION_ID;
                	}
                	if(verificationId == MFAConfigurationHandler.FIDO_AUTH_VERIFICATION_ID){
                		verificationId = IdentityVerifyHandler.FIDO_AUTH_VERIFICATION_ID;
                	}
                    // The index is this class's ID after translation. The range check above admits
                    // 1 to 20.
                    ids.put(authFlagNames[(int)verificationId],mfaDetail.optBoolean("IS_ENABLED")?"1":"0");
                }
            }
            
            // For the methods which are not added in policy
            for(String authFlag:authFlagNames){
                // The empty placeholder name at index 0 is skipped so it never becomes a key.
                if(authFlag.length() > 0 && !ids.has(authFlag)) {
                    ids.put(authFlag, "0");
                }
            }
        }
        catch(Exception e)
        {
        // On failure the flags gathered so far are returned, without the "0" defaults for the
        // rest.
        e.printStackTrace();
    }

        return ids;
    }
}
