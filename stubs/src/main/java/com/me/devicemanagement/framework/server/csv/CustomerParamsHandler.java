/* Stand-in for the framework class com.me.devicemanagement.framework.server.csv.CustomerParamsHandler: parameters per
   customer (table CustomerParams: CUSTOMER_ID, PARAM_NAME, PARAM_VALUE). */
package com.me.devicemanagement.framework.server.csv;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

public class CustomerParamsHandler {

    private static final CustomerParamsHandler INSTANCE = new CustomerParamsHandler();

    public static CustomerParamsHandler getInstance() {
        return INSTANCE;
    }

    private static Criteria criteria(String name, Long customerId) {
        return new Criteria(Column.getColumn("CustomerParams", "PARAM_NAME"), name, 0)
                .and(new Criteria(Column.getColumn("CustomerParams", "CUSTOMER_ID"), customerId, 0));
    }

    public String getParameterValue(String name, Long customerId) throws Exception {
        DataObject dobj = DataAccess.get("CustomerParams", criteria(name, customerId));
        return dobj.isEmpty() ? null : (String) dobj.getFirstValue("CustomerParams", "PARAM_VALUE");
    }

    public void addOrUpdateParameter(String name, String value, Long customerId) throws Exception {
        DataObject dobj = DataAccess.get("CustomerParams", criteria(name, customerId));
        if (dobj.isEmpty()) {
            dobj = new WritableDataObject();
            Row row = new Row("CustomerParams");
            row.set("CUSTOMER_ID", customerId);
            row.set("PARAM_NAME", name);
            row.set("PARAM_VALUE", value);
            dobj.addRow(row);
            DataAccess.add(dobj);
        } else {
            Row row = dobj.getFirstRow("CustomerParams");
            row.set("PARAM_VALUE", value);
            dobj.updateRow(row);
            DataAccess.update(dobj);
        }
    }
}
