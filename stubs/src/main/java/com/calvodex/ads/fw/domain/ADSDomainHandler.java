// Stands in for the directory products' domain settings (com.calvodex.ads.fw.domain.ADSDomainHandler): the configured
// domains are rows of ADSMDomainConfiguration (DOMAIN_NAME, DOMAIN_FLAT_NAME, DOMAIN_DNS_NAME, DEFAULT_NAMING_CONTEXT,
// USER_NAME, PASSWORD ...) with their controllers in ADSMDCConfiguration (DOMAIN_NAME, DOMAIN_CONTROLLER_NAME), read and
// written through the data layer.
package com.calvodex.ads.fw.domain;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

public class ADSDomainHandler {

    private static Criteria byName(String domainName) {
        return new Criteria(Column.getColumn("ADSMDomainConfiguration", "DOMAIN_NAME"), domainName, 0, false)
                .or(new Criteria(Column.getColumn("ADSMDomainConfiguration", "DOMAIN_FLAT_NAME"), domainName, 0, false))
                .or(new Criteria(Column.getColumn("ADSMDomainConfiguration", "DOMAIN_DNS_NAME"), domainName, 0, false));
    }

    public static boolean checkDomainExists(String domainName) throws Exception {
        return domainName != null && !domainName.isEmpty() && !DataAccess.get("ADSMDomainConfiguration", byName(domainName)).isEmpty();
    }

    /** Every configured domain with its columns. */
    public static JSONArray getAllDomainDetails() throws Exception {
        JSONArray domains = new JSONArray();
        Iterator it = DataAccess.get("ADSMDomainConfiguration", (Criteria) null).getRows("ADSMDomainConfiguration");
        while (it.hasNext()) {
            Row row = (Row) it.next();
            JSONObject domain = new JSONObject();
            for (String column : row.getColumns()) {
                if (row.get(column) != null) {
                    domain.put(column, row.get(column));
                }
            }
            domains.put(domain);
        }
        return domains;
    }

    /** The domain's columns as properties, with SERVER_NAME: its first domain controller. */
    public static Properties getDomainCredentialValues(String domainName) throws Exception {
        Properties properties = new Properties();
        DataObject dataObject = DataAccess.get("ADSMDomainConfiguration", byName(domainName));
        if (dataObject.isEmpty()) {
            return properties;
        }
        Row row = dataObject.getFirstRow("ADSMDomainConfiguration");
        for (String column : row.getColumns()) {
            if (row.get(column) != null) {
                properties.put(column, row.get(column));
            }
        }
        DataObject controllers = DataAccess.get("ADSMDCConfiguration", new Criteria(Column.getColumn("ADSMDCConfiguration", "DOMAIN_NAME"), row.get("DOMAIN_NAME"), 0, false));
        if (!controllers.isEmpty()) {
            properties.put("SERVER_NAME", controllers.getFirstValue("ADSMDCConfiguration", "DOMAIN_CONTROLLER_NAME"));
        }
        return properties;
    }

    /** Writes the given values into the domain's row (found by DOMAIN_NAME), adding the row when new. */
    public static void updateDomainDetails(Properties details, boolean[] flags) throws Exception {
        String domainName = details.getProperty("DOMAIN_NAME");
        if (domainName == null) {
            throw new IllegalArgumentException("DOMAIN_NAME is needed");
        }
        DataObject dataObject = DataAccess.get("ADSMDomainConfiguration", byName(domainName));
        boolean isNew = dataObject.isEmpty();
        Row row = isNew ? new Row("ADSMDomainConfiguration") : dataObject.getFirstRow("ADSMDomainConfiguration");
        for (Map.Entry<Object, Object> entry : details.entrySet()) {
            String column = String.valueOf(entry.getKey());
            if (row.getColumns().contains(column) && !(entry.getValue() instanceof java.util.Collection) && !(entry.getValue() instanceof Map)) {
                row.set(column, entry.getValue());
            }
        }
        if (isNew) {
            row.set("DOMAIN_NAME", domainName);
            DataObject added = new WritableDataObject();
            added.addRow(row);
            DataAccess.add(added);
        } else {
            dataObject.updateRow(row);
            DataAccess.update(dataObject);
        }
    }
}
