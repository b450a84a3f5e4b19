// Stands in for the directory products' HTTPS settings (com.calvodex.ads.fw.ssl.SSLHandler): HTTPS is on when the
// SystemParams row SSL is true; the client certificate mode of the HTTPS connector (none, want, need) is the SystemParams
// row SSL_CLIENT_AUTH, which the web server reads when it starts.
package com.calvodex.ads.fw.ssl;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

public class SSLHandler {

    public static boolean isSSLEnabled() {
        try {
            DataObject dataObject = DataAccess.get("SystemParams", new Criteria(Column.getColumn("SystemParams", "PARAM_NAME"), "SSL", 0));
            return !dataObject.isEmpty() && "true".equalsIgnoreCase(String.valueOf(dataObject.getFirstValue("SystemParams", "PARAM_VALUE")));
        } catch (Exception e) {
            return false;
        }
    }

    public static void setClientAuthValue(String mode) throws Exception {
        if (!"none".equals(mode) && !"want".equals(mode) && !"need".equals(mode)) {
            throw new IllegalArgumentException("Client certificate mode must be none, want or need");
        }
        DataObject dataObject = DataAccess.get("SystemParams", new Criteria(Column.getColumn("SystemParams", "PARAM_NAME"), "SSL_CLIENT_AUTH", 0));
        if (dataObject.isEmpty()) {
            Row row = new Row("SystemParams");
            row.set("PARAM_NAME", "SSL_CLIENT_AUTH");
            row.set("PARAM_VALUE", mode);
            dataObject.addRow(row);
        } else {
            Row row = dataObject.getFirstRow("SystemParams");
            row.set("PARAM_VALUE", mode);
            dataObject.updateRow(row);
        }
        DataAccess.update(dataObject);
    }
}
