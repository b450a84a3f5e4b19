// Stands in for the directory products' jump-to links (com.calvodex.ads.fw.util.jumpto.JumpToHandler): the integrated
// products (ADSProducts with their ADSProductDetails) and a check that a product's server answers over HTTP.
package com.calvodex.ads.fw.util.jumpto;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class JumpToHandler {

    /**
     * Whether the product's server (HOST, PORT, PROTOCOL) answers over HTTP. With checkVersion, its answer at
     * /RestAPI/BuildNumber must also be a build number.
     */
    public static boolean testConnection(JSONObject settings, boolean checkVersion) {
        String base = settings.optString("PROTOCOL", "http") + "://" + settings.optString("HOST", settings.optString("SERVER_NAME"))
                + ":" + settings.optString("PORT");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(base + (checkVersion ? "/RestAPI/BuildNumber" : "/")).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            int status = connection.getResponseCode();
            if (!checkVersion) {
                return status > 0 && status < 500;
            }
            if (status != 200) {
                return false;
            }
            String body = new String(connection.getInputStream().readAllBytes(), "UTF-8").replaceAll("[^0-9]", "");
            return !body.isEmpty();
        } catch (Exception e) {
            return false;
        }
    }

    /** The products keyed by name: their ADSProducts and ADSProductDetails columns, with IS_INTEGRATED. */
    public static JSONObject getProductSettingsWOP(HttpServletRequest request) throws Exception {
        JSONObject settings = new JSONObject();
        DataObject products = DataAccess.get("ADSProducts", (Criteria) null);
        Iterator rows = products.getRows("ADSProducts");
        while (rows.hasNext()) {
            Row product = (Row) rows.next();
            JSONObject json = new JSONObject();
            put(json, product);
            DataObject servers = DataAccess.get("ADSProductDetails", new Criteria(Column.getColumn("ADSProductDetails", "PRODUCT_ID"), product.get("PRODUCT_ID"), 0));
            json.put("IS_INTEGRATED", String.valueOf(!servers.isEmpty()));
            if (!servers.isEmpty()) {
                put(json, servers.getFirstRow("ADSProductDetails"));
            }
            settings.put(String.valueOf(product.get("PRODUCT_NAME")), json);
        }
        return settings;
    }

    private static void put(JSONObject json, Row row) {
        for (String column : row.getColumns()) {
            if (row.get(column) != null) {
                json.put(column, row.get(column));
            }
        }
    }
}
