// Stands in for the self-service product's common helpers (com.calvodex.adssp.server.util.CommonUtil).
// AES-128 values are this server's own: the key is made once and kept in <server.home>/conf/ssp_aes128.key.
package com.calvodex.adssp.server.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class CommonUtil {

    private static byte[] aesKey;

    /** Closes each Connection, Statement, ResultSet or other AutoCloseable given; errors are ignored. */
    public static void closeResources(Object[] resources) {
        for (Object o : resources) {
            if (o instanceof AutoCloseable) {
                try {
                    ((AutoCloseable) o).close();
                } catch (Exception e) {
                    // nothing to do on close
                }
            }
        }
    }

    private static synchronized byte[] key() throws Exception {
        if (aesKey == null) {
            File f = new File(System.getProperty("server.home", "server") + File.separator + "conf" + File.separator + "ssp_aes128.key");
            if (f.isFile()) {
                aesKey = Base64.getDecoder().decode(new String(Files.readAllBytes(f.toPath()), StandardCharsets.US_ASCII).trim());
            } else {
                aesKey = new byte[16];
                new SecureRandom().nextBytes(aesKey);
                f.getParentFile().mkdirs();
                Files.write(f.toPath(), Base64.getEncoder().encode(aesKey));
            }
        }
        return aesKey;
    }

    /** AES-128/CBC with a random IV, answered as Base64 of IV and cipher text. */
    public static String encryptAES128(String plain) throws Exception {
        if (plain == null) {
            return null;
        }
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key(), "AES"), new IvParameterSpec(iv));
        byte[] ct = c.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        byte[] out = new byte[iv.length + ct.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(ct, 0, out, iv.length, ct.length);
        return Base64.getEncoder().encodeToString(out);
    }

    /** Reverses encryptAES128; a value that is not such a cipher text is answered as given. */
    public static String decryptAES128(String value) {
        if (value == null) {
            return null;
        }
        try {
            byte[] in = Base64.getDecoder().decode(value);
            if (in.length < 32) {
                return value;
            }
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key(), "AES"), new IvParameterSpec(in, 0, 16));
            return new String(c.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return value;
        }
    }

    /** The agent package versions from <server.home>/conf/agent_versions.properties (WindowsAgentVersion, MacAgentVersion, LinuxAgentVersion). */
    public static HashMap getAgentVersionDetails() {
        HashMap<String, String> map = new HashMap<>();
        File f = new File(System.getProperty("server.home", "server") + File.separator + "conf" + File.separator + "agent_versions.properties");
        if (f.isFile()) {
            Properties p = new Properties();
            try (InputStream in = new FileInputStream(f)) {
                p.load(in);
            } catch (Exception e) {
                return map;
            }
            for (String k : p.stringPropertyNames()) {
                map.put(k, p.getProperty(k));
            }
        }
        return map;
    }

    /** The client's address: the first X-Forwarded-For entry when present, else the peer's. */
    public static String getIPAddress(HttpServletRequest request) {
        String fwd = request.getHeader("X-Forwarded-For");
        if (fwd != null && !fwd.trim().isEmpty()) {
            return fwd.split(",")[0].trim();
        }
        return request.getRemoteAddr();
    }

    /** The web path of the signed-in user's photo (session attribute PHOTO_PATH); null when none. */
    public static String getProfilePhotoPath(HttpServletRequest request) {
        Object p = request.getSession().getAttribute("PHOTO_PATH");
        return p == null ? null : p.toString();
    }

    /** "Mobile App", "Mobile" or "Browser", from the request's user agent. */
    public static String getSSPAccessMode(HttpServletRequest request) {
        String ua = request.getHeader("User-Agent");
        if (ua == null) {
            return "Browser";
        }
        if (ua.contains("ADSSPApp") || ua.contains("SelfServiceApp")) {
            return "Mobile App";
        }
        return ua.contains("Mobi") || ua.contains("Android") ? "Mobile" : "Browser";
    }

    /** Whether the domain is the self-service product's own authentication domain (its accounts are no directory users). */
    public static boolean isADSSPDomain(String domainName) throws Exception {
        return com.adventnet.sym.adsm.common.server.admin.authentication.Authenticator.ADSSP_AUTHENTICATION.equalsIgnoreCase(domainName);
    }

    /** Whether the product is registered: the licence server here grants nothing, so it is not. */
    public static boolean isRegisteredUser() {
        return false;
    }

    /** Copies the request's parameters (the first value of each) into the object. */
    public static void parseRequest(HttpServletRequest request, JSONObject requestObject) {
        Enumeration<?> names = request.getParameterNames();
        while (names.hasMoreElements()) {
            String n = (String) names.nextElement();
            requestObject.put(n, request.getParameter(n));
        }
    }

    /** {"host", "ip"} of an address: its resolved name and the address itself. */
    public static Map getHostDetails(String ipAddress) {
        HashMap<String, String> m = new HashMap<>();
        m.put("ip", ipAddress);
        try {
            m.put("host", InetAddress.getByName(ipAddress).getCanonicalHostName());
        } catch (Exception e) {
            m.put("host", ipAddress);
        }
        return m;
    }

    /** A Windows FILETIME (100 ns ticks since 1601) as milliseconds since 1970; 0 stays 0. */
    public static Long getTimeForPwdProp(Long fileTime) {
        if (fileTime == null || fileTime == 0L || fileTime == Long.MAX_VALUE) {
            return fileTime;
        }
        return fileTime / 10000L - 11644473600000L;
    }
}
