// Stands in for the directory products' language helpers (com.calvodex.ads.fw.i18n.I18NUtil): a locale from its name
// ("fr_FR", "fr-FR", "fr") or from the user's session (USER_LOCALE), else the browser's.
package com.calvodex.ads.fw.i18n;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class I18NUtil {

    public static Locale getLocale(String name) {
        if (name == null || name.trim().isEmpty()) {
            return Locale.getDefault();
        }
        String[] parts = name.trim().split("[_-]");
        return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
    }

    public static Locale getLocale(HttpServletRequest request) {
        HttpSession session = request.getSession(false);
        Object locale = session == null ? null : session.getAttribute("USER_LOCALE");
        if (locale instanceof Locale) {
            return (Locale) locale;
        }
        if (locale instanceof String) {
            return getLocale((String) locale);
        }
        return request.getLocale() == null ? Locale.getDefault() : request.getLocale();
    }
}
