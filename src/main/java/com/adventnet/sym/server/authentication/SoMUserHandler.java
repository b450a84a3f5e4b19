package com.adventnet.sym.server.authentication;

import java.util.ArrayList;
import java.util.Iterator;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.util.SyMUtil;

/**
 * Which users manage which remote (branch) offices: RemoteOfficeToUserRel rows
 * (BRANCH_OFFICE_ID, LOGIN_ID).
 */
public class SoMUserHandler {

    /** The login ids of the users managing the remote office; empty for none or a null office. */
    public static ArrayList<Long> getUserListForRO(Long branchOfficeId) throws Exception {
        ArrayList<Long> loginIds = new ArrayList<>();
        if (branchOfficeId == null) {
            return loginIds;
        }
        DataObject dobj = SyMUtil.getPersistence().get("RemoteOfficeToUserRel",
                new Criteria(Column.getColumn("RemoteOfficeToUserRel", "BRANCH_OFFICE_ID"), branchOfficeId, 0));
        Iterator rows = dobj.getRows("RemoteOfficeToUserRel");
        while (rows.hasNext()) {
            loginIds.add((Long) ((Row) rows.next()).get("LOGIN_ID"));
        }
        return loginIds;
    }
}
