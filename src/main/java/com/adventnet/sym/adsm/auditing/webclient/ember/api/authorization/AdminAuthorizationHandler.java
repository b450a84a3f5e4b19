/*
 * Authorizes a logged-in technician's domain-level actions against the comma-separated domain list
 * stored under DELEGATED_DOMAIN in the session's authentication object. checkDelegatedDomains
 * rejects requests that name domains outside that list. checkDomainAuth compares each submitted
 * "selected" flag with the stored option and returns the changed ones, and updateDomainDetails
 * writes them back through DomainHandler. updateCheckboxdetails builds the domain checkbox list
 * for the UI, and adminCheck decides whether the built-in Admin account bypasses the delegation
 * filter.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api.authorization;

import com.adventnet.authentication.Credential;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.adsm.common.server.DomainHandler;
import com.adventnet.sym.adsm.common.server.admin.TechnicianHandler;
import com.adventnet.sym.adsm.common.server.admin.authentication.ADAPAuthObject;
import com.adventnet.sym.adsm.common.server.admin.delegation.TDHandler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.calvodex.ads.fw.sso.ntlm.NTLMSSOSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdminAuthorizationHandler {
    /**
     * Lazily created singleton; volatile makes the double-checked locking in getInstance publish a
     * fully constructed object to other threads.
     */
    private static volatile AdminAuthorizationHandler instance = null;

    public static AdminAuthorizationHandler getInstance() {
        if(instance == null) {
            synchronized(AdminAuthorizationHandler.class) {
                if (instance == null) {
                    instance = new AdminAuthorizationHandler();
                }
            }
        }
        return instance;
    }

    /**
     * Throws on the first requested domain that the technician may not use; returns normally if
     * every one passes. A DELEGATED_DOMAIN value matching any of the three "All Domains" forms
     * (key, localized text or literal) skips the check entirely.
     */
    public void checkDelegatedDomains(Long userId,String[] delegatedDomains,ADAPAuthObject authObj,String action,AdventNetResourceBundle rb) throws Exception{
        HashMap<String,Object> loginUserDetails = authObj.getLoginUserDetails();
        String authDomainName = (String) loginUserDetails.get("DELEGATED_DOMAIN");
        if(!(authDomainName.equalsIgnoreCase("adap.common.text.All_Domains") || authDomainName.equalsIgnoreCase(rb.getString("adap.common.text.All_Domains")) ||authDomainName.equalsIgnoreCase("All Domains")) ){
            // Example: delegated "corp.local,test.local" and requested ["corp.local","dev.local"];
            // corp.local matches at j=0, but dev.local leaves j at 2, equal to domains.length, so
            // it is treated as unauthorized.
            String[] domains = authDomainName.split(",");
            for(int i=0;i<delegatedDomains.length;i++) {
                int j;
                for( j=0;j<domains.length;j++) {
                    if(delegatedDomains[i].equalsIgnoreCase(domains[j])) {
                        break;
                    }
                }
                if(j == domains.length) {
                    // For a role change, a domain outside the technician's own list is still
                    // allowed if the target user (userId) already has it delegated, or has all
                    // domains; any other action fails at once.
                    if(action.equalsIgnoreCase("changeRole")){
                        String delegTechDomains = TechnicianHandler.getTechDelegatedDomain(userId);
                        if (!(delegTechDomains.equalsIgnoreCase("adap.common.text.All_Domains") || delegTechDomains.equalsIgnoreCase(rb.getString("adap.common.text.All_Domains")) || delegTechDomains.equalsIgnoreCase("All Domains"))){
                            String[] delegDomains = delegTechDomains.split(",");
                            int k;
                            for( k=0;k<delegDomains.length;k++) {
                                if(delegatedDomains[i].equalsIgnoreCase(delegDomains[k])) {
                                    break;
                                }
                            }
                            // k reaching the array length means the domain was found in neither
                            // the technician's list nor the target user's list.
                            if(k == delegDomains.length){
                                throw new Exception("Logged in technician does not have access to some of the delegated domains");
                            }
                        }
                    }else{
                        throw new Exception("Logged in technician does not have access to some of the delegated domains");
                    }

                }
            }
        }


    }

    public void updateDomainDetails(HttpServletRequest request,HttpServletResponse response,JSONArray domainListArray,JSONObject resultantJson,AdventNetResourceBundle rb, String columnName) throws Exception {
        HttpSession session = request.getSession();
        ADAPAuthObject authObj = (ADAPAuthObject)session.getAttribute("ADAP_AUTH_OBJ");
        // Validation happens before any write, so a request with one unauthorized change throws
        // before a single domain option is updated.
        JSONObject domainOpt = checkDomainAuth(authObj,domainListArray,columnName,rb);

        // Each key is a domain whose option actually changed, mapped to its new boolean value for
        // the given column.
        domainOpt.keySet().forEach(domain -> {
            Boolean optVal = domainOpt.getBoolean(domain);
            DomainHandler.setDomainOption(domain,columnName,optVal);
        });

    }

    /**
     * Returns a JSON object mapping domain name to new option value, holding only entries whose
     * submitted "selected" flag differs from the current setting. The current setting is read from
     * the domain configuration table, except for the NTLM column, which is read from the
     * per-domain SSO properties.
     */
    public JSONObject checkDomainAuth(ADAPAuthObject authObj, JSONArray domainListArray, String columnName,AdventNetResourceBundle rb) throws Exception{
        HashMap<String,Object> loginUserDetails = authObj.getLoginUserDetails();
        DataObject obj = null;
        // The configuration table is loaded once here and reused for every domain in the loop
        // rather than queried per entry.
        if (!columnName.equalsIgnoreCase("NTLM")) {
            SelectQuery query = new SelectQueryImpl(Table.getTable("ADSMDomainConfiguration"));
            query.addSelectColumn(Column.getColumn(null, "*"));
            obj = CommonUtil.getPersistence().get(query);
        }

        JSONObject domainOpt = new JSONObject();

        if(domainListArray!=null && domainListArray.length()>0){
            String authDomainName = (String) loginUserDetails.get("DELEGATED_DOMAIN");
            for(int i=0 ; i<domainListArray.length();i++) {
                JSONObject domainObj = domainListArray.getJSONObject(i);
                String dom = (String)domainObj.get("DOMAIN_NAME");
                Boolean opt = false;

                if (obj!=null) {
                    opt = DomainHandler.getDomainInfo(dom, obj, columnName);
                }else {
                    // A domain with no IS_ENABLED entry in its SSO properties is treated as
                    // disabled.
                    Hashtable<String, String> prop = NTLMSSOSettings.getSSOProperties(dom);
                    if(prop.containsKey("IS_ENABLED")){
                        opt = Boolean.valueOf(prop.get("IS_ENABLED"));
                    }
                }

                Boolean newOpt = domainObj.getBoolean("selected");

                // Split on every iteration; membership uses List.contains, so unlike the other
                // methods this comparison is case-sensitive.
                List<String> authDomainItems = Arrays.asList(authDomainName.split(","));
                // Outside the delegated list, a domain may still be submitted, but only with its
                // value unchanged; an attempted toggle throws.
                if(!authDomainName.equalsIgnoreCase("adap.common.text.All_Domains") && !authDomainName.equalsIgnoreCase(rb.getString("adap.common.text.All_Domains")) && !authDomainItems.contains(dom)){

                    if(newOpt != opt) {
                        throw new Exception("Logged in technician does not have access to enable/disable some of the delegated domains");

                    }
                }
                // Entries are collected only when the configuration table was loaded, so for the
                // NTLM column an authorized change passes validation but the returned object stays
                // empty.
                if(newOpt!=opt) {
                    if (obj!=null) {
                        domainOpt.put(dom, newOpt);
                    }

                }
            }
        }
        return domainOpt;
    }

    //following code fetches domain list for this technician and checks options for which it has access
    public JSONArray updateCheckboxdetails(ADAPAuthObject authObj,Credential cred, long loggedOnUserId, ArrayList<Properties> domainList, AdventNetResourceBundle rb, String columnName) throws Exception{
        // Each entry carries DOMAIN_NAME, the flat name as "value", DEFAULT_NAMING_CONTEXT and
        // DISABLE_CHECKBOX, plus "selected" when a column name is given.
        JSONArray domainArr = new JSONArray();
        // A null list falls back to the configured domains fetched with the argument 1.
        if(domainList == null){
            domainList = DomainHandler.getConfiguredList(new Long(1));
        }
        // The built-in Admin account sees every domain enabled, regardless of its DELEGATED_DOMAIN
        // value.
        Boolean isAllDomains = adminCheck("user",loggedOnUserId,cred.getDomainName());
        DataObject obj = null;
        // With no column name, no table is read and entries carry no "selected" key.
        if(columnName!=null) {
            SelectQuery query = new SelectQueryImpl(Table.getTable("ADSMDomainConfiguration"));
            query.addSelectColumn(Column.getColumn(null, "*"));
            obj = CommonUtil.getPersistence().get(query);
        }
        if(isAllDomains==false) {
            HashMap<String, Object> loginUserDetails = authObj.getLoginUserDetails();
            String authDomainName = (String) loginUserDetails.get("DELEGATED_DOMAIN");
            if ( !(authDomainName.equalsIgnoreCase("adap.common.text.All_Domains") ||authDomainName.equalsIgnoreCase(rb.getString("adap.common.text.All_Domains"))  ||authDomainName.equalsIgnoreCase("All Domains"))) {
                String[] domains = authDomainName.split(",");
                for (int i = 0; i < domainList.size(); i++) {
                    JSONObject domainObj = new JSONObject();
                    Properties domainProp = domainList.get(i);
                    String name = domainProp.getProperty("DOMAIN_NAME");
                    domainObj.put("DOMAIN_NAME", name);
                    domainObj.put("value", domainProp.getProperty("DOMAIN_FLAT_NAME"));
                    domainObj.put("DEFAULT_NAMING_CONTEXT",domainProp.getProperty("DEFAULT_NAMING_CONTEXT"));
                    // Every domain is listed, but starts disabled; only names matching the
                    // delegated list, case-insensitively, are switched back to enabled below.
                    domainObj.put("DISABLE_CHECKBOX",true);

                    for (int j = 0; j < domains.length; j++) {
                        if (name.equalsIgnoreCase(domains[j])) {
                            domainObj.put("DISABLE_CHECKBOX",false);
                            break;
                        }
                    }
                    if (columnName!=null) {
                        boolean opt = DomainHandler.getDomainInfo(name, obj, columnName);
                        domainObj.put("selected", opt);
                    }

                    domainArr.put(domainObj);
                }
            }else{
                // A technician delegated all domains falls through to the unrestricted branch,
                // which lists every domain enabled.
                isAllDomains=true;
            }
        }
        // Only one of the two loops fills the array: the restricted loop runs only when
        // isAllDomains is false and the delegated list is restricted, in which case this flag
        // stays false.
        if(isAllDomains){
            for(int i=0;i<domainList.size();i++){
                JSONObject domainObj = new JSONObject();
                Properties domainProp = domainList.get(i);
                String name = domainProp.getProperty("DOMAIN_NAME");
                domainObj.put("value",domainProp.getProperty("DOMAIN_FLAT_NAME"));
                domainObj.put("DISABLE_CHECKBOX",false);
                domainObj.put("DOMAIN_NAME", name);
                domainObj.put("DEFAULT_NAMING_CONTEXT",domainProp.getProperty("DEFAULT_NAMING_CONTEXT"));
                if (columnName!=null) {
                    boolean opt = DomainHandler.getDomainInfo(name, obj, columnName);
                    domainObj.put("selected", opt);
                }
                domainArr.put(domainObj);
            }
        }
        return domainArr;
    }

    /**
     * Returns true only for object class "user" whose login name is Admin and whose domain is the
     * fixed authentication domain string, both compared case-insensitively.
     */
    public Boolean adminCheck(String objectClass, Long userId,String domainName) throws Exception{
        Boolean isAdmin = false;
        if(!objectClass.equalsIgnoreCase("user")){
            return isAdmin;
        }
        // When the caller passes no domain, it is looked up from the user id.
        if(domainName == null){
            domainName = TDHandler.getDomainName(userId,objectClass);
        }
        HashMap loginDetails = TDHandler.getLoginDetails(userId);
        String loginName = (String)loginDetails.get("LOGIN_USER_NAME");
        if(loginName.equalsIgnoreCase("Admin") && domainName.equalsIgnoreCase("ADAuditPlus Authentication")){
            isAdmin = true;
        }
        return isAdmin;
    }


}
