package com.adventnet.sym.adsm.common.server.admin.authentication;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.adssp.server.authorization.ADSSPRoleHandler;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Roles of the self-service portal's users, kept by the self-service product's role handler
 * (the framework's AaaRole rows).
 */
public class ADMPRoleHandler extends ADSSPRoleHandler
{
    /** Every role as a Hashtable of ADMP_ROLE_ID and ADMP_ROLE_NAME. */
    public static ArrayList getADMPRoles() throws Exception
    {
        ArrayList roles = new ArrayList();
        DataObject dObj = DataAccess.get("AaaRole", (Criteria) null);
        for (Iterator it = dObj.getRows("AaaRole"); it.hasNext();) {
            Row r = (Row) it.next();
            Hashtable role = new Hashtable();
            role.put("ADMP_ROLE_ID", r.get("ROLE_ID"));
            role.put("ADMP_ROLE_NAME", r.get("NAME"));
            roles.add(role);
        }
        return roles;
    }
}
