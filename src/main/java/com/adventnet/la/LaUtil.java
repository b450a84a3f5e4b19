package com.adventnet.la;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;

/** Who may see what in the log analysis web client. */
public class LaUtil
{
    /** Whether the user holds the Administrator role (AaaLogin, AaaAuthorizedRole, AaaRole). */
    public static boolean isAdministrator(Long userId) throws Exception
    {
        SelectQuery query = new SelectQueryImpl(new Table("AaaLogin"));
        query.addJoin(new Join("AaaLogin", "AaaAccount", new String[] {"LOGIN_ID"}, new String[] {"LOGIN_ID"}, 2));
        query.addJoin(new Join("AaaAccount", "AaaAuthorizedRole", new String[] {"ACCOUNT_ID"}, new String[] {"ACCOUNT_ID"}, 2));
        query.addJoin(new Join("AaaAuthorizedRole", "AaaRole", new String[] {"ROLE_ID"}, new String[] {"ROLE_ID"}, 2));
        query.addSelectColumn(new Column("AaaLogin", "*"));
        query.setCriteria(new Criteria(new Column("AaaLogin", "USER_ID"), userId, 0)
                .and(new Criteria(new Column("AaaRole", "NAME"), "Administrator", 0)));
        return !DataAccess.get(query).isEmpty();
    }

    /**
     * The devices the user may reach in the view: "devices" maps to the device ids of its
     * UserResourceView row (VIEW_RESOURCE, a comma list; "1=1" means all devices and gives -1).
     */
    public static Map<String, Collection<?>> getAccessMap(Long userId, long viewId) throws Exception
    {
        Map<String, Collection<?>> accessMap = new HashMap<>();
        List<String> devices = new ArrayList<>();
        Criteria crit = new Criteria(new Column("UserResourceView", "USER_ID"), userId, 0)
                .and(new Criteria(new Column("UserResourceView", "VIEW_ID"), viewId, 0));
        DataObject dobj = DataAccess.get("UserResourceView", crit);
        if (!dobj.isEmpty())
        {
            String viewResource = (String) dobj.getFirstValue("UserResourceView", "VIEW_RESOURCE");
            if ("1=1".equals(viewResource))
            {
                devices.add("-1");
            }
            else if (viewResource != null)
            {
                for (String id : viewResource.split(","))
                {
                    if (!id.trim().isEmpty())
                    {
                        devices.add(id.trim());
                    }
                }
            }
        }
        accessMap.put("devices", devices);
        return accessMap;
    }
}
