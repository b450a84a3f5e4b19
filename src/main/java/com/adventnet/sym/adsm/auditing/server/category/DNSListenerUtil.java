package com.adventnet.sym.adsm.auditing.server.category;

import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.objects.DirectoryObjectAPI;
import com.adventnet.sym.adsm.common.server.model.ObjectClass;
import com.adventnet.sym.adsm.common.server.objects.ObjectUpdateUtil;
import com.adventnet.sym.adsm.common.server.schema.SchemaAPI;
import com.adventnet.sym.adsm.common.server.schema.SchemaClass;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Helpers of DNSListener: comparing a DNS node's records before and after a change, and the event
 * messages of DNS node and zone changes.
 *
 * A record is described as "TYPE data", e.g. "A 10.0.0.5" or "CNAME www.example.com"; the data is
 * the first of the record's type-specific values that DNSAttributeUtil decoded. DNS_MGMT_TYPE of the
 * row selects the message: 1 created, 2 records changed, 3 permissions changed, 10 deleted,
 * 11/12/13 tombstoned (scavenged) by a DNS server / DHCP server / other machine, 14 modified.
 */
public final class DNSListenerUtil {

    static final String DNS_NODE_CLASS_GUID = "e0fa1e8c-9b45-11d0-afdd-00c04fd930c9";

    /** Record data keys in the order they are tried. */
    private static final String[] DATA_KEYS = {"IPV4_ADDRESS", "IPV6_ADDRESS", "ALIAS", "FQDN_POINTER", "MX_HOST",
        "NS_NAME", "SRV_HOST_NAME", "PRIMARY_SERVER_NAME", "TEXT", "DNS_RECORD_DATA"};

    private DNSListenerUtil() {
    }

    /**
     * Compares the stored records (null for a new node) with the live ones. When they differ the
     * row gets ATTRIBUTES_OLD_VALUE / ATTRIBUTES_NEW_VALUE ("-" for none; records joined by ", ")
     * and the live first record's HOST_TYPE; returns whether they differ.
     */
    public static boolean compareDNSNodeValues(Row row, List<HashMap<String, Object>> dbValues, List<HashMap<String, Object>> nativeValues) {
        Set<String> before = describe(dbValues);
        Set<String> after = describe(nativeValues);
        if (before.equals(after)) {
            return false;
        }
        row.set("ATTRIBUTES_OLD_VALUE", before.isEmpty() ? "-" : String.join(", ", before));
        row.set("ATTRIBUTES_NEW_VALUE", after.isEmpty() ? "-" : String.join(", ", after));
        if (nativeValues != null && !nativeValues.isEmpty()) {
            Map<String, Object> first = nativeValues.get(0);
            if (first.get("HOST_TYPE") != null) {
                row.set("HOST_TYPE", first.get("HOST_TYPE"));
                row.set("HOST_TYPE_STRING", first.get("HOST_TYPE_STRING"));
            }
        }
        return true;
    }

    static Set<String> describe(List<HashMap<String, Object>> records) {
        Set<String> result = new LinkedHashSet<>();
        if (records == null) {
            return result;
        }
        for (Map<String, Object> record : records) {
            String data = null;
            for (String key : DATA_KEYS) {
                Object value = record.get(key);
                if (value != null && !value.toString().isEmpty()) {
                    data = value.toString();
                    break;
                }
            }
            Object type = record.get("HOST_TYPE_STRING");
            result.add(((type == null ? "" : type + " ") + (data == null ? "" : data)).trim());
        }
        return result;
    }

    /** FORMAT_MESSAGE of a directory service access (566/4662) event on a DNS object. */
    public static Row getDNSDSAFormatMessage(Row row, AdventNetResourceBundle rb, DirectoryObjectAPI directoryObjectApi, SchemaAPI schemaApi) {
        String classText = classDisplayText((String) row.get("OBJECT_CLASS"), directoryObjectApi, schemaApi, rb);
        Integer type = toInteger(row.get("DNS_MGMT_TYPE"));
        String name = type != null && type == 1 ? rdn(row.get("ADDITIONAL_INFO")) : text(row.get("OBJECT_NAME_TEXT"));
        row.set("FORMAT_MESSAGE", message(rb, classText, name, type, row));
        return row;
    }

    /** FORMAT_MESSAGE of a directory service change (5136-5141) event on a DNS object. */
    public static String getDNSFormatMessage(int eventId, Row row, HashMap<String, Object> eventTbl, AdventNetResourceBundle rb) {
        Object classObject = row.get("OBJECT_CLASS_TEXT");
        String classText = classObject == null ? "" : rb.getString(classObject.toString());
        Integer type = toInteger(row.get("DNS_MGMT_TYPE"));
        String name;
        if (eventId == 5137 || eventId == 5141 || eventId == 5139) {
            name = rdn(row.get("ADDITIONAL_INFO"));
        } else {
            name = text(row.get("OBJECT_NAME_TEXT"));
        }
        if (type == null) {
            type = eventId == 5137 ? 1 : eventId == 5141 ? 10 : 14;
        }
        String message = message(rb, classText, name, type, row);
        if (eventId == 5139 && eventTbl != null) {
            Object oldDn = eventTbl.get(rb.getString("adap.AUDRuleVariables.variable_name.Object_Old_DN"));
            if (oldDn != null) {
                message += " " + rb.handleGetObject("adap.DNSListener.Moved_from", new Object[] {oldDn});
            }
        }
        return message;
    }

    private static String message(AdventNetResourceBundle rb, String classText, String name, Integer type, Row row) {
        String action;
        switch (type == null ? 14 : type) {
            case 1:
                action = "adap.DSAListener._was_created_by";
                break;
            case 10:
                action = "adap.DSAListener._was_deleted_by";
                break;
            case 3:
                action = "adap.DNSListener._permissions_were_modified_by";
                break;
            case 11:
            case 12:
            case 13:
                action = "adap.DNSListener._was_scavenged_by";
                break;
            default:
                action = "adap.DSAListener._was_modified_by";
        }
        StringBuilder message = new StringBuilder();
        message.append(classText).append(" '").append(name).append("'").append(rb.handleGetObject(action));
        message.append("'").append(text(row.get("CLIENT_DOMAIN"))).append("\\").append(text(row.get("CLIENT_USER_NAME"))).append("'. ");
        if (type != null && type == 2) {
            message.append(rb.handleGetObject("adap.DNSListener.Records_old_new",
                new Object[] {text(row.get("ATTRIBUTES_OLD_VALUE")), text(row.get("ATTRIBUTES_NEW_VALUE"))}));
        } else if (type != null && type == 14 && row.get("ATTRIBUTES_TEXT") != null) {
            message.append(rb.handleGetObject("adap.DSAListener.Modified_Properties__modifiedAttributesText",
                new Object[] {row.get("ATTRIBUTES_TEXT")}));
        }
        return message.toString().trim();
    }

    /** Display text of the object class (a schema GUID, "%{guid}" or an LDAP name). */
    private static String classDisplayText(String objectClass, DirectoryObjectAPI directoryObjectApi, SchemaAPI schemaApi, AdventNetResourceBundle rb) {
        if (objectClass == null) {
            return "";
        }
        String guid = objectClass.replace("%{", "").replace("}", "");
        try {
            SchemaClass schemaClass = schemaApi.getSchemaClass(guid);
            if (schemaClass != null) {
                ObjectClass known = directoryObjectApi.getObjectClass(schemaClass.getLdapDisplayName());
                return known == null ? schemaClass.getCommonName() : known.getDisplayText();
            }
        } catch (RuntimeException ex) {
            // fall through to the fixed names
        }
        return DNS_NODE_CLASS_GUID.equalsIgnoreCase(guid) ? rb.getString("adap.DNSListener.DNS_Node") : rb.getString("adap.DNSListener.DNS_Zone");
    }

    private static String rdn(Object dn) {
        if (dn == null) {
            return "-";
        }
        String rdn = ObjectUpdateUtil.getRDN(dn.toString());
        return rdn == null ? dn.toString() : rdn;
    }

    private static String text(Object value) {
        return value == null ? "-" : value.toString();
    }

    private static Integer toInteger(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return value == null ? null : Integer.valueOf(value.toString());
        } catch (NumberFormatException ex) {
            return null;
        }
    }
}
