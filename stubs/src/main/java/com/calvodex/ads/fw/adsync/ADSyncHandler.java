// Stands in for the directory products' AD sync (com.calvodex.ads.fw.adsync.ADSyncHandler.synchronizeData): reads the
// objects of the domain over LDAP (JNDI) from the domain controller in the domain's properties (SERVER_NAME, else the first of
// DOMAIN_CONTROLLER_LIST; LDAP_PORT, ldapSSL, USER_NAME, PASSWORD, DEFAULT_NAMING_CONTEXT) and hands each to the listener as
// properties whose values are lists (objectGUID and objectSid as text).
package com.calvodex.ads.fw.adsync;

import java.util.ArrayList;
import java.util.List;
import java.util.Hashtable;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.InitialLdapContext;

public class ADSyncHandler {

    private static final String[] ALL_TYPES = {"user", "group", "computer", "organizationalUnit", "contact"};

    /**
     * Reads every object of the given types (all types when null) below DEFAULT_NAMING_CONTEXT and gives each to the
     * listener: attributes as properties, with distinguishedName and objectClass; errors go to handleError.
     */
    public static void synchronizeData(Properties domainProps, String[] objectTypes, boolean isFullSync, boolean isMultiDC, ADSyncInterface listener) throws Exception {
        Object controllers = domainProps.get("DOMAIN_CONTROLLER_LIST");
        String server = domainProps.getProperty("SERVER_NAME",
                controllers instanceof List && !((List<?>) controllers).isEmpty() ? String.valueOf(((List<?>) controllers).get(0)) : null);
        boolean ssl = "true".equals(domainProps.getProperty("ldapSSL"));
        String port = domainProps.getProperty("LDAP_PORT", ssl ? "636" : "389");
        Hashtable<String, Object> env = new Hashtable<>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.PROVIDER_URL, (ssl ? "ldaps://" : "ldap://") + server + ":" + port);
        env.put("java.naming.ldap.attributes.binary", "objectGUID objectSid");
        String user = domainProps.getProperty("USER_NAME");
        if (user != null) {
            env.put(Context.SECURITY_AUTHENTICATION, "simple");
            env.put(Context.SECURITY_PRINCIPAL, user.contains("@") || user.contains("=") ? user : user + "@" + domainProps.getProperty("DOMAIN_NAME", ""));
            env.put(Context.SECURITY_CREDENTIALS, domainProps.getProperty("PASSWORD", ""));
        }
        String baseDN = domainProps.getProperty("DEFAULT_NAMING_CONTEXT", "");
        String[] types = objectTypes == null ? ALL_TYPES : objectTypes;
        InitialLdapContext context = new InitialLdapContext(env, null);
        try {
            for (String type : types) {
                String key = listener.initialize(type, isFullSync, null, null, baseDN);
                SearchControls controls = new SearchControls();
                controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
                try {
                    // computers are users too in AD's schema: the users' search leaves them out
                    String filter = "user".equals(type) ? "(&(objectClass=user)(!(objectClass=computer)))" : "(objectClass=" + type + ")";
                    NamingEnumeration<SearchResult> results = context.search(baseDN, filter, controls);
                    while (results.hasMore()) {
                        SearchResult result = results.next();
                        Properties object = new Properties();
                        object.put("distinguishedName", new ArrayList<>(List.of(result.getNameInNamespace())));
                        object.put("objectClass", new ArrayList<>(List.of(type)));
                        NamingEnumeration<? extends Attribute> attributes = result.getAttributes().getAll();
                        while (attributes.hasMore()) {
                            Attribute attribute = attributes.next();
                            ArrayList<String> values = new ArrayList<>();
                            for (int i = 0; i < attribute.size(); i++) {
                                Object value = attribute.get(i);
                                values.add(value instanceof byte[] ? text(attribute.getID(), (byte[]) value) : String.valueOf(value));
                            }
                            object.put(attribute.getID(), values);
                        }
                        listener.addRow(object);
                    }
                } catch (javax.naming.NamingException e) {
                    Properties error = new Properties();
                    error.put("objectClass", type);
                    error.put("ERROR_MESSAGE", String.valueOf(e.getMessage()));
                    listener.handleError(error);
                }
                listener.waitForCompletion(key);
            }
        } finally {
            context.close();
        }
    }

    /** A binary objectGUID as XXXXXXXX-XXXX-... (its first three parts little-endian), an objectSid as S-1-5-...; else hex. */
    private static String text(String attribute, byte[] b) {
        if ("objectGUID".equalsIgnoreCase(attribute) && b.length == 16) {
            return String.format("%02X%02X%02X%02X-%02X%02X-%02X%02X-%02X%02X-%02X%02X%02X%02X%02X%02X", b[3], b[2], b[1], b[0], b[5], b[4], b[7], b[6],
                    b[8], b[9], b[10], b[11], b[12], b[13], b[14], b[15]);
        }
        StringBuilder out = new StringBuilder();
        if ("objectSid".equalsIgnoreCase(attribute) && b.length >= 8 && b.length == 8 + 4 * (b[1] & 0xff)) {
            long authority = 0;
            for (int i = 2; i < 8; i++) {
                authority = authority << 8 | (b[i] & 0xff);
            }
            out.append("S-").append(b[0] & 0xff).append('-').append(authority);
            for (int i = 8; i < b.length; i += 4) {
                out.append('-').append((b[i] & 0xffL) | (b[i + 1] & 0xffL) << 8 | (b[i + 2] & 0xffL) << 16 | (b[i + 3] & 0xffL) << 24);
            }
            return out.toString();
        }
        for (byte x : b) {
            out.append(String.format("%02X", x));
        }
        return out.toString();
    }
}
