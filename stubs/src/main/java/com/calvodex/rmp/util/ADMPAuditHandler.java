// Stands in for the backup product's audit helper (com.calvodex.rmp.util.ADMPAuditHandler): looks a technician up
// in the framework's login table.
package com.calvodex.rmp.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.Properties;

public class ADMPAuditHandler {

    /** LOGIN_ID, USER_ID, NAME and DOMAINNAME of the login of that name (and domain, when given); empty if none. */
    public static Properties getUserDetails(String loginName, String domainName) throws Exception {
        Criteria c = new Criteria(Column.getColumn("AaaLogin", "NAME"), loginName, QueryConstants.EQUAL, false);
        if (domainName != null && !domainName.isEmpty()) {
            c = c.and(new Criteria(Column.getColumn("AaaLogin", "DOMAINNAME"), domainName, QueryConstants.EQUAL, false));
        }
        DataObject dobj = DataAccess.get("AaaLogin", c);
        Properties p = new Properties();
        if (!dobj.isEmpty()) {
            Row r = dobj.getFirstRow("AaaLogin");
            p.put("LOGIN_ID", r.get("LOGIN_ID"));
            p.put("USER_ID", r.get("USER_ID"));
            p.put("NAME", r.get("NAME"));
            p.put("DOMAINNAME", r.get("DOMAINNAME") == null ? "" : r.get("DOMAINNAME"));
        }
        return p;
    }
}
