// Stands in for the directory products' REST API registry (com.calvodex.ads.fw.api.RestAPIUtil): the APIs that the
// integrated products offer are rows of ADSPRODUCTAPIS (API_ID, PRODUCT_ID, API_NAME, API_URL) with their method names
// in ADSAPIActionsMapping (API_ID, MTCALL_VALUE); the products are rows of ADSProducts (PRODUCT_ID, PRODUCT_NAME) and
// where they run is in ADSProductDetails (PRODUCT_ID, SERVER_NAME, PORT, PROTOCOL). All read through the data layer.
package com.calvodex.ads.fw.api;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import org.json.JSONObject;

public class RestAPIUtil {

    public static Long getAPIId(Long productId, String apiName) throws Exception {
        Criteria criteria = new Criteria(Column.getColumn("ADSPRODUCTAPIS", "PRODUCT_ID"), productId, 0)
                .and(new Criteria(Column.getColumn("ADSPRODUCTAPIS", "API_NAME"), apiName, 0));
        DataObject dataObject = DataAccess.get("ADSPRODUCTAPIS", criteria);
        if (dataObject.isEmpty()) {
            return null;
        }
        return ((Number) dataObject.getFirstValue("ADSPRODUCTAPIS", "API_ID")).longValue();
    }

    /** The API's row as JSON, with the method name (MTCALL_VALUE) that its URL is called with. */
    public static JSONObject getAPIDetails(Long apiId) throws Exception {
        JSONObject details = new JSONObject();
        if (apiId == null) {
            return details;
        }
        DataObject dataObject = DataAccess.get("ADSPRODUCTAPIS", new Criteria(Column.getColumn("ADSPRODUCTAPIS", "API_ID"), apiId, 0));
        if (dataObject.isEmpty()) {
            return details;
        }
        Row row = dataObject.getFirstRow("ADSPRODUCTAPIS");
        for (String column : row.getColumns()) {
            Object value = row.get(column);
            if (value != null) {
                details.put(column, value);
            }
        }
        DataObject actions = DataAccess.get("ADSAPIActionsMapping", new Criteria(Column.getColumn("ADSAPIActionsMapping", "API_ID"), apiId, 0));
        if (!actions.isEmpty()) {
            Object mtCall = actions.getFirstValue("ADSAPIActionsMapping", "MTCALL_VALUE");
            if (mtCall != null) {
                details.put("MTCALL_VALUE", mtCall);
            }
        }
        return details;
    }

    /** The full URL of a product's API: protocol://server:port + API_URL [?mTCall=...]. */
    public static String getAPIURL(String productName, String apiName) throws Exception {
        DataObject products = DataAccess.get("ADSProducts", new Criteria(Column.getColumn("ADSProducts", "PRODUCT_NAME"), productName, 0));
        if (products.isEmpty()) {
            return null;
        }
        Long productId = ((Number) products.getFirstValue("ADSProducts", "PRODUCT_ID")).longValue();
        JSONObject api = getAPIDetails(getAPIId(productId, apiName));
        if (!api.has("API_URL")) {
            return null;
        }
        return getProductURL(productId) + api.getString("API_URL") + (api.has("MTCALL_VALUE") ? "?mTCall=" + api.get("MTCALL_VALUE") : "");
    }

    static String getProductURL(Long productId) throws Exception {
        DataObject details = DataAccess.get("ADSProductDetails", new Criteria(Column.getColumn("ADSProductDetails", "PRODUCT_ID"), productId, 0));
        if (details.isEmpty()) {
            throw new IllegalStateException("No server is configured for product " + productId);
        }
        Row row = details.getFirstRow("ADSProductDetails");
        Object protocol = row.get("PROTOCOL");
        return (protocol == null ? "http" : protocol) + "://" + row.get("SERVER_NAME") + ":" + row.get("PORT");
    }
}
