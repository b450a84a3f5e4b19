/*
 * Keeps privacy options in the first row of GDPRPrivacySettings and per-login export passwords in
 * ExportFileAuthentication. isEnabled and getPassword read one named column from that settings
 * row. setPrivacySettingsValue updates or creates the row from a JSON request, deletes all
 * per-login passwords when technician-based passwords are off, and passes a newly written DB
 * password to DE's node security settings. getExportFilePassword returns a stored per-login
 * password only while the technician-based flag is set, and anonymizeUser rewrites audit login
 * names with one update query. Exceptions are printed and swallowed in every method.
 */
package com.adventnet.sym.adsm.common.server.admin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.calvodex.dataengine.controller.DE;

import org.json.JSONObject;

public class PrivacySettingsHandler {

    private static volatile PrivacySettingsHandler instance = null;

    public static PrivacySettingsHandler getInstance() {
        if (instance == null) {
            synchronized (PrivacySettingsHandler.class) {
                if (instance == null) {
                    instance = new PrivacySettingsHandler();
                }
            }
        }
        return instance;
    }

    /**
     * The column name goes straight to Row.get; a null column value returns null, and a
     * non-Boolean value throws ClassCastException, which is caught, leaving false.
     */
    public Boolean isEnabled(String columnName) {
        Boolean value = false;
        try {
            DataObject d = CommonUtil.getPersistence().get("GDPRPrivacySettings", (Criteria) null);
            if (!d.isEmpty()) {
                Row r = d.getFirstRow("GDPRPrivacySettings");
                value = (Boolean) r.get(columnName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Returns "" rather than null when the table is empty or the column is null, so callers can
     * compare the result directly.
     */
    public String getPassword(String columnName) {
        String value = "";
        try {
            DataObject d = CommonUtil.getPersistence().get("GDPRPrivacySettings", (Criteria) null);
            if (!d.isEmpty()) {
                Row r = d.getFirstRow("GDPRPrivacySettings");
                value = (String) r.get(columnName);
                if (value == null) {
                    value = "";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public void setPrivacySettingsValue(JSONObject prop) {
        try {
            boolean deUpdate = false;
            DataObject d = CommonUtil.getPersistence().get("GDPRPrivacySettings", (Criteria) null);
            // A new row is used only when the table is empty; otherwise the existing first row is
            // edited, so the table never gains a second settings row here.
            Row r = new Row("GDPRPrivacySettings");
            if (!d.isEmpty()) {
                r = d.getFirstRow("GDPRPrivacySettings");
            }
            // Keys missing from the request default to false, so a partial request switches those
            // options off.
            r.set("IS_GDPR_ENABLED", prop.optBoolean("isEnabled", false));
            r.set("IS_ANONYMIZE_ENABLED", prop.optBoolean("isAnonymizeEnabled", false));
            r.set("IS_TECH_BASED_PASS_ENABLED", prop.optBoolean("isTechBasedEnabled", false));
            Boolean exportPassDisabled = prop.optBoolean("exportPassDisabled", false);
            Boolean dbPassDisabled = prop.optBoolean("dbPassDisabled", false);
            // A password marked as disabled leaves its stored value untouched; otherwise it is
            // overwritten, with "" when the key is absent.
            if(!exportPassDisabled){
                r.set("EXPORT_PASSWORD",prop.optString("exportPass",""));
            }
            if(!dbPassDisabled){
                r.set("DB_PASSWORD",prop.optString("dbPass",""));
                deUpdate = true;
            }
            // This repeats the emptiness test that chose the row, so an existing row is updated
            // and a new one is inserted.
            if (!d.isEmpty()) {
                d.updateRow(r);
            }
            else {
                d.addRow(r);
            }
            CommonUtil.getPersistence().update(d);
            // Switching technician-based passwords off deletes every ExportFileAuthentication row,
            // so switching it back on starts with no per-login passwords.
            if (!prop.optBoolean("isTechBasedEnabled", false)) {
                DataObject d1 = CommonUtil.getPersistence().get("ExportFileAuthentication", (Criteria) null);
                d1.deleteRows("ExportFileAuthentication", (Criteria) null);
                CommonUtil.getPersistence().update(d1);
            }
            // DE receives the password only after the local save, so if this call throws, the
            // settings row is already stored.
            if (deUpdate) {
                JSONObject settingsObj = new JSONObject();
                settingsObj.put("archive_zip_pwd", prop.optString("dbPass",""));
                DE.admin().nodeActions().updateSecuritySettings(settingsObj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getExportFilePassword(Long loginId) {
        String password = "";
        try {
            Boolean isTechEnabled = PrivacySettingsHandler.getInstance().isEnabled("IS_TECH_BASED_PASS_ENABLED");
            // A null flag throws on unboxing and is caught; both that case and a false flag return
            // "" even if a row exists for the login.
            if (isTechEnabled) {
                Criteria crit = new Criteria(Column.getColumn("ExportFileAuthentication", "LOGIN_ID"), loginId, 0);
                DataObject dObj = CommonUtil.getPersistence().get("ExportFileAuthentication", crit);
                if (!dObj.isEmpty()) {
                    Row r = dObj.getFirstRow("ExportFileAuthentication");
                    password = (String) r.get("PASSWORD");
                    if(password == null){
                        password="";
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return password;
    }

    public void setTechExportPassword(Long loginId, String password) {
        try {
            Criteria crit = new Criteria(Column.getColumn("ExportFileAuthentication", "LOGIN_ID"), loginId, 0);
            DataObject dObj = CommonUtil.getPersistence().get("ExportFileAuthentication", crit);
            // The old entry is deleted and any new one added in the same DataObject, then saved
            // with one update; a null or empty password only removes the entry.
            if (!dObj.isEmpty()) {
                dObj.deleteRows("ExportFileAuthentication", crit);
            }
            if(password != null && !password.equalsIgnoreCase("") ){
                Row r = new Row("ExportFileAuthentication");
                r.set("LOGIN_ID", loginId);
                r.set("PASSWORD", password);
                dObj.addRow(r);
            }
            CommonUtil.getPersistence().update(dObj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void anonymizeUser(String userName, String anonym) {
        try {
            // Every audit row with exactly this login name is rewritten to anonym; if none match,
            // nothing changes.
            Criteria crit = new Criteria(Column.getColumn("ADAPUserAuditInfo", "LOGIN_NAME"), userName, 0);
            UpdateQuery update = new UpdateQueryImpl("ADAPUserAuditInfo");
            update.setCriteria(crit);
            update.setUpdateColumn("LOGIN_NAME", anonym);
            CommonUtil.getPersistence().update(update);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
