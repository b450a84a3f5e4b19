// Stands in for the directory products' native helper (com.calvodex.ads.fw.jni.ADSNativeHandler), a JNI library on
// Windows. Here: directory searches go over LDAP (JNDI) to the domain's controller (SERVER_NAME, PORT, USER_NAME,
// PASSWORD of the domain's properties); byte encryption is AES-GCM with this server's own key, made once and kept in
// <server.home>/conf/ads_native.key; a file copy copies between the paths the host can reach.
package com.calvodex.ads.fw.jni;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.InitialLdapContext;

public class ADSNativeHandler {

    private static final SecureRandom RANDOM = new SecureRandom();
    private static byte[] key;

    /** An LDAP filter for a user whose sign-in name is the given one in any of the attributes. */
    public static String createUserSearchQuery(String loginName, List attributes) {
        StringBuilder filter = new StringBuilder("(&(objectCategory=person)(objectClass=user)(|");
        for (Object attribute : attributes) {
            filter.append('(').append(attribute).append('=').append(escape(loginName)).append(')');
        }
        return filter.append("))").toString();
    }

    private static String escape(String value) {
        StringBuilder out = new StringBuilder();
        for (char c : value.toCharArray()) {
            switch (c) {
                case '\\': out.append("\\5c"); break;
                case '*': out.append("\\2a"); break;
                case '(': out.append("\\28"); break;
                case ')': out.append("\\29"); break;
                case '\0': out.append("\\00"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    /** The objects below baseDN that match the filter: each a Properties of attribute name to the list of its values. */
    public static List getObjectsWithOutListener(Properties domain, String baseDN, List attributes, String filter) throws Exception {
        Hashtable<String, Object> env = new Hashtable<>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.PROVIDER_URL, "ldap://" + domain.getProperty("SERVER_NAME", domain.getProperty("DOMAIN_DNS_NAME")) + ":" + domain.getProperty("PORT", "389"));
        if (domain.getProperty("USER_NAME") != null) {
            env.put(Context.SECURITY_AUTHENTICATION, "simple");
            String user = domain.getProperty("USER_NAME");
            env.put(Context.SECURITY_PRINCIPAL, user.contains("@") || user.contains("=") ? user : user + "@" + domain.getProperty("DOMAIN_DNS_NAME", ""));
            env.put(Context.SECURITY_CREDENTIALS, domain.getProperty("PASSWORD", ""));
        }
        List<Properties> objects = new ArrayList<>();
        InitialLdapContext context = new InitialLdapContext(env, null);
        try {
            SearchControls controls = new SearchControls();
            controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
            controls.setReturningAttributes(((List<?>) attributes).stream().map(String::valueOf).toArray(String[]::new));
            NamingEnumeration<SearchResult> results = context.search(baseDN, filter, controls);
            while (results.hasMore()) {
                SearchResult result = results.next();
                Properties object = new Properties();
                object.put("distinguishedName", new ArrayList<>(List.of(result.getNameInNamespace())));
                NamingEnumeration<? extends Attribute> all = result.getAttributes().getAll();
                while (all.hasMore()) {
                    Attribute attribute = all.next();
                    ArrayList<String> values = new ArrayList<>();
                    for (int i = 0; i < attribute.size(); i++) {
                        values.add(String.valueOf(attribute.get(i)));
                    }
                    object.put(attribute.getID(), values);
                }
                objects.add(object);
            }
        } finally {
            context.close();
        }
        return objects;
    }

    public static void copyFile(String source, String destination, String machineName, String userName, String password, boolean failIfExists) throws IOException {
        if (failIfExists) {
            Files.copy(Paths.get(source), Paths.get(destination));
        } else {
            Files.copy(Paths.get(source), Paths.get(destination), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private static synchronized byte[] key() throws Exception {
        if (key == null) {
            File file = new File(System.getProperty("server.home", "."), "conf" + File.separator + "ads_native.key");
            if (file.isFile()) {
                key = Files.readAllBytes(file.toPath());
            } else {
                byte[] made = new byte[16];
                RANDOM.nextBytes(made);
                file.getParentFile().mkdirs();
                Files.write(file.toPath(), made);
                key = made;
            }
        }
        return key;
    }

    /** The bytes encrypted: a 12-byte nonce followed by the AES-GCM cipher text. */
    public static byte[] encryptBytes(byte[] plain) {
        try {
            byte[] nonce = new byte[12];
            RANDOM.nextBytes(nonce);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key(), "AES"), new GCMParameterSpec(128, nonce));
            byte[] sealed = cipher.doFinal(plain);
            return ByteBuffer.allocate(nonce.length + sealed.length).put(nonce).put(sealed).array();
        } catch (Exception e) {
            throw new IllegalStateException("Encryption failed", e);
        }
    }

    public static byte[] decryptBytes(byte[] encrypted) {
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key(), "AES"), new GCMParameterSpec(128, encrypted, 0, 12));
            return cipher.doFinal(encrypted, 12, encrypted.length - 12);
        } catch (Exception e) {
            throw new IllegalArgumentException("Decryption failed", e);
        }
    }
}
