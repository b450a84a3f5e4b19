/*
 * Holds the two-factor authentication settings for each policy and applies them at login.
 * getTFAProps reads the provider, mode, parameter, mode-vs-policy and notification tables into a
 * nested JSON tree of providers, then modes, then params. saveTFASettings writes an admin form
 * back into those tables, after checking that each enabled mode is configured and that any edited
 * Duo or RADIUS server responds. At login, getUserTFAProps trims the tree for one user. The
 * four-argument setPropsinRequest stores the tree in the session under MFA_AUTH_STATUS, and the
 * five-argument form reads it back, so that attribute must exist first. Trusted-device cookies are
 * written by createADSSPTFACookie and checked by isValidCookiePresent against trust-table rows.
 */
package com.adventnet.sym.adsm.common.server.tfa;

import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.DomainHandler;
import com.adventnet.sym.adsm.common.server.admin.AdvancedPolicyHandler;
import com.adventnet.sym.adsm.common.server.admin.SecondaryAttributesHandler;
import com.adventnet.sym.adsm.common.server.admin.authentication.ADAuthHandler;
import com.adventnet.sym.adsm.common.server.configuration.APCModuleHandler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.ServerUtil;
import com.adventnet.sym.adsm.common.server.util.StrUtil;
import com.adventnet.sym.adsm.common.server.util.UserUtil;
import com.adventnet.sym.adsm.common.server.util.ADSMPersUtil;
import com.duosecurity.duoweb.Base64;
import com.duosecurity.duoweb.DuoWeb;
import com.calvodex.adssp.server.configuration.mfa.MFAConfigurationHandler;
import com.calvodex.adssp.server.configuration.mfa.RADIUSConfigHandler;
import com.calvodex.adssp.server.mfa.authenticators.DUOAuthenticator;
import com.calvodex.adssp.server.mobile.MobileUtil;
import com.calvodex.adssp.server.security.SecurityHandler;
import com.calvodex.adssp.server.util.StringUtil;
import com.zoho.framework.utils.crypto.CryptoUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.security.auth.login.LoginException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.struts.validator.DynaValidatorForm;
import org.json.JSONArray;
import org.json.JSONObject;

public class TFAHandler {

	/**
	 * Table names used in every query below; the mode table links to AaaPamModule through
	 * PROVIDER_ID = PAMMODULE_ID.
	 */
	public static final String TFAPROVIDERS_TABLE = "SSPTFAProviderModes";
	public static final String TFAPROVIDERPARAMS_TABLE = "SSPTFAModeParams";
	public static final String TFATRUST_TABLE = "SSPTFATrust";
	public static final String TFAMODEVSPOLICY_TABLE = "SSPTFAModesVsPolicies";
	/**
	 * Keys read through ADSMPersUtil.getSyMParameter or AdvancedPolicyHandler.getRequiredPCValue;
	 * the EXCLUDE keys are compared against "1" by isTFAExcludedForSAML and isTFAExcludedForOAuth.
	 */
	public static final String TFA_COOKIE_VALIDITY = "TFA_COOKIE_VALIDITY";
	public static final String TFA_STRICT_MODE_DISABLED = "TFA_STRICT_MODE_DISABLED";
	public static final String TFA_VC_CODE_LENGTH = "TFA_VC_CODE_LENGTH";
	public static final String TFA_ENABLE_TRUST_BY_DEFAULT = "TFA_ENABLE_TRUST_BY_DEFAULT";
	public static final String EXCLUDE_TFA_FOR_SAML = "EXCLUDE_TFA_FOR_SAML";
	public static final String EXCLUDE_TFA_FOR_OAUTH = "EXCLUDE_TFA_FOR_OAUTH";
	/**
	 * Length of the generated Duo application key; DuoWeb rejects a key shorter than 40
	 * characters, and getDuoWebSignedRequest turns that error into TFA_DUOWEB_ERR_AKEY.
	 */
	public static final int TFA_DUOWEB_AKEY_LEN = 40;
	/**
	 * Resource-bundle keys that getDuoWebSignedRequest throws as exception messages; callers put
	 * the message into the request or the response so the UI can show it.
	 */
	public static final String TFA_DUOWEB_ERR_USER = "adssp.login.tfa.tfa_not_configured";
	public static final String TFA_DUOWEB_ERR_IKEY = "adssp.login.tfa.duoweb_ikey_error";
	public static final String TFA_DUOWEB_ERR_SKEY = "adssp.login.tfa.duoweb_skey_error";
	public static final String TFA_DUOWEB_ERR_AKEY = "adssp.login.tfa.duoweb_akey_error";
	public static final String TFA_DUOWEB_ERR_UNKNOWN = "adssp.login.tfa.duoweb_unknown_error";
	/**
	 * JSON array text parsed into arrays and attached only to RADIUS modes in getTFAProps. Each
	 * LABEL array matches its value array index by index: eight prefix/suffix entries and eight
	 * labels, three infix entries and three labels.
	 */
	public static final String SUPPORTED_SERVER_PROTOCOL = "[\"PAP\",\"CHAP\",\"MSCHAP\",\"MSCHAP2\"]";
	public static final String SUPPORTED_AUTH_RETRIES = "[\"1\",\"2\",\"5\"]";
	public static final String SUPPORTED_TIME_OUT = "[\"5\",\"10\",\"15\",\"20\"]";
	public static final String SUPPORTED_RADIUS_USER_PREFIX_SUFIX = "[\"%domainDNSName%\",\"%domainFlatName%\",\"%userName%\",\"%capsDomainDNSName%\",\"%capsDomainFlatName%\",\"%capsUserName%\",\"%%\",\"%userPrincipalName%\"]";
	public static final String SUPPORTED_RADIUS_USER_PREFIX_SUFIX_LABEL = "[\"domain_dns_name\",\"domain_flat_name\",\"user_name\",\"DOMAIN_DNS_NAME\",\"DOMAIN_FLAT_NAME\",\"USER_NAME\",\"EMPTY\",\"userPrincipalName\"]";
	/**
	 * The Java literal yields the JSON text "%\\%", which parses to the token %\%.
	 * getRadiusUserName later replaces that same token with a single backslash.
	 */
	public static final String SUPPORTED_RADIUS_USER_INFIX ="[\"%\\\\%\",\"%@%\",\"%%\"]";
	public static final String SUPPORTED_RADIUS_USER_INFIX_LABEL ="[\"\\\\\",\"@\",\"EMPTY\"]";
	public static final String DUO_WEB_AUTHENTICATOR = "DuoWebAuthenticator";
	/**
	 * Duo keys that getTFAProps blanks, and that the five-argument setPropsinRequest strips from
	 * the response copy for native apps that support Duo v4.
	 */
	public static final ArrayList<String> DUO_SENSITIVE_PARAMS = new ArrayList<String>() {{add("I_KEY_DMP"); add("I_KEY"); add("S_KEY"); add("S_KEY_DMP");}};
	/**
	 * Admin view of every provider across all policies, with CONFIG_STATUS included.
	 */
	public static JSONObject getTFAProps() {
		return getTFAProps(true,null);
	}
	public static JSONObject getTFAProps(Long policyId) {
		return getTFAProps(true,policyId);
	}
	/**
	 * An empty provider name selects every provider; see the criteria built inside getTFAProps.
	 */
	public static JSONObject getTFAProps(Boolean adminConfigMode, Long policyId) {
		return getTFAProps(adminConfigMode,policyId,"");
	}
	/**
	 * Builds the full tree: ENABLED, PROVIDERS keyed by name and PROVIDER_NAMES in query order.
	 * Each provider holds MODES and MODE_NAMES, and each mode holds PARAMS and PARAM_NAMES.
	 * Objects give lookup by name and arrays keep the order. adminConfigMode adds per-mode
	 * CONFIG_STATUS. A null policyId matches mode-vs-policy rows of every policy.
	 */
	public static JSONObject getTFAProps(Boolean adminConfigMode, Long policyId,String providerName) {

		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
		
		JSONObject tfaProps = new JSONObject();
		JSONObject tfaProviders = new JSONObject();
		JSONArray providerNames = new JSONArray();
		try {
			// Duo and RADIUS server settings are fetched once per call. Their values replace the
			// stored PARAM_VALUE for those providers' params further down.
			JSONObject duoConfigDetails = DUOAuthenticator.getServerProps(policyId);
			
			JSONObject radiusConfigDetails = RADIUSConfigHandler.getServerProps(policyId,MFAConfigurationHandler.RADIUS_VERIFICATION_ID);

			// Starts false and is ORed with each provider's state at the end of the provider loop,
			// so it is true when any mode is enabled.
			tfaProps.put("ENABLED", false);
			SelectQuery sq = new SelectQueryImpl(Table.getTable("AaaPamModule"));
			sq.addJoin(new Join("AaaPamModule", TFAPROVIDERS_TABLE,
					new String[] { "PAMMODULE_ID" }, new String[] { "PROVIDER_ID" }, Join.INNER_JOIN));
			sq.addSelectColumn(Column.getColumn("AaaPamModule", "*"));
			sq.addSelectColumn(Column.getColumn(TFAPROVIDERS_TABLE, "*"));
			// Sorting by provider id, then mode id, fixes the order of PROVIDER_NAMES and
			// MODE_NAMES. Callers that take MODE_NAMES index 0 as the default mode depend on this
			// order.
			sq.addSortColumn(new SortColumn(Column.getColumn("AaaPamModule","PAMMODULE_ID"),true));
			sq.addSortColumn(new SortColumn(Column.getColumn(TFAPROVIDERS_TABLE,"MODE_ID"),true));

			DataObject obj = CommonUtil.getPersistence().get(sq);

			// All params, mode-policy links and notifications are loaded once and filtered in
			// memory for each mode, instead of being queried for each row.
			SelectQuery paramQuery = new SelectQueryImpl(Table.getTable(TFAPROVIDERPARAMS_TABLE));
			paramQuery.addSelectColumn(Column.getColumn(TFAPROVIDERPARAMS_TABLE, "*"));
			paramQuery.addSortColumn(new SortColumn(Column.getColumn(TFAPROVIDERPARAMS_TABLE,"PARAM_ID"),true));
			DataObject paramObj = CommonUtil.getPersistence().get(paramQuery);

			SelectQuery modePolicyQuery = new SelectQueryImpl(Table.getTable(TFAMODEVSPOLICY_TABLE));
			modePolicyQuery.addSelectColumn(Column.getColumn(TFAMODEVSPOLICY_TABLE, "*"));
			DataObject modePolicyObj = CommonUtil.getPersistence().get(modePolicyQuery);

			SelectQuery polNotifQuery = new SelectQueryImpl(Table.getTable("PolicyNotifications"));
			polNotifQuery.addSelectColumn(Column.getColumn("PolicyNotifications", "*"));
			DataObject polNotifObj = CommonUtil.getPersistence().get(polNotifQuery);

			// A null criteria makes getRows return every AaaPamModule row, so an empty name lists
			// all providers.
			Criteria providerCriteria = ("".equals(providerName)) ? null : 
				new Criteria(Column.getColumn("AaaPamModule", "NAME"), providerName, QueryConstants.EQUAL,
						false);


			Iterator pamIterator = obj.getRows("AaaPamModule", providerCriteria);

			while (pamIterator.hasNext()) {
				Row pamRow = (Row) pamIterator.next();
				JSONObject tfaProviderProps = new JSONObject();

				tfaProviderProps.put("PROVIDER_ID", pamRow.get("PAMMODULE_ID"));
				Boolean isProviderEnabled = false;

				JSONObject tfaProviderModes = new JSONObject();
				JSONArray modeNames = new JSONArray();

				// Mode rows for the current provider only; a provider with no mode rows still
				// appears, with empty MODES and ENABLED false.
				Iterator it = obj.getRows(TFAPROVIDERS_TABLE,
						new Criteria(Column.getColumn(TFAPROVIDERS_TABLE, "PROVIDER_ID"),
								pamRow.get("PAMMODULE_ID"), QueryConstants.EQUAL,false));

				while (it.hasNext()) {
					Row r = (Row) it.next();
					if (r == null) {
						continue;
					}
					Boolean isEnabled = false;
					JSONObject tfaProviderMode = new JSONObject();
					tfaProviderMode.put("MODE_ID", r.get("MODE_ID"));
					tfaProviderMode.put("MODE_NAME", r.get("MODE_NAME"));
					// Notification id used for SUBJECT and MESSAGE lookups: 23 unless the mode is
					// EMAIL_VERIFICATION_CODE, which uses 22. saveTFASettings uses the same
					// mapping when it writes PolicyNotifications.
					Long notifyId = 23L;


					if ("EMAIL_VERIFICATION_CODE".equalsIgnoreCase((String)r.get("MODE_NAME"))) {
						notifyId = 22L;
					}

					tfaProviderMode.put("MODE_DISPLAY_NAME", r.get("MODE_DISPLAY_NAME"));
					tfaProviderMode.put("CONFIG_URL", r.get("CONFIG_URL"));
					tfaProviderMode.put("AUDIT_TYPE", r.get("AUDIT_TYPE"));

					// PROVIDER_DISPLAY_NAME lives on the mode rows, so it is taken from the first
					// mode seen for the provider.
					if (!tfaProviderProps.has("PROVIDER_NAME")) {
						tfaProviderProps.put("PROVIDER_NAME", (String) pamRow.get("NAME"));
						tfaProviderProps.put("PROVIDER_DISPLAY_NAME", r.get("PROVIDER_DISPLAY_NAME"));
					}

					if (adminConfigMode) {
						// getModeConfigurationStatus returns an empty string when the mode is
						// ready, otherwise a resource key.
						tfaProviderMode.put("CONFIG_STATUS", getModeConfigurationStatus((String)r.get("MODE_NAME")));
					}

					Criteria crit = new Criteria(Column.getColumn(TFAMODEVSPOLICY_TABLE, "MODE_ID"),
							r.get("MODE_ID"), QueryConstants.EQUAL);

					// Without a policy id the criteria matches this mode's row in every policy,
					// and the loop keeps the ENABLED value of the last row returned.
					if (policyId != null) {
						crit = crit.and(new Criteria(Column.getColumn(TFAMODEVSPOLICY_TABLE, "POLICY_ID"),
								policyId, QueryConstants.EQUAL));
					}
					Iterator modePolicyIterator = modePolicyObj.getRows(TFAMODEVSPOLICY_TABLE, crit);
					while (modePolicyIterator.hasNext()) {
						Row rw = (Row) modePolicyIterator.next();
						isEnabled = (Boolean) rw.get("ENABLED");
					}


					tfaProviderMode.put("ENABLED", isEnabled);

					// A provider counts as enabled as soon as any one of its modes is enabled for
					// the selected policy.
					isProviderEnabled = isProviderEnabled || isEnabled;

					JSONObject tfaProviderParams = new JSONObject();
					JSONArray paramNameArray = new JSONArray();
					Iterator paramIterator = paramObj.getRows(TFAPROVIDERPARAMS_TABLE,
							new Criteria(Column.getColumn(TFAPROVIDERPARAMS_TABLE, "MODE_ID"),
									r.get("MODE_ID"), QueryConstants.EQUAL,false));
					while (paramIterator.hasNext()) {
						Row paramRow = (Row) paramIterator.next();

						if (paramRow == null) {
							continue;
						}

						JSONObject tfaProviderParam = new JSONObject();
						String paramName = (String) paramRow.get("PARAM_NAME");
						tfaProviderParam.put("PARAM_NAME", paramRow.get("PARAM_NAME"));
						tfaProviderParam.put("PARAM_DISPLAY_NAME", paramRow.get("PARAM_DISPLAY_NAME"));
						String paramValue = (String) paramRow.get("PARAM_VALUE");

						// For Duo, the stored PARAM_VALUE is ignored. Sensitive keys become empty
						// strings, and every other param takes the value of the same name from the
						// Duo server props, or "" when that name is absent.
						if (DUO_WEB_AUTHENTICATOR.equals(tfaProviderProps.optString("PROVIDER_NAME", null))) {
							if (DUO_SENSITIVE_PARAMS.contains(paramName)) {
								paramValue = "";
							} else {
								paramValue = duoConfigDetails.optString(paramName);
							}
						} else if ("VCAuthenticator".equals(tfaProviderProps.optString("PROVIDER_NAME", null))) {
							// For VCAuthenticator, SUBJECT and MESSAGE come from the policy's
							// notification row only when a policyId is given. The value found is
							// treated as a resource-bundle key. If no row matches, the stored
							// PARAM_VALUE is looked up instead, and a null becomes "".
							if ("SUBJECT".equals(paramName) || "MESSAGE".equals(paramName)) {
								Criteria criteria = new Criteria(Column.getColumn("PolicyNotifications",
										"NOTIFICATION_ID"), notifyId, QueryConstants.EQUAL);
								if (policyId != null) {
									criteria = criteria.and(new Criteria(Column.getColumn("PolicyNotifications",
											"POLICY_ID"), policyId, QueryConstants.EQUAL));
									Iterator polNotifIterator = polNotifObj.getRows("PolicyNotifications", criteria);
									while (polNotifIterator.hasNext()) {
										Row rw = (Row) polNotifIterator.next();
										// MESSAGE maps to the MAIL_CONTENT column, the same column
										// saveTFASettings writes the message to.
										String columnName = ("SUBJECT".equals(paramName)) ? "SUBJECT" : "MAIL_CONTENT";
										paramValue = (String) rw.get(columnName);
									}
									paramValue = (paramValue != null)?rb.getString(paramValue):"";
								}
							}
						} else if("RADIUSAuthenticator".equals(tfaProviderProps.optString("PROVIDER_NAME", null))) {

							paramValue = radiusConfigDetails.optString(paramName);
						}

						tfaProviderParam.put("CONFIG_URL", paramRow.get("CONFIG_URL"));
						tfaProviderParam.put("PARAM_VALUE", paramValue);

						// Params are keyed by PARAM_NAME, and the name is also appended to
						// PARAM_NAMES so consumers can walk them in PARAM_ID order.
						tfaProviderParams.put(tfaProviderParam.optString("PARAM_NAME", null), tfaProviderParam);
						paramNameArray.put(tfaProviderParam.optString("PARAM_NAME", null));
					}

					// RADIUS modes carry the selectable protocol, retry, timeout and user-name
					// token lists for the configuration form.
					if("RADIUSAuthenticator".equals(tfaProviderProps.optString("PROVIDER_NAME", null))){
						tfaProviderMode.put("SUPPORTED_SERVER_PROTOCOL", new JSONArray(SUPPORTED_SERVER_PROTOCOL));
						tfaProviderMode.put("SUPPORTED_AUTH_RETRIES", new JSONArray(SUPPORTED_AUTH_RETRIES));
						tfaProviderMode.put("SUPPORTED_TIME_OUT", new JSONArray(SUPPORTED_TIME_OUT));
						tfaProviderMode.put("SUPPORTED_RADIUS_USER_PREFIX_SUFIX", new JSONArray(SUPPORTED_RADIUS_USER_PREFIX_SUFIX));   
						tfaProviderMode.put("SUPPORTED_RADIUS_USER_PREFIX_SUFIX_LABEL", new JSONArray(SUPPORTED_RADIUS_USER_PREFIX_SUFIX_LABEL));    
						tfaProviderMode.put("SUPPORTED_RADIUS_USER_INFIX", new JSONArray(SUPPORTED_RADIUS_USER_INFIX));  
						tfaProviderMode.put("SUPPORTED_RADIUS_USER_INFIX_LABEL", new JSONArray(SUPPORTED_RADIUS_USER_INFIX_LABEL)); 
					}

					tfaProviderMode.put("PARAMS", tfaProviderParams);
					tfaProviderMode.put("PARAM_NAMES", paramNameArray);

					// Mode name is the key, so two rows with the same MODE_NAME under one provider
					// would leave one entry in MODES but two names in MODE_NAMES.
					tfaProviderModes.put(tfaProviderMode.optString("MODE_NAME", null), tfaProviderMode);
					modeNames.put(tfaProviderMode.optString("MODE_NAME", null));
				}
				tfaProviderProps.put("ENABLED", isProviderEnabled);
				tfaProviderProps.put("MODES", tfaProviderModes);
				tfaProviderProps.put("MODE_NAMES", modeNames);
				tfaProviders.put(tfaProviderProps.optString("PROVIDER_NAME", null), tfaProviderProps);
				providerNames.put(tfaProviderProps.optString("PROVIDER_NAME", null));
				tfaProps.put("ENABLED", tfaProps.getBoolean("ENABLED") || isProviderEnabled);
			}
			tfaProps.put("PROVIDERS", tfaProviders);
			tfaProps.put("PROVIDER_NAMES", providerNames);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tfaProps;
	}

	/**
	 * Saves the admin form for one policy. Returns false, with a resource key in the request
	 * attribute "message", when a mode being enabled is unconfigured or its Duo or RADIUS check
	 * fails. Also returns false without a message on any other exception. Returns true only after
	 * the mode-vs-policy rows are written.
	 */
	public static Boolean saveTFASettings(HttpServletRequest request) {
		
		Boolean result = false;
		try {
			// A missing or non-numeric policyId throws, is caught below, and the method returns
			// false.
			Long policyId = Long.parseLong(request.getParameter("policyId"));

			List<Long> enabledModes = new ArrayList<Long>();

			DataObject obj = CommonUtil.getPersistence().get(new ArrayList(Arrays.asList(new String[] { "AaaPamModule", TFAPROVIDERS_TABLE })), (Criteria)null);
			Iterator iterator = obj.getRows(TFAPROVIDERS_TABLE);

			// Mode-vs-policy rows are changed in memory and persisted once after the loop. An
			// early return of false therefore skips them, while notification and param rows for
			// earlier modes are already written.
			DataObject modeVsPolObj = CommonUtil.getPersistence().get(TFAMODEVSPOLICY_TABLE, (Criteria)null);

			while (iterator.hasNext()) {
				Row r = (Row) iterator.next();
				Long providerId = (Long) r.get("PROVIDER_ID");
				Long modeId = (Long) r.get("MODE_ID");
				String modeName = (String) r.get("MODE_NAME");
				// Maps a mode name to the request parameter that carries its checkbox. DUOWEB, RSA
				// and RADIUS use their authenticator names, and every other mode uses its own
				// name.
				String tempModeName = modeName.equalsIgnoreCase("DUOWEB") ? "DuoWebAuthenticator" :
					(modeName.equalsIgnoreCase("RSA") ? "RSAAuthenticator" : 
						(modeName.equalsIgnoreCase("RADIUS") ? "RADIUSAuthenticator" :modeName));
				Boolean modeEnabled = true;
				// Without a TFA parameter every mode of every provider is saved as disabled for
				// this policy.
				if (request.getParameter("TFA") == null) {
					modeEnabled = false;
				} else {
					modeEnabled = false;
					// Only modes of the provider whose id equals TFA_MODE can be enabled.
					if (providerId.toString().equals(request.getParameter("TFA_MODE"))) {
						Iterator moduleItr = obj.getRows(TFAPROVIDERS_TABLE,
								new Criteria(Column.getColumn(TFAPROVIDERS_TABLE, "PROVIDER_ID"),
										providerId, QueryConstants.EQUAL));
						// Counts the modes of that provider. A provider with one mode is enabled
						// by selecting it; one with several needs each mode's checkbox. For
						// example, a provider with EMAIL_VERIFICATION_CODE and
						// SMS_VERIFICATION_CODE enables email only when
						// EMAIL_VERIFICATION_CODE=true is posted.
						int noOfModes = 0;
						while (moduleItr.hasNext()) {
							noOfModes++;
							moduleItr.next();
						}

						if (noOfModes == 1 || "true".equalsIgnoreCase(request.getParameter((tempModeName).toString()))) {
							modeEnabled = true;
						}
					}
				}

				if (modeEnabled) {

					String configStatus = getModeConfigurationStatus((String)r.get("MODE_NAME"));
					// Enabling an unconfigured mode aborts the whole save, with the configuration
					// resource key as the message.
					if(!"".equals(configStatus)) {
						request.setAttribute("message", configStatus);
						return false;
					}  
					enabledModes.add(modeId);

					// Form fields for a mode are prefixed with its id, e.g. mode 5 posts 5_SUBJECT
					// and 5_MESSAGE. A missing field becomes an empty string before HTML
					// unescaping.
					String subject = (request.getParameter(modeId + "_SUBJECT") != null) ? request.getParameter(modeId + "_SUBJECT") : ""; 
					String message = (request.getParameter(modeId + "_MESSAGE") != null) ? request.getParameter(modeId + "_MESSAGE") : "";

					message = StrUtil.htmlUnescape(message);
					subject = StrUtil.htmlUnescape(subject);

					// Verification-code modes keep subject and message in PolicyNotifications. A
					// missing row is inserted enabled with SEND_VIA SMS or MAIL; an existing row
					// has only SUBJECT and MAIL_CONTENT replaced.
					if (modeName.contains("VERIFICATION_CODE") ) {
						String sendVia = "SMS";
						String notifyType = "TWO_FACTOR_AUTHENTICATION_MOBILE";
						Long notifyId = 23L;
						if ("EMAIL_VERIFICATION_CODE".equalsIgnoreCase(modeName)) {
							sendVia = "MAIL";
							notifyType = "TWO_FACTOR_AUTHENTICATION_MAIL";
							notifyId = 22L;
						}
						Criteria notifCriteria = new Criteria(Column.getColumn("PolicyNotifications", "NOTIFICATION_ID"),
								notifyId, QueryConstants.EQUAL);
						notifCriteria = notifCriteria.and(new Criteria(Column.getColumn("PolicyNotifications", "POLICY_ID"),
								policyId, QueryConstants.EQUAL));
						DataObject notifObj = CommonUtil.getPersistence().get("PolicyNotifications", notifCriteria);
						if (notifObj.isEmpty()) {
							Row row = new Row("PolicyNotifications");
							row.set("POLICY_ID", policyId);
							row.set("NOTIFICATION_ID", notifyId);
							row.set("NOTIFICATION_TYPE", notifyType);
							row.set("SUBJECT", subject);
							row.set("MAIL_CONTENT", message);
							row.set("SEND_VIA", sendVia);
							row.set("MAIL_ID", "");
							row.set("ENABLED", 1l);
							notifObj.addRow(row);
						} else {
							Row row = notifObj.getFirstRow("PolicyNotifications");
							row.set("SUBJECT", subject);
							row.set("MAIL_CONTENT", message);
							notifObj.updateRow(row);
						}
						CommonUtil.getPersistence().update(notifObj);
					} else {
						
						boolean updateInDB = false;
						
						// Duo keys are tested against the API host and written only when the form
						// says they were edited. Otherwise the stored Duo params are left as they
						// are.
						if ("DUOWEB".equals(modeName) && "true".equals(request.getParameter("isDuoConfigEdited"))) {
							try {
								updateInDB = true;
								isValidDuoWebKey(request.getParameter(modeId + "_I_KEY"),request.getParameter(modeId + "_S_KEY"),request.getParameter(modeId + "_API_HOST_NAME"));
							} catch (Exception e) {
								request.setAttribute("message", e.getMessage());
								return false;
							}
						}
						else if ("RADIUS".equals(modeName) && "true".equals(request.getParameter("isRadiusConfigEdited"))) {   
													
							try {
								
								updateInDB = true;
								
								// The RADIUS server gets a test request with the posted values. A
								// false result aborts with radius_server_invalid, and a thrown key
								// such as unknown_host is passed through as the message.
								if(!isValidRadiusServer(request.getParameter(modeId + "_SERVER_NAME"),request.getParameter(modeId+"_SERVER_PORT"),request.getParameter(modeId+"_SERVER_SECRET"),request.getParameter(modeId+"_SERVER_PROTOCOL"),request.getParameter(modeId+"_TIME_OUT"))){
									
									request.setAttribute("message", "adssp.admin.tfa.radius_server_invalid");
									return false;
								}
								
								
							} catch (Exception e) {
								request.setAttribute("message", e.getMessage());
								return false;
							}        				
						}
						// Modes other than DUOWEB and RADIUS always write their params; those two
						// write only after a successful check of edited values.
						if((!"DUOWEB".equals(modeName) && !"RADIUS".equals(modeName)) || updateInDB) {
							Criteria c = new Criteria(Column.getColumn(TFAPROVIDERPARAMS_TABLE, "MODE_ID"), modeId, QueryConstants.EQUAL);
							DataObject dObj = CommonUtil.getPersistence().get(TFAPROVIDERPARAMS_TABLE, c);
							if (!dObj.isEmpty()) {
								Iterator it = dObj.getRows(TFAPROVIDERPARAMS_TABLE, c);
								while (it.hasNext()) {
									Row paramRow = (Row) it.next();
									// Request field name is the mode id, an underscore and the
									// param name. A field that is not posted leaves the stored
									// value unchanged.
									String paramName = modeId + "_" + (String) paramRow.get("PARAM_NAME");
									String paramValue = request.getParameter(paramName);
									if(paramValue!=null){
										// Only S_KEY is encrypted before storage; every other
										// param is stored as posted.
										if("S_KEY".equals(paramRow.get("PARAM_NAME"))){
											paramValue = CryptoUtil.encrypt(paramValue);
										}
										paramRow.set("PARAM_VALUE", paramValue	);
										dObj.updateRow(paramRow);
									}
								}
								CommonUtil.getPersistence().update(dObj);
							}
						}
					}
				}

				// Every mode gets a mode-vs-policy row for this policy, disabled modes included:
				// an existing row has ENABLED updated, and a missing one is added as 1 or 0.
				Criteria modeCriteria = new Criteria(Column.getColumn(TFAMODEVSPOLICY_TABLE, "MODE_ID"),
						modeId, QueryConstants.EQUAL);
				modeCriteria = modeCriteria.and(new Criteria(Column.getColumn(TFAMODEVSPOLICY_TABLE, "POLICY_ID"),
						policyId, QueryConstants.EQUAL));
				Row row = modeVsPolObj.getRow(TFAMODEVSPOLICY_TABLE, modeCriteria);
				if (row == null) {
					Row newRow = new Row(TFAMODEVSPOLICY_TABLE);
					newRow.set("MODE_ID", modeId);
					newRow.set("POLICY_ID", policyId);
					newRow.set("ENABLED", (modeEnabled) ? 1l : 0l);
					modeVsPolObj.addRow(newRow);
				} else {
					row.set("ENABLED", (modeEnabled) ? 1l : 0l);
					modeVsPolObj.updateRow(row);
				}
			}
			CommonUtil.getPersistence().update(modeVsPolObj);
			
			result = true;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Narrows the runtime tree to what one user can use at login. Modes with no params are marked
	 * IS_VERIFY_MODE. Verification-code modes get the user's mail or mobile choices in
	 * PARAM_DISPLAY_VALUE, Duo modes get a fresh A_KEY, and each provider gets TRUST. ENABLED is
	 * set in finally, so it is also true when an exception hits after providers were added.
	 */
	public static JSONObject getUserTFAProps(String loginName, String domainName, Long policyId) {

		JSONObject userTFAProps = new JSONObject();

		try {

			AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();

			// With strict mode disabled, modes that end up disabled for this user, and providers
			// left with no enabled modes, are dropped from the result. With strict mode on, they
			// are kept.
			Boolean isStrictModeDisabled = "true".equalsIgnoreCase(ADSMPersUtil.getSyMParameter(TFAHandler.TFA_STRICT_MODE_DISABLED));
			String trustCheckedValue = "";

			String tfaTrustFlag = ADSMPersUtil.getSyMParameter(TFAHandler.TFA_ENABLE_TRUST_BY_DEFAULT);
			// The trust box is pre-checked for any stored value other than null or the exact
			// string "false".
			trustCheckedValue = ((tfaTrustFlag == null) || "false".equals(tfaTrustFlag))?"":"checked";


			userTFAProps.put("ENABLED", false);


			// Non-admin call, so modes carry no CONFIG_STATUS; the policy id limits ENABLED to
			// this policy's rows.
			JSONObject tfaProps = getTFAProps(false,policyId);
			JSONObject tfaProviders = tfaProps.getJSONObject("PROVIDERS");
			JSONArray providerNames = tfaProps.getJSONArray("PROVIDER_NAMES");

			JSONObject userTFAProviders = new JSONObject();
			JSONArray userTFAProviderNames = new JSONArray();


			for (int j = 0; j < providerNames.length(); j++) {
				String providerName = providerNames.getString(j);
				if(tfaProviders.getJSONObject(providerName).getBoolean("ENABLED")){

					// Per-provider context used only by VCAuthenticator: the secondary-attribute
					// definitions, masking and placeholder flags, the secondary mail/mobile flag
					// and the user's personal row.
					Long enSecMailMobile = 0L;
					Row usersPersonalRow = null;
					JSONObject secondaryAttributes = null;
					String showPartially = "0";
					String isDefValEnabled = "0";	

					if("VCAuthenticator".equals(providerName)){
						secondaryAttributes = SecondaryAttributesHandler.getAttributeDetails(domainName);
						showPartially = AdvancedPolicyHandler.getRequiredPCValue(policyId,"SHOW_IDENTITY_PARTIALLY","SSPSecurity");
						isDefValEnabled = AdvancedPolicyHandler.getRequiredPCValue(policyId,"SHOW_SELECT_MAIL_MOB", "SSPSecurity");

						JSONObject jsonObj = APCModuleHandler.getModuleFlagValues(policyId,"VERIFICATION_CODE");
						if (jsonObj.has("ENABLE_SEC_MAIL_MOBILE")){
							// The flag is stored as a string. A non-numeric value throws and ends
							// the whole build through the outer catch.
							enSecMailMobile = new Long((String)jsonObj.get("ENABLE_SEC_MAIL_MOBILE"));
						}
						Criteria c = new Criteria(Column.getColumn("AaaLogin", "NAME"), loginName, 0, false);
						c = c.and(new Criteria(Column.getColumn("AaaLogin", "DOMAINNAME"), domainName, 0, false));
						DataObject obj = CommonUtil.getPersistence().get(new ArrayList(Arrays.asList(new String[] { "AaaLogin", "ADMPUsersPersonal" })), c);
						if (!obj.isEmpty()) {
							usersPersonalRow = obj.getRow("ADMPUsersPersonal");
						}
					}

					// Provider ENABLED is reset here and rebuilt from the modes kept further down.
					tfaProviders.getJSONObject(providerName).put("ENABLED", false);

					JSONObject tfaProviderModes = tfaProviders.getJSONObject(providerName).getJSONObject("MODES");
					JSONArray modeNames = tfaProviders.getJSONObject(providerName).getJSONArray("MODE_NAMES");

					JSONObject userTFAProviderModes = new JSONObject();
					JSONArray userTFAProviderModeNames = new JSONArray();
					Boolean continueCheckingModes = true;

					for (int m = 0; m < modeNames.length() && continueCheckingModes; m++) {

						String modeName = modeNames.getString(m);
						if (tfaProviderModes.getJSONObject(modeName).getBoolean("ENABLED")) {
							JSONObject tfaProviderModeParams = tfaProviderModes.getJSONObject(modeName).getJSONObject("PARAMS");
							JSONArray tfaProviderModeParamNames = tfaProviderModes.getJSONObject(modeName).getJSONArray("PARAM_NAMES");

							JSONObject userTFAProviderModeParams = new JSONObject();
							JSONArray userTFAProviderModeParamNames = new JSONArray();
							// A mode with no params is treated as a verify-only mode.
							tfaProviderModes.getJSONObject(modeName).put("IS_VERIFY_MODE", false);
							if(tfaProviderModeParams.length() == 0){
								tfaProviderModes.getJSONObject(modeName).put("IS_VERIFY_MODE", true);
							}
							Boolean continueCheckingParams = true;
							for (int p = 0; p < tfaProviderModeParamNames.length() && continueCheckingParams; p++) {
								String paramName = tfaProviderModeParamNames.getString(p);

								// AD_ATTRIBUTES is expanded into the list of addresses or numbers
								// the user can pick to receive a code. The list is built from
								// enabled secondary directory attributes and the comma-separated
								// column in the user's personal row.
								if ("VCAuthenticator".equals(providerName) && paramName.equals("AD_ATTRIBUTES")) {
									tfaProviderModeParams.getJSONObject(paramName).optString("PARAM_VALUE",null);
									ArrayList attrList =  new ArrayList();
									String usersPersonalColName ="EMAIL_ADDRESSES";
									String keyName="mail";
									if("SMS_VERIFICATION_CODE".equals(modeName)){
										usersPersonalColName="MOBILE_NUMBERS";
										keyName="mobile";
									}
									// Collects names of enabled secondary attributes for mail or
									// mobile, trimmed, with duplicates skipped.
									if((secondaryAttributes != null) && (secondaryAttributes.has(keyName))){

										JSONArray attrArr = secondaryAttributes.getJSONArray(keyName);
										for(int i=0;i<attrArr.length();i++){
											String isEnabled = attrArr.getJSONObject(i).optString("IS_ENABLED",null);
											if("true".equalsIgnoreCase(isEnabled)){
												String attrName = attrArr.getJSONObject(i).optString("ATTRIBUTE_NAME",null);
												if(!attrList.contains(attrName.trim())){
													attrList.add(attrName.trim());
												}
											}
										}
									}
									 Properties attrProps = UserUtil.getObjValList(loginName,DomainHandler.getConfiguredValues(domainName,new Long(1)),attrList);
									 if(!attrProps.isEmpty() ||( (usersPersonalRow != null) && (usersPersonalRow.get(usersPersonalColName) != null))){
										 ArrayList valList = new ArrayList();
										 ArrayList tempList = new ArrayList();
										 
										 for(int i=0;i<attrList.size() && !attrProps.isEmpty();i++){
											if(attrProps.get(attrList.get(i))!=null){
												tempList.addAll((ArrayList)attrProps.get(attrList.get(i)));
											}
										 }

										// Values from the personal row are used when the secondary
										// flag is 1 or the directory returned nothing.
										if( ((enSecMailMobile == 1) ||  tempList.isEmpty()) && (usersPersonalRow != null) && (usersPersonalRow.get(usersPersonalColName) != null)){
											String[] dBValArr = ((String) usersPersonalRow.get(usersPersonalColName)).split(",");
											for(int i=0;i<dBValArr.length && !"".equals(dBValArr[i].trim());i++){
												valList.add(dBValArr[i].trim());
											}
										}
										
										// Personal-row values come first, then directory values;
										// duplicates between the two are not removed.
										valList.addAll(tempList);

										if(valList.size() > 0){
											// When the placeholder option is on, numbering starts
											// at 1 so that key "0" can hold the "select" entry.
											// With two valid addresses the keys are "1", "2" and
											// then "0", whose SERVER_VALUE is "-1".
											int mailMobIndex = ("1".equals(isDefValEnabled))? 1 : 0;
											String clientKey = ("EMAIL_VERIFICATION_CODE".equals(modeName))?"adssp.reset_unlock.accounts.ver_code.select_mail":"adssp.reset_unlock.accounts.ver_code.select_mob";
											JSONObject valJson = new JSONObject();
											for(int i=0;i<valList.size();i++){
												String val = (String)valList.get(i);
												JSONObject json = new JSONObject();
												if(val != null && !val.equals("")){
													// Email mode drops values that fail
													// StrUtil.isValidEmailID; SMS values are not
													// checked.
													if (!"EMAIL_VERIFICATION_CODE".equals(modeName) || StrUtil.isValidEmailID(val)) {
														json.put("SERVER_VALUE", val);
														// The user sees a masked value when
														// SHOW_IDENTITY_PARTIALLY is "1", while SERVER_VALUE
														// keeps the full value.
														json.put("CLIENT_VALUE", ("1".equals(showPartially))? (("EMAIL_VERIFICATION_CODE".equals(modeName))? StrUtil.getPartialMailID(val):StrUtil.getPartialMobNo(val)) : val);
														valJson.put(Integer.toString(mailMobIndex++), json);
													}
												}
											}
											if(valJson.length() > 0){
												if("1".equals(isDefValEnabled)){
													JSONObject init = new JSONObject();
													
													init.put("SERVER_VALUE", "-1");
													init.put("CLIENT_VALUE", rb.getString(clientKey));
													valJson.put(Integer.toString(0), init);
													
												}
												
												tfaProviderModeParams.getJSONObject(paramName).put("PARAM_DISPLAY_VALUE", valJson);
											}
										}

									}
									 // No selectable value: the mode is marked disabled and
									 // AD_ATTRIBUTES is left out of its params.
									 if( ! tfaProviderModeParams.getJSONObject(paramName).has("PARAM_DISPLAY_VALUE")){
										 tfaProviderModes.getJSONObject(modeName).put("ENABLED", false);
										 continue;
									 }
								}

								userTFAProviderModeParams.put(paramName,tfaProviderModeParams.getJSONObject(paramName));
								userTFAProviderModeParamNames.put(paramName);

							}
							// Each call adds a newly generated A_KEY to Duo modes.
							if(DUO_WEB_AUTHENTICATOR.equals(providerName)){
								JSONObject aKeyJSON = new JSONObject();
								String pName = "A_KEY";
								aKeyJSON.put("PARAM_NAME", pName);
								aKeyJSON.put("PARAM_VALUE", StrUtil.generateUniqueCode(TFAHandler.TFA_DUOWEB_AKEY_LEN, ResourceBundleMgr.getInstance().getBundle()));

								userTFAProviderModeParams.put(pName, aKeyJSON);
								userTFAProviderModeParamNames.put(pName);
							}
							tfaProviderModes.getJSONObject(modeName).put("PARAMS", userTFAProviderModeParams);
							tfaProviderModes.getJSONObject(modeName).put("PARAM_NAMES", userTFAProviderModeParamNames);
							// Strict mode on keeps every policy-enabled mode; strict mode off
							// keeps only modes still enabled after the checks above.
							if(!isStrictModeDisabled || (isStrictModeDisabled && tfaProviderModes.getJSONObject(modeName).getBoolean("ENABLED"))){
								userTFAProviderModes.put(modeName,tfaProviderModes.getJSONObject(modeName));
								userTFAProviderModeNames.put(modeName);
								tfaProviders.getJSONObject(providerName).put("ENABLED",
										(tfaProviders.getJSONObject(providerName).getBoolean("ENABLED")) || tfaProviderModes.getJSONObject(modeName).getBoolean("ENABLED"));
							}
						}
					}

					tfaProviders.getJSONObject(providerName).put("MODES",userTFAProviderModes);
					tfaProviders.getJSONObject(providerName).put("MODE_NAMES",userTFAProviderModeNames);
					tfaProviders.getJSONObject(providerName).put("TRUST",trustCheckedValue);
					if(!isStrictModeDisabled || (isStrictModeDisabled && tfaProviders.getJSONObject(providerName).getBoolean("ENABLED") && userTFAProviderModes.length()>0)){
						userTFAProviders.put(providerName, tfaProviders.getJSONObject(providerName));
						userTFAProviderNames.put(providerName);
					}
				}
			}
			if(userTFAProviders.length() > 0){
				userTFAProps.put("PROVIDERS", userTFAProviders);
				userTFAProps.put("PROVIDER_NAMES", userTFAProviderNames);
			}


		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs even after an exception, so a result that already holds providers is still
			// reported as enabled.
			try {
				if (userTFAProps.has("PROVIDERS")) {
					if(userTFAProps.getJSONObject("PROVIDERS").length()>0){
						userTFAProps.put("ENABLED", true);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}	
		return userTFAProps;
	}

	/**
	 * Trust cookie lifetime in days: 180 by default. A missing or non-numeric stored value throws
	 * NumberFormatException, which stores "180" back and returns 180.
	 */
	public static int getTFACookieValidity() {
		int days = 180;
		try {
			String daysString = ADSMPersUtil.getSyMParameter(TFAHandler.TFA_COOKIE_VALIDITY);
			days = Integer.parseInt(daysString);
		} catch(NumberFormatException nfe) {
			ADSMPersUtil.updateSyMParameter(TFAHandler.TFA_COOKIE_VALIDITY, "180");
		}
		return days;
	}

	/**
	 * Returns "" when the mode is ready or is not one of RSA, email or SMS, otherwise a resource
	 * key. RSA needs sdconf.rec under server.home/bin, email needs a MAIL_SERVER value other than
	 * "", and SMS needs a selected provider. Exceptions give "".
	 */
	public static String getModeConfigurationStatus(String modeName) {
		String configStatus = "";
		JSONObject smsProp;
		try {
			if ("RSA".equalsIgnoreCase(modeName)) {
				if(! new File(System.getProperty("server.home") + File.separator + "bin" + File.separator + "sdconf.rec").exists()){
					configStatus = "adssp_login_tfa_rsa_not_configured_copy_config_file"; 
				}
			} else if ("EMAIL_VERIFICATION_CODE".equalsIgnoreCase(modeName)) {
				Properties mailProp = ADSMPersUtil.getMailServerSettings();
				String mailServer = (String) mailProp.get("MAIL_SERVER");
				if("".equals(mailServer)){
					configStatus = "adssp_login_tfa_alert_confiure_mail_server";  
				}
			} else if ("SMS_VERIFICATION_CODE".equalsIgnoreCase(modeName)) {
				smsProp = ServerUtil.getSMSSettings();
				String smsProvider = "";
				if(!smsProp.isNull("SELECTED_PROVIDER")){
					smsProvider = smsProp.optString("SELECTED_PROVIDER",null);
				}
				if("".equals(smsProvider)){
					configStatus = "adssp_login_tfa_alert_confiure_sms_server";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return configStatus;
	}
	
	
	
	/**
	 * Sends one authentication for a fixed test user with a time-based password. Any non-negative
	 * result counts as a live server, so a reject reply still passes. Null arguments make
	 * Properties.setProperty throw, which gives false. A result of -3 throws the unknown-host key
	 * from finally instead of returning.
	 */
	public static boolean isValidRadiusServer(String radiusServer,String port,String radiusSecret,String protocal, String timeout)throws Exception{
		
		
		boolean result=false;        	
		int intResult = 0;

		String tempUserName = "tespADSSP";
		String tempPassword = System.currentTimeMillis()+"pass";

		try{

			Properties serverProps = new Properties();
			serverProps.setProperty("SERVERNAME",radiusServer);
			serverProps.setProperty("PORT",port);
			serverProps.setProperty("SERVERSECRET",radiusSecret);
			serverProps.setProperty("RETRIES","2");
			serverProps.setProperty("PROTOCOL",protocal);
			serverProps.setProperty("TIMEOUT",timeout);      		
			intResult = RADIUSAuthenticator.radiusAuthenticate(tempUserName, tempPassword, serverProps);                

			result = (intResult < 0)?false:true;
		}catch(Exception e){
			result =false;
			e.printStackTrace();
		}finally{
			if(intResult == -3){
				throw new Exception("adssp.login.radius.error.unknown_host");
			}
		}
		return result;
	}


	/**
	 * Checks Duo keys in two steps. A local DuoWeb signing validates key formats and throws the
	 * matching resource key. Then a signed GET to /auth/v2/check on the API host tests them.
	 * Callers in this class rely only on the exceptions it throws, not on the returned flag.
	 */
	public static boolean isValidDuoWebKey(String ikey, String skey, String apiHostName)throws Exception {

		String akey = StrUtil.generateUniqueCode(TFA_DUOWEB_AKEY_LEN, ResourceBundleMgr.getInstance().getBundle());
		String sig = getDuoWebSignedRequest(ikey, skey, akey, "abcd");

		boolean result = false;
		int responseCode = 0;

		try {

			String uri = "/auth/v2/check";
			String url = "https://" + apiHostName + uri;
			URL obj = new URL(url);
			HttpsURLConnection con = (HttpsURLConnection) obj.openConnection();
			con.setRequestMethod("GET");
			con.setRequestProperty("Host", apiHostName);

			// Date in RFC 2822 form with Locale.US, so day and month names stay in English
			// whatever the server locale is.
			SimpleDateFormat RFC_2822_DATE_FORMAT = new SimpleDateFormat("EEE', 'dd' 'MMM' 'yyyy' 'HH:mm:ss' 'Z",
					Locale.US);
			String date = RFC_2822_DATE_FORMAT.format(new Date());
			con.setRequestProperty("Date", date);

			// Canonical text signed for the Duo API: date, method, lower-cased host and path, each
			// ending in a newline, which leaves an empty final line for the absent query
			// parameters.
			String canonRequest = date + "\n" +
					"GET" + "\n" +
					apiHostName.toLowerCase() + "\n" +
					uri + "\n";

			sig = SecurityHandler.getHMACHash(skey,canonRequest,"HmacSHA1");
			// An empty hash from the first algorithm name triggers a second try with the other
			// spelling of HMAC-SHA1.
			if(sig.equals("")){
				sig = SecurityHandler.getHMACHash(skey,canonRequest,"HMAC-SHA-1");
			}

			// Sent as HTTP Basic credentials: the integration key, then the hex signature,
			// Base64-encoded.
			String auth = ikey + ":" + sig;
			String header = "Basic " + new String(Base64.encodeBytes(auth.getBytes()));
			con.setRequestProperty("Authorization", header);
			con.setRequestProperty("Content-Length", "35");
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

			responseCode = con.getResponseCode();

			if (responseCode == 0) {
				result = true;
			}

			// For an error status HttpsURLConnection.getInputStream throws an IOException, which
			// reaches the catch below with responseCode already set.
			BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
			String inputLine;
			StringBuffer response = new StringBuffer();

			while ((inputLine = in.readLine()) != null) {
				response.append(inputLine);
			}
			in.close();

		} catch(ConnectException ce) {
			ce.printStackTrace();
			throw new Exception("adssp.login.tfa.duoweb_connection_timed_out");
		} catch(UnknownHostException ue) {
			ue.printStackTrace();
			throw new Exception("adssp.login.tfa.duoweb_unknown_host_exception");
		} catch(Exception e) {
			e.printStackTrace();
			// A 401 from the check endpoint means the keys were rejected, and is reported as
			// invalid_key; other failures are rethrown unchanged.
			if (responseCode == 401) {
				throw new Exception("adssp.login.tfa.duoweb_invalid_key");
			} else {
				throw e;
			}
		}

		return result;
	}

	/**
	 * Returns DuoWeb's signed request, or throws one of the TFA_DUOWEB_ERR keys when DuoWeb
	 * returns one of its known error strings. An error string not listed here is returned as if it
	 * were a signed request.
	 */
	public static String getDuoWebSignedRequest(String ikey, String skey, String akey, String duoUserName) throws Exception {

		String signErr = "";

		String signRequest = DuoWeb.signRequest(ikey, skey, akey, duoUserName);

		if("ERR|The username passed to sign_request() is invalid.".equals(signRequest)) {
			signErr = TFAHandler.TFA_DUOWEB_ERR_USER;
		} else if ("ERR|The Duo integration key passed to sign_request() is invalid.".equals(signRequest)) {
			signErr = TFAHandler.TFA_DUOWEB_ERR_IKEY;
		} else if ("ERR|The Duo secret key passed to sign_request() is invalid.".equals(signRequest)) {
			signErr = TFAHandler.TFA_DUOWEB_ERR_SKEY;
		} else if ("ERR|The application secret key passed to sign_request() must be at least 40 characters.".equals(signRequest)) {
			signErr = TFAHandler.TFA_DUOWEB_ERR_AKEY;
		} else if("ERR|An unknown error has occurred.".equals(signRequest)) {
			signErr = TFAHandler.TFA_DUOWEB_ERR_UNKNOWN;
		}

		if(!"".equals(signErr)) {
			throw new Exception(signErr);
		}
		return signRequest;
	}

	/**
	 * Records a trusted device and returns the cookie for it. Any earlier trust row for the same
	 * login, domain, IP and user agent is deleted, and a new row with the chosen mode and the
	 * current time is inserted. The cookie value is derived from those fields with the time as
	 * salt. Returns null on any failure, e.g. when the session lacks AUTH_STATUS.
	 */
	public static Cookie createADSSPTFACookie(HttpServletRequest request,String loginName,String domainName) {

		try {
			String authRule = request.getParameter("AUTHRULE_NAME");
			// Reads AUTH_STATUS, not MFA_AUTH_STATUS, keyed by the AUTHRULE_NAME request
			// parameter.
			JSONObject tfaProviderProps = ((JSONObject)request.getSession().getAttribute("AUTH_STATUS")).getJSONObject(authRule);
			Long modeId = 0L;
			if (tfaProviderProps.has("SELECTED_MODE")) {
				modeId = tfaProviderProps.getLong("SELECTED_MODE");
			} else {
				// Without an explicit SELECTED_MODE, the first listed mode's id is used.
				String modeName = tfaProviderProps.getJSONArray("MODE_NAMES").getString(0);
				modeId = tfaProviderProps.getJSONObject("MODES").getJSONObject(modeName).getLong("MODE_ID");
			}

			String ip = request.getRemoteAddr();
			String userAgent = request.getHeader("user-agent");
			Long time = System.currentTimeMillis();

			Criteria crit = new Criteria(Column.getColumn(TFATRUST_TABLE, "LOGIN_NAME"),
					loginName, QueryConstants.EQUAL);
			crit = crit.and(new Criteria(Column.getColumn(TFATRUST_TABLE, "DOMAIN_NAME"),
					domainName, QueryConstants.EQUAL));
			crit = crit.and(new Criteria(Column.getColumn(TFATRUST_TABLE, "IP"),
					ip, QueryConstants.EQUAL));
			crit = crit.and(new Criteria(Column.getColumn(TFATRUST_TABLE, "USER_AGENT"),
					userAgent, QueryConstants.EQUAL));
			CommonUtil.getPersistence().delete(crit);


			DataObject obj = CommonUtil.getPersistence().constructDataObject();
			Row r = new Row(TFATRUST_TABLE);
			r.set("MODE_ID", modeId);
			r.set("LOGIN_NAME", loginName); 
			r.set("DOMAIN_NAME", domainName);
			r.set("IP", ip);
			r.set("USER_AGENT", userAgent);
			r.set("TIME", time);
			obj.addRow(r);
			CommonUtil.getPersistence().update(obj);

			JSONObject cookieParams = new JSONObject();
			cookieParams.put("MODE_ID", modeId);
			cookieParams.put("LOGIN_NAME", loginName); 
			cookieParams.put("DOMAIN_NAME", domainName);
			cookieParams.put("IP", ip);
			cookieParams.put("USER_AGENT", userAgent);


			// The trust row's TIME is the salt; isValidCookiePresent rebuilds the same five fields
			// with that stored TIME to check the cookie.
			Cookie cookie = new Cookie("ADSSPTFA", AuthUtil.getEncryptedPassword(cookieParams.toString(), String.valueOf(time), "MD5"));
			cookie.setPath("/");
			if(request.isSecure())
			{
				cookie.setSecure(true);
			}
			// Max age is in seconds, so the default 180 days gives 86400 × 180 = 15,552,000.
			cookie.setMaxAge(86400 * getTFACookieValidity());
			return cookie;	
		}catch(Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * True only when a cookie is present, a trust row exists for this login, domain, IP and user
	 * agent, and the cookie equals the value derived from one mode currently enabled for the
	 * policy. Disabling the trusted mode, or a change of IP or browser, therefore invalidates the
	 * cookie. Errors give false.
	 */
	public static Boolean isValidCookiePresent(HttpServletRequest request,String loginName,String domainName, Long policyId) {
		try {
			String tfaCookie = UserUtil.getCookieValue(request, "ADSSPTFA");
			if (tfaCookie == null || tfaCookie.equals("")) {
				return false;
			}

			String ip = request.getRemoteAddr();
			String userAgent = request.getHeader("user-agent");

			Criteria c = new Criteria(Column.getColumn(TFATRUST_TABLE, "LOGIN_NAME"),
					loginName, QueryConstants.EQUAL);
			c = c.and(new Criteria(Column.getColumn(TFATRUST_TABLE, "DOMAIN_NAME"),
					domainName, QueryConstants.EQUAL));
			c = c.and(new Criteria(Column.getColumn(TFATRUST_TABLE, "IP"),
					ip, QueryConstants.EQUAL));
			c = c.and(new Criteria(Column.getColumn(TFATRUST_TABLE, "USER_AGENT"),
					userAgent, QueryConstants.EQUAL));
			DataObject trustDO = CommonUtil.getPersistence().get(TFATRUST_TABLE, c);
			if (trustDO.isEmpty()) {
				return false;
			}else {
				// Only the first matching trust row is read; createADSSPTFACookie deletes older
				// ones before inserting.
				Row r = trustDO.getRow(TFATRUST_TABLE);
				String time = String.valueOf(r.get("TIME"));

				Criteria criteria = new Criteria(Column.getColumn(TFAMODEVSPOLICY_TABLE, "ENABLED"), true, QueryConstants.EQUAL);
				criteria = criteria.and(new Criteria(Column.getColumn(TFAMODEVSPOLICY_TABLE, "POLICY_ID"), policyId, QueryConstants.EQUAL));
				DataObject providerModesDO = CommonUtil.getPersistence().get(TFAMODEVSPOLICY_TABLE,criteria);


				if(!providerModesDO.isEmpty())
				{
					Iterator it = providerModesDO.getRows(TFAMODEVSPOLICY_TABLE);
					while(it.hasNext())
					{
						Row providerModeRow = (Row)it.next();
						JSONObject cookieParams = new JSONObject();
						cookieParams.put("MODE_ID", (Long)providerModeRow.get("MODE_ID"));
						cookieParams.put("LOGIN_NAME", loginName);
						cookieParams.put("DOMAIN_NAME", domainName);
						cookieParams.put("IP", ip);
						cookieParams.put("USER_AGENT", userAgent);
						if(tfaCookie.equals(AuthUtil.getEncryptedPassword(cookieParams.toString(), time, "MD5")))
						{
							return true;
						}
					}	
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * Same A_KEY param object that getUserTFAProps builds inline; an empty object comes back if
	 * generation fails.
	 */
	public static JSONObject generateAKEYforDuo() {
		JSONObject aKeyJSON = new JSONObject();
		try {
			String pName = "A_KEY";
			aKeyJSON.put("PARAM_NAME", pName);
			aKeyJSON.put("PARAM_VALUE", StrUtil.generateUniqueCode(TFAHandler.TFA_DUOWEB_AKEY_LEN, ResourceBundleMgr.getInstance().getBundle()));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return aKeyJSON;
	}
	
	/**
	 * Builds the RADIUS user name from the RADIUS_USER_NAME pattern of the first RADIUS mode. With
	 * pattern %domainFlatName%%\%%userName%, flat name CORP and login jdoe, domain substitution
	 * gives corp%\%%userName%, user substitution gives corp%\%jdoe, and separator replacement
	 * gives corp\jdoe. The result is saved in the session as radiusUserName. Returns null on any
	 * failure.
	 */
	private static String getRadiusUserName(HttpServletRequest request,JSONObject response){
		try{
			HttpSession session = request.getSession();
			DynaValidatorForm bean = (DynaValidatorForm) session.getAttribute("LoginBean");
			String loginName = (String) bean.get("USERNAME");
			String domainName = (String) bean.get("DOMAIN_NAME");
			
			String radiusUserName = loginName;
			
			JSONObject tfaProviderProps = response.getJSONObject("MFA_AUTH_STATUS").getJSONObject("RADIUSAuthenticator");
			
			JSONArray tfaProviderModesNames = tfaProviderProps.getJSONArray("MODE_NAMES");		
			String modeName = tfaProviderModesNames.getString(0);
			JSONObject tfaProviderMode = tfaProviderProps.getJSONObject("MODES").getJSONObject(modeName);
			JSONObject tfaProviderModeParams = tfaProviderMode.getJSONObject("PARAMS");
						
			String radiusUserPattern = tfaProviderModeParams.getJSONObject("RADIUS_USER_NAME").optString("PARAM_VALUE",null);
			
			// Only one domain token is substituted. The lower-case form wins when present;
			// otherwise the caps token gets the upper-cased name.
			if(radiusUserPattern.toLowerCase().indexOf("domainDNSName%".toLowerCase()) != -1){			
				domainName = DomainHandler.getDomainData("DOMAIN_NAME",domainName,"DOMAIN_DNS_NAME");
				
				radiusUserName = (radiusUserPattern.indexOf("%domainDNSName%") != -1)?radiusUserPattern.replace("%domainDNSName%", domainName.toLowerCase()):radiusUserPattern.replace("%capsDomainDNSName%", domainName.toUpperCase());
			}else if(radiusUserPattern.toLowerCase().indexOf("domainFlatName%".toLowerCase()) != -1){
				domainName = DomainHandler.getDomainData("DOMAIN_NAME",domainName,"DOMAIN_FLAT_NAME");
				
				radiusUserName = (radiusUserPattern.indexOf("%domainFlatName%") != -1)?radiusUserPattern.replace("%domainFlatName%", domainName.toLowerCase()):radiusUserPattern.replace("%capsDomainFlatName%", domainName.toUpperCase());
			}else{
				radiusUserName = radiusUserPattern;
			}
			
			// The lower-cased search matches both %userName% and %capsUserName%, so both
			// replacements are tried.
			if(radiusUserName.toLowerCase().indexOf("userName%".toLowerCase()) != -1){
				radiusUserName = radiusUserName.replace("%userName%", loginName.toLowerCase());
				radiusUserName = radiusUserName.replace("%capsUserName%", loginName.toUpperCase());
			}
			
			// The principal name is read from the directory, and the first value is used; an
			// absent attribute substitutes "".
			if(radiusUserName.toLowerCase().contains("userPrincipalName%".toLowerCase())){				
				Properties properties = com.calvodex.adssp.server.domain.DomainHandler.getUnAuthenticatedDomainDetails(domainName, "DOMAIN_NAME"); 
				ArrayList<String> attrList =  new ArrayList<String>();
				attrList.add("userPrincipalName");
				String userPrincipalName = "";
				Properties userDetails = UserUtil.getObjValList(loginName, properties,attrList);
				if(userDetails.get("userPrincipalName")!=null){
					userPrincipalName = ((ArrayList<String>)userDetails.get("userPrincipalName")).get(0);
				}				
				radiusUserName = radiusUserName.replace("%userPrincipalName%", userPrincipalName);
			}
			
			// Separator tokens are replaced last, so "%%" (EMPTY) is removed only after all named
			// tokens are gone.
			radiusUserName = radiusUserName.replace("%\\%", "\\");
			radiusUserName = radiusUserName.replace("%@%", "@");
			radiusUserName = radiusUserName.replace("%%", "");
			
			// A pattern that reduces to nothing falls back to the plain login name.
			if("".equals(radiusUserName)){
				radiusUserName = loginName;
			}			

			session.setAttribute("radiusUserName", radiusUserName);
			
			return radiusUserName;
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
				
	}
	
	/**
	 * Ensures the session holds MFA_AUTH_STATUS and copies it into the response. RADIUS gets its
	 * user name added. Duo keys are checked and a v2 sign request or v4 redirect is prepared.
	 * Failures for Duo land in SIGN_ERROR instead of being thrown.
	 */
	public static void setPropsinRequest(HttpServletRequest request, Long policyId, String providerName, String modeName, JSONObject response) {  
		
		try {

			setPropsinRequest(request,policyId,providerName,modeName);

			HttpSession session = request.getSession();

			// The response holds the session's own object here, so additions such as
			// RADIUS_USER_NAME also change the session copy.
			response.put("MFA_AUTH_STATUS", (JSONObject) session.getAttribute("MFA_AUTH_STATUS"));

			if(providerName.equals("RADIUSAuthenticator")){				
				String radiusUserName = getRadiusUserName(request,response);
				response.getJSONObject("MFA_AUTH_STATUS").getJSONObject("RADIUSAuthenticator").put("RADIUS_USER_NAME", radiusUserName);
			}
			
			if(providerName.equals("DuoWebAuthenticator")) {
				
				JSONObject duoProps = DUOAuthenticator.getServerProps(policyId);
				String i_key_dmp = duoProps.optString("I_KEY_DMP", null);
				String s_key_dmp = duoProps.optString("S_KEY_DMP", null);
				String ikey = duoProps.optString("I_KEY", null);
				String skey = duoProps.optString("S_KEY", null); 
				// SDK version defaults to 2, and is forced to 2 for native apps that cannot use
				// Duo v4.
				Integer duoWebSDKVersion = duoProps.optInt("WEB_SDK_VERSION", 2); 
				String userName = duoProps.optString("USER_NAME", null);
				String apiHostName = duoProps.optString("API_HOST_NAME", null);
				
				if(MobileUtil.isNativeApp(request) && !MobileUtil.isDuoV4SupportedForNativeApp(request))
				{
					duoWebSDKVersion=2;
				}
				boolean IS_DUO_DMP_CONFIGURED = false;
				boolean IS_DUO_AUTH_API_CONFIGURED = !"".equals(duoProps.optString("I_KEY_AUTHAPI"));
				// The DMP keys replace the regular keys only for users already enrolled with Duo
				// when a DMP integration key is set.
				if(response.optBoolean("DUO_ENROLLED",false) && i_key_dmp != null && !StrUtil.isEmpty(i_key_dmp)){	
					ikey = i_key_dmp;
					skey = s_key_dmp;
					IS_DUO_DMP_CONFIGURED = true;
				}			
				session.setAttribute("IS_DUO_DMP_CONFIGURED",IS_DUO_DMP_CONFIGURED);
				session.setAttribute("IS_DUO_AUTH_API_CONFIGURED",IS_DUO_AUTH_API_CONFIGURED);
				
				
				// A key failure throws its resource key, which the catch below stores as
				// SIGN_ERROR.
				isValidDuoWebKey(ikey,skey,apiHostName);
		
				Long loginId = response.getLong("LOGIN_ID");
				Properties prop = ADAuthHandler.getLoginUserDetails(loginId);
				String loginName = prop.getProperty("LOGIN_NAME"); 
				String domainName = prop.getProperty("LOGIN_DOMAIN_NAME");
				
				// v4 starts a new Duo session only when none has answered yet, and drops any v2
				// SIGN_REQUEST left in the response. v2 signs with the A_KEY kept in the session
				// and drops any v4 redirect URI.
				if(duoWebSDKVersion == 4) {
					if(!DUOAuthenticator.hasDuoV4Response(session))
					{
						JSONObject result=new JSONObject();
						result.put("IS_REDIRECT_TO_DMP", IS_DUO_DMP_CONFIGURED);
						session.setAttribute("IS_NATIVE_APP", MobileUtil.isNativeApp(request));
						DUOAuthenticator.initDuoV4Session(ikey, skey, apiHostName, userName, domainName, loginName, session, result, "ENROLLMENT");
						if(!result.optString("eSTATUS").equals(""))
						{
							throw new LoginException(result.optString("eSTATUS"));
						}
						response.getJSONObject("MFA_AUTH_STATUS").getJSONObject("DuoWebAuthenticator").put("DUO_V4_REDIRECT_URI", result.optString("DUO_V4_REDIRECT_URI"));
						if(MobileUtil.isNativeApp(request))
						{
							response.getJSONObject("MFA_AUTH_STATUS").getJSONObject("DuoWebAuthenticator").put("DUO_V4_TRANSACTION_ID", session.getAttribute("DUO_V4_TRANSACTION_ID"));
							response.getJSONObject("MFA_AUTH_STATUS").getJSONObject("DuoWebAuthenticator").put("IS_DUO_AUTH_API_CONFIGURED", IS_DUO_AUTH_API_CONFIGURED);
							response.getJSONObject("MFA_AUTH_STATUS").getJSONObject("DuoWebAuthenticator").put("IS_DUO_DMP_CONFIGURED",IS_DUO_DMP_CONFIGURED);
						}
						if(!StringUtil.isEmpty(response.getJSONObject("MFA_AUTH_STATUS").getJSONObject("DuoWebAuthenticator").optString("SIGN_REQUEST")))
						{
							response.getJSONObject("MFA_AUTH_STATUS").getJSONObject("DuoWebAuthenticator").remove("SIGN_REQUEST");
						}
					}
				}
				else
				{
					String akey = ((JSONObject) session.getAttribute("MFA_AUTH_STATUS")).getJSONObject("DuoWebAuthenticator").getJSONObject("MODES").getJSONObject("DUOWEB").getJSONObject("PARAMS").getJSONObject("A_KEY").optString("PARAM_VALUE", null);
					String signRequest = getDuoWebSignedRequest(ikey, skey, akey, DUOAuthenticator.getUserName(userName, domainName, loginName));
					response.getJSONObject("MFA_AUTH_STATUS").getJSONObject("DuoWebAuthenticator").put("SIGN_REQUEST", signRequest);
					if(!StringUtil.isEmpty(response.getJSONObject("MFA_AUTH_STATUS").getJSONObject("DuoWebAuthenticator").optString("DUO_V4_REDIRECT_URI")))
					{
						response.getJSONObject("MFA_AUTH_STATUS").getJSONObject("DuoWebAuthenticator").remove("DUO_V4_REDIRECT_URI");
					}
				}
				// Re-parsing the session value gives an independent copy. The A_KEY is blanked in
				// the copy sent out, while the session keeps it for later verification.
				JSONObject mfaAuthStatusJSON = new JSONObject(session.getAttribute("MFA_AUTH_STATUS").toString());
				mfaAuthStatusJSON.getJSONObject("DuoWebAuthenticator").getJSONObject("MODES").getJSONObject("DUOWEB").getJSONObject("PARAMS").getJSONObject("A_KEY").put("PARAM_VALUE","");
				// For v4-capable native apps the copy also loses the Duo keys, the A_KEY and the
				// PARAM_NAMES list.
				if(providerName.equals("DuoWebAuthenticator") && MobileUtil.isDuoV4SupportedForNativeApp(request))
				{
					Set<String> duoParams = (new JSONObject(session.getAttribute("MFA_AUTH_STATUS").toString())).getJSONObject("DuoWebAuthenticator").getJSONObject("MODES").getJSONObject("DUOWEB").getJSONObject("PARAMS").keySet();
					for(String param : duoParams)
					{
						if(DUO_SENSITIVE_PARAMS.contains(param)||param.equals("A_KEY"))
						{
							mfaAuthStatusJSON.getJSONObject("DuoWebAuthenticator").getJSONObject("MODES").getJSONObject("DUOWEB").getJSONObject("PARAMS").remove(param);
						}
					}
					mfaAuthStatusJSON.getJSONObject("DuoWebAuthenticator").getJSONObject("MODES").getJSONObject("DUOWEB").remove("PARAM_NAMES");
				}
				response.put("MFA_AUTH_STATUS", mfaAuthStatusJSON);
			}
		} catch(Exception e) {
			try {
				// The exception message, usually a resource key thrown above, is exposed to the
				// UI; a failure while recording it is ignored.
				if(providerName.equals("DuoWebAuthenticator")) {
					String signErr = e.getMessage();
					response.getJSONObject("MFA_AUTH_STATUS").getJSONObject("DuoWebAuthenticator").put("SIGN_ERROR", signErr);
				} 
			} catch(Exception e1) {
				e1.getMessage();
			}
			e.printStackTrace();
		}
	}
	
	/**
	 * Reuses MFA_AUTH_STATUS when it already holds this provider. Otherwise it builds a tree for
	 * just this provider with AUTH_STATE 1, and a new A_KEY for Duo, and stores it as the whole
	 * attribute, dropping other providers stored earlier. An unknown modeName throws and leaves
	 * the session unchanged.
	 */
	public static void setPropsinRequest(HttpServletRequest request, Long policyId, String providerName, String modeName) {  


		try {
			HttpSession session = request.getSession();
			JSONObject authStatus = new JSONObject();
			JSONArray authenticators = new JSONArray();

			JSONObject prevAuthStatus = (JSONObject) session.getAttribute("MFA_AUTH_STATUS");

			JSONObject tfaProviderProps = (prevAuthStatus != null)? (prevAuthStatus.has(providerName))?prevAuthStatus.getJSONObject(providerName):null:null;

			if (tfaProviderProps == null) {
				JSONObject tFAProps = getTFAProps(false,policyId,providerName);
				JSONObject tfaProviders = tFAProps.getJSONObject("PROVIDERS");
				JSONObject providerProps = tfaProviders.getJSONObject(providerName);
				providerProps.put("AUTH_STATE", 1);
				JSONObject modeProps = providerProps.getJSONObject("MODES").getJSONObject(modeName);
				if(DUO_WEB_AUTHENTICATOR.equals(providerName)) {
					JSONObject aKeyJSON = generateAKEYforDuo();
					modeProps.getJSONObject("PARAMS").put(aKeyJSON.get("PARAM_NAME")+"", aKeyJSON);
					modeProps.getJSONArray("PARAM_NAMES").put(aKeyJSON.get("PARAM_NAME")+"");
				}
				providerProps.getJSONObject("MODES").put(modeName,modeProps);
				authStatus.put(providerName,providerProps);
				authenticators.put(providerName);
				authStatus.put("AUTHENTICATORS", authenticators);

				session.setAttribute("MFA_AUTH_STATUS", authStatus);
			} else {
				session.setAttribute("MFA_AUTH_STATUS", prevAuthStatus);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * True only when the policy's EXCLUDE_TFA_FOR_SAML setting is exactly "1".
	 */
	public static Boolean isTFAExcludedForSAML(Long policyId) {
		if(AdvancedPolicyHandler.getRequiredPCValue(policyId,TFAHandler.EXCLUDE_TFA_FOR_SAML,"SSPSecurity").equals("1"))
		{
			return true;
		}
		else	
		{
			return false;
		}
	}
	/**
	 * True only when the policy's EXCLUDE_TFA_FOR_OAUTH setting is exactly "1".
	 */
	public static Boolean isTFAExcludedForOAuth(Long policyId){
		if(AdvancedPolicyHandler.getRequiredPCValue(policyId,TFAHandler.EXCLUDE_TFA_FOR_OAUTH,"SSPSecurity").equals("1"))
		{
			return true;
		}
		else	
		{
			return false;
		}
	}
	
	/**
	 * True when any mode is enabled in any policy; errors give false.
	 */
	public static Boolean isLoginTFAEnabled(){
		try{
			Criteria c = new Criteria(Column.getColumn(TFAMODEVSPOLICY_TABLE, "ENABLED"), true, QueryConstants.EQUAL);
			int count=0;
			DataObject dataobject = CommonUtil.getPersistence().get(TFAMODEVSPOLICY_TABLE, c);
			count = dataobject.size(TFAMODEVSPOLICY_TABLE);
			if(count>0){
				return true;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Returns 0 when no custom-values row has Windows logon two-factor enabled, or on error.
	 * Otherwise the first such row gives 1 when it bypasses an unreachable server and 2 when it
	 * does not.
	 */
	public static int isWindowsLogonTFAEnabled(){
		int status = 0;		
		try{			
			Criteria c = new Criteria(Column.getColumn("SSPASCustomValues", "WINDOWS_LOGON_TFA"), true, QueryConstants.EQUAL);
			DataObject dataobject = CommonUtil.getPersistence().get("SSPASCustomValues", c);
			if(!dataobject.isEmpty()){
				Row row = dataobject.getFirstRow("SSPASCustomValues");
				boolean bypassStatus = (Boolean)row.get("BYPASS_ADSSPSERVER_UNREACH");
				if(bypassStatus) {
					status = 1; 
				}else{
					status = 2;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return status;
	}
	
	
	
	
}
