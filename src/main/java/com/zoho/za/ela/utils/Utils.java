package com.zoho.za.ela.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.adsm.common.server.admin.PrivacySettingsHandler;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

/** Helpers shared by the log analysis reports. */
public class Utils
{
    /**
     * The password that protects the user's exported reports: the user's own export password
     * when technician passwords are on, else the product-wide one; "" when neither is set.
     */
    public static String getExportPasswordForUser(Long userId)
    {
        String password = "";
        try
        {
            DataObject login = CommonUtil.getPersistence().get("AaaLogin", new Criteria(Column.getColumn("AaaLogin", "USER_ID"), userId, 0));
            if (!login.isEmpty())
            {
                password = PrivacySettingsHandler.getInstance().getExportFilePassword((Long) login.getFirstValue("AaaLogin", "LOGIN_ID"));
            }
            if (password.isEmpty())
            {
                password = PrivacySettingsHandler.getInstance().getPassword("EXPORT_PASSWORD");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return password == null ? "" : password;
    }
}
