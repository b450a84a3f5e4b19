// Stands in for the directory products' installation stamp (com.calvodex.ads.fw.service.util.ProductUniqueSeqGenerator):
// a number that names this installation among the integrated products, made once and kept in the SystemParams row
// PRODUCT_SEQ_NUMBER.
package com.calvodex.ads.fw.service.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.security.SecureRandom;

public class ProductUniqueSeqGenerator {

    private static String current;

    public static synchronized String getCurrentSeqNumber() {
        if (current != null) {
            return current;
        }
        try {
            DataObject dataObject = DataAccess.get("SystemParams", new Criteria(Column.getColumn("SystemParams", "PARAM_NAME"), "PRODUCT_SEQ_NUMBER", 0));
            if (!dataObject.isEmpty()) {
                current = String.valueOf(dataObject.getFirstValue("SystemParams", "PARAM_VALUE"));
            } else {
                String made = String.valueOf(System.currentTimeMillis()) + String.format("%04d", new SecureRandom().nextInt(10000));
                Row row = new Row("SystemParams");
                row.set("PARAM_NAME", "PRODUCT_SEQ_NUMBER");
                row.set("PARAM_VALUE", made);
                dataObject.addRow(row);
                DataAccess.update(dataObject);
                current = made;
            }
        } catch (Exception e) {
            throw new IllegalStateException("The installation stamp could not be read", e);
        }
        return current;
    }
}
