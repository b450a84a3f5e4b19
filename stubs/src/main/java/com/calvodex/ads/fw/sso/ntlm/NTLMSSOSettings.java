// Stands in for the directory products' NTLM sign-on settings (com.calvodex.ads.fw.sso.ntlm.NTLMSSOSettings): a domain's
// settings are rows of ADSNTLMSettings (DOMAIN_NAME, PARAM_NAME, PARAM_VALUE).
package com.calvodex.ads.fw.sso.ntlm;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;

import java.util.Hashtable;
import java.util.Iterator;

public class NTLMSSOSettings {

    public static Hashtable<String, String> getSSOProperties(String domainName) throws Exception {
        Hashtable<String, String> properties = new Hashtable<>();
        Iterator it = DataAccess.get("ADSNTLMSettings", new Criteria(Column.getColumn("ADSNTLMSettings", "DOMAIN_NAME"), domainName, 0, false))
                .getRows("ADSNTLMSettings");
        while (it.hasNext()) {
            Row row = (Row) it.next();
            if (row.get("PARAM_NAME") != null && row.get("PARAM_VALUE") != null) {
                properties.put(String.valueOf(row.get("PARAM_NAME")), String.valueOf(row.get("PARAM_VALUE")));
            }
        }
        return properties;
    }
}
