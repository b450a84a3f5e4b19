/*
 * Resolves the locale used for server-side text and caches resource bundles and client message
 * strings per locale inside one lazily created shared instance. The server locale is fixed at
 * construction from the product.default_locale property, else the JVM default matched against the
 * EventlogLocaleDetails table, else en_US. The per-thread locale comes from LocaleThreadLocal and
 * falls back to the server locale. The per-request locale is cached in the HTTP session and
 * rebuilt from the logged-in user's stored preference, the admin's preference or the browser
 * locale whenever the session has none or is flagged for refresh. Preferences are written back to
 * EventlogUsersPersonal and product.conf.
 */
package com.adventnet.la.i18n;

import com.adventnet.authentication.Credential;
import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.common.util.JSONUtil;
import com.calvodex.ads.fw.util.CommonUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class ResourceBundleMgr
{

    /**
     * Created on the first getInstance call; that method is synchronized, so concurrent first
     * calls still build only one instance.
     */
    private static ResourceBundleMgr instance = null;
    /**
     * Both maps are read and written only through synchronized methods, so the instance lock
     * guards them.
     */
    private HashMap<Locale, ResourceBundle> serverRsMap = null;
    private HashMap<Locale, String> clientRsMap = null;
    /**
     * Static cache of the admin's user ID; it stays null after a failed lookup, so the next call
     * queries again.
     */
    private static Long adminUserID = null;
    /**
     * Set once by the constructor and afterwards changed only by setServerLocale, which ignores
     * null.
     */
    private Locale serverLocale = null;
    private static final Logger LOGGER = Logger.getLogger(ResourceBundleMgr.class.getName());
    private static final String PRODUCT_CONF = System.getProperty("server.home") + File.separator + "conf" + File.separator + "product.conf";

    private ResourceBundleMgr()
    {
        this.serverRsMap = new HashMap<Locale, ResourceBundle>();
        this.clientRsMap = new HashMap<Locale, String>();
        // The constructor reads product properties and may query the database, so the first
        // getInstance call does that work.
        this.serverLocale = initSeverlocale();
    }

    public synchronized static ResourceBundleMgr getInstance()
    {
        if (instance == null)
        {
            instance = new ResourceBundleMgr();
        }
        return instance;
    }

    public Locale getLocale(){
        // Prefers a locale stored for this thread through LocaleThreadLocal.set, then the server
        // locale, then a placeholder "--"/"--" locale, so the result is never null.
        Locale locale = LocaleThreadLocal.get(); //fetching locale from ThreadLocal
        if(locale == null){
            if(serverLocale != null){
                locale = serverLocale;
            }
            else{
                LOGGER.info("WARNING : No Locale Found");
                locale = new Locale("--","--");
            }
        }
        return locale;
    }

    /**
     * In demo mode the stored preferences are skipped and the browser locale is used on every
     * request; its ID is -1 when the table has no matching row.
     */
    public synchronized Locale getLocaleForDemo(HttpServletRequest httpServletRequest) {
		HttpSession session = httpServletRequest.getSession();
		Locale locale = resolveLocaleFromRequest(httpServletRequest);
		session.setAttribute("USER_LOCALE", locale);
		session.setAttribute("USER_LOCALE_ID", getLocaleID(locale).toString());
		return locale;
    }

    public synchronized Locale getLocale(HttpServletRequest httprequest)
    {
        // Only the value "true", in any letter case, selects demo mode; an unset property parses
        // as false.
        if (Boolean.parseBoolean(System.getProperty("isDemo"))) {
            return getLocaleForDemo(httprequest);
        }
        HttpSession session = httprequest.getSession();
        Locale locale = (Locale) session.getAttribute("USER_LOCALE");
        // The session copy is rebuilt when it is missing or when an earlier request found no
        // credential and set IS_REFRESH_NEEDED to "true".
        if ((locale == null) ||
            ((session.getAttribute("IS_REFRESH_NEEDED") != null) && (session.getAttribute("IS_REFRESH_NEEDED").equals("true"))))
        {
            // The admin's locale ID is the starting value, so a request without a credential
            // resolves through the admin's preference.
            Long adminUserId = getAdminUserId();
            Long localeID = getUserLocaleID(adminUserId);
            LOGGER.fine("Locale Details Not Found in Session Cache");
            Credential userCred = AuthUtil.getUserCredential();
            // Without a credential the flag stays "true", so the next request on this session
            // resolves again once a user is known.
            if (userCred == null)
            {
                session.setAttribute("IS_REFRESH_NEEDED", "true");
            }
            else
            {
                session.setAttribute("IS_REFRESH_NEEDED", "false");
                locale = getUserLocale(userCred);
                localeID = getUserLocaleID(userCred.getUserId());
            }
            // No stored preference means the server locale; for example, a logged-in user with no
            // EventlogUsersPersonal row gets a null ID here and falls back to the server locale.
            if (localeID == null)
            {
                locale = serverLocale;
            }
            else if (localeID == -1L)
            {
                LOGGER.fine("User selected Browserdefault locale or AdminlocaleCache has null value");
                locale = resolveLocaleFromRequest(httprequest);
            }
            // Reached when no credential was found and the admin has a concrete ID such as 5:
            // locale is still null, so the admin's stored locale is used.
            if (locale == null)
            {
                locale = getUserLocale(adminUserId);
            }
            // The ID is derived again from the final locale, so the session always stores the ID
            // of the locale actually chosen, or "-1" if that locale is not in the table.
            localeID = getLocaleID(locale);
            LOGGER.fine("LocaleID retrived from DataBase : " + localeID);
            session.setAttribute("USER_LOCALE", locale);
            session.setAttribute("USER_LOCALE_ID", localeID.toString());
        }
        LOGGER.fine("Going to return Locale : " + locale + "  From selected User or From given Request ");
        return locale;
    }

    /**
     * Looks up the first AaaLogin row named "admin" once and caches its USER_ID; any exception is
     * logged and leaves the cache null.
     */
    private static Long getAdminUserId()
    {
        if (adminUserID == null)
        {
            try
            {
                Criteria criteria = new Criteria(Column.getColumn("AaaLogin", "NAME"), "admin", 0);
                DataObject obj = DataAccess.get("AaaLogin", criteria);
                adminUserID = (Long) obj.getFirstRow("AaaLogin").get("USER_ID");
            }
            catch (Exception e)
            {
                LOGGER.log(Level.INFO, "Exception in getAdminUserId {0}", e.toString());
            }
        }
        return adminUserID;
    }

    /**
     * Maps the browser locale onto a supported one and falls back to the server locale when
     * nothing matches.
     */
    public Locale resolveLocaleFromRequest(HttpServletRequest httprequest)
    {
        Locale locale = getDefaultLocale(httprequest);
        if (locale == null)
        {
            LOGGER.fine("Unable to Find Locale in Request, Going to return Server Locale");
            locale = serverLocale;
        }
        return locale;
    }

    public Locale getServerLocale()
    {
        return this.serverLocale;
    }

    public synchronized void addServerBundle(ResourceBundle bundle,Locale locale)
    {
        this.serverRsMap.put(locale, bundle);
    }

    public synchronized ResourceBundle getServerBundle(Locale locale)
    {
        return (ResourceBundle)this.serverRsMap.get(locale);
    }

    public synchronized void addClientMessage(String clientMessage,Locale locale)
    {
        this.clientRsMap.put(locale,clientMessage);
    }

    public synchronized String getClientMessage(Locale locale)
    {
        return (String)this.clientRsMap.get(locale);
    }

    public synchronized boolean isClientKeypresent(Locale locale)
    {
        return this.clientRsMap.containsKey(locale);
    }

    public synchronized boolean isServerKeypresent(Locale locale)
    {
        return this.serverRsMap.containsKey(locale);
    }

    /**
     * A null argument leaves the current server locale unchanged.
     */
    public void setServerLocale(Locale locale)
    {
        if (locale != null)
        {
            this.serverLocale = locale;
        }
    }

    /**
     * HttpServletRequest.getLocale gives the preferred Accept-Language locale, or the server
     * default when the header is absent, before it is matched against the table.
     */
    public Locale getDefaultLocale(HttpServletRequest httprequest)
    {
        Locale locale = httprequest.getLocale();
        locale = resolveWithSupportedLocale(locale);
        return locale;
    }

    /**
     * Writes product.conf only; the in-memory serverLocale field is not changed here. Any
     * DataAccessException is printed, not thrown.
     */
    public void updateAdminLocaleCache(Locale locale)
    {
        LOGGER.info("UpdateServerLocale called for : " + locale);
        try
        {
            updateServerlocale(locale.getLanguage(), locale.getCountry());
        }
        catch (DataAccessException e)
        {
            e.printStackTrace();
        }
    }

    private Long getLocaleID(Locale locale)
    {
        return getLocaleID(locale.getLanguage(), locale.getCountry());
    }

    /**
     * Returns the LOCALE_ID of the row matching both language and country, or -1 when no row
     * matches or the query fails.
     */
    private Long getLocaleID(String language, String country)
    {
        Long localeID = -1L;
        Criteria crit = new Criteria(Column.getColumn("EventlogLocaleDetails", "LOCALE_LANGUAGE"), language, 0);
        crit = crit.and(new Criteria(Column.getColumn("EventlogLocaleDetails", "LOCALE_COUNTRY"), country, 0));
        try
        {
            DataObject localeDO = DataAccess.get("EventlogLocaleDetails", crit);
            if (!localeDO.isEmpty())
            {
                localeID = (Long)localeDO.getFirstValue("EventlogLocaleDetails", "LOCALE_ID");
            }
        }
        catch (DataAccessException e)
        {
            e.printStackTrace();
        }
        LOGGER.info("Language : " + language + "   Country : " + country + "  LocaleID : " + localeID);
        return localeID;
    }

    /**
     * Called only from the constructor.
     */
    private Locale initSeverlocale()
    {
        Locale locale = getSystemLocale();
        LOGGER.info("EVENTLOG SERVER LOCALE INITIALIZED AS : " + locale);
        return locale;
    }

    /**
     * Fallback order: product.conf default locale, then the JVM default mapped to a supported
     * locale, then the fixed build locale.
     */
    public Locale getSystemLocale()
    {
        Locale locale = getAdminlocaleCache();
        LOGGER.info("AdminlocaleCache From DataBase : " + locale);
        if (locale == null)
        {
            LOGGER.info("AdminLocaleCache not found , System locale selected");
            locale = resolveWithSupportedLocale(Locale.getDefault());
            if (locale == null)
            {
                LOGGER.info("Non of Locales found, Build locale selected");
                locale = getBuildLocale();
            }
        }
        LOGGER.info("System Locale returned  : " + locale);
        return locale;
    }

    /**
     * A null credential gives null, which getLocale(HttpServletRequest) treats as "no user
     * preference".
     */
    public Locale getUserLocale(Credential credential) {
		if(credential!=null) {
			return getUserLocale(credential.getUserId());
		} else {
			LOGGER.info("credential has null value");
		}
		return null;
    }
    /**
     * Reads both tables for rows whose LOGIN_ID equals userid and returns the first
     * EventlogLocaleDetails LOCALE_ID, or null when there is none or the query fails.
     */
    public Long getUserLocaleID(Long userid)
    {
        Long result = null;
        ArrayList<String> tableList = new ArrayList<String>();
        tableList.add("EventlogLocaleDetails");
        tableList.add("EventlogUsersPersonal");
        try
        {
            DataObject localeDO = DataAccess.get(tableList, new Criteria(
                                  Column.getColumn("EventlogUsersPersonal", "LOGIN_ID"), userid, 0));
            if ((!localeDO.isEmpty()) && (localeDO.containsTable("EventlogLocaleDetails")))
            {
                Row row = localeDO.getFirstRow("EventlogLocaleDetails");
                result = (Long)row.get("LOCALE_ID");
            }
        }
        catch (DataAccessException exp)
        {
            exp.printStackTrace();
        }
        LOGGER.info("getUserLocaleID userid : " + userid + " and result " + result);
        return result;
    }
    /**
     * Same query as getUserLocaleID, but builds a Locale from the row's language and country
     * columns; null when nothing is found.
     */
    public Locale getUserLocale(Long userID){
        Locale result = null;
        ArrayList<String> tableList = new ArrayList<String>();
        tableList.add("EventlogLocaleDetails");
        tableList.add("EventlogUsersPersonal");
        try
        {
            DataObject localeDO = DataAccess.get(tableList, new Criteria(
                                  Column.getColumn("EventlogUsersPersonal", "LOGIN_ID"), userID, 0));
            if ((!localeDO.isEmpty()) && (localeDO.containsTable("EventlogLocaleDetails")))
            {
                Row row = localeDO.getFirstRow("EventlogLocaleDetails");
                result = new Locale(row.get("LOCALE_LANGUAGE").toString(), row.get("LOCALE_COUNTRY").toString());
            }
        }
        catch (DataAccessException exp)
        {
            exp.printStackTrace();
        }
        LOGGER.info("getUserLocale loginID : " + userID + " and result " + result);
        return result;
    }

    /**
     * A DataAccessException reaches the caller; any other exception is only printed.
     */
    public void updateUserlocale(Long userID, Long localeID) throws DataAccessException
    {
        LOGGER.info("updateUserlocale userID : " + userID + " and localeID " + localeID);
        try
        {
            Criteria crit = new Criteria(Column.getColumn("EventlogUsersPersonal", "LOGIN_ID"), userID, 0);
            DataObject localeDO = DataAccess.get("EventlogUsersPersonal", crit);
            // The first preference inserts a row; later ones update the first matching row. Every
            // exception other than DataAccessException is caught and printed here.
            if (localeDO.isEmpty())
            {
                Row row = new Row("EventlogUsersPersonal");
                row.set("LOGIN_ID", userID);
                row.set("LOCALE_ID", localeID);
                localeDO.addRow(row);
            }
            else
            {
                Row row = localeDO.getFirstRow("EventlogUsersPersonal");
                row.set("LOCALE_ID", localeID);
                localeDO.updateRow(row);
            }
            // Persists either the newly added row or the updated one in a single call.
            DataAccess.update(localeDO);
        }
        catch (DataAccessException exp)
        {
            throw exp;
        }
        catch (Exception exp)
        {
            exp.printStackTrace();
        }
    }

    /**
     * Matches on language or country. With several matches the language match wins: browser fr_CA
     * against rows fr_FR and en_CA gives fr_FR. With a single match it is used even if only the
     * country agrees: de_US against only en_US gives en_US. Null means no match or a failed query.
     */
    public Locale resolveWithSupportedLocale(Locale locale)
    {
        LOGGER.info("Resolve With given Locale Initiated For : " + locale);
        String lang = locale.getLanguage();
        String country = locale.getCountry();
        if ((lang == null) && (country == null)) {
            return null;
        }
        Locale result = null;
        Criteria langBasedCrit = new Criteria(Column.getColumn("EventlogLocaleDetails", "LOCALE_LANGUAGE"), lang, 0);
        Criteria countryBasedCrit = new Criteria(Column.getColumn("EventlogLocaleDetails", "LOCALE_COUNTRY"), country, 0);
        try
        {
            DataObject localeDO = DataAccess.get("EventlogLocaleDetails", langBasedCrit.or(countryBasedCrit));
            if (localeDO.isEmpty()) {
                return null;
            }
            if (localeDO.size("EventlogLocaleDetails") > 1)
            {
                Row langBasedrow = localeDO.getRow("EventlogLocaleDetails", langBasedCrit);
                Row countryBasedrow = localeDO.getRow("EventlogLocaleDetails", countryBasedCrit);
                if (langBasedrow != null) {
                    result = new Locale((String)langBasedrow.get("LOCALE_LANGUAGE"), (String)langBasedrow.get("LOCALE_COUNTRY"));
                } else {
                    result = new Locale((String)countryBasedrow.get("LOCALE_LANGUAGE"), (String)countryBasedrow.get("LOCALE_COUNTRY"));
                }
            }
            else
            {
                Row row = localeDO.getFirstRow("EventlogLocaleDetails");
                result = new Locale((String)row.get("LOCALE_LANGUAGE"), (String)row.get("LOCALE_COUNTRY"));
            }
        }
        catch (Exception exp)
        {
            exp.printStackTrace();
        }
        LOGGER.info("Locale resolved from selected Locale , Previous Locale :   Converted Locale : " + result);
        return result;
    }

    /**
     * Fixed last-resort locale en_US.
     */
    public Locale getBuildLocale()
    {
        return new Locale("en", "US");
    }

    /**
     * Stores the locale as "language_country", for example en and US become "en_US", and rewrites
     * product.conf only when this value differs from the current one.
     */
    private void updateServerlocale(String lang, String cntry)
      throws DataAccessException
    {
        String newLocale = lang + "_" + cntry;
        Properties productProperties = CommonUtil.getProductDetails();
        String locale = productProperties.containsKey("product.default_locale") ? productProperties.getProperty("product.default_locale") : null;
        if (!newLocale.equals(locale))
        {
            productProperties.setProperty("product.default_locale", newLocale);
            CommonUtil.updateProperties(PRODUCT_CONF, JSONUtil.getJSONObject(productProperties));
        }
    }

    /**
     * Splits the stored value at its first underscore, so "fr_FR" becomes language fr and country
     * FR; a missing property gives null.
     */
    private Locale getAdminlocaleCache()
    {
        Locale result = null;
        Properties productProperties = com.calvodex.ads.fw.common.util.CommonUtil.getProductDetails();
        String locale = productProperties.containsKey("product.default_locale") ? productProperties.getProperty("product.default_locale") : null;
        if (locale != null) {
            result = new Locale(locale.split("_",2)[0], locale.split("_",2)[1]);
        }
        LOGGER.info("AdminlocaleCache returning : " + result);
        return result;
    }
}
