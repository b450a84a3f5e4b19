/*
 * Answers directory queries for a domain by opening a new LDAP connection for each search and
 * closing it afterwards. All three public methods go through search. It reads the domain's
 * ManagedDomain row, picks the base and scope, and turns each hit into a Properties of first
 * attribute values. typeFilter turns resource types into LDAP filters, and toGuid turns binary
 * values into text. The single instance holds no state between calls.
 */
package com.adventnet.sym.winaccess;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.objects.ADAPObjectCacheAPI;
import com.adventnet.sym.server.admin.SoMCoreUtil;
import com.adventnet.sym.server.factory.DCADAccessAPI;
import com.adventnet.sym.server.factory.DCComputerAccessAPI;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;

/**
 * Reads a managed domain's Active Directory live over LDAP (JNDI), from the domain's DNS name (or
 * its DC_NAME) on port 389, with the domain's USER_NAME and PASSWORD when the ManagedDomain row
 * holds them. A parent is addressed by its objectGUID (&lt;GUID=...&gt;).
 */
public class ADAccessProvider implements DCADAccessAPI, DCComputerAccessAPI {

    private static final ADAccessProvider INSTANCE = new ADAccessProvider();
    private static final Logger LOGGER = Logger.getLogger("SoMLogger");

    private ADAccessProvider() {
    }

    public static ADAccessProvider getInstance() {
        return INSTANCE;
    }

    @Override
    public List getADObjects(String domainName, int resourceType, String parentGuid, List attributeList, int level) throws Exception {
        // Level 1 lists only the direct children of the base; any other level searches the whole
        // subtree below it.
        return search(domainName, parentGuid, typeFilter(resourceType), attributeList, level == 1 ? SearchControls.ONELEVEL_SCOPE : SearchControls.SUBTREE_SCOPE);
    }

    @Override
    public List searchAndFetchADObject(String domainName, String parentGuid, int resourceType, List attributeList, String searchValue, boolean oneLevel)
            throws Exception {
        // The search value goes through escapeLdapFilterValue before it is placed between the
        // wildcards, giving a substring match on name combined with the type filter.
        String filter = "(&" + typeFilter(resourceType) + "(name=*" + ADAPObjectCacheAPI.escapeLdapFilterValue(searchValue) + "*))";
        return search(domainName, parentGuid, filter, attributeList, oneLevel ? SearchControls.ONELEVEL_SCOPE : SearchControls.SUBTREE_SCOPE);
    }

    @Override
    public String getDomainGUID(String domainName, Long customerID) throws Exception {
        // A null parent makes the base the domain root, and OBJECT_SCOPE reads only that entry, so
        // at most one result comes back.
        List<Properties> domain = search(domainName, null, "(objectClass=domainDNS)", List.of("objectGUID"), SearchControls.OBJECT_SCOPE);
        if (domain.isEmpty() || domain.get(0).get("objectGUID") == null) {
            throw new Exception("The domain controller of " + domainName + " returned no domain object");
        }
        return (String) domain.get(0).get("objectGUID");
    }

    private List<Properties> search(String domainName, String parentGuid, String filter, List attributeList, int scope) throws Exception {
        Properties domain = getDomainDetails(domainName);
        // Without a ManagedDomain row, the given name serves as the DNS name for the base DN and,
        // below, as the host to connect to.
        String dnsName = domain.getProperty("AD_DOMAIN_NAME", domainName);
        String base = parentGuid == null ? toDN(dnsName) : "<GUID=" + parentGuid + ">";
        SearchControls controls = new SearchControls();
        controls.setSearchScope(scope);
        // Only the listed attributes are returned; attributeList must not be null, since toArray
        // is called on it.
        controls.setReturningAttributes((String[]) attributeList.toArray(new String[0]));
        List<Properties> objects = new ArrayList<>();
        // DC_NAME, when set, picks the domain controller host; otherwise the domain's DNS name is
        // used as the host.
        LdapContext context = connect(domain.getProperty("DC_NAME", dnsName), domain.getProperty("USER_NAME"), domain.getProperty("PASSWORD"));
        try {
            NamingEnumeration<SearchResult> results = context.search(base, filter, controls);
            while (results.hasMore()) {
                objects.add(toProperties(results.next().getAttributes()));
            }
        } finally {
            // Closing in finally releases the connection even when the search or the enumeration
            // throws.
            context.close();
        }
        return objects;
    }

    private LdapContext connect(String host, String userName, String password) throws NamingException {
        Hashtable<String, Object> env = new Hashtable<>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.PROVIDER_URL, "ldap://" + host + ":389");
        // Declaring objectGUID binary makes JNDI return it as byte[], which toProperties then
        // turns into text through toGuid.
        env.put("java.naming.ldap.attributes.binary", "objectGUID");
        // Connection attempts give up after 10000 ms.
        env.put("com.sun.jndi.ldap.connect.timeout", "10000");
        // When the user name or the password is missing, no credentials are set and the bind is
        // anonymous.
        if (userName != null && password != null) {
            env.put(Context.SECURITY_AUTHENTICATION, "simple");
            env.put(Context.SECURITY_PRINCIPAL, userName);
            env.put(Context.SECURITY_CREDENTIALS, password);
        }
        return new InitialLdapContext(env, null);
    }

    /** The ManagedDomain columns of the domain (NetBIOS name); empty when it is not managed. */
    private Properties getDomainDetails(String domainName) {
        Properties props = new Properties();
        try {
            DataObject domainDO = SoMCoreUtil.getInstance().getManagedDomainDO(
                    new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), domainName, 0, false));
            // For a domain that is not managed, props stays empty, and search then falls back to
            // the given name.
            if (!domainDO.isEmpty()) {
                Row row = domainDO.getFirstRow("ManagedDomain");
                for (Object column : row.getColumns()) {
                    Object value = row.get((String) column);
                    if (value != null) {
                        // Only non-null column values are kept, each stored as its toString text.
                        props.setProperty((String) column, value.toString());
                    }
                }
            }
        } catch (Exception ex) {
            // A failed lookup is logged and yields the empty Properties, so the search still runs
            // with the fallbacks.
            LOGGER.log(Level.WARNING, "Unable to read the managed domain " + domainName, ex);
        }
        return props;
    }

    private static Properties toProperties(Attributes attributes) throws NamingException {
        Properties props = new Properties();
        NamingEnumeration<? extends Attribute> all = attributes.getAll();
        while (all.hasMore()) {
            Attribute attribute = all.next();
            // Attribute.get returns only the first value, so a multi-valued attribute keeps just
            // one of its values.
            Object value = attribute.get();
            if (value instanceof byte[]) {
                // Every byte[] value is converted this way, not only objectGUID.
                value = toGuid((byte[]) value);
            }
            if (value != null) {
                props.put(attribute.getID(), value);
            }
        }
        return props;
    }

    /** objectGUID bytes in the usual text form: the first three groups little-endian. */
    static String toGuid(byte[] b) {
        // A value that is not 16 bytes long comes back as plain hex, two lower-case digits per
        // byte in their order.
        if (b.length != 16) {
            StringBuilder hex = new StringBuilder();
            for (byte x : b) {
                hex.append(String.format("%02x", x));
            }
            return hex.toString();
        }
        // For bytes 00 01 02 … 0f the result is 03020100-0504-0706-0809-0a0b0c0d0e0f; the bytes of
        // the first three groups are reversed, and the last two groups keep their order.
        return String.format("%02x%02x%02x%02x-%02x%02x-%02x%02x-%02x%02x-%02x%02x%02x%02x%02x%02x",
                b[3], b[2], b[1], b[0], b[5], b[4], b[7], b[6], b[8], b[9], b[10], b[11], b[12], b[13], b[14], b[15]);
    }

    private static String toDN(String dnsName) {
        // A DNS name such as sales.local becomes DC=sales,DC=local.
        return "DC=" + String.join(",DC=", dnsName.split("\\."));
    }

    private static String typeFilter(int resourceType) {
        switch (resourceType) {
            case 1:
                return "(objectCategory=computer)";
            case 2:
                return "(&(objectCategory=person)(objectClass=user))";
            case 5:
                return "(objectClass=domainDNS)";
            case 6:
                return "(objectClass=organizationalUnit)";
            case 7:
                return "(objectClass=group)";
            case 9:
                return "(objectClass=container)";
            default:
                // An unknown resource type matches every object class.
                return "(objectClass=*)";
        }
    }
}
