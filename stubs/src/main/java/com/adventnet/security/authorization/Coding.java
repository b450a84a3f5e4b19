/* Stand-in for the framework class com.adventnet.security.authorization.Coding: decodes a value kept in Base64. */
package com.adventnet.security.authorization;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class Coding {

    public static String convertFromBase(String encoded) {
        return encoded == null ? null : new String(Base64.getDecoder().decode(encoded.trim()), StandardCharsets.UTF_8);
    }
}
