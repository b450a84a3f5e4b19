// Stands in for the directory products' technician checks (com.calvodex.ads.fw.onpremise.delegation.util.TechnicianUtil):
// a user is active when its AaaUserStatus row says ACTIVE.
package com.calvodex.ads.fw.onpremise.delegation.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;

public class TechnicianUtil {

    public static boolean isUserActive(Long userId) throws Exception {
        DataObject status = DataAccess.get("AaaUserStatus", new Criteria(Column.getColumn("AaaUserStatus", "USER_ID"), userId, 0));
        return !status.isEmpty() && "ACTIVE".equalsIgnoreCase(String.valueOf(status.getFirstValue("AaaUserStatus", "STATUS")));
    }
}
