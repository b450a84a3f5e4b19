package com.adventnet.sym.adsm.common.server.util;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.Iterator;
import java.util.Properties;

/**
 * Privileges of technicians: the URLs that need an action permission (SSPURLActionMapping).
 */
public class TechnicianUtil
{
    /** Each mapped URL with the id of the action it needs, as text. */
    public static Properties getURLVsActionIds()
    {
        Properties urlVsActionIds = new Properties();
        try {
            DataObject dObj = CommonUtil.getPersistence().get("SSPURLActionMapping", (Criteria) null);
            for (Iterator it = dObj.getRows("SSPURLActionMapping"); it.hasNext();) {
                Row r = (Row) it.next();
                if (r.get("URL") != null && r.get("ACTION_ID") != null) {
                    urlVsActionIds.setProperty((String) r.get("URL"), String.valueOf(r.get("ACTION_ID")));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return urlVsActionIds;
    }
}
