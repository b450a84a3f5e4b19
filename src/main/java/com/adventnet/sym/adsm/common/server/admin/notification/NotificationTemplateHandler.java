/*
 * Reads one ADMPNotificationTemplate row by TEMPLATE_ID and gives its columns as text, which
 * NotificationTemplate reads by column name.
 */
package com.adventnet.sym.adsm.common.server.admin.notification;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.LocalizedException;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.Properties;

/**
 * The stored mail templates (ADMPNotificationTemplate).
 */
public class NotificationTemplateHandler {

    /** The template's columns; throws when there is no such template. */
    public static Properties getTemplateDetails(Long templateId, AdventNetResourceBundle rb) throws Exception {
        DataObject obj = CommonUtil.getPersistence().get("ADMPNotificationTemplate",
                new Criteria(Column.getColumn("ADMPNotificationTemplate", "TEMPLATE_ID"), templateId, 0));
        // An unknown id throws LocalizedException with the template-not-found key instead of
        // returning empty details.
        if (obj.isEmpty()) {
            throw new LocalizedException("admp.admin.notification_profile.template_not_found");
        }
        Row row = obj.getFirstRow("ADMPNotificationTemplate");
        Properties details = new Properties();
        for (String column : row.getColumns()) {
            // Null columns are left out because Properties holds no null values, so getProperty
            // gives null for them; every other value is stored as its toString.
            if (row.get(column) != null) {
                details.put(column, row.get(column).toString());
            }
        }
        return details;
    }
}
