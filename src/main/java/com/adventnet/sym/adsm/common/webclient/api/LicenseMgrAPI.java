/*
 * Handles license requests from the web client: applying an uploaded license, reporting
 * per-component license counts, and storing and applying a parent application license. The request
 * handlers read request parameters and delegate the license work to LicenseManager and
 * LicenseUpgradeAction. They put either the outcome or the exception message into the request
 * attribute "RESPONSE" and return "result". After a successful upgrade, the license details read
 * before the upgrade are passed to LicensePromotionHandler, and the sent-expiry-mail state is
 * reset. One shared instance is created lazily through getInstance.
 */
package com.adventnet.sym.adsm.common.webclient.api;

import com.adventnet.sym.adsm.auditing.server.cloudaudit.CDSAccountsAPI;
import com.adventnet.sym.adsm.common.webclient.util.LicenseUpgradeAction;
import com.calvodex.ads.fw.i18n.ADSResourceBundle;
import com.calvodex.ads.fw.i18n.I18N;
import com.calvodex.ads.fw.i18n.I18NUtil;
import com.calvodex.ads.fw.license.LicenseManager;
import com.calvodex.ads.fw.license.LicenseXMLParser;
import com.calvodex.ads.fw.license.promotion.LicensePromotionHandler;
import com.calvodex.ads.fw.util.CommonUtil;

import java.io.File;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class LicenseMgrAPI {

    /**
     * Declared volatile so the double-checked locking in getInstance never hands another thread a
     * reference to a partly constructed object.
     */
    private static volatile LicenseMgrAPI instance = null;
    private static Logger logger = Logger.getLogger("ADSLogger");
    private static final String SUCCESS = "Success";
    private static final String LIC_PARENT_APP = "CalvoDex AD360";
    /**
     * Maps each component group name used in the license's COMPONENT_DETAILS to entries that give
     * the count key inside that group and the resource key for its label; getLicenseDetails walks
     * this to build a label-to-count map.
     */
    private static final String DISPLAY_TEXT = "{MemberServer:[{KEY:NumberOfMemberServers,DISPLAY_VALUE:adap.license_page.upgrade_license.ads_license_content.no_of_member_servers}],FileServer:[{KEY:NumberOfFileServers,DISPLAY_VALUE:adap.license_page.upgrade_license.ads_license_content.no_of_fileservers}],DomainController:[{KEY:NumberOfDomainControllers,DISPLAY_VALUE:adap.license_page.upgrade_license.ads_license_content.no_of_domain_controllers}],CIFSServer:[{KEY:NumberOfCIFSServers,DISPLAY_VALUE:adap.license_page.upgrade_license.ads_license_content.no_of_netapp_filers}],WorkStation:[{KEY:NumberOfWorkStations,DISPLAY_VALUE:adap.license_page.upgrade_license.ads_license_content.no_of_workstations}],CloudDirectory:[{KEY:NumberOfCloudDirectory,DISPLAY_VALUE:adap.license_page.upgrade_license.ads_license_content.no_of_cloudDirectory}],Backup:[{KEY:NumberOfActiveUser,DISPLAY_VALUE:adap_license_noofactiveuser}]}";

    /**
     * The outer null check avoids taking the lock once the instance exists, and the inner check
     * stops two threads that both saw null from each creating an instance.
     */
    public static LicenseMgrAPI getInstance() {
        if (instance == null) {
            synchronized (LicenseMgrAPI.class) {
                if (instance == null) {
                    instance = new LicenseMgrAPI();

                }
            }
        }
        return instance;
    }

    // upgrading license
    public String unspecified(HttpServletRequest request, HttpServletResponse response) throws Exception {
       
        // Any failure in the body ends up in the outer catch, which sets RESPONSE to the exception
        // message; "result" is returned in both cases.
        try {
            String upgradeStatusMsg = null;
            String licenseContent = request.getParameter("license");
            String parentAppLicense = request.getParameter("parentAppLicense");
            JSONObject licenseDetails = new JSONObject();
            // These pre-upgrade details are what the promotion update receives on success; if
            // reading them fails, an empty object is passed instead.
            try {
                licenseDetails = LicenseManager.getLicenseDetails();
            } catch (Exception e) {
                logger.log(Level.INFO, "Exception while fetching license details: ", e);
            }
            LicenseManager licenseManager = new LicenseManager("CalvoDex ADAudit Plus", licenseContent);
            // upgradeStatusMsg stays null unless the upgrade returns true, so a failure that
            // throws no exception reports a null RESPONSE.
            if (LicenseUpgradeAction.upgradeLicense(request, licenseManager.getLicenseFileLocation())) {
                upgradeStatusMsg = SUCCESS;
            }
           
            // The parameter is a JSON object; its PARENT_LICENSE value is stored if present,
            // otherwise the value under the parent app name, e.g. {"PARENT_LICENSE":"..."} stores
            // that string. Parse or store errors are only logged and do not change the upgrade
            // status.
            if (parentAppLicense != null) {
                try {
                    JSONObject _parentLic = new JSONObject(parentAppLicense);
                    if (_parentLic.has("PARENT_LICENSE")) {
                    	 LicenseManager.storeParentAppLicense(_parentLic.optString("PARENT_LICENSE"));
                    } else {
                        LicenseManager.storeParentAppLicense(_parentLic.optString(CommonUtil.getParentAppName()));
                    }
                } catch (Exception e) {
                    logger.log(Level.INFO, "Invalid Parent App License");
                }
            }
            // Promotion components and the expiry-mail reset are touched only after the upgrade
            // itself succeeded.
            if (SUCCESS.equals(upgradeStatusMsg)) {
                LicensePromotionHandler.updatePromotionComponents(false, licenseDetails);
                LicenseManager.resetSentExpiryMail();
            }
            request.setAttribute("RESPONSE", upgradeStatusMsg);
            logger.log(Level.INFO, "License upgrade staus - " + upgradeStatusMsg);
        } catch (Exception e) {
        	logger.log(Level.INFO, "Exception while applying license : "+e);
            request.setAttribute("RESPONSE", e.getMessage());
        }
        return "result";
    }

//get license details
    public String getLicenseDetails(HttpServletRequest request, HttpServletResponse response) throws Exception {
        String localeString = request.getParameter("locale");
        // An explicit locale parameter takes precedence over the locale derived from the request.
        Locale locale = localeString != null ? I18NUtil.getLocale(localeString) : I18NUtil.getLocale(request);
        ADSResourceBundle rb = I18N.getInstance().getBundle("adap/ApplicationResources", locale);
        try {
            boolean isJPbuild = false;
            Properties buildProperties = CommonUtil.getProductDetails();
            // A build counts as Japanese only when product.default_locale equals ja_JP, ignoring
            // case.
            if (buildProperties.containsKey("product.default_locale") && "ja_JP".equalsIgnoreCase(buildProperties.getProperty("product.default_locale"))) {
                isJPbuild = true;
            }
            // The constructed object is not kept; the details are then read through the static
            // getLicenseDetails.
            new LicenseManager();
            JSONObject licenseDetails = LicenseManager.getLicenseDetails();
            JSONObject components = new JSONObject(DISPLAY_TEXT);
            JSONObject componentDetails = new JSONObject();
            Iterator iterator = components.keys();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                JSONArray propList = components.getJSONArray(key);
                for (int i = 0; i < propList.length(); i++) {
                    try {
                        JSONObject prop = (JSONObject) propList.get(i);
                        // The localized label becomes the key in componentDetails, so two entries
                        // whose labels resolve to the same text would overwrite each other.
                        String displayName = rb.getString(prop.optString("DISPLAY_VALUE"));
                        String propKey = prop.getString("KEY");
                        Object componentValue;
                        if ("NumberOfCloudDirectory".equals(propKey)) {
                            // The cloud directory count comes from CDSAccountsAPI rather than from
                            // the license file.
                            componentValue = CDSAccountsAPI.getInstance().getLicenseCount("CloudDirectory", "NumberOfCloudDirectory");
                        } else {
                            // Each group in COMPONENT_DETAILS holds a JSON string that is parsed
                            // before indexing. For example, group MemberServer yields a string
                            // like {"NumberOfMemberServers":...} whose NumberOfMemberServers value
                            // is taken.
                            componentValue = new JSONObject(licenseDetails.getJSONObject("COMPONENT_DETAILS").optString(key)).get(propKey);
                            // On a Japanese build with license type code F, the workstation count
                            // is reported as "50" whatever the license holds.
                            if (isJPbuild && "F".equalsIgnoreCase(licenseDetails.optString("LICENSE_TYPE_CODE")) && "NumberOfWorkStations".equalsIgnoreCase(prop.optString("KEY"))) {
                                componentValue = "50";
                            }
                        }
                        componentDetails.put(displayName, componentValue);
                    } catch (Exception e) {
                    	// A failure here skips only this entry; the remaining entries and groups
                    	// are still processed.
                    	logger.log(Level.INFO, "Exception occurred while parsing license file for the key : "+key);
                    }
                }
            }
            // The raw COMPONENT_DETAILS is replaced by the label-to-count map before the whole
            // object is serialized into RESPONSE.
            licenseDetails.put("COMPONENT_DETAILS", componentDetails);
            request.setAttribute("RESPONSE", licenseDetails.toString());
        } catch (Exception e) {
            request.setAttribute("RESPONSE", e.getMessage());
        }
        return "result";
    }
/*
*	handle parent app license details
*/
    public static void handleParentAppLicense(String licenseFile, JSONObject licenseDetails) {
    	 // A parent license embedded in the XML file is stored directly. Otherwise the file is
    	 // checked for a product license of the parent app, and the whole file is stored. If that
    	 // lookup or store throws, the parent license file is purged and promotions are updated.
    	 // Whenever a parent license was stored, it is applied and promotions are updated. Outer
    	 // errors are only printed.
    	 try {
    	        boolean isParentAppLicense = false;
    	        String parentApp=null;
    	        LicenseXMLParser xmlParser = new LicenseXMLParser(licenseFile);
    	        String parentAppLicense = xmlParser.getParentAppLicense();
    	        if (parentAppLicense != null && !"".equals(parentAppLicense)) {
    	            isParentAppLicense = true;
    	            LicenseManager.storeParentAppLicense(parentAppLicense);
    	        } else {
    	            try {
    	                // The parent app name from CommonUtil wins; the DEFAULT_LIC_PARENT_APP
    	                // product parameter is used only when that name is null.
    	                parentApp = CommonUtil.getParentAppName() != null ? CommonUtil.getParentAppName() : CommonUtil.getProductParamValue("DEFAULT_LIC_PARENT_APP");
    	                parentAppLicense = xmlParser.getProductLicense(parentApp);
    	                isParentAppLicense = true;
    	                // Reaching this line means getProductLicense did not throw; the whole
    	                // license file, not the returned string, is what gets stored.
    	                LicenseManager.storeParentAppLicense(new File(licenseFile));
    	            } catch (Exception e) {
    	                // Purging plus updatePromotionComponents(true, ...) runs only when the
    	                // file holds no usable parent app license.
    	                LicenseManager.purgeParentAppLicenseFile();
    	                LicensePromotionHandler.updatePromotionComponents(true, licenseDetails);
    	            }
    	        }
    	        if (isParentAppLicense) {
    	            LicenseManager.applyParentAppLicense();
    	            LicensePromotionHandler.updatePromotionComponents(true, licenseDetails);
    	        }
        }catch (Exception e) {
        	 e.printStackTrace();
        }
    }

// updating ad360 register page license
    public String applyComponentLicense(HttpServletRequest request, HttpServletResponse response) throws Exception {
    	 // The PARENT_LICENSE parameter serves as the license content here. On success it is
    	 // stored as the parent license, promotions are updated, and the expiry-mail state is
    	 // reset. Errors from applying it are logged and written straight to the response, leaving
    	 // RESPONSE null.
    	 try {
             String upgradeStatusMsg = null;
             String licenseContent = request.getParameter("license");
             String parentAppLicense = request.getParameter("PARENT_LICENSE");
             if (parentAppLicense != null) {
                 try {
                     JSONObject licenseDetails = new JSONObject();
                     try {
                         licenseDetails = LicenseManager.getLicenseDetails();
                     } catch (Exception e) {
                     	logger.log(Level.INFO,"Exception while fetching license details: ", e); 
                     }
                     LicenseManager licenseManager = new LicenseManager("CalvoDex ADAudit Plus", parentAppLicense);
                     // Storing and the promotion update happen only when upgradeAD360License
                     // returns true.
                     if (LicenseUpgradeAction.upgradeAD360License(request, licenseManager.getLicenseFileLocation())) {
                         upgradeStatusMsg = SUCCESS;
                         LicenseManager.storeParentAppLicense(parentAppLicense);
                         LicensePromotionHandler.updatePromotionComponents(false, licenseDetails);
                         LicenseManager.resetSentExpiryMail();
                     }
                 } catch (Exception e) {
                 	logger.log(Level.INFO,"Error while applying parent app license: ", e); 
                     // The error text goes directly into the response body, while the RESPONSE
                     // attribute set below stays null.
                     CommonUtil.setResponseText(response, e.getMessage());
                 }
             }
             request.setAttribute("RESPONSE", upgradeStatusMsg);
         } catch (Exception e) {
             request.setAttribute("RESPONSE", e.getMessage());
             e.printStackTrace();
         }
         return "result";
    }
}
