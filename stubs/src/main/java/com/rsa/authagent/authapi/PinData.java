// Stand-in for com.rsa.authagent.authapi.PinData of RSA's SecurID authentication agent API (no
// registry serves it): the rules for a new PIN (who chooses it: 0 the system, 1 the user, 2 either;
// its length; letters allowed) and the PIN the system offers.
package com.rsa.authagent.authapi;

public class PinData
{
    public int getUserSelectable()
    {
        return 1;
    }

    public int getMinPinLength()
    {
        return 4;
    }

    public int getMaxPinLength()
    {
        return 8;
    }

    public boolean isAlphanumeric()
    {
        return false;
    }

    public String getSystemPin()
    {
        return null;
    }
}
