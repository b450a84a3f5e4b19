// Stands in for the self-service product's bundle manager (com.calvodex.adssp.server.i18n.ResourceBundleMgr): the
// server's locale, and a user's locale kept in SSPUserLocale (LOGIN_ID, LOCALE_ID "en_US").
package com.calvodex.adssp.server.i18n;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

public class ResourceBundleMgr {

    private static final ResourceBundleMgr INSTANCE = new ResourceBundleMgr();
    private volatile Locale serverLocale = Locale.getDefault();

    public static ResourceBundleMgr getInstance() {
        return INSTANCE;
    }

    public ADSSPResourceBundle getBundle() {
        return new ADSSPResourceBundle(serverLocale);
    }

    public ADSSPResourceBundle getBundle(Locale locale) {
        return new ADSSPResourceBundle(locale);
    }

    public ADSSPResourceBundle getBundle(HttpServletRequest request) {
        return new ADSSPResourceBundle(getClientLocale(request));
    }

    public Locale getDefaultLocale() {
        return serverLocale;
    }

    public Locale getServerLocale() {
        return serverLocale;
    }

    public Locale getLocale() {
        return serverLocale;
    }

    public void setLocale(Locale locale) {
        serverLocale = locale;
    }

    public Locale getClientLocale(HttpServletRequest request) {
        return request == null || request.getLocale() == null ? serverLocale : request.getLocale();
    }

    /**
     * The id (in PersonalizeHandler's list, 1-based) of the locale the user chose (SSPUserLocale: LOGIN_ID, LOCALE_ID);
     * without a choice, the server locale's id, or 1.
     */
    public Long getUserLocaleId(Long loginId) throws Exception {
        DataObject dobj = DataAccess.get("SSPUserLocale", new Criteria(Column.getColumn("SSPUserLocale", "LOGIN_ID"), loginId, 0));
        if (!dobj.isEmpty()) {
            return ((Number) dobj.getFirstRow("SSPUserLocale").get("LOCALE_ID")).longValue();
        }
        org.json.JSONArray l = com.calvodex.adssp.server.admin.PersonalizeHandler.getLocaleDetails();
        for (int i = 0; i < l.length(); i++) {
            if (l.getJSONObject(i).getString("LOCALE_ID").equals(serverLocale.toString())) {
                return (long) (i + 1);
            }
        }
        return 1L;
    }

    public Locale getUserLocale(Long loginId) throws Exception {
        return getLocale(getUserLocaleId(loginId));
    }

    /** The locale of an id of PersonalizeHandler's list (1-based); the server's for an unknown id. */
    public Locale getLocale(Long localeId) {
        org.json.JSONArray l = com.calvodex.adssp.server.admin.PersonalizeHandler.getLocaleDetails();
        if (localeId == null || localeId < 1 || localeId > l.length()) {
            return serverLocale;
        }
        String[] p = l.getJSONObject((int) (localeId - 1)).getString("LOCALE_ID").split("_");
        return new Locale(p[0], p[1]);
    }

    /** The bundle of a request object's LOCALE ("en_US"), else the server's. */
    public ADSSPResourceBundle getBundle(org.json.JSONObject requestObject) {
        String id = requestObject == null ? null : requestObject.optString("LOCALE", null);
        if (id == null || id.isEmpty()) {
            return getBundle();
        }
        String[] p = id.split("[_-]");
        return new ADSSPResourceBundle(p.length > 1 ? new Locale(p[0], p[1]) : new Locale(p[0]));
    }
}
