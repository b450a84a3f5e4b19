/*
 * Adds to the shared helpers a choice of directory data source and masking of personal data in
 * settings maps. getADAccessAPI and getDCComputerAccessAPI pick between stored sync data and live
 * directory access based on MSP/SaaS mode, sync state and the SOM_AD_FETCH parameter. The mask
 * methods return copies with passwords removed and email addresses partly replaced by stars
 * through getMaskedMailAddress. handleException rethrows API and web exceptions unchanged and
 * wraps any other exception as a 500 error.
 */
package com.me.dc.som.core;

import com.adventnet.sym.server.admin.SoMCoreUtil;
import com.adventnet.sym.server.factory.DCADAccessAPI;
import com.adventnet.sym.server.factory.DCComputerAccessAPI;
import com.adventnet.sym.server.ldap.ADComputerSyncExecutor;
import com.adventnet.sym.server.ldap.ADDBComputerProvider;
import com.adventnet.sym.server.ldap.ADDBProvider;
import com.adventnet.sym.server.ldap.DomainSynchExecutor;
import com.adventnet.sym.winaccess.ADAccessProvider;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

/**
 *
 * @description: This class is util for SOM common functions
 */
public class SoMAPICoreUtil extends SoMAPICoreFWUtil{

    /**
     * A missing parameter means false. Boolean.valueOf yields true only for "true" in any letter
     * case, so any other value is false.
     */
    public Boolean useOnDemandOption() {
        String paramValue = SoMCoreUtil.getSoMParameter("SOM_AD_FETCH");
        return paramValue == null ? Boolean.FALSE : Boolean.valueOf(paramValue);
    }

    public DCADAccessAPI getADAccessAPI(Long domainID, String domainName) {
        // MSP and SaaS modes always use the stored data.
        if (CustomerInfoUtil.getInstance().isMSPorSAS()) {
            return ADDBProvider.getInstance();
        }
        DomainSynchExecutor domainSynchExecutor = new DomainSynchExecutor();
        // Stored data is used only when the domain has finished its first sync and has sync data,
        // no sync is running or has failed, and on-demand fetching is off. If any check fails,
        // live access is used.
        if (!domainSynchExecutor.isDomainsFirstSync(domainID) && domainSynchExecutor.hasSyncData(domainName) && !domainSynchExecutor.isADSynchInProgress(domainID) && !domainSynchExecutor.isADSynchFailed(domainID) && !useOnDemandOption()) {
            return ADDBProvider.getInstance();
        }
        return ADAccessProvider.getInstance();
    }

    public DCComputerAccessAPI getDCComputerAccessAPI(Long domainID, String domainName) {
        if (CustomerInfoUtil.getInstance().isMSPorSAS()) {
            return ADDBProvider.getInstance();
        }
        DomainSynchExecutor domainSynchExecutor = new DomainSynchExecutor();
        if (!domainSynchExecutor.isDomainsFirstSync(domainID) && domainSynchExecutor.hasSyncData(domainName) && !domainSynchExecutor.isADSynchFailed(domainID) && !domainSynchExecutor.isADSynchInProgress(domainID) && !useOnDemandOption()) {
            return ADDBProvider.getInstance();
        }
        ADComputerSyncExecutor computerSyncExecutor = new ADComputerSyncExecutor();
        // A second tier for computer data. It is used when the computer sync has not failed, has
        // data and on-demand fetching is off, and the sync is either not running or not the first
        // one. So a resync in progress still serves the existing data, but a first sync in
        // progress does not.
        if (!computerSyncExecutor.isComputerSyncFailed(domainID) && computerSyncExecutor.hasSyncData(domainName) && !useOnDemandOption() && (!computerSyncExecutor.isComputerSyncInProgress(domainID) || !computerSyncExecutor.isComputersFirstSync(domainID))) {
            return ADDBComputerProvider.getInstance();
        }
        return ADAccessProvider.getInstance();
    }

    public Map maskPIIdata(Map inputMap) {
    // This is a shallow copy, so nested values are shared with the caller. proxyDetails gets its
    // own copy so that removing the password does not change the input map.
    Map outputMap = new HashMap<>(inputMap);
    if (inputMap.containsKey("proxyDetails")) {
        Map proxyMap = new HashMap<>((Map) inputMap.get("proxyDetails"));
        if (proxyMap.containsKey("proxyPassword")) {
            proxyMap.remove("proxyPassword");
            // proxyDetails is replaced only when it held a password. Otherwise the copy keeps the
            // caller's nested map.
            outputMap.remove("proxyDetails");
            outputMap.put("proxyDetails", proxyMap);
        }
    }
    if (inputMap.containsKey("password")) {
        outputMap.remove("password");
    }
    // A null or empty list becomes an empty list. Each element is cast to String before it is
    // masked.
    if (inputMap.containsKey("alertEmails")) {
        List alertMails = (List) outputMap.get("alertEmails");
        List maskedMails = new ArrayList<>();
        outputMap.remove("alertEmails");
        if (alertMails != null && !alertMails.isEmpty()) {
            for (Object emailObj : alertMails) {
                String emailID = getMaskedMailAddress((String) emailObj);
                maskedMails.add(emailID);
            }
        }
        outputMap.put("alertEmails", maskedMails);
    }
    // Here, as with fromAddress, the value is a single String and is masked as one address.
    if (inputMap.containsKey("emailList")) {
        String mail = (String) outputMap.get("emailList");
        outputMap.remove("emailList");
        outputMap.put("emailList", getMaskedMailAddress(mail));
    }
    if (inputMap.containsKey("fromAddress")) {
        String mail = (String) outputMap.get("fromAddress");
        outputMap.remove("fromAddress");
        outputMap.put("fromAddress", getMaskedMailAddress(mail));
    }
    return outputMap;
}
    public Map maskApprovalSettingsData(Map inputMap) {
        // A deep copy is needed because the nested approvalNotificationSettings map is edited in
        // place below.
        Map outputMap = deepCopy(inputMap);
        try {
            if (outputMap.containsKey("approvalNotificationSettings")) {
                Map approvalNotificationSettings = (Map) outputMap.get("approvalNotificationSettings");
                List emailList = (List) approvalNotificationSettings.get("alertEmails");
                List maskedMails = new ArrayList<>();
                approvalNotificationSettings.remove("alertEmails");
                outputMap.remove("approvalNotificationSettings");
                // When the list is null or empty, alertEmails stays removed rather than being put
                // back empty.
                if (emailList != null && !emailList.isEmpty()) {
                    for (Object emailObj : emailList) {
                        String emailID = getMaskedMailAddress((String) emailObj);
                        maskedMails.add(emailID);
                    }
                   approvalNotificationSettings.put("alertEmails", maskedMails);
                }
                outputMap.put("approvalNotificationSettings", approvalNotificationSettings);
            }
        } catch (Exception e) {
           // Any failure, such as a settings value that is not a Map or an email that is not a
           // String, returns the unmasked input.
           return inputMap;
        }
        return outputMap;
    }

 /**
  * Nested maps are copied recursively and lists are copied one level deep. All other values are
  * shared with the original.
  */
 private Map<String, Object> deepCopy(Map<String, Object> original) {
        Map<String, Object> copy = new HashMap<>();
        for (Map.Entry<String, Object> entry : original.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();

            if (value instanceof Map) {
                copy.put(key, deepCopy((Map<String, Object>) value));
            } else if (value instanceof List) {
                copy.put(key, deepCopyList((List<?>) value));
            } else {
                copy.put(key, value);
            }
        }
        return copy;
    }

  /**
   * The new list holds the same element objects, so maps inside a list are not copied.
   */
  private <T> List<T> deepCopyList(List<T> original) {
        return new ArrayList<>(original);
    }

    public Map maskRetrySettingsData(Map inputMap) {
        // Unlike maskPIIdata, this method expects alertEmails to be a single String.
        Map outputMap = new HashMap<>(inputMap);
        if (inputMap.containsKey("alertEmails")) {
            String mail = (String) outputMap.get("alertEmails");
            outputMap.remove("alertEmails");
            outputMap.put("alertEmails", getMaskedMailAddress(mail));
        }
        return outputMap;
    }

    private String getMaskedMailAddress(String emailAddress) {
        try {
            String[] emailComponents = emailAddress.split("@");
            // Keeps the first three and last three characters of the user part, so names of six
            // characters or fewer stay unchanged. Likewise, the domain below keeps two characters
            // at each end.
            String username = emailComponents[0].replaceAll("(?<=.{3}).(?=.{3})", "*"); 
            String domain = emailComponents[1].substring(0, emailComponents[1].lastIndexOf('.'));
            String tld = emailComponents[1].substring(emailComponents[1].lastIndexOf('.')); 

            domain = domain.replaceAll("(?<=.{2}).(?=.{2})", "*"); 
            return username + "@" + domain + tld;
        } catch (Exception e) {
            return emailAddress;
        }
    }
    
    /**
     * Always throws. WebApplicationException is unchecked, so it passes through without being
     * declared, and any other exception becomes INTERNAL_ERROR carrying its message.
     */
    public void handleException(Exception exception) throws DCAPIException {
        if (exception instanceof DCAPIException) {
            throw (DCAPIException) exception;
        } else if (exception instanceof WebApplicationException) {
            throw (WebApplicationException) exception;
        } else {
            throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, exception.getMessage());
        }
    }
    
}
