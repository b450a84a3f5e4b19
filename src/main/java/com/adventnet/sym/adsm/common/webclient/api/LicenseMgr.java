/*
 * Struts dispatch action that handles license requests, writing results as strings into the
 * request attribute RESPONSE and forwarding to the "result" mapping. The default method applies an
 * uploaded license and an optional parent-application license, then runs follow-up steps on
 * success. getLicenseDetails returns license details with component entries relabelled by
 * localized text. isModuleLicensed and isUserLicensed answer yes/no checks, and the latter also
 * registers new users. Every action method catches any exception and puts its message in RESPONSE,
 * while the static handleParentAppLicense helper stores and applies a parent license read from a
 * license file.
 */
package com.adventnet.sym.adsm.common.webclient.api;

import com.adventnet.persistence.DataObject;
import com.adventnet.sym.adsm.common.server.ADSSPException;
import com.adventnet.sym.adsm.common.server.DomainHandler;
import com.adventnet.sym.adsm.common.server.admin.authentication.ADAuthHandler;
import com.adventnet.sym.adsm.common.server.admin.authentication.ADMPUserHandler;
import com.calvodex.ads.fw.common.i18n.ADSResourceBundle;
import com.calvodex.ads.fw.common.i18n.I18N;
import com.calvodex.ads.fw.common.i18n.I18NUtil;
import com.calvodex.ads.fw.license.LicenseManager;
import com.calvodex.ads.fw.license.LicenseXMLParser;
import com.calvodex.ads.fw.license.promotion.LicensePromotionHandler;
import com.calvodex.ads.fw.util.CommonUtil;
import com.calvodex.adssp.server.admin.ChangePasswordHandler;
import com.calvodex.adssp.server.license.LicenseUtil;

import java.io.File;
import java.util.Iterator;
import java.util.Locale;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.json.JSONArray;
import org.json.JSONObject;

public class LicenseMgr extends DispatchAction{
private static Logger out = Logger.getLogger("ADSLogger");

	/**
	 * Runs when no method is named. It builds a license manager from the license parameter and
	 * upgrades the license file at that manager's location. The upgraded key is mapped to
	 * "Success", and any other status string is returned as is.
	 */
	public ActionForward unspecified(ActionMapping mapping,ActionForm form,HttpServletRequest request ,HttpServletResponse response)throws Exception
	{

		try {

			String licenseContent=request.getParameter("license");

			String parentAppLicense = request.getParameter("parentAppLicense");

			LicenseManager licenseManager=new LicenseManager("CalvoDex ADSelfService Plus",licenseContent);

			// Details are fetched before the upgrade call and later handed to the promotion
			// update.
			JSONObject licenseDetails = LicenseManager.getLicenseDetails();

			String upgradeStatus = LicenseUtil.upgradeLicense(request,licenseManager.getLicenseFileLocation());

			// LicenseUtil reports status as a resource key, and only this key counts as success.
			if(upgradeStatus.equals("adssp.tabcomponents.license.upgraded")){
				upgradeStatus = SUCCESS;
			}else{
				String productHomeDir = System.getProperty("server.home");
				LicenseXMLParser prodLP = new LicenseXMLParser(productHomeDir + File.separator  + "lib"+ File.separator +"AdventNetLicense.xml");
				String productLicense  = prodLP.getProductLicense("ADSelfService Plus");
				LicenseManager prodLicenseManager=new LicenseManager("CalvoDex ADSelfService Plus",productLicense);

				LicenseUtil.upgradeLicense(request,licenseManager.getLicenseFileLocation());
			}

			// The parameter is parsed as a JSON object. A PARENT_LICENSE entry wins; otherwise the
			// entry keyed by the configured parent app name is used, and a missing entry passes
			// null to the store call. An empty or absent parameter skips this, and malformed JSON
			// throws into the catch below.
			if (parentAppLicense != null && !"".equals(parentAppLicense)){
				if (new JSONObject(parentAppLicense).has("PARENT_LICENSE")){
					LicenseManager.storeParentAppLicense(new JSONObject(parentAppLicense).optString("PARENT_LICENSE",null));
				}else{
					LicenseManager.storeParentAppLicense(new JSONObject(parentAppLicense).optString(CommonUtil.getParentAppName(),null));
				}
			}

			// Follow-up steps run only after a successful upgrade, in this order: force password
			// reset, promotion components updated with false, then the expiry-mail flag reset.
			if (upgradeStatus.equals(SUCCESS)) {
				ChangePasswordHandler.handleForceResetPassword();
				LicensePromotionHandler.updatePromotionComponents(false, licenseDetails);
				LicenseManager.resetSentExpiryMail();
			}
			request.setAttribute("RESPONSE", upgradeStatus);
		} catch (final Exception e) {
				// Failures still forward to result, and the exception message, which may be null,
				// becomes the response.
				request.setAttribute("RESPONSE", e.getMessage());
		}
		return mapping.findForward("result");
	}

	/**
	 * Returns license details as JSON text, with COMPONENT_DETAILS rebuilt so that each key is a
	 * label from the ApplicationResources bundle in the locale parameter's locale, or the
	 * request's locale when that parameter is absent.
	 */
	public ActionForward getLicenseDetails(ActionMapping mapping,ActionForm form,HttpServletRequest request ,HttpServletResponse response)throws Exception{

			try
			{
				String localeString = request.getParameter("locale");
				Locale locale = localeString != null ? I18NUtil.getLocale(localeString) : I18NUtil.getLocale(request);
				ADSResourceBundle rb = I18N.getInstance().getBundle("adssp/ApplicationResources", locale);
				
				LicenseManager licenseManager = new LicenseManager();

				JSONObject licenseDetails = LicenseManager.getLicenseDetails();
				JSONObject licComponentsDetails = licenseDetails.getJSONObject("COMPONENT_DETAILS");

				JSONObject components = new JSONObject(DISPLAY_TEXT);

				Iterator iterator = components.keys();
				JSONObject componentDetails = new JSONObject();

				// Walks the components listed in DISPLAY_TEXT. For example, if the license lists
				// HighAvailability, its entry is parsed as JSON and its Purchased value is stored
				// under the localized text of HA_Purchased. Components the license lacks are left
				// out.
				while(iterator.hasNext()) {
					String key = (String)iterator.next();
					JSONArray propList = components.getJSONArray(key);

					for(int i = 0; i < propList.length(); i++) {
						JSONObject prop = (JSONObject)propList.get(i);
						// The domain-user row ignores the license's component data and always
						// shows the purchased user count display name.
						if(prop.optString("DISPLAY_VALUE",null).equals("adssp.tab.license.ads_text.no_of_domain_users")) {
							componentDetails.put(rb.getString(prop.optString("DISPLAY_VALUE",null)), LicenseUtil.getPurchasedUserCountDisplayName());
						}else if(licComponentsDetails.has(key)){
							// optString returns the entry as text, so both a nested object and a
							// JSON string parse here. A missing KEY inside the entry throws and
							// fails the whole request.
							componentDetails.put(rb.getString(prop.optString("DISPLAY_VALUE",null)), new JSONObject(licenseDetails.getJSONObject("COMPONENT_DETAILS").optString(key,null)).get(prop.optString("KEY",null)));
						}
					}
				}

				// Replaces the raw component data, so callers see only the labelled values.
				licenseDetails.put("COMPONENT_DETAILS", componentDetails);

				request.setAttribute("RESPONSE", licenseDetails.toString());
			}catch (final Exception e){
				request.setAttribute("RESPONSE", e.getMessage());
			}

			return mapping.findForward("result");
		}

			/**
			 * Only REVERSE_PROXY is recognised: it reports whether the EnterpriseEssentials
			 * ALL_FEATURES property reads "true" (any case), plus a warning message key. Any other
			 * module yields an empty JSON object, and without a LICENSE_MODULE parameter no
			 * response is set.
			 */
			public ActionForward isModuleLicensed(ActionMapping mapping,ActionForm form,HttpServletRequest request ,HttpServletResponse response)throws Exception
			{
				try{
					String localeString = request.getParameter("locale");
					Locale locale = localeString != null ? I18NUtil.getLocale(localeString) : I18NUtil.getLocale(request);
					I18N.getInstance().getBundle("adssp/ApplicationResources", locale);

					com.calvodex.adssp.server.license.LicenseManager licenseManager = com.calvodex.adssp.server.license.LicenseManager.getInstance();
					JSONObject licenseDetails = new JSONObject();

					if(request.getParameterMap().containsKey("LICENSE_MODULE")) {
						String licenseModule = request.getParameter("LICENSE_MODULE");

						if( licenseModule.equals("REVERSE_PROXY")) {
							licenseDetails.put("IS_LICENSED",Boolean.valueOf(licenseManager.getLicenseProperty("EnterpriseEssentials","ALL_FEATURES")));
							licenseDetails.put("LIC_WARNING_MESSAGE","ads.admin.reverseproxy.license.warning_msg");
						}
						request.setAttribute("RESPONSE", licenseDetails.toString());
					}
				}
				catch (final Exception e){
					request.setAttribute("RESPONSE", e.getMessage());
				}
				return mapping.findForward("result");
			}

			/**
			 * Reports whether the product is purchased and, if it is, whether the named user is
			 * licensed, adding the user when no account exists.
			 */
			public ActionForward isUserLicensed(ActionMapping mapping,ActionForm form,HttpServletRequest request ,HttpServletResponse response)throws Exception
			{
				try{

					String serviceName="System";
					boolean isProductPurchased=false;
					JSONObject result = new JSONObject();

					String loginName = request.getParameter("USER_NAME");
					String domainName = request.getParameter("DOMAIN_NAME");
					// The domain parameter is resolved through the domain details, so the stored
					// DOMAIN_NAME is used when one is found.
					JSONObject domainDetails = DomainHandler.getDomainDetails(domainName);
					if(domainDetails!=null  && domainDetails.length()>0) {
						domainName = domainDetails.optString("DOMAIN_NAME",null);
					}

					LicenseManager licenseManager = new LicenseManager();

					JSONObject lObj = LicenseManager.getLicenseDetails();
					// Only license type codes R and T, in any case, count as purchased. Any other
					// code yields just IS_PRODUCT_PURCHASED false.
					if(lObj.has("LICENSE_TYPE_CODE") && (lObj.optString("LICENSE_TYPE_CODE",null).equalsIgnoreCase("R") || lObj.optString("LICENSE_TYPE_CODE",null).equalsIgnoreCase("T"))) {
						isProductPurchased = true;
						boolean isUserLicensed =true;

						DataObject accountDO = ADAuthHandler.getAccountDO(loginName, domainName, serviceName);
						// When there is no account under the System service, a T license refuses
						// once 50 or more users exist; otherwise the user is added. For example, T
						// with 50 users gives IS_USER_LICENSED false and STATUS Success, while an
						// add that throws gives STATUS Failed with its message.
						if(accountDO == null || accountDO.isEmpty()) {
							String error = null;
							try {
								if((lObj.optString("LICENSE_TYPE_CODE",null).equalsIgnoreCase("T")) &&(ADMPUserHandler.getADMPUsersCount() >= 50) ) {
									isUserLicensed = false;
								} else {
									ADMPUserHandler.addDomainUser(loginName,domainName);
								}
							}catch(ADSSPException e) {
								error = e.getMessage(request);
							}
							catch(Exception e) {
								error = e.getMessage();
							}
							// With org.json, putting a null value removes the key, so
							// ERROR_MESSAGE appears only on failure.
							result.put("ERROR_MESSAGE",error);
							result.put("STATUS",(error==null ? SUCCESS : FAILED));
							isUserLicensed = isUserLicensed && error==null;
						}

						// Existing accounts reach here with true and no STATUS key.
						result.put("IS_USER_LICENSED", isUserLicensed);
					}

					result.put("IS_PRODUCT_PURCHASED", isProductPurchased);
					request.setAttribute("RESPONSE", result.toString());

				}
				catch (final Exception e){
					request.setAttribute("RESPONSE", e.getMessage());
				}
				return mapping.findForward("result");
			}

	/**
	 * Maps each component key to rows of KEY and DISPLAY_VALUE. KEY names the field inside the
	 * license's component entry, and DISPLAY_VALUE is the resource key for its label. org.json's
	 * lenient parser accepts the unquoted names.
	 */
	private static final String DISPLAY_TEXT = "{DomainUsers:[{KEY:NumberOfUsers,DISPLAY_VALUE:adssp.tab.license.ads_text.no_of_domain_users}],HighAvailability:[{KEY:Purchased,DISPLAY_VALUE:HA_Purchased}],ForwardingServer:[{KEY:Purchased,DISPLAY_VALUE:FS_Purchased}]}";
	private static final String SUCCESS = "Success";
	private static final String FAILED = "Failed";

	/**
	 * Reads the license file. An embedded parent license string is stored directly. Otherwise the
	 * product license for the parent app name, or for the DEFAULT_LIC_PARENT_APP product parameter
	 * when no name is set, causes the whole file to be stored. Either way the parent license is
	 * then applied and promotion components are updated with true.
	 */
	public static void handleParentAppLicense(String licenseFile, JSONObject licenseDetails) {
		try {
			boolean isParentAppLicense =false;
			LicenseXMLParser xmlParser = new LicenseXMLParser(licenseFile);
			String parentAppLicense = xmlParser.getParentAppLicense();
			if (parentAppLicense != null && !"".equals(parentAppLicense)){
				isParentAppLicense = true;
				LicenseManager.storeParentAppLicense(parentAppLicense);
			} else{
				try{
					String parentApp = CommonUtil.getParentAppName() != null ? CommonUtil.getParentAppName() : CommonUtil.getProductParamValue("DEFAULT_LIC_PARENT_APP");
					parentAppLicense = xmlParser.getProductLicense(parentApp);
					isParentAppLicense = true;
					LicenseManager.storeParentAppLicense(new File(licenseFile));
				}catch (Exception e) {
					LicenseManager.purgeParentAppLicenseFile();
					LicensePromotionHandler.updatePromotionComponents(true, licenseDetails);
				}
			}
			if(isParentAppLicense) {
				LicenseManager.applyParentAppLicense();
				LicensePromotionHandler.updatePromotionComponents(true, licenseDetails);
			}
		}
		catch (Exception ex){
			// Failures are only printed, so callers get no signal.
			ex.printStackTrace();
		}
	}
}
