// Stands in for the directory products' AD sync (com.calvodex.ads.fw.adsync.ADSyncHandler.synchronizeData): reads the
// objects of the domain over LDAP (JNDI) from the domain controller in the domain's properties (SERVER_NAME or
// DOMAIN_CONTROLLER, PORT, USER_NAME, PASSWORD, DEFAULT_NAMING_CONTEXT) and hands each to the listener as properties.
package com.calvodex.ads.fw.adsync;

import java.util.ArrayList;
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
        String server = domainProps.getProperty("SERVER_NAME", domainProps.getProperty("DOMAIN_CONTROLLER"));
        String port = domainProps.getProperty("PORT", "389");
        Hashtable<String, Object> env = new Hashtable<>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.PROVIDER_URL, "ldap://" + server + ":" + port);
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
                String key = listener.initialize(type, isFullSync, null);
                SearchControls controls = new SearchControls();
                controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
                try {
                    NamingEnumeration<SearchResult> results = context.search(baseDN, "(objectClass=" + type + ")", controls);
                    while (results.hasMore()) {
                        SearchResult result = results.next();
                        Properties object = new Properties();
                        object.put("distinguishedName", result.getNameInNamespace());
                        object.put("objectClass", type);
                        NamingEnumeration<? extends Attribute> attributes = result.getAttributes().getAll();
                        while (attributes.hasMore()) {
                            Attribute attribute = attributes.next();
                            if (attribute.size() == 1) {
                                object.put(attribute.getID(), String.valueOf(attribute.get()));
                            } else {
                                ArrayList<String> values = new ArrayList<>();
                                for (int i = 0; i < attribute.size(); i++) {
                                    values.add(String.valueOf(attribute.get(i)));
                                }
                                object.put(attribute.getID(), values);
                            }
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
}
