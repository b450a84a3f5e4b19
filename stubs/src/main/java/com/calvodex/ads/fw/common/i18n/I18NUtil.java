// Stands in for the directory products' language helpers (com.calvodex.ads.fw.common.i18n.I18NUtil): locales by name or
// from the request (as com.calvodex.ads.fw.i18n.I18NUtil), and a user's chosen language, kept as a User_Locale row
// (LOGIN_ID, LOCALE_ID) through the data layer.
package com.calvodex.ads.fw.common.i18n;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

public class I18NUtil {

    public static Locale getLocale(String name) {
        return com.calvodex.ads.fw.i18n.I18NUtil.getLocale(name);
    }

    public static Locale getLocale(HttpServletRequest request) {
        return com.calvodex.ads.fw.i18n.I18NUtil.getLocale(request);
    }

    public static void setUserLocale(Long loginId, Long localeId) throws Exception {
        DataObject dataObject = DataAccess.get("User_Locale", new Criteria(Column.getColumn("User_Locale", "LOGIN_ID"), loginId, 0));
        if (dataObject.isEmpty()) {
            Row row = new Row("User_Locale");
            row.set("LOGIN_ID", loginId);
            row.set("LOCALE_ID", localeId);
            dataObject.addRow(row);
        } else {
            Row row = dataObject.getFirstRow("User_Locale");
            row.set("LOCALE_ID", localeId);
            dataObject.updateRow(row);
        }
        DataAccess.update(dataObject);
    }
}
