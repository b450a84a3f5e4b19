/* Stand-in for the framework class com.me.ems.framework.summaryscope.utils.TechnicianScopeCoreUtil: technicians that
   manage the same computers. A technician's scope is given by DMUserHandler.getLoginScope; technicians of this
   server are the logins of AaaLogin. */
package com.me.ems.framework.summaryscope.utils;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.authentication.DCUserConstants;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TechnicianScopeCoreUtil {

    /** USER_IDs of the technicians whose scope lies within the given technician's (all, for one who manages all). */
    public static List<Long> getSameScopeSubSetUserIds(Long loginId, Long customerId) throws Exception {
        boolean all = DCUserConstants.ALL_MGD_USER.equals(DMUserHandler.getLoginScope(loginId));
        List<Long> ids = new ArrayList<Long>();
        for (Long[] tech : technicians()) {
            if (all || tech[0].equals(loginId)) {
                ids.add(tech[1]);
            }
        }
        return ids;
    }

    /** USER_IDs of the technicians whose scope is the same as the given technician's. */
    public static List<Long> getSameScopeEqualSetUserIds(Long loginId, Long customerId) throws Exception {
        Long scope = DMUserHandler.getLoginScope(loginId);
        List<Long> ids = new ArrayList<Long>();
        for (Long[] tech : technicians()) {
            if (scope.equals(DMUserHandler.getLoginScope(tech[0]))) {
                ids.add(tech[1]);
            }
        }
        return ids;
    }

    /** LOGIN_ID and USER_ID of every login. */
    private static List<Long[]> technicians() throws Exception {
        DataObject logins = DataAccess.get("AaaLogin", (Criteria) null);
        List<Long[]> list = new ArrayList<Long[]>();
        if (!logins.isEmpty()) {
            Iterator it = logins.getRows("AaaLogin");
            while (it.hasNext()) {
                Row r = (Row) it.next();
                list.add(new Long[]{(Long) r.get("LOGIN_ID"), (Long) r.get("USER_ID")});
            }
        }
        return list;
    }
}
