// Stands in for the directory products' integration look-up (com.calvodex.ads.fw.util.IntegrationUtil): an integrated
// product's row of ADSProducts with where it runs (its ADSProductDetails row: SEQUENCE_ID, SERVER_NAME, PORT, PROTOCOL ...).
package com.calvodex.ads.fw.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import org.json.JSONObject;

public class IntegrationUtil {

    /** The product's details; empty when it is not integrated. */
    public static JSONObject getProductDetails(String productName) {
        try {
            return details(productName);
        } catch (Exception e) {
            throw new IllegalStateException("Details of " + productName + " not read", e);
        }
    }

    private static JSONObject details(String productName) throws Exception {
        JSONObject details = new JSONObject();
        DataObject products = DataAccess.get("ADSProducts", new Criteria(Column.getColumn("ADSProducts", "PRODUCT_NAME"), productName, 0));
        if (products.isEmpty()) {
            return details;
        }
        put(details, products.getFirstRow("ADSProducts"));
        DataObject servers = DataAccess.get("ADSProductDetails", new Criteria(Column.getColumn("ADSProductDetails", "PRODUCT_ID"), details.get("PRODUCT_ID"), 0));
        if (!servers.isEmpty()) {
            put(details, servers.getFirstRow("ADSProductDetails"));
        }
        return details;
    }

    private static void put(JSONObject json, Row row) {
        for (String column : row.getColumns()) {
            Object value = row.get(column);
            if (value != null) {
                json.put(column, value instanceof Number || value instanceof Boolean ? value : String.valueOf(value));
            }
        }
    }
}
