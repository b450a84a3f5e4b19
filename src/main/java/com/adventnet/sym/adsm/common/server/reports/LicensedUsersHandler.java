package com.adventnet.sym.adsm.common.server.reports;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.calvodex.adssp.server.license.LicenseUtil;

import java.util.Iterator;

/**
 * The self-service user licences: how many of the purchased ones no login holds yet.
 */
public class LicensedUsersHandler
{
    /** The purchased user count less the logins holding a licence; 0 when the count is not a number (or none was bought). */
    public static int getAvailableLicenseCount() throws Exception
    {
        int purchased;
        try {
            purchased = Integer.parseInt(LicenseUtil.getPurchasedUserCountDisplayName().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
        if (purchased <= 0) {
            return 0;
        }
        DataObject logins = CommonUtil.getPersistence().get("AaaLogin", (com.adventnet.ds.query.Criteria) null);
        Iterator it = logins.getRows("AaaLogin");
        while (it.hasNext() && purchased > 0) {
            if (LicenseUtil.isUserLicensedForSSPR((Long) ((Row) it.next()).get("LOGIN_ID"))) {
                purchased--;
            }
        }
        return purchased;
    }
}
