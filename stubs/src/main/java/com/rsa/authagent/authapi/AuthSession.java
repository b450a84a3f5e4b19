// Stand-in for com.rsa.authagent.authapi.AuthSession of RSA's SecurID authentication agent API (no
// registry serves it). The answers follow the codes its callers test: 0 access granted, 1 access
// denied, 2 next token code needed, 5 new PIN needed, 6 PIN accepted, 7 PIN refused. No RSA
// Authentication Manager can be reached here, so every passcode, next code and PIN is refused.
package com.rsa.authagent.authapi;

public class AuthSession
{
    public static final int ACCESS_OK = 0;
    public static final int ACCESS_DENIED = 1;
    public static final int PIN_REJECTED = 7;

    private boolean locked;

    /** Reserves the user name for this session. */
    public int lock(String userName) throws Exception
    {
        locked = userName != null;
        return locked ? ACCESS_OK : ACCESS_DENIED;
    }

    public int check(String userName, String passcode) throws Exception
    {
        return ACCESS_DENIED;
    }

    public int next(String tokenCode) throws Exception
    {
        return ACCESS_DENIED;
    }

    public int pin(String pin) throws Exception
    {
        return PIN_REJECTED;
    }

    public PinData getPinData() throws Exception
    {
        return new PinData();
    }

    public void close() throws Exception
    {
        locked = false;
    }
}
