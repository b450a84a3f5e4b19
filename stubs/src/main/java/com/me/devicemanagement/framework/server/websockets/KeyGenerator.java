/* Stand-in for the framework class com.me.devicemanagement.framework.server.websockets.KeyGenerator: random ids. */
package com.me.devicemanagement.framework.server.websockets;

import java.math.BigInteger;
import java.security.SecureRandom;

public class KeyGenerator {

    private static final SecureRandom RANDOM = new SecureRandom();

    public static String generateRandomID() {
        return new BigInteger(128, RANDOM).toString(36);
    }
}
