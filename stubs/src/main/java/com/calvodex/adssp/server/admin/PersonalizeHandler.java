// Stands in for the self-service product's language list (com.calvodex.adssp.server.admin.PersonalizeHandler).
package com.calvodex.adssp.server.admin;

import java.util.Locale;
import org.json.JSONArray;
import org.json.JSONObject;

public class PersonalizeHandler {
    private static final String[] LOCALES = {"en_US", "de_DE", "fr_FR", "es_ES", "it_IT", "ja_JP", "zh_CN", "zh_TW", "ko_KR", "nl_NL", "pl_PL", "ru_RU", "tr_TR"};

    /** [{"LOCALE_ID", "DISPLAY_NAME"}] of the offered languages. */
    public static JSONArray getLocaleDetails() {
        JSONArray a = new JSONArray();
        for (String id : LOCALES) {
            String[] p = id.split("_");
            Locale l = new Locale(p[0], p[1]);
            a.put(new JSONObject().put("LOCALE_ID", id).put("DISPLAY_NAME", l.getDisplayName(l)));
        }
        return a;
    }
}
