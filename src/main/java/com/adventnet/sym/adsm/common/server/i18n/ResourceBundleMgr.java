package com.adventnet.sym.adsm.common.server.i18n;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Gives the message bundle of a locale, and finds the locale of the server, of a user (table
 * User_Locale: LOGIN_ID, LOCALE_ID) and of a request. Locales are the rows of LocaleDetails
 * (LOCALE_ID, LOCALE_LANGUAGE, LOCALE_COUNTRY, LOCALE_DISPLAY); locale id 0 follows the browser.
 */
public class ResourceBundleMgr
{
    private static final Logger LOGGER = Logger.getLogger(ResourceBundleMgr.class.getName());
    private static final String USER_LOCALE = "User_Locale";
    private static final String LOCALE_DETAILS = "LocaleDetails";
    /** The login whose locale is the server's (the default admin). */
    private static final Long ADMIN_LOGIN_ID = 1L;
    private static final Long BROWSER_LOCALE_ID = 0L;

    private static ResourceBundleMgr instance = null;
    /** The server locale once read; forgotten when the admin changes it. */
    private volatile Locale serverLocale = null;
    private final Map<Locale, AdventNetResourceBundle> bundles = new ConcurrentHashMap<Locale, AdventNetResourceBundle>();

    private ResourceBundleMgr()
    {
    }

    public static synchronized ResourceBundleMgr getInstance()
    {
        if (instance == null)
        {
            instance = new ResourceBundleMgr();
        }
        return instance;
    }

    /** The bundle of the server locale. */
    public AdventNetResourceBundle getBundle()
    {
        return getBundle(getServerLocale());
    }

    /** The bundle of the locale of the request's user. */
    public AdventNetResourceBundle getBundle(HttpServletRequest request)
    {
        return getBundle(getUserLocale(request));
    }

    public AdventNetResourceBundle getBundle(Locale locale)
    {
        if (locale == null)
        {
            locale = getServerLocale();
        }
        return bundles.computeIfAbsent(locale, AdventNetResourceBundle::new);
    }

    /**
     * The admin's chosen locale; the JVM's when none is stored or it follows the browser.
     */
    public Locale getServerLocale()
    {
        Locale locale = serverLocale;
        if (locale == null)
        {
            Long localeId = getUserLocaleId(ADMIN_LOGIN_ID);
            locale = (localeId == null || BROWSER_LOCALE_ID.equals(localeId)) ? null : getLocaleOf(localeId);
            if (locale == null)
            {
                locale = Locale.getDefault();
            }
            serverLocale = locale;
        }
        return locale;
    }

    public Locale getDefaultLocale()
    {
        return getServerLocale();
    }

    /** The locale kept in the session, else the browser's. */
    public Locale getClientLocale(HttpServletRequest request)
    {
        if (request == null)
        {
            return getServerLocale();
        }
        HttpSession session = request.getSession(false);
        Object locale = session != null ? session.getAttribute("USER_LOCALE") : null;
        if (locale instanceof Locale)
        {
            return (Locale) locale;
        }
        return request.getLocale() != null ? request.getLocale() : getServerLocale();
    }

    /** The locale the user chose; the browser's when the user chose none or the browser's. */
    public Locale getClientLocale(Long loginId, HttpServletRequest request)
    {
        Long localeId = loginId != null ? getUserLocaleId(loginId) : null;
        Locale locale = (localeId == null || BROWSER_LOCALE_ID.equals(localeId)) ? null : getLocaleOf(localeId);
        if (locale != null)
        {
            return locale;
        }
        return request != null && request.getLocale() != null ? request.getLocale() : getServerLocale();
    }

    /** The locale of the request's user: the session's, else the stored one of its login. */
    public Locale getUserLocale(HttpServletRequest request)
    {
        if (request == null)
        {
            return getServerLocale();
        }
        HttpSession session = request.getSession(false);
        if (session != null)
        {
            Object locale = session.getAttribute("USER_LOCALE");
            if (locale instanceof Locale)
            {
                return (Locale) locale;
            }
            Long loginId = getSessionLoginId(session);
            if (loginId != null)
            {
                return getClientLocale(loginId, request);
            }
        }
        return getClientLocale(request);
    }

    private static Long getSessionLoginId(HttpSession session)
    {
        Object loginId = session.getAttribute("ADMP_SESSION_LOGIN_ID");
        if (loginId == null)
        {
            loginId = session.getAttribute("LOGIN_ID");
        }
        try
        {
            return loginId == null ? null : Long.valueOf(loginId.toString());
        }
        catch (NumberFormatException e)
        {
            return null;
        }
    }

    /** Puts the request user's locale into the session when it holds none yet. */
    public void setLocale(HttpServletRequest request, HttpServletResponse response)
    {
        HttpSession session = request.getSession();
        Locale locale = getUserLocale(request);
        session.setAttribute("USER_LOCALE", locale);
        if (response != null)
        {
            response.setLocale(locale);
        }
    }

    /** Puts the locale of the given login into the session. */
    public void setLocale(Long loginId, HttpServletRequest request, HttpServletResponse response)
    {
        Locale locale = getClientLocale(loginId, request);
        request.getSession().setAttribute("USER_LOCALE", locale);
        if (response != null)
        {
            response.setLocale(locale);
        }
    }

    /** Stores the user's locale choice and puts it into the session. */
    public void setUserLocale(Long loginId, Long localeId, HttpServletRequest request) throws Exception
    {
        Criteria crit = new Criteria(Column.getColumn(USER_LOCALE, "LOGIN_ID"), loginId, 0);
        DataObject dobj = DataAccess.get(USER_LOCALE, crit);
        if (dobj.isEmpty())
        {
            Row row = new Row(USER_LOCALE);
            row.set("LOGIN_ID", loginId);
            row.set("LOCALE_ID", localeId);
            dobj.addRow(row);
        }
        else
        {
            Row row = dobj.getFirstRow(USER_LOCALE);
            row.set("LOCALE_ID", localeId);
            dobj.updateRow(row);
        }
        DataAccess.update(dobj);
        if (ADMIN_LOGIN_ID.equals(loginId))
        {
            serverLocale = null;
        }
        if (request != null)
        {
            request.getSession().setAttribute("USER_LOCALE", getClientLocale(loginId, request));
        }
    }

    /** Sets the language and country of a LocaleDetails row. */
    public void updateLocaleDetails(Long localeId, String language, String country) throws Exception
    {
        Criteria crit = new Criteria(Column.getColumn(LOCALE_DETAILS, "LOCALE_ID"), localeId, 0);
        DataObject dobj = DataAccess.get(LOCALE_DETAILS, crit);
        if (!dobj.isEmpty())
        {
            Row row = dobj.getFirstRow(LOCALE_DETAILS);
            row.set("LOCALE_LANGUAGE", language);
            row.set("LOCALE_COUNTRY", country);
            dobj.updateRow(row);
            DataAccess.update(dobj);
            serverLocale = null;
        }
    }

    /** The stored locale id of the login, or -1 when it chose none (the personalise page shows that as 0). */
    public static Long getUserLocaleId(Long loginId)
    {
        if (loginId == null)
        {
            return null;
        }
        try
        {
            DataObject dobj = DataAccess.get(USER_LOCALE, new Criteria(Column.getColumn(USER_LOCALE, "LOGIN_ID"), loginId, 0));
            if (!dobj.isEmpty())
            {
                Object id = dobj.getFirstRow(USER_LOCALE).get("LOCALE_ID");
                return id == null ? null : Long.valueOf(id.toString());
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "Unable to read the locale of login " + loginId, e);
        }
        return -1L;
    }

    /** The locale of the LocaleDetails row; the server locale when the id names none. */
    public static Locale getLocale(Long localeId)
    {
        Locale locale = localeId != null ? getLocaleOf(localeId) : null;
        return locale != null ? locale : getInstance().getServerLocale();
    }

    private static Locale getLocaleOf(Long localeId)
    {
        try
        {
            DataObject dobj = DataAccess.get(LOCALE_DETAILS, new Criteria(Column.getColumn(LOCALE_DETAILS, "LOCALE_ID"), localeId, 0));
            if (!dobj.isEmpty())
            {
                Row row = dobj.getFirstRow(LOCALE_DETAILS);
                String language = (String) row.get("LOCALE_LANGUAGE");
                String country = (String) row.get("LOCALE_COUNTRY");
                if (language != null)
                {
                    return new Locale(language, country == null ? "" : country);
                }
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "Unable to read locale " + localeId, e);
        }
        return null;
    }

    /**
     * The client-side messages of the locale ("adap/JSApplicationResources" on the class path) as
     * JSON object text; "{}" when none ship.
     */
    public String getJsMessage2(Locale locale)
    {
        org.json.JSONObject messages = new org.json.JSONObject();
        try
        {
            java.util.ResourceBundle js = java.util.ResourceBundle.getBundle("adap/JSApplicationResources", locale);
            for (String key : js.keySet())
            {
                messages.put(key, js.getString(key));
            }
        }
        catch (java.util.MissingResourceException e)
        {
            LOGGER.log(Level.FINE, "No client messages for locale {0}", locale);
        }
        return messages.toString();
    }

    /** The id of the LocaleDetails row of a "language_COUNTRY" name, or null. */
    public Long getLocaleId(String localeName)
    {
        String[] parts = localeName.split("_", 2);
        Criteria crit = new Criteria(Column.getColumn(LOCALE_DETAILS, "LOCALE_LANGUAGE"), parts[0], 0);
        if (parts.length > 1)
        {
            crit = crit.and(new Criteria(Column.getColumn(LOCALE_DETAILS, "LOCALE_COUNTRY"), parts[1], 0));
        }
        try
        {
            DataObject dobj = DataAccess.get(LOCALE_DETAILS, crit);
            if (!dobj.isEmpty())
            {
                Object id = dobj.getFirstRow(LOCALE_DETAILS).get("LOCALE_ID");
                return id == null ? null : Long.valueOf(id.toString());
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "Unable to find locale " + localeName, e);
        }
        return null;
    }
}
