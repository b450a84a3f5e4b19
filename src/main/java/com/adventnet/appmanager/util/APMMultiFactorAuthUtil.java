package com.adventnet.appmanager.util;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Time-based one-time passwords (RFC 6238, HMAC-SHA1) over a shared secret, valid for a time step
 * given in seconds.
 */
public class APMMultiFactorAuthUtil
{
    private static String totp(String secret, long step, int digits)
    {
        try
        {
            Mac mac = Mac.getInstance("HmacSHA1");//No I18N
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));//No I18N
            byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(step).array());
            int offset = hash[hash.length - 1] & 0xf;
            int binary = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16) | ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);
            int otp = binary % (int) Math.pow(10, digits);
            return String.format("%0" + digits + "d", otp);//No I18N
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }

    /** The 6-digit token of the present time step. */
    public static String generateTOTP(String secret, long stepSeconds)
    {
        return totp(secret, System.currentTimeMillis() / 1000 / stepSeconds, 6);
    }

    /** Whether the token is that of the present or the previous time step. */
    public static boolean validateTOTP(String token, String secret, long stepSeconds, int digits)
    {
        if (token == null || secret == null)
        {
            return false;
        }
        long step = System.currentTimeMillis() / 1000 / stepSeconds;
        return token.equals(totp(secret, step, digits)) || token.equals(totp(secret, step - 1, digits));
    }
}
