// Stand-in for com.duosecurity.duoweb.DuoWeb of Duo's Web SDK (no registry serves it): signs the
// request that the Duo prompt is opened with, and checks the prompt's signed answer. The signed request is
// "TX|<b64(user|ikey|expiry)>|<HMAC-SHA1 by skey>:APP|<b64(user|ikey|expiry)>|<HMAC-SHA1 by akey>",
// valid 300 s (TX) and 3600 s (APP); bad input gives the "ERR|..." texts the callers test.
package com.duosecurity.duoweb;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class DuoWeb
{
    private static final int IKEY_LEN = 20;
    private static final int SKEY_LEN = 40;
    private static final int AKEY_LEN = 40;
    private static final int DUO_EXPIRE = 300;
    private static final int APP_EXPIRE = 3600;

    private DuoWeb()
    {
    }

    public static String signRequest(String ikey, String skey, String akey, String username)
    {
        if (username == null || username.isEmpty() || username.contains("|"))
        {
            return "ERR|The username passed to sign_request() is invalid.";
        }
        if (ikey == null || ikey.length() != IKEY_LEN)
        {
            return "ERR|The Duo integration key passed to sign_request() is invalid.";
        }
        if (skey == null || skey.length() != SKEY_LEN)
        {
            return "ERR|The Duo secret key passed to sign_request() is invalid.";
        }
        if (akey == null || akey.length() < AKEY_LEN)
        {
            return "ERR|The application secret key passed to sign_request() must be at least 40 characters.";
        }
        try
        {
            long now = System.currentTimeMillis() / 1000;
            return signValue(skey, username, ikey, "TX", now + DUO_EXPIRE) + ":" + signValue(akey, username, ikey, "APP", now + APP_EXPIRE);
        }
        catch (Exception e)
        {
            return "ERR|An unknown error has occurred.";
        }
    }

    /**
     * The user of a signed answer of the Duo prompt ("AUTH|...|sig:APP|...|sig"), checked with skey (AUTH part) and akey
     * (APP part), the integration key and the expiry; null when the two parts name different users.
     */
    public static String verifyResponse(String ikey, String skey, String akey, String sigResponse) throws Exception
    {
        String[] sigs = sigResponse.split(":");
        if (sigs.length != 2)
        {
            throw new Exception("Invalid response");
        }
        String authUser = parseValue(skey, sigs[0], "AUTH", ikey);
        String appUser = parseValue(akey, sigs[1], "APP", ikey);
        return authUser.equals(appUser) ? authUser : null;
    }

    private static String parseValue(String key, String value, String prefix, String ikey) throws Exception
    {
        String[] parts = value.split("\\|");
        if (parts.length != 3 || !prefix.equals(parts[0]))
        {
            throw new Exception("Invalid response");
        }
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        StringBuilder sig = new StringBuilder();
        for (byte b : mac.doFinal((parts[0] + "|" + parts[1]).getBytes(StandardCharsets.UTF_8)))
        {
            sig.append(String.format("%02x", b));
        }
        if (!java.security.MessageDigest.isEqual(sig.toString().getBytes(StandardCharsets.UTF_8), parts[2].getBytes(StandardCharsets.UTF_8)))
        {
            throw new Exception("Invalid response");
        }
        String[] values = new String(java.util.Base64.getDecoder().decode(parts[1]), StandardCharsets.UTF_8).split("\\|");
        if (values.length != 3 || !values[1].equals(ikey))
        {
            throw new Exception("Invalid response");
        }
        if (System.currentTimeMillis() / 1000 >= Long.parseLong(values[2]))
        {
            throw new Exception("Transaction has expired. Please check that the system time is correct.");
        }
        return values[0];
    }

    private static String signValue(String key, String username, String ikey, String prefix, long expiry) throws Exception
    {
        String cookie = prefix + "|" + Base64.encodeBytes((username + "|" + ikey + "|" + expiry).getBytes(StandardCharsets.UTF_8));
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        StringBuilder sig = new StringBuilder();
        for (byte b : mac.doFinal(cookie.getBytes(StandardCharsets.UTF_8)))
        {
            sig.append(String.format("%02x", b));
        }
        return cookie + "|" + sig;
    }
}
