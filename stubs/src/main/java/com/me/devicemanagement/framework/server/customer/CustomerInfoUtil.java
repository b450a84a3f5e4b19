/* Stand-in for the framework class com.me.devicemanagement.framework.server.customer.CustomerInfoUtil: the customers
   (table CustomerInfo) and the edition of the server. This is an on-premises server of one organisation: not a
   service provider's (MSP), not a hosted one (SAS), not a remote-access or patch-only product. */
package com.me.devicemanagement.framework.server.customer;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.util.DBUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CustomerInfoUtil {

    private static final CustomerInfoUtil INSTANCE = new CustomerInfoUtil();

    public static CustomerInfoUtil getInstance() {
        return INSTANCE;
    }

    public Long[] getCustomerIdsFromDB() throws Exception {
        DataObject dobj = DataAccess.get("CustomerInfo", (Criteria) null);
        List<Long> ids = new ArrayList<Long>();
        if (!dobj.isEmpty()) {
            Iterator it = dobj.getRows("CustomerInfo");
            while (it.hasNext()) {
                ids.add((Long) ((Row) it.next()).get("CUSTOMER_ID"));
            }
        }
        return ids.toArray(new Long[0]);
    }

    /** The one customer of this server: the first of CustomerInfo. */
    public Long getDefaultCustomer() {
        Long[] ids;
        try {
            ids = getCustomerIdsFromDB();
        } catch (Exception e) {
            throw new IllegalStateException("Reading CustomerInfo failed", e);
        }
        return ids.length == 0 ? null : ids[0];
    }

    public Long getCustomerId() throws Exception {
        return getDefaultCustomer();
    }

    public Long getCustomerIDForResID(Long resourceId) {
        try {
            return (Long) DBUtil.getValueFromDB("Resource", "RESOURCE_ID", resourceId, "CUSTOMER_ID");
        } catch (Exception e) {
            throw new IllegalStateException("Reading the customer of resource " + resourceId + " failed", e);
        }
    }

    public boolean isMSP() {
        return false;
    }

    public boolean isMSPorSAS() {
        return false;
    }

    public boolean isRAP() {
        return false;
    }

    public static boolean isSAS() {
        return false;
    }

    public static boolean isPMP() {
        return false;
    }

    public static boolean isPMPOrPatchEdition() {
        return false;
    }

    public static boolean isVMPProduct() {
        return false;
    }

    public static boolean isDCPProduct() {
        return false;
    }

    public static boolean isACPProduct() {
        return false;
    }
}
