// Stands in for the self-service product's domain settings (com.calvodex.adssp.server.domain.DomainHandler): the configured
// domains are rows of ADSMDomainConfiguration, read and written through the data layer.
package com.calvodex.adssp.server.domain;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;
import org.json.JSONObject;

public class DomainHandler {
    public static final String tableName = "ADSMDomainConfiguration";

    private static DataObject byName(String domainName) throws Exception {
        Criteria c = new Criteria(Column.getColumn(tableName, "DOMAIN_NAME"), domainName, 0, false)
                .or(new Criteria(Column.getColumn(tableName, "DOMAIN_DNS_NAME"), domainName, 0, false))
                .or(new Criteria(Column.getColumn(tableName, "DOMAIN_FLAT_NAME"), domainName, 0, false));
        return DataAccess.get(tableName, c);
    }

    private static JSONObject toJSON(Row r) {
        JSONObject o = new JSONObject();
        for (String c : r.getColumns()) {
            if (r.get(c) != null && !"PASSWORD".equals(c)) {
                o.put(c, r.get(c));
            }
        }
        return o;
    }

    /** The domain's configuration (any of its names), without the password; empty when not configured. */
    public static JSONObject getDomainDetails(String domainName) throws Exception {
        DataObject d = byName(domainName);
        return d.isEmpty() ? new JSONObject() : toJSON(d.getFirstRow(tableName));
    }

    /** As getDomainDetails, as Properties of text values; keyColumn names the column domainName is matched on. */
    public static Properties getUnAuthenticatedDomainDetails(String domainName, String keyColumn) throws Exception {
        Properties p = new Properties();
        DataObject d = DataAccess.get(tableName, new Criteria(Column.getColumn(tableName, keyColumn), domainName, 0, false));
        if (!d.isEmpty()) {
            JSONObject o = toJSON(d.getFirstRow(tableName));
            for (String k : o.keySet()) {
                p.setProperty(k, String.valueOf(o.get(k)));
            }
        }
        return p;
    }

    /** The value of wantedColumn in the domain whose keyColumn is keyValue; null when none. */
    public static String getDomainData(String keyColumn, String keyValue, String wantedColumn) {
        try {
            DataObject d = DataAccess.get(tableName, new Criteria(Column.getColumn(tableName, keyColumn), keyValue, 0, false));
            if (d.isEmpty()) {
                return null;
            }
            Object v = d.getFirstRow(tableName).get(wantedColumn);
            return v == null ? null : v.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static ArrayList<String> getDomainList() {
        ArrayList<String> l = new ArrayList<>();
        try {
            Iterator<?> it = DataAccess.get(tableName, (Criteria) null).getRows(tableName);
            while (it.hasNext()) {
                l.add((String) ((Row) it.next()).get("DOMAIN_NAME"));
            }
        } catch (com.adventnet.persistence.DataAccessException e) {
            throw new IllegalStateException(e);
        }
        return l;
    }

    /** The domains a login may use: all configured domains. */
    public static ArrayList<String> getAllowedDomainList(Long loginId) throws Exception {
        return getDomainList();
    }

    /** The configured DOMAIN_NAME that the given name (any of a domain's names, any case) stands for; the name itself if none. */
    public static String getMatchingDomainName(String domainName) throws Exception {
        DataObject d = byName(domainName);
        return d.isEmpty() ? domainName : (String) d.getFirstRow(tableName).get("DOMAIN_NAME");
    }

    public static String getDefaultDomain() throws Exception {
        DataObject d = DataAccess.get(tableName, new Criteria(Column.getColumn(tableName, "IS_DEFAULT_DOMAIN"), true, 0));
        return d.isEmpty() ? null : (String) d.getFirstRow(tableName).get("DOMAIN_NAME");
    }

    public static boolean isDomainExists() throws Exception {
        return !DataAccess.get(tableName, (Criteria) null).isEmpty();
    }

    /** Adds a domain from its properties (column names as keys); flags[0]: also sync it to integrated products (none here). */
    public static void addDomainDetails(Properties props, boolean[] flags) throws Exception {
        Row r = new Row(tableName);
        for (String k : props.stringPropertyNames()) {
            r.set(k, props.getProperty(k));
        }
        DataObject d = new WritableDataObject();
        d.addRow(r);
        DataAccess.add(d);
    }

    public static void updateDomainDetails(Properties props, boolean[] flags) throws Exception {
        DataObject d = byName(props.getProperty("DOMAIN_NAME"));
        if (d.isEmpty()) {
            addDomainDetails(props, flags);
            return;
        }
        Row r = d.getFirstRow(tableName);
        for (String k : props.stringPropertyNames()) {
            if (r.getColumns().contains(k)) {
                r.set(k, props.getProperty(k));
            }
        }
        d.updateRow(r);
        DataAccess.update(d);
    }

    /** Makes the domain the default one (and no other). */
    public static void setDefaultDomain(String domainName, boolean[] flags) throws Exception {
        DataObject all = DataAccess.get(tableName, (Criteria) null);
        Iterator<?> it = all.getRows(tableName);
        while (it.hasNext()) {
            Row r = (Row) it.next();
            r.set("IS_DEFAULT_DOMAIN", domainName.equalsIgnoreCase((String) r.get("DOMAIN_NAME")));
            all.updateRow(r);
        }
        DataAccess.update(all);
    }

    /** The configured domains; onlyAuthenticated: those whose settings hold a user to sign in with. */
    public static ArrayList<String> getDomainList(boolean onlyAuthenticated) throws Exception {
        if (!onlyAuthenticated) {
            return getDomainList();
        }
        ArrayList<String> l = new ArrayList<>();
        Iterator<?> it = DataAccess.get(tableName, (Criteria) null).getRows(tableName);
        while (it.hasNext()) {
            Row r = (Row) it.next();
            if (r.get("USER_NAME") != null && !r.get("USER_NAME").toString().isEmpty()) {
                l.add((String) r.get("DOMAIN_NAME"));
            }
        }
        return l;
    }
}
