// Stand-in for com.duosecurity.duoweb.Base64 of Duo's Web SDK (no registry serves it): Base64 text
// of bytes.
package com.duosecurity.duoweb;

public final class Base64
{
    private Base64()
    {
    }

    public static String encodeBytes(byte[] source)
    {
        return java.util.Base64.getEncoder().encodeToString(source);
    }
}
