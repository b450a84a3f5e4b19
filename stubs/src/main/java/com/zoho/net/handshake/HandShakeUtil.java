/* Stand-in for the framework class com.zoho.net.handshake.HandShakeUtil: written from its callers in this tree. */
package com.zoho.net.handshake;

public class HandShakeUtil {
}
